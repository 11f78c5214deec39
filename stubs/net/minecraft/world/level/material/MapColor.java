// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.material.MapColor (a map colour id and its RGB).
package net.minecraft.world.level.material;

public class MapColor {
    /**
     * This stub defines only eight of vanilla's colours, so the other slots stay null.
     */
    private static final MapColor[] BY_ID = new MapColor[64];

    /** NONE */
    public static final MapColor f_283808_ = new MapColor(0, 0);
    /** WATER */
    public static final MapColor f_283864_ = new MapColor(12, 0x4040FF);
    /** WOOD */
    public static final MapColor f_283825_ = new MapColor(13, 0x8F7748);
    /** STONE */
    public static final MapColor f_283947_ = new MapColor(11, 0x707070);
    /** DEEPSLATE */
    public static final MapColor f_283875_ = new MapColor(59, 0x646464);
    /** DIRT */
    public static final MapColor f_283762_ = new MapColor(10, 0x976D4D);
    /** PLANT */
    public static final MapColor f_283915_ = new MapColor(7, 0x007C00);
    /** ICE */
    public static final MapColor f_283828_ = new MapColor(5, 0xA0A0FF);

    /** id */
    public final int f_283805_;
    /** col */
    public final int f_283871_;

    private MapColor(int id, int color) {
        this.f_283805_ = id;
        this.f_283871_ = color;
        BY_ID[id] = this;
    }
}
