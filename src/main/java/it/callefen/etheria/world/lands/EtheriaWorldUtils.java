package it.callefen.etheria.world.lands;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

/**
 * Shared terrain constants/data for both worldgen and deterministic semantic objects.
 */
public class EtheriaWorldUtils {

    /**
     * Only rand2 and sfbm2D add these offsets. Shapes built from plain fbm2D (coast, ridges,
     * rivers) are the same for every seed.
     */
    private static double seedOffsetX = 0;
    private static double seedOffsetZ = 0;

    public static double rand2(int a, int b, int salt) {
        return hash2D((long)a * 31L + salt * 7919L + (long)seedOffsetX,
                       (long)b * 17L + salt * 104729L + (long)seedOffsetZ);
    }

    // Router theme per quadrante
    private static int[] themeOrder = new int[]{HydroTheme.MEADOW, HydroTheme.HIGHLAND, HydroTheme.MARSH, HydroTheme.GROVE};

    // Regione reef fissa per seed (0=+X,1=-X,2=+Z,3=-Z), fuori dall'isola.
    private static int reefSector = 0;
    private static volatile double[] reefCenter = null;

    /** Centro geometrico della regione reef (x,z). Stabile per seed. */
    public static double[] reefCenter() {
        // Computed lazily and cleared by setSeed. Concurrent callers may each compute it, but they
        // get equal arrays for the same seed.
        double[] c = reefCenter;
        if (c != null) return c;
        int dx = reefSector == 0 ? 1 : reefSector == 1 ? -1 : 0;
        int dz = reefSector == 2 ? 1 : reefSector == 3 ? -1 : 0;
        int r = 100;
        while (r < 600 && !getTerrainData(dx * r, dz * r).isOcean()) r += 4;
        c = new double[]{ dx * (r + 60), dz * (r + 60) };
        reefCenter = c;
        return c;
    }

    /** Ricava dal seed offset del rumore, ordine dei temi e settore reef. */
    public static void setSeed(long seed) {
        // The order of the draws below fixes every derived value, so reordering them changes
        // worlds made from the same seed.
        RandomSource r = RandomSource.m_216335_(seed ^ 0x5DEECE66DL);
        seedOffsetX = r.m_188503_(200_000) - 100_000;
        seedOffsetZ = r.m_188503_(200_000) - 100_000;
        int[] o = new int[]{HydroTheme.MEADOW, HydroTheme.HIGHLAND, HydroTheme.MARSH, HydroTheme.GROVE};
        // Fisher-Yates shuffle, so each quadrant gets a distinct theme.
        for (int i = 3; i > 0; i--) { int j = r.m_188503_(i + 1); int t = o[i]; o[i] = o[j]; o[j] = t; }
        themeOrder = o;
        reefSector = r.m_188503_(4);
        // Cleared because the centre depends on reefSector and on seeded terrain. The spring cache
        // is reset the same way.
        reefCenter = null;
        HydroSprings.reset(seed);
    }

    public static double sfbm2D(double x, double z, int oct, double freq) {
        return fbm2D(x + seedOffsetX, z + seedOffsetZ, oct, freq);
    }

    /**
     * Quiete intorno a strutture fisse: 0 sul piazzamento, risale a 1 entro raggio+14.
     * Le strutture (già costruite o decise) dettano l'altimetria, non il terreno.
     */
    public static double structureMask(double x, double z) {
        double m = 1.0;
        for (EtheraChunkGenerator.FixedStructureData f : EtheraChunkGenerator.FIXED_LOCATIONS) {
            if (f.isCave) continue;
            m = Math.min(m, fadeAt(x, z, f.position, f.exclusionRadius + 15));
        }
        for (BlockPos p : EtheraChunkGenerator.LARGE_STRUCTURE_POSITIONS) {
            m = Math.min(m, fadeAt(x, z, p, 20));
        }
        for (BlockPos p : EtheraChunkGenerator.SMALL_STRUCTURE_POSITIONS) {
            m = Math.min(m, fadeAt(x, z, p, 12));
        }
        return m;
    }

    /**
     * Returns 0 within hollowRadius and 1 from hollowRadius+14 outward, with a smooth ramp
     * between. For example, hollowRadius 20 at distance 27 gives 0.5.
     */
    private static double fadeAt(double x, double z, BlockPos p, double hollowRadius) {
        double dx = x - p.m_123341_(), dz = z - p.m_123343_();
        double out = hollowRadius + 14;
        double d2 = dx * dx + dz * dz;
        if (d2 >= out * out) return 1;
        return smoothStep(Mth.m_14008_((Math.sqrt(d2) - hollowRadius) / 14.0, 0, 1));
    }

    public record TerrainData(double distanceToCenter, double targetHeight, boolean isRiver, boolean isPit, boolean isOcean, double coastBlend, int theme, double riverEdge) {}

    public static TerrainData getTerrainData(double x, double z) {
        // Modifica distanza per forma Stadium (capsula)
        double tx = x * (54.0 / 53.0); // ratio x/z della regione
        double distanceToCenter = Math.sqrt(tx * tx + z * z);

        // Safe zone 
        if (distanceToCenter < 27) {
            // riverEdge 9999 marks the safe zone as far from any river.
            return new TerrainData(distanceToCenter, -60.0, false, true, false, 1.0, 0, 9999.0);
        }

        // Warping estremamente morbido per rotondità
        double warpStrength = Mth.m_14008_((distanceToCenter - 27.0) / 100.0, 0.0, 1.0);
        // Warp grows from none at distance 27 to full from 127 outward, shifting coordinates by at
        // most 60 blocks.
        double nx = x + fbm2D(x, z, 3, 0.005) * 60.0 * warpStrength;
        double nz = z + fbm2D(z + 500, x + 500, 3, 0.005) * 60.0 * warpStrength;

        // Deformazione delle coordinate per il motore fiumi
        double pAsx = x + fbm2D(x, z, 3, 0.015) * 15.0 * Mth.m_14008_((distanceToCenter - 30.0)/50.0, 0.0, 1.0);
        double pAsz = z + fbm2D(z, x, 3, 0.015) * 15.0 * Mth.m_14008_((distanceToCenter - 30.0)/50.0, 0.0, 1.0);

        // Occorrenza Isole e Mari basata su di un'altra fbm con scala bassissima
        double continentalness = fbm2D(x, z, 3, 0.0025) * 100.0; // -100 a 100
        // fbm2D lies in [-1, 1], so the island radius ranges from 140 to 340.
        double islandRadius = 240.0 + continentalness; // Isola raggiunge anche i ~340 di distanza
        // 1 at 45 or more blocks inside the island radius, 0 at or beyond it.
        double coastBlend = Mth.m_14008_((islandRadius - distanceToCenter) / 45.0, 0.0, 1.0);
        coastBlend = smoothStep(coastBlend);

        // Tema per quadrante, scelto dall'asse dominante delle coordinate deformate dei fiumi
        int sector = Math.abs(pAsx) > Math.abs(pAsz) ? (pAsx > 0 ? 0 : 1) : (pAsz > 0 ? 2 : 3);
        // Sector borders are the diagonals |pAsx| = |pAsz|, which are also the lines the rivers
        // follow, so a theme change sits along a river.
        int theme = themeOrder[sector];

        // --- BIOME HEIGHTS ---
        // A. RIDGED (ALTOPIANI) tipici
        double oldRidge = Math.pow(1.0 - Math.abs(fbm2D(nx, nz, 4, 0.004)), 2.5);
        double oldPlains = (fbm2D(nx + 1000, nz + 1000, 3, 0.006) * 0.5 + 0.5);

        // Terreno Base con Altitudine originaria bilanciata in un raggio grande attorno al centro fisso
        double terrainHeight = 65.0 + (oldPlains * 3.0) + (oldRidge * 32.0);
        terrainHeight += fbm2D(nx, nz, 3, 0.05) * 2.0;

        // Le strutture fisse dettano l'altimetria: il rumore d'autore per tema
        // si spegne vicino ad esse
        double structureFade = structureMask(x, z);
        // Where the mask is 0 this is skipped. Elsewhere the theme noise is limited to -7..9 and
        // scaled by the mask.
        if (structureFade > 0.0) {
            double n = sfbm2D(x, z, 3, 0.012);
            double b = sfbm2D(x + 700, z - 300, 2, 0.040);
            double author = HydroTheme.OFFSET[theme] + HydroTheme.AMP[theme] * (n + 0.35 * b);
            terrainHeight += Mth.m_14008_(author, -7.0, 9.0) * structureFade;
        }

        // Motore Fiumi
        double rDist = 9999.0;
        // 0.7071 turns the coordinate difference into perpendicular distance from the diagonal.
        // The 2-block shifts offset two of the four arms.
        if (pAsx <= 0 && pAsz <= 0) rDist = Math.abs(pAsx - pAsz) * 0.7071;
        else if (pAsx > 0 && pAsz > 0) rDist = Math.abs(pAsx - pAsz - 2.0) * 0.7071;
        else if (pAsx <= 0 && pAsz >= 0) rDist = Math.abs(pAsx + pAsz) * 0.7071;
        else if (pAsx > 0 && pAsz < 0) rDist = Math.abs(pAsx + pAsz + 2.0) * 0.7071;
        // River half-width grows from 3 at distance 30 to 7 from 80 outward. The valley fade spans
        // four times that width.
        double rWidth = Mth.m_14139_(Mth.m_14008_((distanceToCenter - 30.0)/50.0, 0.0, 1.0), 3.0, 7.0);
        double vDist = Mth.m_14008_(rDist / (rWidth * 4.0), 0.0, 1.0);
        vDist = smoothStep(vDist);

        boolean isRiver = false;
        double targetRiverBed = 54.0 + fbm2D(x, z, 2, 0.02) * 3.0;

        if (rDist < rWidth) {
            isRiver = true;
            double riverSlope = smoothStep(rDist / rWidth);
            terrainHeight = Mth.m_14139_(riverSlope, targetRiverBed, 64.0);
        } else {
            terrainHeight = Mth.m_14139_(vDist, 64.0, terrainHeight);
        }

        // --- ANELLO ATTORNO AL CENTRO SICURO ---
        // Piana simmetrica: altitudine media + ondulazioni naturali, piccoli slope
        if (distanceToCenter < 75.0 && !isRiver) {
            double t = 1.0 - Mth.m_14008_((distanceToCenter - 27.0) / 48.0, 0.0, 1.0);
            t = smoothStep(t); // 1 vicino al centro sicuro -> 0 al bordo esterno
            double plainHeight = 64.5 + (fbm2D(x, z, 2, 0.1) * 0.5);
            terrainHeight = Mth.m_14139_(t, terrainHeight, plainHeight);
        }
        
        // --- OCEANO ---
        // Fuori dall'isola il coastBlend tende a 0 e l'altezza scende al fondale oceanico.
        double oceanFloor = 35.0 + (fbm2D(x, z, 2, 0.01) * 10.0);
        double finalHeight = Mth.m_14139_(coastBlend, oceanFloor, terrainHeight);
        
        // Rivers inside the ocean are reported as ocean, not as river.
        boolean isTrueOcean = coastBlend <= 0.01;
        boolean isFinalRiver = isRiver && !isTrueOcean;

        // riverEdge is negative inside a river and counts blocks from the bank outside it.
        // HydroSprings descends along it.
        return new TerrainData(distanceToCenter, finalHeight, isFinalRiver, false, isTrueOcean, coastBlend, theme, rDist - rWidth);
    }

    // --- DIMENSION REGISTRY KEY ---
    public static final ResourceKey<Level> ETHERA_LANDS = ResourceKey.m_135785_(
            Registries.f_256858_, new ResourceLocation("etheria", "ethera_lands"));

    // --- NOISE GENERATION UTILITIES ---
    
    /**
     * Hash function semplice per generare numeri pseudorandomici deterministici
     */
    public static double hash2D(long x, long z) {
        // Products overflow and wrap as part of the mixing. The mask and division give a value in
        // [0, 1].
        long h = x * 374761393L ^ z * 668265263L;
        h = (h ^ (h >> 13)) * 1274126177L;
        return ((h ^ (h >> 16)) & 0x7fffffff) / (double) 0x7fffffff;
    }
    
    public static double hash3D(int x, int y, int z) {
        long h = (long) x * 3129871L ^ (long) y * 1161293L ^ (long) z * 4237493L;
        h = (h ^ (h >> 13)) * 1274126177L;
        return ((h ^ (h >> 16)) & 0x7fffffff) / (double) 0x7fffffff;
    }
    
    /**
     * Value noise 2D con interpolazione smooth
     */
    private static double noise2D(double x, double z) {
        int ix = Mth.m_14107_(x);
        int iz = Mth.m_14107_(z);
        
        double fx = x - ix;
        double fz = z - iz;
        
        fx = fx * fx * (3 - 2 * fx);
        fz = fz * fz * (3 - 2 * fz);
        
        double n00 = hash2D(ix, iz);
        double n10 = hash2D(ix + 1, iz);
        double n01 = hash2D(ix, iz + 1);
        double n11 = hash2D(ix + 1, iz + 1);
        
        double nx0 = Mth.m_14139_(fx, n00, n10);
        double nx1 = Mth.m_14139_(fx, n01, n11);
        
        return Mth.m_14139_(fz, nx0, nx1);
    }
    
    private static double noise3D(double x, double y, double z) {
        int ix = Mth.m_14107_(x);
        int iy = Mth.m_14107_(y);
        int iz = Mth.m_14107_(z);
        
        double fx = x - ix;
        double fy = y - iy;
        double fz = z - iz;
        
        fx = fx * fx * (3 - 2 * fx);
        fy = fy * fy * (3 - 2 * fy);
        fz = fz * fz * (3 - 2 * fz);
        
        double n000 = hash3D(ix, iy, iz);
        double n100 = hash3D(ix + 1, iy, iz);
        double n010 = hash3D(ix, iy + 1, iz);
        double n110 = hash3D(ix + 1, iy + 1, iz);
        
        double n001 = hash3D(ix, iy, iz + 1);
        double n101 = hash3D(ix + 1, iy, iz + 1);
        double n011 = hash3D(ix, iy + 1, iz + 1);
        double n111 = hash3D(ix + 1, iy + 1, iz + 1);
        
        double nx00 = Mth.m_14139_(fx, n000, n100);
        double nx10 = Mth.m_14139_(fx, n010, n110);
        double nx01 = Mth.m_14139_(fx, n001, n101);
        double nx11 = Mth.m_14139_(fx, n011, n111);
        
        double nxy0 = Mth.m_14139_(fy, nx00, nx10);
        double nxy1 = Mth.m_14139_(fy, nx01, nx11);
        
        return Mth.m_14139_(fz, nxy0, nxy1);
    }
    
    /**
     * Fractal noise 2D con ottave multiple
     */
    public static double fbm2D(double x, double z, int octaves, double scale) {
        double value = 0.0;
        double amplitude = 1.0;
        double frequency = scale;
        double maxValue = 0.0;
        
        for (int i = 0; i < octaves; i++) {
            value += noise2D(x * frequency, z * frequency) * amplitude;
            maxValue += amplitude;
            amplitude *= 0.5;
            frequency *= 2.0;
            
            // Aggiungere rotazione per evitare pattern ripetuti
            double tmp_x = x;
            double tmp_z = z;
            // Rotates the sample plane by about 37 degrees per octave (a 3-4-5 rotation), which
            // keeps lengths unchanged.
            x = tmp_x * 0.8 - tmp_z * 0.6;
            z = tmp_x * 0.6 + tmp_z * 0.8;
        }
        
        // value/maxValue lies in [0, 1]. For example, three octaves give maxValue 1.75.
        return value / maxValue * 2.0 - 1.0; // Normalizza a -1 a 1
    }

    /**
     * Fractal noise 3D con ottave multiple
     */
    public static double fbm3D(double x, double y, double z, int octaves, double scale) {
        double value = 0.0;
        double amplitude = 1.0;
        double frequency = scale;
        double maxValue = 0.0;
        
        for (int i = 0; i < octaves; i++) {
            value += noise3D(x * frequency, y * frequency, z * frequency) * amplitude;
            maxValue += amplitude;
            amplitude *= 0.5;
            frequency *= 2.0;
        }
        
        return value / maxValue * 2.0 - 1.0; // Normalizza a -1 a 1
    }
    
    /**
     * Smooth interpolation per transizioni naturali
     */
    private static double smoothStep(double t) {
        // Expects t in [0, 1], which every caller ensures. It maps 0, 0.5 and 1 to themselves.
        return t * t * (3 - 2 * t);
    }
}
