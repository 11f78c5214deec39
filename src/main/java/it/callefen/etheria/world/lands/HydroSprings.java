package it.callefen.etheria.world.lands;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.util.RandomSource;

/**
 * Sorgenti dell'Hydro: ogni cella può ospitare una pozza collegata al fiume da un
 * canale che segue il gradiente di riverEdge del terreno.
 */
public final class HydroSprings {
    /** Lato in blocchi della cella di ricerca delle sorgenti. */
    public static final int CELL = 32;
    public static final int REACH = 96;

    private static final int[][] DIRS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
    /**
     * Optional lets a cell with no spring be cached, since ConcurrentHashMap holds no null values.
     */
    private static final Map<Long, Optional<Spring>> CACHE = new ConcurrentHashMap<>();
    /**
     * volatile, so builds on other threads see the seed set by reset.
     */
    private static volatile long seed = 0;

    /** Colonna della sorgente: superficie naturale (top) e quota dell'incisione (level). */
    public record Column(int x, int z, int top, int level) {
    }

    /** pool e rim = pozza e orlo attorno alla testa, path = canale dalla testa al fiume. */
    public record Spring(List<Column> pool, List<Column> rim, List<Column> path) {
    }

    private HydroSprings() {
    }

    /** Imposta il nuovo seed e svuota la cache. */
    public static void reset(long newSeed) {
        seed = newSeed;
        CACHE.clear();
    }

    /** Sorgente della cella, null se la geologia non offre una vena adatta. */
    public static Spring get(int cx, int cz) {
        return CACHE.computeIfAbsent(key(cx, cz), k -> Optional.ofNullable(build(cx, cz))).orElse(null);
    }

    private static long key(int cx, int cz) {
        // cx fills the high 32 bits and cz the low 32 bits as unsigned, so distinct pairs never
        // collide. assemble reuses this key for block coordinates.
        return ((long) cx << 32) ^ (cz & 0xFFFFFFFFL);
    }

    /** Superficie effettiva: nei fiumi 63, altrimenti l'altezza del terreno. */
    private static int surface(int x, int z) {
        EtheriaWorldUtils.TerrainData td = EtheriaWorldUtils.getTerrainData(x, z);
        // For example, a height of 70.2 gives 70.
        return td.isRiver() ? 63 : (int) Math.ceil(td.targetHeight()) - 1;
    }

    /** Terreno asciutto, lontano dal centro e fuori dalle strutture fisse. */
    private static boolean usable(int x, int z) {
        EtheriaWorldUtils.TerrainData td = EtheriaWorldUtils.getTerrainData(x, z);
        if (td.isOcean() || td.isRiver() || td.distanceToCenter() <= 85) return false;
        if (EtheriaWorldUtils.structureMask(x, z) < 0.5) return false;
        // esclude le conche lago del tema
        return EtheriaWorldUtils.sfbm2D(x * 0.03, z * 0.03, 2, 0.1) <= HydroTheme.LAKE[td.theme()];
    }

    /**
     * Scende lungo il gradiente di riverEdge verso il fiume, a volte prendendo la seconda
     * direzione migliore. Restituisce i passi (x, z, riverEdge), null se la discesa si blocca.
     */
    private static List<double[]> trace(int x, int z, double edge, RandomSource rng) {
        List<double[]> out = new ArrayList<>();
        int ax = x;
        int az = z;
        double ae = edge;
        out.add(new double[]{ax, az, ae});
        for (int i = 0; i < 56; i++) {
            if (ae <= 1.5) return out; // raggiunto il fiume
            double b1 = Double.MAX_VALUE;
            double b2 = Double.MAX_VALUE;
            int k1 = -1;
            int k2 = -1;
            for (int k = 0; k < 4; k++) {
                double e = EtheriaWorldUtils.getTerrainData(ax + DIRS[k][0], az + DIRS[k][1]).riverEdge();
                if (e < b1) {
                    b2 = b1;
                    k2 = k1;
                    b1 = e;
                    k1 = k;
                } else if (e < b2) {
                    b2 = e;
                    k2 = k;
                }
            }
            // Draws of 7-9 out of 0-9 give a 3-in-10 chance of taking the second best, and only
            // when it also descends. The draw happens only in that case, so the RNG sequence
            // depends on the terrain.
            boolean taken = b2 < ae && rng.m_188503_(10) >= 7;
            int dir = taken ? k2 : k1;
            double next = taken ? b2 : b1;
            if (next >= ae) return null; // nessun passo in discesa
            ax += DIRS[dir][0];
            az += DIRS[dir][1];
            ae = next;
            out.add(new double[]{ax, az, ae});
        }
        if (ae <= 1.5) return out; // raggiunto il fiume all'ultimo passo
        // 56 steps without reaching the river also count as failure.
        return null;
    }

    private static Spring build(int cx, int cz) {
        // Seeded only from the world seed and the cell, so a cell's spring is the same whichever
        // chunk asks first.
        RandomSource rng = RandomSource.m_216335_(seed ^ (cx * 341873128712L + cz * 132897987541L));
        for (int attempt = 0; attempt < 16; attempt++) {
            int x = cx * CELL + rng.m_188503_(CELL);
            int z = cz * CELL + rng.m_188503_(CELL);
            EtheriaWorldUtils.TerrainData td = EtheriaWorldUtils.getTerrainData(x, z);
            if (td.isOcean() || td.isRiver() || td.distanceToCenter() < 85) continue;
            if (td.riverEdge() < 10 || td.riverEdge() > 30) continue; // partenza fra 10 e 30 blocchi dal fiume
            List<double[]> trace = trace(x, z, td.riverEdge(), rng);
            if (trace == null) continue;
            // testa della sorgente a 10-18 blocchi dal fiume
            double wanted = 10 + rng.m_188503_(9);
            int head = -1;
            for (int i = 0; i < trace.size(); i++) {
                // The head is the first step within the wanted distance, and it can be the
                // starting point itself.
                if (trace.get(i)[2] <= wanted) {
                    head = i;
                    break;
                }
            }
            if (head < 0) continue; // la traccia non arriva alla distanza voluta
            Spring spring = assemble(trace, head);
            if (spring != null) return spring;
        }
        return null;
    }

    private static Spring assemble(List<double[]> trace, int head) {
        int hx = (int) trace.get(head)[0];
        int hz = (int) trace.get(head)[1];
        Set<Long> bad = new HashSet<>();

        // pozza (distanza^2 <= 5) e orlo (distanza^2 <= 13) attorno alla testa
        List<int[]> pool = new ArrayList<>();
        List<int[]> rim = new ArrayList<>();
        // Within this 9x9 square, 21 columns fall in the pool and 24 in the rim.
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                int d2 = dx * dx + dz * dz;
                if (d2 <= 5) {
                    pool.add(new int[]{hx + dx, hz + dz});
                    bad.add(key(hx + dx, hz + dz));
                } else if (d2 <= 13) {
                    rim.add(new int[]{hx + dx, hz + dz});
                }
            }
        }

        // path = il resto della traccia fino al fiume, senza le colonne già occupate
        List<int[]> path = new ArrayList<>();
        for (int i = head; i < trace.size(); i++) {
            int px = (int) trace.get(i)[0];
            int pz = (int) trace.get(i)[1];
            // Set.add returns false for columns already in the pool or path, so each column is
            // kept once.
            if (bad.add(key(px, pz))) path.add(new int[]{px, pz});
        }
        if (path.size() < 4) return null;
        // Rim columns on the path are dropped. Rim columns are never added to bad, so they still
        // count as neighbours below.
        rim.removeIf(c -> bad.contains(key(c[0], c[1])));

        // basta una colonna inutilizzabile per scartare la sorgente
        for (int[] c : pool) if (!usable(c[0], c[1])) return null;
        for (int[] c : rim) if (!usable(c[0], c[1])) return null;
        for (int[] c : path) if (!usable(c[0], c[1])) return null;

        // livello della pozza: un blocco sotto la superficie più bassa di pozza e orlo
        int floor = Integer.MAX_VALUE;
        for (int[] c : pool) floor = Math.min(floor, surface(c[0], c[1]));
        for (int[] c : rim) floor = Math.min(floor, surface(c[0], c[1]));
        // For example, a lowest pool or rim surface of 70 gives a pool level of 69.
        floor--;

        List<Column> poolC = new ArrayList<>();
        List<Column> rimC = new ArrayList<>();
        List<Column> pathC = new ArrayList<>();
        for (int[] c : pool) poolC.add(new Column(c[0], c[1], surface(c[0], c[1]), floor));
        for (int[] c : rim) rimC.add(new Column(c[0], c[1], surface(c[0], c[1]), floor));
        // il livello del canale non sale mai, scende al massimo di 1 per passo,
        // resta sotto i vicini e al più 4 sotto la superficie
        int prevFloor = floor;
        for (int[] c : path) {
            int top = surface(c[0], c[1]);
            int minNb = top;
            for (int[] d : DIRS) {
                int nx = c[0] + d[0];
                int nz = c[1] + d[1];
                // Neighbours in the pool or path are ignored, so the channel is compared only with
                // the banks around it.
                if (!bad.contains(key(nx, nz))) minNb = Math.min(minNb, surface(nx, nz));
            }
            int f = Math.min(prevFloor, minNb - 1);
            // Rejects a drop of more than 1 block per step or a cut more than 4 below the surface.
            // For example, top 70 allows levels 66 to 69.
            if (f < prevFloor - 1 || top - f > 4) return null;
            pathC.add(new Column(c[0], c[1], top, f));
            prevFloor = f;
        }
        // serve un dislivello di almeno 3 fra la pozza e lo sbocco
        if (floor - prevFloor < 3) return null;

        return new Spring(poolC, rimC, pathC);
    }
}
