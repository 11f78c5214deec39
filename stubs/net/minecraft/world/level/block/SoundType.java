// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.block.SoundType (the sounds of a block; events are made from their ids).
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    /** WOOD */
    public static final SoundType f_56736_ = of("wood");
    /** GRAVEL */
    public static final SoundType f_56739_ = of("gravel");
    /** GRASS */
    public static final SoundType f_56740_ = of("grass");
    /** LILY_PAD */
    public static final SoundType f_56741_ = of("lily_pad");
    /** STONE */
    public static final SoundType f_56742_ = of("stone");
    /** METAL */
    public static final SoundType f_56743_ = of("metal");
    /** GLASS */
    public static final SoundType f_56744_ = of("glass");
    /** CORAL_BLOCK */
    public static final SoundType f_56753_ = of("coral_block");
    /** ANVIL-like heavy stone (altars, pedestals) */
    public static final SoundType f_56730_ = of("anvil");
    /** DEEPSLATE */
    public static final SoundType f_154677_ = of("deepslate");

    public final float f_56731_;
    public final float f_56732_;
    private final SoundEvent breakSound;
    private final SoundEvent stepSound;
    private final SoundEvent placeSound;
    private final SoundEvent hitSound;
    /**
     * Only breakSound has a getter in this stub; the game also exposes step, place, hit and fall
     * sounds.
     */
    private final SoundEvent fallSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound, SoundEvent hitSound, SoundEvent fallSound) {
        this.f_56731_ = volume;
        this.f_56732_ = pitch;
        this.breakSound = breakSound;
        this.stepSound = stepSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
        this.fallSound = fallSound;
    }

    private static SoundType of(String name) {
        return new SoundType(1.0F, 1.0F, event(name, "break"), event(name, "step"), event(name, "place"), event(name, "hit"), event(name, "fall"));
    }

    private static SoundEvent event(String name, String kind) {
        return SoundEvent.m_262824_(new ResourceLocation("minecraft", "block." + name + "." + kind));
    }

    /** getBreakSound */
    public SoundEvent m_56775_() {
        return breakSound;
    }
}
