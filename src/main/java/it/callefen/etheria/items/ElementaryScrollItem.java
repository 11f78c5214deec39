/*
 * ElementaryScrollItem is an epic scroll tied to one Element that is held for a 40-tick BOW-style
 * use, after which the holder's element is set. m_7203_ starts the use only on the server and only
 * while no cooldown is active. m_5929_ then runs each use tick and fires effects keyed on ticks
 * elapsed, with client-side meshes and ether streams in one branch and server particles in the
 * other. m_5922_ carries the end of the use: a 100-tick cooldown, a beam sent through spawnVfx,
 * burst particles, the element change, one scroll consumed, an advancement and a capability sync.
 */
package it.callefen.etheria.items;

import com.google.common.collect.Lists;

import it.callefen.ethecore.client.ClientVFXManager;
import it.callefen.ethecore.network.packets.VFXSpawnPacket;
import it.callefen.ethecore.systems.network.Networking;
import it.callefen.ethecore.systems.vfx.data.BeamData;
import it.callefen.ethecore.systems.vfx.data.base.IVFXData;
import it.callefen.etheria.capability.SyncCapabilityManager;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.handlers.AchievementHandler;
import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.IEtherTabEntry;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.utils.ParticleUtils;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

public class ElementaryScrollItem extends Item implements IEtherTabEntry, IElementItem, IMageMiconEntryItem {
    /**
     * Element this scroll colours its effects by; it is fixed per instance, so one class can back
     * a separate scroll for each element.
     */
    private final Element element;

    public ElementaryScrollItem(Element element) {
        super(new Properties().m_41487_(1).m_41497_(Rarity.EPIC));
        this.element = element;
    }

    @Override
    public List<ItemStack> etherTab() {
        // The ether tab lists just the default stack of this item.
        return Lists.newArrayList(this.m_7968_());
    }

    @Override
    public @NotNull UseAnim m_6164_(@NotNull ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public int m_8105_(@NotNull ItemStack stack) {
        // Use length in ticks; m_5929_ derives elapsed ticks as this value minus the remaining
        // count, so the 1, 2, 10 and 20 thresholds are measured from the start, and a length under
        // 20 would drop the last stream burst.
        return 40;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The use begins only when m_5776_ is false and this item has no cooldown on the player;
        // in every other case the stack comes back through m_19100_ and nothing starts.
        if (!player.m_36335_().m_41519_(this) && !level.m_5776_()) {
            player.m_6672_(hand);
            return InteractionResultHolder.m_19098_(stack);
        }
        return InteractionResultHolder.m_19100_(stack);
    }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int count) {
        // Client branch: only visual meshes and ether streams are added here, and no game state
        // changes.
        if (level.m_5776_()) {
            Vec3 pos = entity.m_20182_();

            int maxDuration = m_8105_(stack);
            // Counts up from 0 as count falls; with the 40-tick length, count 38 gives
            // ticksElapsed 2, the tick on which the hydro arcs appear.
            int ticksElapsed = maxDuration - count;
            if (ticksElapsed == 2 && element == Element.HYDRO) {
                Color hydroFoam = new Color(200, 240, 255);
                Color hydroBody = new Color(70, 160, 220);

                // Four partial rings. Each rolls its start radius of 2.0 to 2.6, shrink factor of
                // 0.6 to 0.8, facing angle, arc of 0.8π to 1.4π and z squash of 0.7 to 0.9 once
                // here, so the per-frame callback reuses fixed values.
                for (int i = 0; i < 4; i++) {
                    double startRadius = 2.0 + level.f_46441_.m_188500_() * 0.6;
                    double targetRadius = startRadius * (0.6 + level.f_46441_.m_188500_() * 0.2);
                    double angle = level.f_46441_.m_188500_() * 2 * Math.PI;
                    double arcLength = Math.PI * (0.8 + level.f_46441_.m_188500_() * 0.6);
                    float zMultiplier = 0.7f + level.f_46441_.m_188501_() * 0.2f;

                    ParticleUtils.SoftHydroRender.addMesh(
                            new ParticleUtils.SoftHydroRender.WaterMesh(pos, hydroBody, true, 0.035f, (mesh, progress) -> {
                                mesh.rotation = angle + progress * 0.6;
                                mesh.arc = arcLength;
                                mesh.wobbleAmplitude = 0.01;
                                mesh.wobbleFrequency = 1.8;
                                mesh.innerColor = hydroFoam;
                                mesh.coreThickness = 0.04f;
                                // Shrinks from startRadius to targetRadius with a square-root ease
                                // that moves fastest at first; e.g. startRadius 2.4 and
                                // targetRadius 1.68 give 2.4 - 0.72 × 0.5 = 2.04 at progress 0.25.
                                float currentRadius = (float) (startRadius - (startRadius - targetRadius) * Math.sqrt(progress));
                                mesh.radiusX = currentRadius;
                                mesh.radiusZ = currentRadius * zMultiplier;
                                // The tail stays a fixed 1.1 wider on x and 0.8 wider on z than
                                // the body at every step.
                                mesh.tailRadiusX = mesh.radiusX + 1.1f;
                                mesh.tailRadiusZ = mesh.radiusZ + 0.8f;
                                mesh.coreAlpha = 0.75f;
                                mesh.edgeAlpha = 0.37f;
                                mesh.trailAlpha = 0.0f;
                            })
                    );
                }
            }
            // Three bursts, at ticks 1, 10 and 20, each with three streams running from chest
            // height (1.45 up) to just above the feet.
            if (ticksElapsed == 1 || ticksElapsed == 10 || ticksElapsed == 20) {
                Vec3 chestPos = pos.m_82520_(0, 1.45, 0);
                Vec3 groundPos = pos.m_82520_(0, 0.05, 0);

                for (int i = 0; i < 3; i++) {
                    // Spaces the three spirals evenly around the body: offsets 0, 2π/3 and 4π/3.
                    double angleOffset = i * 2 * Math.PI / 3.0;

                    ParticleUtils.EtherStream.StreamManager.spawn(new ParticleUtils.EtherStream(
                            chestPos, groundPos, ElementsUtils.getRandomColorByElement(element),
                            3.0f, 0.15f, 30, 38, 0.0f, 0.5f,
                            createSpiralPath(angleOffset), level.m_46472_()
                    ));
                }
            }
        } else {
            // The cast relies on a Level with m_5776_ false being a ServerLevel.
            ServerLevel serverLevel = (ServerLevel) level;
            int maxDuration = m_8105_(stack);
            int ticksElapsed = maxDuration - count;
            Vec3 pos = entity.m_20182_();
            // Fetched once per tick and shared by the glows and the spiral spawned on that tick.
            Color primaryColor = ElementsUtils.getRandomColorByElement(element);

            if (ticksElapsed == 2) {
                for (int i = 0; i < 6; i++) {
                    // Six glows at tick 2, scattered up to 1.5 blocks either way on x and z and
                    // 0.1 to 0.9 above the feet.
                    double offsetX = pos.f_82479_ + (level.f_46441_.m_188500_() - 0.5) * 3;
                    double offsetY = pos.f_82480_ + 0.1 + level.f_46441_.m_188500_() * 0.8;
                    double offsetZ = pos.f_82481_ + (level.f_46441_.m_188500_() - 0.5) * 3;
                    ParticleUtils.createParticle(level, new GlowingParticleData(primaryColor, 0.7f + level.f_46441_.m_188501_() * 0.5f, 35, 0f), offsetX, offsetY, offsetZ, 1, 0, 0.015, 0, 0.0);
                }
            }

            // Every fifth elapsed tick, counting tick 0, draws a particle spiral toward a point
            // one block above the feet, so ticks 0, 5, 10 and onward.
            if (ticksElapsed % 5 == 0) {
                ParticleUtils.drawParticlesToCenterWithSpiral(new GlowingParticleData(primaryColor.getRGB(), 0.6f, 45, 0.02f, 1.0f, true, true, true), level, pos.m_82520_(0, 1.0, 0), pos.f_82480_ + 0.1, 20, 3.0f, 0.03f, 0.1f);
            }

            // Hydro drips start after tick 5 and repeat on every third tick (6, 9, 12 and on),
            // offset up to 1.25 blocks on x and z.
            if (element == Element.HYDRO && ticksElapsed > 5 && ticksElapsed % 3 == 0) {
                double offsetX = (level.f_46441_.m_188501_() - 0.5) * 2.5;
                double offsetZ = (level.f_46441_.m_188501_() - 0.5) * 2.5;
                serverLevel.m_8767_(ParticleTypes.f_123804_, pos.f_82479_ + offsetX, pos.f_82480_ + 1.2, pos.f_82481_ + offsetZ, 1, 0, 0, 0, 0.1);
                ParticleUtils.createParticle(level, new GlowingParticleData(new Color(200, 240, 255), 0.4f, 44, 0f), pos.f_82479_, pos.f_82480_ + level.f_46441_.m_188500_() * 1.5, pos.f_82481_, 3, 1.2, 0.5, 1.2, 0.05);
            }
        }
    }

    /**
     * Builds the stream path for m_5929_. Height moves linearly from start to end, while the
     * horizontal radius sin(πt)·1.35 + 0.15 swells from 0.15 at the ends to 1.5 at the middle, and
     * the angle turns back 0.85π from angleOffset. x and z orbit the start's column, so the end's
     * x and z are not read. For example, time 0.5 with offset 0 gives a point 1.5 from the axis at
     * angle -0.425π, halfway down.
     */
    private ParticleUtils.EtherStreamPaths.StreamPath createSpiralPath(double angleOffset) {
        return (time, start, end) -> {
            double y = start.f_82480_ + (end.f_82480_ - start.f_82480_) * time;
            double width = Math.sin(time * Math.PI) * 1.35 + 0.15;
            double angle = angleOffset - (time * Math.PI * 0.85);
            double x = start.f_82479_ + Math.cos(angle) * width;
            double z = start.f_82481_ + Math.sin(angle) * width;
            return new Vec3(x, y, z);
        };
    }

    /**
     * Only the hydro rings are added on the client. All other effects and element changes run only
     * on the server and only for a ServerPlayer. Other cases return the stack unchanged.
     */
    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        if (level.m_5776_() && element == Element.HYDRO) {
            Vec3 pos = entity.m_20182_();
            Color hydroFoam = new Color(200, 240, 255);
            Color hydroBody = new Color(70, 160, 220);

            // Three full rings read by the same index from these arrays, so the arrays must keep
            // equal length: radii 1.8, 1.6 and 1.4 rise from 0.1, 0.8 and 1.5 to 2.2, 2.7 and 3.2.
            double[] radii = { 1.8, 1.6, 1.4 };
            double[] startHeights = { 0.1, 0.8, 1.5 };
            double[] apexHeights = { 2.2, 2.7, 3.2 };

            for (int i = 0; i < 3; i++) {
                double radius = radii[i];
                double baseOffset = startHeights[i];
                double apex = apexHeights[i];

                ParticleUtils.SoftHydroRender.addMesh(new ParticleUtils.SoftHydroRender.WaterMesh(pos, hydroBody, false, 0.05f, (mesh, progress) -> {
                    mesh.arc = 2 * Math.PI;
                    mesh.wobbleAmplitude = 0.08;
                    mesh.wobbleFrequency = 4.0;
                    mesh.radiusX = (float) radius;
                    mesh.radiusZ = (float) radius;
                    mesh.innerColor = hydroFoam;
                    mesh.coreThickness = 0.08f;

                    // Sine ease-out rise. For the middle ring at progress 0.5 the height is 0.8 +
                    // 1.9 × sin(π/4), about 2.14, and it reaches the apex at progress 1.
                    float height = (float) (baseOffset + (apex - baseOffset) * Math.sin(progress * Math.PI * 0.5));
                    mesh.mainHeight = height;
                    // The trail always sits one block below the main ring.
                    mesh.trailHeight = height - 1.0f;

                    mesh.rotation = progress * 0.3;

                    mesh.coreAlpha = 0.8f;
                    mesh.edgeAlpha = 0.25f;
                    mesh.trailAlpha = 0.0f;
                }));
            }
        }
        if (!level.m_5776_() && entity instanceof ServerPlayer player) {
            // The 100-tick cooldown is skipped when m_7500_ is true; m_7203_ checks this same
            // cooldown before it lets another use start.
            if (!player.m_7500_()) {
                ((ServerPlayer) entity).m_36335_().m_41524_(stack.m_41720_(), 100);
            }

            Vec3 pos = player.m_20182_();
            // The beam runs straight up 15 blocks from the player's position.
            Vec3 endPos = pos.m_82520_(0, 15.0, 0);
            Color primaryColor = ElementsUtils.getRandomColorByElement(element);
            Color secondaryColor = ElementsUtils.getEndColorByElement(element);

            BeamData beam = new BeamData(pos, endPos, primaryColor, secondaryColor, 1.2f, 45, BeamData.BeamStyle.STATIC);
            // On this side spawnVfx does not draw the beam; it sends the beam out in a packet.
            spawnVfx(level, beam);

            if (element == Element.HYDRO) {
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_12278_, SoundSource.PLAYERS, 2.0f, 1.0f);

                Color hydroFoam = new Color(200, 240, 255);

                ServerLevel serverLevel = (ServerLevel) level;
                ParticleUtils.createParticle(level, new GlowingParticleData(hydroFoam, 1.5f, 15, 0f), pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 20, 1.2, 1.5, 1.2, 0.1);
                serverLevel.m_8767_(ParticleTypes.f_123769_, pos.f_82479_, pos.f_82480_ + 0.3, pos.f_82481_, 250, 1.4, 0.4, 1.4, 0.35);
                serverLevel.m_8767_(ParticleTypes.f_123795_, pos.f_82479_, pos.f_82480_ + 0.5, pos.f_82481_, 40, 1.5, 1.5, 1.5, 0.2);
            }

            ParticleUtils.createSwirlParticleEffect(level, new GlowingParticleData(primaryColor, 1f, 40, .05f), pos.m_82520_(0, .5, 0), 3, 2.5, 60, 0.35f, 0.15f);

            for (int i = 0; i < 4; i++) {
                ParticleUtils.drawAnimatedCyl(level, pos.m_82520_(0, 0.2 + i * 0.5, 0), 0, 1.5 + i * 0.8, 25, 16, secondaryColor);
            }

            // Lightens the primary colour by 50 per channel, capped at 255; e.g. (70,160,220)
            // becomes (120,210,255).
            Color blastColor = new Color(
                    Math.min(255, primaryColor.getRed() + 50),
                    Math.min(255, primaryColor.getGreen() + 50),
                    Math.min(255, primaryColor.getBlue() + 50)
            );
            ParticleUtils.createVelocityParticle(level, new GlowingParticleData(blastColor, 1.3f, 35, 0f), pos.m_82520_(0, 1.2, 0), 60, 2, 2, 2, 0.3);

            // The element applied is read from the item's description id, not from the element
            // field. It is the text after the last underscore, upper-cased, so an id ending in
            // _hydro gives HYDRO.
            String elementId = getElementId(stack.m_41720_()).toUpperCase(Locale.ROOT);
            Element element = ElementsUtils.getElement(elementId);
            // The contains check fails for a null result, so in that case the player's element
            // stays unchanged.
            if (Arrays.asList(Element.values()).contains(element)) {
                ElementsUtils.setElement(player, elementId);
            }

            // The scroll is consumed before the advancement is granted, and the capability is
            // synced after the element change.
            stack.m_41774_(1);
            AchievementHandler.grantAdvancement(player, "scroll");
            SyncCapabilityManager.sync(player);
        }
        return stack;
    }

    /**
     * Routes VFX by side. On the server the data goes out as a VFXSpawnPacket through
     * sendTrackingChunk, built from a LevelChunk at the chunk holding the origin. Otherwise the
     * data is added straight to ClientVFXManager.
     */
    public static void spawnVfx(Level level, IVFXData data) {
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            Networking.sendTrackingChunk(new LevelChunk(serverLevel, new ChunkPos(BlockPos.m_274446_(data.getOrigin()))), new VFXSpawnPacket(data));
        } else {
            ClientVFXManager.add(data);
        }
    }

    /**
     * Returns what follows the last underscore of the description id, or the whole id when there
     * is none, because lastIndexOf gives -1 and substring then starts at 0.
     */
    public static String getElementId(Item item) {
        String descriptionId = item.m_5524_();
        return descriptionId.substring(descriptionId.lastIndexOf('_') + 1);
    }

    @Override
    public Element getElement() {
        return element;
    }

    @Override
    public Chapter getChapter() {
        // Every elementary scroll, whatever its element, opens the same chapter.
        return MageMiconUtils.getChapter("basics", "elements_fundamentals");
    }
}
