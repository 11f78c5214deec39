/*
 * Registers the mod's sound events in the etheria namespace, with one RegistryObject per sound,
 * grouped by theme with numbered variants. Each entry pairs a registry id with a SoundEvent built
 * from the same etheria path. The values become usable only once SOUNDS is registered on the mod
 * event bus and registration has run.
 */
package it.callefen.etheria.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Sounds Registry for the Etheria mod.
 * This class registers sounds used in the mod.
 *
 * @see net.minecraft.sounds.SoundEvents
 */
public class SoundsRegistry {
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "etheria");

    /**
     * The id given to register and the path inside the ResourceLocation are written out twice and
     * must stay equal. Renaming only one leaves the registered name and the event's own location
     * disagreeing.
     */
    public static final RegistryObject<SoundEvent> AERO_1 = SOUNDS.register("aero_1", () -> SoundEvent.m_262824_(new ResourceLocation("etheria", "aero_1")));
    public static final RegistryObject<SoundEvent> AERO_2 = SOUNDS.register("aero_2", () -> SoundEvent.m_262824_(new ResourceLocation("etheria", "aero_2")));
    public static final RegistryObject<SoundEvent> AERO_3 = SOUNDS.register("aero_3", () -> SoundEvent.m_262824_(new ResourceLocation("etheria", "aero_3")));
    public static final RegistryObject<SoundEvent> AERO_4 = SOUNDS.register("aero_4", () -> SoundEvent.m_262824_(new ResourceLocation("etheria", "aero_4")));

    /**
     * Field names and ids differ here: AEROLITH_1 is registered as aerolith_ost1, so look sounds
     * up by the id string, not by the field name.
     */
    public static final RegistryObject<SoundEvent> AEROLITH_1 = SOUNDS.register("aerolith_ost1", () -> SoundEvent.m_262824_(new ResourceLocation("etheria", "aerolith_ost1")));
    public static final RegistryObject<SoundEvent> AEROLITH_2 = SOUNDS.register("aerolith_ost2", () -> SoundEvent.m_262824_(new ResourceLocation("etheria", "aerolith_ost2")));

    public static final RegistryObject<SoundEvent> BLACK_HOLE = SOUNDS.register("black_hole", () -> SoundEvent.m_262824_(new ResourceLocation("etheria", "black_hole")));

    public static final RegistryObject<SoundEvent> CRYO_1 = SOUNDS.register("cryo_1", () -> SoundEvent.m_262824_(new ResourceLocation("etheria", "cryo_1")));
    public static final RegistryObject<SoundEvent> CRYO_2 = SOUNDS.register("cryo_2", () -> SoundEvent.m_262824_(new ResourceLocation("etheria", "cryo_2")));

    public static final RegistryObject<SoundEvent> PYRO_1 = SOUNDS.register("pyro_1", () -> SoundEvent.m_262824_(new ResourceLocation("etheria", "pyro_1")));
    public static final RegistryObject<SoundEvent> PYRO_2 = SOUNDS.register("pyro_2", () -> SoundEvent.m_262824_(new ResourceLocation("etheria", "pyro_2")));
    public static final RegistryObject<SoundEvent> PYRO_3 = SOUNDS.register("pyro_3", () -> SoundEvent.m_262824_(new ResourceLocation("etheria", "pyro_3")));

    /**
     * Every sound also needs a matching entry in the mod's sounds.json, or the client has no audio
     * mapped to the registered event.
     */
    public static final RegistryObject<SoundEvent> MAGE_MICON_1 = SOUNDS.register("mage_micon_1", () -> SoundEvent.m_262824_(new ResourceLocation("etheria", "mage_micon_1")));
    public static final RegistryObject<SoundEvent> MAGE_MICON_2 = SOUNDS.register("mage_micon_2", () -> SoundEvent.m_262824_(new ResourceLocation("etheria", "mage_micon_2")));
    public static final RegistryObject<SoundEvent> MAGE_MICON_3 = SOUNDS.register("mage_micon_3", () -> SoundEvent.m_262824_(new ResourceLocation("etheria", "mage_micon_3")));
}
