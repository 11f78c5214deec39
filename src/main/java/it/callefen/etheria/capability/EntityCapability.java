/*
 * Per-entity data exposed through the nested Provider, which owns one backing instance and routes
 * NBT saving and loading to it. NbtUtils handles the scalar fields, while the element-to-duration
 * map is written and read by hand under the "elements" key. Element durations are merged by
 * addElement and count down in steps of five through tickElements.
 */
package it.callefen.etheria.capability;

import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.utils.NbtUtils;
import it.callefen.etheria.utils.annotations.AutoSerialize;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.NotNull;

@Data
public class EntityCapability implements INBTSerializable<CompoundTag> {
    @AutoSerialize
    boolean isFrozen = false;

    @AutoSerialize
    int timerTick = 0;

    @AutoSerialize
    int enigma = 0;

    @AutoSerialize
    long lastEnigmaTick = 0;

    @AutoSerialize
    BlockPos lastLandPortalPos = new BlockPos(0,0,0);

    private Map<Element, Integer> elements = new HashMap<>();

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag nbt = NbtUtils.serialize(this);

        // Each entry is stored as an int keyed by its constant's name(), which is the form that
        // Element.valueOf reads back on load.
        CompoundTag elementsTag = new CompoundTag();
        for (Map.Entry<Element, Integer> entry : elements.entrySet()) {
            elementsTag.m_128405_(entry.getKey().name(), entry.getValue());
        }
        nbt.m_128365_("elements", elementsTag);

        return nbt;
    }

    @Override
    public void deserializeNBT(CompoundTag compoundTag) {
        NbtUtils.deserialize(this, compoundTag);

        // Clearing first stops entries that are absent from the tag from surviving a reload; a key
        // that names no Element constant makes valueOf throw IllegalArgumentException.
        this.elements.clear();
        CompoundTag elementsTag = compoundTag.m_128469_("elements");
        for (String key : elementsTag.m_128431_()) {
            this.elements.put(Element.valueOf(key), elementsTag.m_128451_(key));
        }
    }

    /**
     * Keeps the larger duration instead of adding them: with 40 stored, a call with 20 leaves 40
     * and a call with 60 sets 60.
     */
    public void addElement(Element element, int duration) {
        int currentDuration = this.elements.getOrDefault(element, 0);
        this.elements.put(element, Math.max(currentDuration, duration));
    }

    public void consumeElement(Element element) {
        this.elements.remove(element);
    }

    public boolean hasElement(Element element) {
        return this.elements.containsKey(element);
    }

    public boolean hasElementDuration(Element element, int duration) {
        if (!this.elements.containsKey(element)) return false;
        // Passes only when the stored value is at least the requested duration.
        return this.elements.get(element) >= duration;
    }

    /**
     * Each call takes 5 from every duration and drops entries that reach zero or below: 12 becomes
     * 7, then 2, and is removed on the third call.
     */
    public void tickElements() {
        elements.entrySet().removeIf(entry -> {
            int newDuration = entry.getValue() - 5;
            if (newDuration <= 0) {
                return true; // Restituendo true, removeIf cancella l'elemento scaduto
            } else {
                entry.setValue(newDuration);
                return false; // Restituendo false, lo manteniamo e proseguiamo col ciclo
            }
        });
    }

    /**
     * Counts down by one per call and stops at zero.
     */
    public void tick() {
        if(this.timerTick > 0) this.timerTick--;
    }

    public static class Provider implements ICapabilityProvider, INBTSerializable<CompoundTag> {
        /**
         * One instance per provider, so every capability lookup and both NBT calls work on the
         * same data.
         */
        private final EntityCapability backend = new EntityCapability();

        @NotNull
        @Override
        public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, Direction side) {
            return CapabilityRegistry.ENTITY.orEmpty(cap, LazyOptional.of(() -> backend));
        }

        @Override
        public CompoundTag serializeNBT() {
            return backend.serializeNBT();
        }

        @Override
        public void deserializeNBT(CompoundTag nbt) {
            backend.deserializeNBT(nbt);
        }
    }
}
