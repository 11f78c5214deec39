/*
 * Keeps bookmarks, read chapters, recent history and the low-effects flag in static state for the
 * whole client. Every public method calls load first, so the file is read lazily, at most once.
 * Each change then rewrites the file through save.
 */
package it.callefen.etheria.client.gui.data;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Stato locale della Micon, salvato in un file di testo leggibile.
 *  b:&lt;id&gt; = bookmark
 *  r:&lt;id&gt; = capitolo letto
 *  h:&lt;id&gt; = cronologia
 *  low          = effetti ridotti
 */
public class MiconMemory {

    /**
     * LinkedHashSet keeps bookmarks in the order they were added. That order is used by
     * getBookmarks and by the saved file, so removing and re-adding an id moves it to the end.
     */
    private static final Set<String> BOOKMARKS = new LinkedHashSet<>();
    private static final Set<String> READ = new HashSet<>();
    /**
     * Holds the most recent id first, matching the order save writes. Only addRecent enforces the
     * limit of 8, so a longer list read from the file stays as it is until the next addRecent.
     */
    private static final LinkedList<String> RECENT = new LinkedList<>();
    private static boolean lowEffects = false;
    private static boolean loaded = false;
    /**
     * Once set, it disables save for the rest of the session.
     */
    private static boolean loadFailed = false;

    private static Path getFile() {
        return FMLPaths.CONFIGDIR.get().resolve("etheria_micon.txt");
    }

    private static void load() {
        if (loaded) return;
        // The flag is set before reading, so a missing or unreadable file is never retried on
        // later calls.
        loaded = true;
        Path file = getFile();
        // With no file, all state stays empty; the first save creates the file.
        if (!Files.exists(file)) return;
        try {
            for (String line : Files.readAllLines(file)) {
                // The id is everything after the two-character prefix. Duplicate b: or r: lines
                // collapse in the sets, and lines matching no prefix are dropped on the next save.
                if (line.startsWith("b:")) BOOKMARKS.add(line.substring(2));
                else if (line.startsWith("r:")) READ.add(line.substring(2));
                else if (line.startsWith("h:")) RECENT.add(line.substring(2));
                else if (line.equals("low")) lowEffects = true;
            }
        } catch (IOException e) {
            // readAllLines throws before the loop runs, so nothing from the file is added.
            loadFailed = true;
        }
    }

    /**
     * Rewrites the whole file on every change, unless the file could not be read, so it is not
     * overwritten. Write failures are ignored, so memory can hold changes the file lacks.
     */
    private static void save() {
        if (loadFailed) return;
        List<String> lines = new ArrayList<>();
        BOOKMARKS.forEach(id -> lines.add("b:" + id));
        READ.forEach(id -> lines.add("r:" + id));
        RECENT.forEach(id -> lines.add("h:" + id));
        if (lowEffects) lines.add("low");
        try {
            Files.write(getFile(), lines);
        } catch (IOException ignored) {
        }
    }

    public static boolean isBookmarked(String id) {
        load();
        return BOOKMARKS.contains(id);
    }

    public static void toggleBookmark(String id) {
        load();
        // remove returns false when the id is absent, so one call adds or removes it.
        if (!BOOKMARKS.remove(id)) BOOKMARKS.add(id);
        save();
    }

    public static List<String> getBookmarks() {
        load();
        return new ArrayList<>(BOOKMARKS);
    }

    public static boolean isRead(String id) {
        load();
        return READ.contains(id);
    }

    public static void markRead(String id) {
        load();
        // Writes only when the id was not already marked.
        if (READ.add(id)) save();
    }

    public static void addRecent(String id) {
        load();
        // Removing first moves an existing id to the front instead of duplicating it; for example,
        // [a,b,c] plus c gives [c,a,b].
        RECENT.remove(id);
        RECENT.addFirst(id);
        while (RECENT.size() > 8) RECENT.removeLast();
        save();
    }

    public static List<String> getRecent() {
        load();
        return new ArrayList<>(RECENT);
    }

    public static boolean isLowEffects() {
        load();
        return lowEffects;
    }

    public static void setLowEffects(boolean value) {
        load();
        lowEffects = value;
        save();
    }

}
