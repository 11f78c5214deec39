package it.callefen.etheria.tiles;

import it.callefen.ethecore.systems.animations.AnimationStorage;
import it.callefen.ethecore.systems.animations.base.IAnimatedTile;
import it.callefen.ethecore.systems.animations.components.AnimationSet;
import it.callefen.ethecore.systems.animations.components.LoopMode;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.etheria.registry.TileRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Animated tile of EnigmaGeyserBlock, drawn by EnigmaGeyserRenderer under "etheria:enigma_geyser".
 * The block gives no client ticker (its server ticker only schedules eruption ticks), so the
 * controller is brought up to the level's game time whenever it is asked for, and the idle loop
 * is started there.
 */
public class EnigmaGeyser extends BlockEntity implements IAnimatedTile {

    /** Catch-up cap, so a tile that was not drawn for a long time does not replay every tick. */
    private static final int MAX_CATCH_UP_TICKS = 20;

    private final AnimationController controller = new AnimationController(this);
    private long lastAnimTick = -1;

    public EnigmaGeyser(BlockPos pos, BlockState state) {
        super(TileRegistry.ENIGMA_GEYSER.get(), pos, state);
    }

    @Override
    public AnimationController getController() {
        if (f_58857_ != null && f_58857_.f_46443_) {
            long now = f_58857_.m_46467_();
            if (lastAnimTick < 0 || now < lastAnimTick) lastAnimTick = now;
            long steps = Math.min(now - lastAnimTick, MAX_CATCH_UP_TICKS);
            for (long i = 0; i < steps; i++) controller.tick();
            lastAnimTick = now;

            AnimationSet animations = AnimationStorage.getAnimations("etheria", "enigma_geyser");
            controller.startAnimation("idle", animations.get("animation.model.idle"), LoopMode.LOOP);
        }
        return controller;
    }

    public BlockEntity getAnimatedTile() {
        return this;
    }
}
