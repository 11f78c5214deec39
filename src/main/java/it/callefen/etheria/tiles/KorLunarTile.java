/*
 * At random intervals, may give a tear item to a nearby player on the server, and plays a golden
 * burst with rising spiral ether streams on the client. Each side counts its own ticks and draws
 * its own next interval, so the client effect and the server reward do not fire on the same tick.
 * The client effect runs through the block event handler with id 1.
 */
package it.callefen.etheria.tiles;

import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.magic.enigma.EnigmaUtils;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.registry.TileRegistry;
import it.callefen.etheria.utils.ParticleUtils;
import it.callefen.etheria.utils.RandomUtils;

import java.awt.Color;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class KorLunarTile extends BlockEntity {

    public int tickCount = 0;
    /**
     * Length of the current interval: 100 ticks for the first, then a fresh draw from 150 to 249.
     */
    public int lastTick = 100;

    public float animStart = -1f;
    public boolean isAnimating = false;

    public KorLunarTile(BlockPos pos, BlockState state) {
        super(TileRegistry.KOR_LUNAR.get(), pos, state);
    }

    public static <T extends BlockEntity> void tick(Level level, BlockPos pos, BlockState state, T blockEntity) {
        if (!(blockEntity instanceof KorLunarTile tile)) return;

        tile.tickCount++;

        // Both sides reset and redraw independently here.
        if (tile.tickCount >= tile.lastTick) {
            tile.tickCount = 0;
            tile.lastTick = RandomUtils.random().nextInt(150, 250);

            if (!level.f_46443_) {
                // 40% chance per interval; the player search box reaches 5 blocks beyond the block
                // in every direction.
                boolean flag = level.f_46441_.m_188501_() < 0.4f;

                if (flag) {
                    AABB area = new AABB(pos).m_82400_(5.0D);
                    List<Player> players = level.m_45976_(Player.class, area);

                    if (!players.isEmpty()) {
                        // One player in range is chosen uniformly.
                        Player player = players.get(level.f_46441_.m_188503_(players.size()));
                        ItemStack stack = new ItemStack(ItemRegistry.TEAR_OF_SOURCE.get());

                        // The tear is dropped at the player when the inventory cannot take it.
                        if (!player.m_150109_().m_36054_(stack)) {
                            player.m_36176_(stack, false);
                        }
                    }
                }
            } else {
                // Calls the handler directly with type 0, so wasCollected is false and six stream
                // pairs spawn.
                tile.m_7531_(1, 0);
            }
        }
    }

    @Override
    public boolean m_7531_(int id, int type) {
        // Id 1 returns true on both sides, but only the client sets the animation flags and spawns
        // particles.
        if (id == 1) {
            if (this.f_58857_ != null && this.f_58857_.f_46443_) {
                this.isAnimating = true;
                this.animStart = -1f;

                boolean wasCollected = (type == 1);
                spawnParticles(wasCollected);
            }
            return true;
        }
        return super.m_7531_(id, type);
    }

    private void spawnParticles(boolean wasCollected) {
        Color GOLD_COLOR = new Color(255, 239, 161);
        Color GOLD_COLOR2 = new Color(255, 180, 85);

        Vec3 center = this.m_58899_().m_252807_();

        // 40 glowing particles spread ±2 blocks horizontally and ±0.25 vertically, rising 0.1 to
        // 0.3 per tick, each living 60 to 79 ticks.
        for (int i = 0; i < 40; i++) {
            double offsetX = (this.f_58857_.f_46441_.m_188500_() - 0.5D) * 4.0D;
            double offsetZ = (this.f_58857_.f_46441_.m_188500_() - 0.5D) * 4.0D;
            double offsetY = (this.f_58857_.f_46441_.m_188500_() - 0.5D) * 0.5D;

            double motionY = 0.1D + this.f_58857_.f_46441_.m_188500_() * 0.2D;

            this.f_58857_.m_6493_(
                    new GlowingParticleData(GOLD_COLOR, 0.4f, 60 + this.f_58857_.f_46441_.m_188503_(20), 0.02f),
                    true,
                    center.f_82479_ + offsetX, center.f_82480_ + offsetY, center.f_82481_ + offsetZ,
                    0.0, motionY, 0.0
            );
        }

        // Type 1 gives 5 stream pairs; any other type gives 6.
        int streamCount = wasCollected ? 5 : 6;

        for (int i = 0; i < streamCount; i++) {
            // Each pair starts within ±2.5 blocks horizontally, 0.5 below the center, and ends 22
            // blocks higher.
            double rX = (this.f_58857_.f_46441_.m_188500_() - 0.5D) * 5.0D;
            double rZ = (this.f_58857_.f_46441_.m_188500_() - 0.5D) * 5.0D;

            Vec3 startPos = center.m_82520_(rX, -0.5, rZ);
            Vec3 endPos = startPos.m_82520_(0, 22.0, 0);

            // Both streams of a pair share this seed, so the second spiral follows a matching path
            // with slightly larger parameters.
            long seed = this.f_58857_.f_46441_.m_188505_();
            boolean random = this.f_58857_.f_46441_.m_188501_() > 0.6F;

            // Speed is normally 0.5 to 0.55; in about 40% of pairs it drops by 0.3 to 0.2–0.25,
            // and the second stream uses EnigmaUtils.endColor.
            float speed = this.f_58857_.f_46441_.m_188501_() * 0.05F;
            if (random) speed -= 0.3F;

            ParticleUtils.EtherStream stream = new ParticleUtils.EtherStream(
                    startPos,
                    endPos,
                    GOLD_COLOR,
                    0.5F + speed,
                    0.3f,
                    10,
                    40,
                    0.1f,
                    0.5f,
                    ParticleUtils.EtherStreamPaths.spiralPath(0.5, 1.1, seed),
                    this.f_58857_.m_46472_()
            );
            ParticleUtils.EtherStream.StreamManager.spawn(stream);

            // The second stream starts 0.05 off on each horizontal axis, with a random sign.
            ParticleUtils.EtherStream stream2 = new ParticleUtils.EtherStream(
                    startPos.m_82520_(
                            this.f_58857_.f_46441_.m_188499_() ? 0.05 : -0.05, 0,
                            this.f_58857_.f_46441_.m_188499_() ? 0.05 : -0.05
                    ),
                    endPos,
                    random ? EnigmaUtils.endColor : GOLD_COLOR2,
                    0.5F + speed,
                    0.2f,
                    30,
                    40,
                    0.0f,
                    0.8f,
                    ParticleUtils.EtherStreamPaths.spiralPath(0.52, 1.15, seed),
                    this.f_58857_.m_46472_()
            );
            ParticleUtils.EtherStream.StreamManager.spawn(stream2);
        }
    }
}
