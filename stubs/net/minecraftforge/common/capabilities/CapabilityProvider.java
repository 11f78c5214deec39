// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.common.capabilities.CapabilityProvider (base of Entity, ItemStack, BlockEntity: holds the capabilities attached to the object).
package net.minecraftforge.common.capabilities;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

/**
 * The providers come from an {@link AttachCapabilitiesEvent} posted on MinecraftForge.EVENT_BUS
 * the first time they are needed (or when {@link #gatherCapabilities()} is called). While
 * invalidated (invalidateCaps) getCapability gives empty optionals; reviveCaps undoes that.
 */
public class CapabilityProvider<B> implements ICapabilityProvider {
    private final Class<B> baseClass;
    private Map<ResourceLocation, ICapabilityProvider> caps;
    private boolean valid = true;

    protected CapabilityProvider(Class<B> baseClass) {
        this.baseClass = baseClass;
    }

    /** Posts the attach event once; later calls do nothing. */
    @SuppressWarnings("unchecked")
    public final void gatherCapabilities() {
        if (caps != null) return;
        caps = new LinkedHashMap<>();
        AttachCapabilitiesEvent<B> event = new AttachCapabilitiesEvent<>(baseClass, (B) this);
        MinecraftForge.EVENT_BUS.post(event);
        caps.putAll(event.getCapabilities());
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        if (!valid) return LazyOptional.empty();
        gatherCapabilities();
        for (ICapabilityProvider p : caps.values()) {
            LazyOptional<T> r = p.getCapability(cap, side);
            if (r != null && r.isPresent()) return r;
        }
        return LazyOptional.empty();
    }

    public void invalidateCaps() {
        valid = false;
    }

    public void reviveCaps() {
        valid = true;
    }

    /** The NBT of every serializable provider, by id; null when there is none. */
    @SuppressWarnings("unchecked")
    protected CompoundTag serializeCaps() {
        gatherCapabilities();
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<ResourceLocation, ICapabilityProvider> e : caps.entrySet())
            if (e.getValue() instanceof INBTSerializable<?> s) tag.m_128365_(e.getKey().toString(), ((INBTSerializable<Tag>) s).serializeNBT());
        return tag.m_128456_() ? null : tag;
    }

    /** Loads each serializable provider from the entry with its id. */
    @SuppressWarnings("unchecked")
    protected void deserializeCaps(CompoundTag tag) {
        if (tag == null) return;
        gatherCapabilities();
        for (Map.Entry<ResourceLocation, ICapabilityProvider> e : caps.entrySet()) {
            Tag t = tag.m_128423_(e.getKey().toString());
            if (t != null && e.getValue() instanceof INBTSerializable<?> s) ((INBTSerializable<Tag>) s).deserializeNBT(t);
        }
    }
}
