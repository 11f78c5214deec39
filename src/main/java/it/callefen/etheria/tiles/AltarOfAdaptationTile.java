/*
 * Drives an animated block entity: each tick call advances its AnimationController and a tick
 * counter. In the level.f_46443_ branch it now and then spawns one glowing SOURCE-coloured
 * particle that rises from around the block's centre.
 */
package it.callefen.etheria.tiles;

import it.callefen.ethecore.systems.animations.base.IAnimatedTile;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.registry.TileRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class AltarOfAdaptationTile extends BlockEntity implements IAnimatedTile {
    private final AnimationController controller;
    /**
     * Grows by one on every tick call and is never reset, so it only sets the rhythm of the
     * particle gate below.
     */
    public int tickCount = 0;

    public AltarOfAdaptationTile(BlockPos pos, BlockState state) {
        super(TileRegistry.ALTAR_OF_ADAPTATION.get(), pos, state);
        this.controller = new AnimationController(this);
    }

    public static <T extends BlockEntity> void tick(Level level, BlockPos pos, BlockState state, T blockEntity) {
        if (blockEntity instanceof AltarOfAdaptationTile altarOfAdaptationTile) {
            altarOfAdaptationTile.controller.tick();
            altarOfAdaptationTile.tickCount++;

            Vec3 center = altarOfAdaptationTile.m_58899_().m_252807_();
            if (level.f_46443_) {
                // Skips three ticks out of four, then also skips when the random float is 0.3 or
                // less; e.g. tickCount 8 passes the first test and a draw of 0.5 lets a particle
                // spawn.
                if (altarOfAdaptationTile.tickCount % 4 != 0 || level.f_46441_.m_188501_() <= 0.3f) {
                    return;
                }
                
                // Each horizontal draw is centred by subtracting 0.5 and scaled by 0.8, so a draw
                // of 0.75 shifts the particle 0.2 along X; the Y offset uses the raw draw times
                // 0.5 and is not centred.
                double offsetX = (level.f_46441_.m_188500_() - 0.5) * 0.8;
                double offsetZ = (level.f_46441_.m_188500_() - 0.5) * 0.8;
                double offsetY = level.f_46441_.m_188500_() * 0.5;
                
                // Upward speed starts at 0.02; a draw of 0.5 gives 0.035.
                double motionY = 0.02 + level.f_46441_.m_188500_() * 0.03;

                // The third particle argument varies per particle as 40 plus m_188503_(20); X and
                // Z motion are zero, so only the Y velocity moves the particle.
                level.m_6493_(
                    new GlowingParticleData(
                        ElementsUtils.getRandomColorByElement(Element.SOURCE), 
                        0.2f, 
                        40 + level.f_46441_.m_188503_(20), 
                        0.01f
                    ),
                    true,
                    center.f_82479_ + offsetX,
                    center.f_82480_ + offsetY,
                    center.f_82481_ + offsetZ,
                    0, motionY, 0
                );
            }

        }
    }

    @Override
    public AnimationController getController() {
        return this.controller;
    }

    public BlockEntity getAnimatedTile() {
        return this;
    }
}
