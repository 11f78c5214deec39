// Stand-in for Forge 1.20.1 (47.x): FML's mod discovery, reduced to finding annotated classes on the classpath (directories, and jars holding META-INF/mods.toml).
package net.minecraftforge.fml.loading;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class ModScanner {
    private ModScanner() {
    }

    /** The class loader mods are loaded with. */
    public static ClassLoader loader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : ModScanner.class.getClassLoader();
    }

    /**
     * Names of the classes whose class file mentions the annotation (its descriptor, e.g.
     * "Lnet/minecraftforge/fml/common/Mod;"), sorted. Classes are not loaded.
     */
    public static List<String> classesMentioning(String descriptor) {
        byte[] needle = descriptor.getBytes(StandardCharsets.UTF_8);
        Set<String> out = new TreeSet<>();
        for (Path root : roots()) {
            try {
                if (Files.isDirectory(root)) {
                    try (Stream<Path> files = Files.walk(root)) {
                        for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                            if (contains(Files.readAllBytes(f), needle)) out.add(className(root.relativize(f).toString().replace(File.separatorChar, '/')));
                        }
                    }
                } else if (root.toString().endsWith(".jar") && Files.isRegularFile(root)) {
                    try (JarFile jar = new JarFile(root.toFile())) {
                        if (jar.getEntry("META-INF/mods.toml") == null) continue;
                        Enumeration<JarEntry> en = jar.entries();
                        while (en.hasMoreElements()) {
                            JarEntry e = en.nextElement();
                            if (!e.getName().endsWith(".class")) continue;
                            try (InputStream in = jar.getInputStream(e)) {
                                if (contains(in.readAllBytes(), needle)) out.add(className(e.getName()));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return new ArrayList<>(out);
    }

    private static String className(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }

    private static Set<Path> roots() {
        Set<Path> roots = new LinkedHashSet<>();
        for (String s : System.getProperty("java.class.path", "").split(File.pathSeparator))
            if (!s.isEmpty()) roots.add(Paths.get(s).toAbsolutePath().normalize());
        for (ClassLoader cl = loader(); cl != null; cl = cl.getParent()) {
            if (cl instanceof URLClassLoader u) {
                for (URL url : u.getURLs()) {
                    try {
                        if ("file".equals(url.getProtocol())) roots.add(Paths.get(url.toURI()).toAbsolutePath().normalize());
                    } catch (URISyntaxException ignored) {
                    }
                }
            }
        }
        return roots;
    }

    private static boolean contains(byte[] hay, byte[] needle) {
        outer:
        for (int i = 0; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return true;
        }
        return false;
    }
}
