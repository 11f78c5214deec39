// Replacement for the ethecore core library: it.callefen.ethecore.utils.ClasspathScanner (lists classpath resources under a folder, from directories and jars).
package it.callefen.ethecore.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/**
 * Finds the resources below a classpath folder, whether the folder lies in a directory on the
 * classpath or inside a jar. Results map the resource's path relative to the folder ("sub/a.json")
 * to its full classpath name ("assets/etheria/animations/sub/a.json"), sorted by name; a folder
 * present in several classpath entries is merged, the first entry winning.
 */
public final class ClasspathScanner {

    private ClasspathScanner() {
    }

    public static ClassLoader loader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : ClasspathScanner.class.getClassLoader();
    }

    /** Lists the resources below {@code folder} (no leading or trailing slash) whose name passes the filter. */
    public static Map<String, String> list(String folder, Predicate<String> nameFilter) {
        String base = trimSlashes(folder);
        Map<String, String> found = new LinkedHashMap<>();
        Enumeration<URL> roots;
        try {
            roots = loader().getResources(base);
        } catch (IOException e) {
            return found;
        }
        while (roots.hasMoreElements()) {
            URL url = roots.nextElement();
            try {
                if ("file".equals(url.getProtocol())) {
                    listDirectory(Paths.get(url.toURI()), base, nameFilter, found);
                } else if ("jar".equals(url.getProtocol())) {
                    listJar(url, base, nameFilter, found);
                }
            } catch (IOException | URISyntaxException | RuntimeException ignored) {
                // An unreadable classpath entry contributes nothing.
            }
        }
        List<String> keys = new ArrayList<>(found.keySet());
        keys.sort(null);
        Map<String, String> sorted = new LinkedHashMap<>();
        for (String k : keys) sorted.put(k, found.get(k));
        return sorted;
    }

    /** Opens a classpath resource by its full name, or returns null when it is missing. */
    public static InputStream open(String resource) {
        return loader().getResourceAsStream(trimSlashes(resource));
    }

    private static void listDirectory(Path dir, String base, Predicate<String> filter, Map<String, String> out) throws IOException {
        if (!Files.isDirectory(dir)) return;
        try (Stream<Path> walk = Files.walk(dir)) {
            walk.filter(Files::isRegularFile).forEach(p -> {
                String rel = dir.relativize(p).toString().replace(File.separatorChar, '/');
                if (filter.test(rel)) out.putIfAbsent(rel, base + "/" + rel);
            });
        }
    }

    private static void listJar(URL url, String base, Predicate<String> filter, Map<String, String> out) throws IOException {
        URLConnection conn = url.openConnection();
        JarFile jar;
        boolean close = false;
        if (conn instanceof JarURLConnection jc) {
            jc.setUseCaches(false);
            jar = jc.getJarFile();
            close = true;
        } else {
            String spec = url.getPath();
            int bang = spec.indexOf("!/");
            String file = URLDecoder.decode(spec.substring(spec.startsWith("file:") ? 5 : 0, bang < 0 ? spec.length() : bang), StandardCharsets.UTF_8);
            jar = new JarFile(file);
            close = true;
        }
        try {
            String prefix = base + "/";
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry e = entries.nextElement();
                if (e.isDirectory() || !e.getName().startsWith(prefix)) continue;
                String rel = e.getName().substring(prefix.length());
                if (filter.test(rel)) out.putIfAbsent(rel, e.getName());
            }
        } finally {
            if (close) jar.close();
        }
    }

    private static String trimSlashes(String s) {
        String r = s;
        while (r.startsWith("/")) r = r.substring(1);
        while (r.endsWith("/")) r = r.substring(0, r.length() - 1);
        return r;
    }
}
