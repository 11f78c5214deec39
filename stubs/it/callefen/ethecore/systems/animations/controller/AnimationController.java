// Replacement for the ethecore core library: it.callefen.ethecore.systems.animations.controller.AnimationController (layers of animations advanced by tick()).
package it.callefen.ethecore.systems.animations.controller;

import it.callefen.ethecore.systems.animations.AnimationStorage;
import it.callefen.ethecore.systems.animations.base.IAnimated;
import it.callefen.ethecore.systems.animations.base.IAnimatedEntity;
import it.callefen.ethecore.systems.animations.components.Animation;
import it.callefen.ethecore.systems.animations.components.BoneAnimation;
import it.callefen.ethecore.systems.animations.components.GeometryChanges;
import it.callefen.ethecore.systems.animations.components.LoopMode;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

import org.joml.Vector3f;

/**
 * Plays animations on named layers for one animated object. Time is counted in ticks by
 * {@link #tick()} (20 ticks = 1 second); {@link #getControllerTime(float)} gives it in seconds.
 * A layer started with {@link LoopMode#ONCE} ends at the tick its animation's length is reached;
 * a LOOP layer plays until stopped. {@link #apply(float)} samples every playing layer and returns
 * the summed bone changes. State is local to each side; {@link #serializeNBT()} /
 * {@link #deserializeNBT(CompoundTag)} copy it (time and layers) from one controller to another.
 */
public class AnimationController {

    private final IAnimated animated;
    private final Map<String, AnimationLayer> layers = new LinkedHashMap<>();
    private int tickCount;

    public AnimationController(IAnimated animated) {
        this.animated = animated;
    }

    /** Advances the controller by one tick and ends ONCE layers whose animation is over. */
    public void tick() {
        tickCount++;
        float now = getControllerTime(0f);
        for (AnimationLayer layer : layers.values()) {
            AnimationInstance current = layer.getCurrentAnimation();
            if (current != null && current.isDone(now)) {
                layer.setLastAnimation(current);
                layer.setCurrentAnimation(null);
            }
        }
    }

    /** Controller time in seconds: (ticks + partialTicks) / 20. */
    public float getControllerTime(float partialTicks) {
        return (tickCount + partialTicks) / 20f;
    }

    /** Starts {@code animation} on the layer as a LOOP at normal speed. */
    public boolean startAnimation(String layerName, Animation animation) {
        return startAnimation(layerName, animation, LoopMode.LOOP, 1f);
    }

    public boolean startAnimation(String layerName, Animation animation, LoopMode loopMode) {
        return startAnimation(layerName, animation, loopMode, 1f);
    }

    /**
     * Starts {@code animation} on the layer, replacing what plays there. Returns false, changing
     * nothing, when the animation is null, when the same animation already plays there with the
     * same loop mode, or when it is a ONCE animation that already ended on this layer (stop the
     * layer to replay it). {@code speed} scales the layer's time (2 = twice as fast).
     */
    public boolean startAnimation(String layerName, Animation animation, LoopMode loopMode, float speed) {
        if (animation == null) return false;
        LoopMode mode = loopMode == null ? LoopMode.LOOP : loopMode;
        AnimationLayer layer = getLayer(layerName);
        AnimationInstance current = layer.getCurrentAnimation();
        if (current != null && current.getAnimation().same(animation) && current.getLoopMode() == mode) {
            return false;
        }
        AnimationInstance last = layer.getLastAnimation();
        if (current == null && mode == LoopMode.ONCE && last != null && last.getLoopMode() == LoopMode.ONCE
                && last.getAnimation().same(animation)) {
            return false;
        }
        layer.setLastAnimation(current);
        layer.setCurrentAnimation(new AnimationInstance(animation, mode, speed, getControllerTime(0f)));
        return true;
    }

    /** Stops the layer and forgets its last animation; true if something was playing. */
    public boolean stopAnimation(String layerName) {
        AnimationLayer layer = layers.get(layerName);
        if (layer == null) return false;
        boolean wasPlaying = layer.isPlaying();
        layer.setCurrentAnimation(null);
        layer.setLastAnimation(null);
        return wasPlaying;
    }

    /** The layer of that name, created empty on first use (never null). */
    public AnimationLayer getLayer(String layerName) {
        return layers.computeIfAbsent(layerName, AnimationLayer::new);
    }

    /** True when the layer plays an animation whose key is {@code animationName} or ends with "." + it. */
    public boolean isCurrentAnimation(String layerName, String animationName) {
        AnimationLayer layer = layers.get(layerName);
        return layer != null && layer.getCurrentAnimation() != null
                && layer.getCurrentAnimation().getAnimation().matches(animationName);
    }

    /** Seconds into the layer's playing animation (0 when nothing plays there). */
    public float getCurrentTime(String layerName, float partialTicks) {
        AnimationLayer layer = layers.get(layerName);
        if (layer == null || layer.getCurrentAnimation() == null) return 0f;
        return layer.getAnimTime(layer.getCurrentAnimation(), getControllerTime(partialTicks));
    }

    /**
     * Samples every playing layer at the current time plus {@code partialTicks} and returns the
     * bone changes: rotations (converted to radians) and positions added over the layers, scales
     * multiplied.
     */
    public GeometryChanges apply(float partialTicks) {
        GeometryChanges changes = new GeometryChanges();
        float now = getControllerTime(partialTicks);
        for (AnimationLayer layer : layers.values()) {
            AnimationInstance current = layer.getCurrentAnimation();
            if (current == null) continue;
            float t = layer.getAnimTime(current, now);
            for (BoneAnimation bone : current.getAnimation().getBones().values()) {
                Vector3f rot = bone.getRotationAt(t);
                if (rot != null) {
                    changes.addRotation(bone.getBoneName(), rot.mul((float) (Math.PI / 180.0)));
                }
                Vector3f pos = bone.getPositionAt(t);
                if (pos != null) changes.addPosition(bone.getBoneName(), pos);
                Vector3f scale = bone.getScaleAt(t);
                if (scale != null) changes.mulScale(bone.getBoneName(), scale);
            }
        }
        return changes;
    }

    /**
     * {tick, layers: {name: {animation, loop, speed, start[, last, lastLoop]}}}, plus "entityId"
     * (the entity's id) when the animated object is an entity, so a receiver can find it.
     */
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("tick", tickCount);
        if (animated instanceof IAnimatedEntity animatedEntity && animatedEntity.getAnimatedEntity() != null) {
            tag.m_128405_("entityId", animatedEntity.getAnimatedEntity().m_19879_());
        }
        CompoundTag layersTag = new CompoundTag();
        for (AnimationLayer layer : layers.values()) {
            CompoundTag l = new CompoundTag();
            AnimationInstance current = layer.getCurrentAnimation();
            if (current != null) {
                l.m_128359_("animation", current.getAnimation().getKey());
                l.m_128359_("loop", current.getLoopMode().name());
                l.m_128350_("speed", current.getSpeed());
                l.m_128350_("start", current.getStartTime());
            }
            AnimationInstance last = layer.getLastAnimation();
            if (last != null) {
                l.m_128359_("last", last.getAnimation().getKey());
                l.m_128359_("lastLoop", last.getLoopMode().name());
            }
            layersTag.m_128365_(layer.getName(), l);
        }
        tag.m_128365_("layers", layersTag);
        return tag;
    }

    /** Replaces time and layers with those in {@code tag}; animations are found by key in AnimationStorage. */
    public void deserializeNBT(CompoundTag tag) {
        tickCount = tag.m_128451_("tick");
        layers.clear();
        CompoundTag layersTag = tag.m_128469_("layers");
        for (String name : layersTag.m_128431_()) {
            CompoundTag l = layersTag.m_128469_(name);
            AnimationLayer layer = getLayer(name);
            if (l.m_128441_("animation")) {
                Animation anim = AnimationStorage.findAnimation(l.m_128461_("animation"));
                if (anim != null) {
                    layer.setCurrentAnimation(new AnimationInstance(anim, loopOf(l.m_128461_("loop")),
                            l.m_128441_("speed") ? l.m_128457_("speed") : 1f, l.m_128457_("start")));
                }
            }
            if (l.m_128441_("last")) {
                Animation anim = AnimationStorage.findAnimation(l.m_128461_("last"));
                if (anim != null) {
                    layer.setLastAnimation(new AnimationInstance(anim, loopOf(l.m_128461_("lastLoop")), 1f, 0f));
                }
            }
        }
    }

    private static LoopMode loopOf(String name) {
        for (LoopMode m : LoopMode.values()) {
            if (m.name().equalsIgnoreCase(name)) return m;
        }
        return LoopMode.LOOP;
    }
}
