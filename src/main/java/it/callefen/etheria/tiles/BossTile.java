/*
 * Runs a boss altar block entity with two modes chosen by tickCount. At 0 it draws AERO siphon
 * lines when level.m_45924_ finds something within 20 blocks. At 1 or more it advances a 220-tick
 * summoning sequence of lines, spirals and two crack systems, then spawns an Aerolith and records
 * its entity id. All four int and string fields go through NBT, and the same tag is the update
 * packet, so both sides share the sequence state.
 */
package it.callefen.etheria.tiles;

import it.callefen.ethecore.systems.animations.AnimationStorage;
import it.callefen.ethecore.systems.animations.base.IAnimatedTile;
import it.callefen.ethecore.systems.animations.components.AnimationSet;
import it.callefen.ethecore.systems.animations.components.LoopMode;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.etheria.bosses.golems.Aerolith;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.registry.TileRegistry;
import it.callefen.etheria.utils.ParticleUtils;
import it.callefen.etheria.utils.RandomUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.jetbrains.annotations.NotNull;

public class BossTile extends BlockEntity implements IAnimatedTile {

    AnimationController controller = new AnimationController(this);

    /**
     * Saved under the key "id_boss" and read back as is; the shown code does nothing else with it.
     */
    public String id = "";
    /**
     * Passed to the spawned Aerolith through setDifficulty.
     */
    public int difficulty = 0;
    /**
     * Zero means idle. Any value of 1 or more is a running summon that tick advances by one per
     * call until it wraps back to 0 at 220.
     */
    public int tickCount = 0;
    /**
     * Entity id of the last spawned Aerolith, or -1 when none is recorded; it is saved so it
     * survives reloads.
     */
    public int idBoss = -1;

    /**
     * Four line records (0, 4, 16 and 8) are added in the constructor and reused by both
     * createLines and createSiphonLines, so both effects share their state.
     */
    private List<ParticleUtils.LineData> lines = new ArrayList<>(6);
    private List<ParticleUtils.CrackPoint> cracks = new ArrayList<>();
    private List<ParticleUtils.CrackPoint> cracks2 = new ArrayList<>();

    public BossTile(BlockPos pos, BlockState state) {
        super(TileRegistry.BOSS_BLOCK.get(), pos, state);
        lines.add(new ParticleUtils.LineData(0));
        lines.add(new ParticleUtils.LineData(4));
        lines.add(new ParticleUtils.LineData(16));
        lines.add(new ParticleUtils.LineData(8));

        if (FMLEnvironment.dist == Dist.DEDICATED_SERVER) return;

        // The two crack systems are built once per tile, with different radii, counts and last
        // arguments, and are skipped on a dedicated server where no particles are drawn; there
        // both lists stay empty.
        cracks = ParticleUtils.generateSmartFractureSystem(m_58899_().m_252807_().m_82520_(0,-0.5,0), 18f, 50, 20f, -2);
        if (FMLEnvironment.dist == Dist.DEDICATED_SERVER) return;

        cracks2 = ParticleUtils.generateSmartFractureSystem(m_58899_().m_252807_().m_82520_(0,-0.49,0), 12f, 45, 20f, 6);
    }

    public static <T extends BlockEntity> void tick(Level level, BlockPos pos, BlockState blockState, T blockEntity) {
        if (blockEntity instanceof BossTile bossTile) {
            bossTile.controller.tick();

            // Looks up level.m_6815_ with idBoss + 1; when that returns a non-null entity for
            // which m_6084_ is true, the recorded id is cleared and this tick does nothing more.
            if (bossTile.idBoss != -1 && level.m_6815_(bossTile.idBoss+1) != null && level.m_6815_(bossTile.idBoss+1).m_6084_()) {
                bossTile.idBoss = -1;
                return;
            }

            // Timeline, counted in tickCount: lines and the AERO spiral every tick from 1, the
            // first crack system and a second spiral from 60, the second crack system from 180,
            // and the spawn at 220.
            if (bossTile.tickCount >= 1) {
                bossTile.tickCount++;

                Vec3 posCenter = pos.m_252807_().m_82520_(0, -0.5, 0);
                Vec3 posRes = bossTile.m_58899_().m_252807_().m_82520_(0, 2f, 0);

                ParticleUtils.createLines(
                        level,
                        ElementsUtils.getRandomColorByElement(Element.AERO),
                        posCenter,
                        posRes,
                        bossTile.lines, () -> {},
                        17f,
                        1.3f,
                        40,
                        20,
                        true);

                ParticleUtils.drawParticlesToCenterWithSpiral(
                        new GlowingParticleData(
                                ElementsUtils.getRandomColorByElement(Element.AERO),
                                RandomUtils.random().nextFloat(0.2f,0.6f),
                                30,
                                0.025f),
                        level,
                        pos.m_252807_().m_82520_(0, 1f, 0),
                        pos.m_252807_().f_82480_-0.5f,
                        20,
                        11f,
                        0.65f,
                        0.5f
                );

                if (bossTile.tickCount >= 60) {
                    // The crack system gets elapsed ticks since 60 and a span of 180, so at
                    // tickCount 150 it is given 90 of 180.
                    ParticleUtils.renderCrackSystem(
                            level,
                            bossTile.cracks,
                            new Color(123,126,100),
                            bossTile.tickCount-60,
                            180);

                    ParticleUtils.drawParticlesToCenterWithSpiral(
                            ParticleTypes.f_123796_,
                            level,
                            pos.m_252807_().m_82520_(0, 1f, 0),
                            pos.m_252807_().f_82480_-0.5f,
                            10,
                            15f,
                            0.5f,
                            0.5f
                    );
                }

                if (bossTile.tickCount >= 180) {
                    // Started 120 ticks after the first system with a span of 70, so at tickCount
                    // 200 it is given 20 of 70.
                    ParticleUtils.renderCrackSystem(
                            level,
                            bossTile.cracks2,
                            new Color(123,126,100),
                            bossTile.tickCount-180,
                            70);
                }

                if (bossTile.tickCount >= 220) {
                    // Reset before spawning, so the next tick goes back to the idle branch.
                    bossTile.tickCount = 0;

                    Aerolith aerolith = new Aerolith(EntityRegistry.AEROLITH.get(), level);
                    // Placed at the block's X and Z centre (+0.5) but at the block's own Y, with
                    // the altar position kept as its centre.
                    aerolith.m_6034_(pos.m_123341_()+0.5, pos.m_123342_(), pos.m_123343_()+0.5);
                    aerolith.setCenterPos(pos);
                    aerolith.setDifficulty(bossTile.difficulty);
                    AnimationSet animations = AnimationStorage.getAnimations("aerolith");
                    // The spawn animation is started before m_7967_ adds the entity to the level,
                    // and it plays once.
                    aerolith.getController().startAnimation(
                            "spawn",
                            animations.get("animation.model.spawn"),
                            LoopMode.ONCE
                    );

                    level.m_7967_(aerolith);
                    // Records the new entity's id for the check at the top of tick, then calls
                    // m_187480_.
                    bossTile.idBoss = aerolith.m_19879_();
                    bossTile.m_187480_();
                }
                return;
            }

            // Idle siphon lines are drawn only when this lookup, with radius 20 and false, returns
            // non-null.
            if (level.m_45924_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), 20.0, false) == null) return;

            Vec3 posCenter = pos.m_252807_();
            Vec3 posRes = bossTile.m_58899_().m_252807_().m_82520_(0, 2f, 0);

            Runnable runnable = () -> {
            };
            // Uses the block centre without the -0.5 shift applied in the summoning branch.
            ParticleUtils.createSiphonLines(
                    level,
                    ElementsUtils.getRandomColorByElement(Element.AERO),
                    posCenter,
                    bossTile.lines,
                    13f,
                    100,
                    17,
                    true);
        }
    }

    @Override
    public void m_142466_(@NotNull CompoundTag compound) {
        // Reads the same four keys m_183515_ writes, so a saved sequence resumes at its stored
        // tickCount.
        super.m_142466_(compound);
        this.id = compound.m_128461_("id_boss");
        this.tickCount= compound.m_128451_("tickCount");
        this.difficulty = compound.m_128451_("difficulty");
        this.idBoss = compound.m_128451_("idBoss");
    }


    @Override
    protected void m_183515_(CompoundTag compound) {
        super.m_183515_(compound);
        compound.m_128359_("id_boss", id);
        compound.m_128405_("tickCount", tickCount);
        compound.m_128405_("difficulty", difficulty);
        compound.m_128405_("idBoss", idBoss);
    }


    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = new CompoundTag();
        this.m_183515_(tag);
        return tag;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket pkt) {
        // Loads the packet's tag into every field, which keeps the particle timeline on the
        // receiving side in step with the sender's tickCount.
        super.onDataPacket(connection, pkt);
        this.m_142466_(pkt.m_131708_());
    }

    @Override
    public AnimationController getController() {
        return controller;
    }

    public BlockEntity getAnimatedTile() {
        return this;
    }

    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
