// Stand-in for Minecraft 1.20.1: net.minecraft.resources.ResourceLocation (namespace:path identifier).
package net.minecraft.resources;

public class ResourceLocation implements Comparable<ResourceLocation> {
    public static final String DEFAULT_NAMESPACE = "minecraft";

    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        this.namespace = namespace == null || namespace.isEmpty() ? DEFAULT_NAMESPACE : namespace;
        this.path = path;
        // Invalid text throws IllegalArgumentException here, whereas the real class throws
        // ResourceLocationException, so code that catches only that type will not catch these
        // failures.
        if (!isValidNamespace(this.namespace))
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + this.namespace + ":" + path);
        if (!isValidPath(path))
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + this.namespace + ":" + path);
    }

    /** Parses "namespace:path" (namespace defaults to minecraft). */
    public ResourceLocation(String location) {
        this(split(location)[0], split(location)[1]);
    }

    private static String[] split(String s) {
        int i = s.indexOf(':');
        return i >= 0 ? new String[]{s.substring(0, i), s.substring(i + 1)} : new String[]{DEFAULT_NAMESPACE, s};
    }

    /** tryParse: null when the text is not a valid location */
    public static ResourceLocation m_135820_(String s) {
        try {
            return new ResourceLocation(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static boolean isValidNamespace(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c == '_' || c == '-' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '.')) return false;
        }
        return true;
    }

    public static boolean isValidPath(String s) {
        if (s == null) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c == '_' || c == '-' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '/' || c == '.')) return false;
        }
        return true;
    }

    /** getPath */
    public String m_135815_() {
        return path;
    }

    /** getNamespace */
    public String m_135827_() {
        return namespace;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
}
