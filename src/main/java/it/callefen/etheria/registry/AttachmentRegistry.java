/*
 * Registers two NeoForge data attachment types under the etheria namespace, one holding an
 * EtheriaCapability and one an EntityCapability. Each starts from its no-argument constructor, is
 * saved by round-tripping through a CompoundTag codec, and is kept across the holder's death
 * through copyOnDeath.
 */
package it.callefen.etheria.registry;

import it.callefen.etheria.capability.EntityCapability;
import it.callefen.etheria.capability.EtheriaCapability;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class AttachmentRegistry {
    /**
     * Deferred register for attachment types; the suppliers below resolve only once this register
     * is hooked to a mod event bus.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES = DeferredRegister.create(
            NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "etheria");

    public static final Supplier<AttachmentType<EtheriaCapability>> ETHERIA_CAPABILITY = ATTACHMENT_TYPES.register(
            "etheria_capability", () -> AttachmentType.builder(EtheriaCapability::new)
                    .serialize(CompoundTag.CODEC.xmap(tag -> {
                        // Decoding builds an empty capability and lets deserializeNBT fill it from
                        // the tag, while encoding calls serializeNBT, so those two methods must
                        // stay symmetric.
                        EtheriaCapability capability = new EtheriaCapability();
                        capability.deserializeNBT(tag);
                        return capability;
                    }, EtheriaCapability::serializeNBT)).copyOnDeath().build()
    );

    public static final Supplier<AttachmentType<EntityCapability>> ENTITY_CAPABILITY = ATTACHMENT_TYPES.register(
            "etheria_entity_capability", () -> AttachmentType.builder(EntityCapability::new)
                    .serialize(CompoundTag.CODEC.xmap(tag -> {
                        // Same decode and encode pattern as ETHERIA_CAPABILITY, applied to
                        // EntityCapability.
                        EntityCapability capability = new EntityCapability();
                        capability.deserializeNBT(tag);
                        return capability;
                    }, EntityCapability::serializeNBT)).copyOnDeath().build()
    );

}
