/*
 * Clears enigma blocks in a sphere where a thrown ampoule lands. On impact, the server first plays
 * particle bursts at the hit point. It then walks every block cell in a box around that point. For
 * each cell inside a radius of 3, it removes an enigma block whose stage in EnigmaBlocksData is 1
 * and tells clients about the removal. An impact sound always follows, and a second sound plays
 * only if something was cleared; the entity ends with m_146870_. The nested Render class draws the
 * projectile as its item.
 */
package it.callefen.etheria.entities;

import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.S2CPacket;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.utils.ParticleUtils;
import it.callefen.etheria.world.data.EnigmaBlocksData;

import java.awt.Color;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class ThrownAmpouleOfSource extends ThrowableItemProjectile {

    /**
     * No thrower is set here; the other constructor supplies one.
     */
    public ThrownAmpouleOfSource(EntityType<? extends ThrowableItemProjectile> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * Uses the registered THROWN_AMPOULE type and records shooter as the thrower, so the ampoule
     * starts from that entity.
     */
    public ThrownAmpouleOfSource(Level level, LivingEntity shooter) {
        super(EntityRegistry.THROWN_AMPOULE.get(), shooter, level);
    }

    @Override
    protected Item m_7881_() {
        // The ampoule item returned here is what the Render class below draws.
        return ItemRegistry.AMPOULE_OF_SOURCE.get();
    }

    @Override
    protected void m_6532_(HitResult result) {
        // The parent handler runs first, and everything after it adds to that.
        super.m_6532_(result);

        // All clearing, particle and sound work depends on f_46443_ being false. The level is cast
        // to ServerLevel below, and that cast relies on this check.
        if (!this.m_9236_().f_46443_) {
            Vec3 hitPos = result.m_82450_();
            // Radius 3.0 is shared by the search box, the sphere test and the inward particle
            // circle, so changing it here changes all three.
            double radius = 3.0;
            // The box grows from hitPos and only bounds the search. The sphere test decides which
            // cells count.
            AABB area = new AABB(hitPos.f_82479_, hitPos.f_82480_, hitPos.f_82481_,
                    hitPos.f_82479_, hitPos.f_82480_, hitPos.f_82481_).m_82400_(radius);

            EnigmaBlocksData data = EnigmaBlocksData.get((ServerLevel) this.m_9236_());
            // Set by any removal in the loop and read after it to decide on the second sound.
            boolean clearedAny = false;
            // One random source color is drawn per impact and reused for the first burst and the
            // circle, so both match.
            Color sourceColor = ElementsUtils.getRandomColorByElement(Element.SOURCE);

            ParticleUtils.createParticle(this.m_9236_(), new GlowingParticleData(
                            sourceColor.getRGB(), 0.45F, 40, 0.0F, 1.0F, true, true, true),
                    hitPos.f_82479_, hitPos.f_82480_, hitPos.f_82481_,
                    25, 0.4, 0.4, 0.4, 0.25);

            // A smaller, tighter white burst is layered over the colored one at the same point.
            ParticleUtils.createParticle(this.m_9236_(), new GlowingParticleData(
                            Color.WHITE.getRGB(), 0.25F, 20, 0.0F, 1.0F, true, true, true),
                    hitPos.f_82479_, hitPos.f_82480_, hitPos.f_82481_,
                    15, 0.1, 0.1, 0.1, 0.15);

            // Particles move inward on a circle whose size matches the clearing area.
            ParticleUtils.createInwardParticleCircle(this.m_9236_(), new GlowingParticleData(
                            sourceColor, 0.2F, 25, 0.05F),
                    hitPos, radius, 40, 0.1F);

            // The box corners are floored to whole block coordinates. For a box spanning x 7.5 to
            // 13.5, the corners on that axis become 7 and 13.
            for (BlockPos pos : BlockPos.m_121976_(
                    Mth.m_14107_(area.f_82288_), Mth.m_14107_(area.f_82289_), Mth.m_14107_(area.f_82290_),
                    Mth.m_14107_(area.f_82291_), Mth.m_14107_(area.f_82292_), Mth.m_14107_(area.f_82293_))) {

                // Cells inside the box but failing this test are skipped, so the box corners are
                // not cleared.
                if (pos.m_203195_(hitPos, radius)) {
                    // A position that is not tracked in the map gives null.
                    Integer stage = data.getAll().get(pos);

                    // The null check comes first, because comparing a null Integer with 1 would
                    // unbox it and throw NullPointerException. Only stage 1 is cleared, so a block
                    // at stage 2 stays.
                    if (stage != null && stage == 1) {
                        // The server data is updated before the packet goes out, so clients are
                        // told only after the entry is gone.
                        data.removeBlock(pos);

                        // Tell clients the enigma block at this position is gone
                        CompoundTag tag = new CompoundTag();
                        tag.m_128356_("pos", pos.m_121878_());
                        tag.m_128405_("stage", -1);
                        Networking.sendToAll(new S2CPacket(tag, 2353));

                        // A small white puff is centered in each cleared cell, offset by 0.5 to
                        // the middle of the block.
                        ParticleUtils.createParticle(this.m_9236_(), new GlowingParticleData(
                                        Color.WHITE, 0.3F, 15, 0.0F),
                                pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                                5, 0.1, 0.1, 0.1, 0.05);

                        clearedAny = true;
                    }
                }
            }

            // This sound plays on every impact, whether or not any blocks were cleared.
            this.m_9236_().m_6263_(null, hitPos.f_82479_, hitPos.f_82480_, hitPos.f_82481_,
                    SoundEvents.f_11983_, SoundSource.PLAYERS, 1.0F, 1.2F);

            if (clearedAny) {
                // Plays only after a clearing, at a lower pitch than the impact sound.
                this.m_9236_().m_6263_(null, hitPos.f_82479_, hitPos.f_82480_, hitPos.f_82481_,
                        SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0F, 0.8F);
            }

            // Reached only on the side where the clearing ran, and once per hit.
            this.m_146870_();
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's spawning packet lets the client create this mod entity.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    public static class Render extends ThrownItemRenderer<ThrownAmpouleOfSource> {
        public Render(EntityRendererProvider.Context context) {
            // Draws the thrown ampoule as its item at scale 1.0. The true flag renders it at full
            // brightness.
            super(context, 1.0F, true);
        }
    }
}
