// Stand-in for Minecraft 1.20.1: net.minecraft.sounds.SoundEvents (the vanilla sounds the project uses, registered under minecraft:<field id>; f_12377_ and f_12490_ are holders as in the host).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class SoundEvents {
    public static final SoundEvent f_11668_ = register("f_11668_");
    public static final SoundEvent f_11675_ = register("f_11675_");
    public static final SoundEvent f_11703_ = register("f_11703_");
    public static final SoundEvent f_11705_ = register("f_11705_");
    public static final SoundEvent f_11713_ = register("f_11713_");
    public static final SoundEvent f_11714_ = register("f_11714_");
    public static final SoundEvent f_11736_ = register("f_11736_");
    public static final SoundEvent f_11737_ = register("f_11737_");
    public static final SoundEvent f_11738_ = register("f_11738_");
    public static final SoundEvent f_11739_ = register("f_11739_");
    public static final SoundEvent f_11767_ = register("f_11767_");
    public static final SoundEvent f_11774_ = register("f_11774_");
    public static final SoundEvent f_11775_ = register("f_11775_");
    public static final SoundEvent f_11777_ = register("f_11777_");
    public static final SoundEvent f_11824_ = register("f_11824_");
    public static final SoundEvent f_11852_ = register("f_11852_");
    public static final SoundEvent f_11860_ = register("f_11860_");
    public static final SoundEvent f_11874_ = register("f_11874_");
    public static final SoundEvent f_11886_ = register("f_11886_");
    public static final SoundEvent f_11887_ = register("f_11887_");
    public static final SoundEvent f_11892_ = register("f_11892_");
    public static final SoundEvent f_11893_ = register("f_11893_");
    public static final SoundEvent f_11913_ = register("f_11913_");
    public static final SoundEvent f_11917_ = register("f_11917_");
    public static final SoundEvent f_11936_ = register("f_11936_");
    public static final SoundEvent f_11937_ = register("f_11937_");
    public static final SoundEvent f_11942_ = register("f_11942_");
    public static final SoundEvent f_11983_ = register("f_11983_");
    public static final SoundEvent f_12013_ = register("f_12013_");
    public static final SoundEvent f_12016_ = register("f_12016_");
    public static final SoundEvent f_12018_ = register("f_12018_");
    public static final SoundEvent f_12019_ = register("f_12019_");
    public static final SoundEvent f_12031_ = register("f_12031_");
    public static final SoundEvent f_12049_ = register("f_12049_");
    public static final SoundEvent f_12052_ = register("f_12052_");
    public static final SoundEvent f_12089_ = register("f_12089_");
    public static final SoundEvent f_12228_ = register("f_12228_");
    public static final SoundEvent f_12230_ = register("f_12230_");
    public static final SoundEvent f_12232_ = register("f_12232_");
    public static final SoundEvent f_12275_ = register("f_12275_");
    public static final SoundEvent f_12277_ = register("f_12277_");
    public static final SoundEvent f_12278_ = register("f_12278_");
    public static final SoundEvent f_12288_ = register("f_12288_");
    public static final SoundEvent f_12313_ = register("f_12313_");
    public static final SoundEvent f_12314_ = register("f_12314_");
    public static final SoundEvent f_12317_ = register("f_12317_");
    public static final SoundEvent f_12346_ = register("f_12346_");
    public static final SoundEvent f_12376_ = register("f_12376_");
    public static final Holder.Reference<SoundEvent> f_12377_ = registerHolder("f_12377_");
    public static final SoundEvent f_12389_ = register("f_12389_");
    public static final SoundEvent f_12474_ = register("f_12474_");
    public static final Holder.Reference<SoundEvent> f_12490_ = registerHolder("f_12490_");
    public static final SoundEvent f_12513_ = register("f_12513_");
    public static final SoundEvent f_12514_ = register("f_12514_");
    public static final SoundEvent f_12518_ = register("f_12518_");
    public static final SoundEvent f_12519_ = register("f_12519_");
    public static final SoundEvent f_12537_ = register("f_12537_");
    public static final SoundEvent f_144050_ = register("f_144050_");
    public static final SoundEvent f_144200_ = register("f_144200_");
    public static final SoundEvent f_144201_ = register("f_144201_");
    public static final SoundEvent f_144205_ = register("f_144205_");
    public static final SoundEvent f_144242_ = register("f_144242_");
    public static final SoundEvent f_144243_ = register("f_144243_");
    public static final SoundEvent f_144244_ = register("f_144244_");
    public static final SoundEvent f_144245_ = register("f_144245_");
    public static final SoundEvent f_215734_ = register("f_215734_");
    public static final SoundEvent f_215735_ = register("f_215735_");
    public static final SoundEvent f_215740_ = register("f_215740_");
    public static final SoundEvent f_215762_ = register("f_215762_");
    public static final SoundEvent f_215771_ = register("f_215771_");
    public static final SoundEvent f_271165_ = register("f_271165_");
    public static final SoundEvent f_276532_ = register("f_276532_");

    /**
     * Each id is the field name under the minecraft namespace, so f_11668_ becomes
     * minecraft:f_11668_, and it goes into the Forge sound registry. The game registers its sounds
     * in the built-in registry under descriptive ids, so a real sound id does not name these
     * events.
     */
    private static SoundEvent register(String name) {
        SoundEvent event = SoundEvent.m_262824_(new ResourceLocation("minecraft", name));
        ForgeRegistries.SOUND_EVENTS.register(event.m_11660_(), event);
        return event;
    }

    /**
     * The holder is built here around the event, with a key in minecraft:sound_event. In the game
     * it is the registry's own holder.
     */
    private static Holder.Reference<SoundEvent> registerHolder(String name) {
        SoundEvent event = register(name);
        return new Holder.Reference<>(ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("minecraft", "sound_event")), event.m_11660_()), event);
    }
}
