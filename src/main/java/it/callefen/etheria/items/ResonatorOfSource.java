/*
 * Channels a cast from the holder toward a stored block position or a stored entity, building a
 * particle beam and orbiting rings over 160 ticks before acting on the target. Clicking a block
 * records targetPos, removes targetEntity and snapshots lastHealth, and m_7203_ resumes only for a
 * stack that still holds either target key. Each tick, m_5929_ hands off to handleFailure when
 * m_21223_ drops below the snapshot; otherwise it runs the block or entity branch. In those
 * branches the client only draws, and the server, at completion, removes the enigma block or acts
 * on the node or crystal. Release clears both target keys.
 */
package it.callefen.etheria.items;

import com.mojang.blaze3d.platform.InputConstants;

import it.callefen.etheria.EtheriaClient;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.entities.BlightNode;
import it.callefen.etheria.entities.EnigmaWitherCrystal;
import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.enigma.EnigmaUtils;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.S2CPacket;
import it.callefen.etheria.utils.ParticleUtils;
import it.callefen.etheria.world.data.EnigmaBlocksData;

import java.awt.Color;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public class ResonatorOfSource extends Item implements IElementItem, IMageMiconEntryItem {

    /**
     * Ticks of channelling needed to finish. Progress is usedTicks divided by this, capped at 1,
     * so 80 ticks give 0.5.
     */
    private static final int MAX_USE_TIME = 160;


    public ResonatorOfSource() {
        super(new Properties().m_41487_(1));
    }

    // ================= USE ON BLOCK =================

    @Override
    public @NotNull InteractionResult m_6225_(@NotNull UseOnContext ctx) {

        Player player = ctx.m_43723_();
        // A context without a player is passed through, and nothing is written to the stack.
        if (player == null)
            return InteractionResult.PASS;

        // Check cooldown
        if (player.m_36335_().m_41519_(this))
            return InteractionResult.FAIL;

        BlockPos pos = ctx.m_8083_();

        ItemStack stack = ctx.m_43722_();

        CompoundTag tag = stack.m_41784_();

        // The position is packed into a long by m_121878_ and unpacked by BlockPos.m_122022_ in
        // handlePosTarget. Removing targetEntity leaves a single target, and lastHealth becomes
        // the baseline the first tick compares against.
        tag.m_128356_("targetPos", pos.m_121878_());
        tag.m_128473_("targetEntity");
        tag.m_128350_("lastHealth", player.m_21223_());

        player.m_6672_(ctx.m_43724_());
        return InteractionResult.CONSUME;
    }

    // ================= USE =================

    @Override
    public @NotNull InteractionResultHolder<ItemStack> m_7203_(
            @NotNull Level level,
            @NotNull Player player,
            @NotNull InteractionHand hand
    ) {

        ItemStack stack = player.m_21120_(hand);

        // Only a stack that still holds a target re-enters use. The health baseline is refreshed,
        // so damage taken before this press does not count as a failure; without a target, the
        // m_19098_ result is returned.
        if (stack.m_41782_()
                && (stack.m_41783_().m_128441_("targetPos") || stack.m_41783_().m_128441_("targetEntity")))
        {
            stack.m_41783_().m_128350_("lastHealth", player.m_21223_());
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(stack);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    @Override
    public void m_5551_(@NotNull ItemStack pStack, @NotNull Level pLevel, @NotNull LivingEntity pLivingEntity,
                        int pTimeCharged) {
        // Clears both targets but keeps lastHealth, so m_7203_ will not resume until a new target
        // key is stored.
        if(pStack.m_41782_()) {
            pStack.m_41783_().m_128473_("targetPos");
            pStack.m_41783_().m_128473_("targetEntity");
        }
        super.m_5551_(pStack, pLevel, pLivingEntity, pTimeCharged);
    }

    @Override
    public int m_8105_(@NotNull ItemStack stack) {
        // Makes timeLeft start at 72000, so m_5929_ recovers elapsed ticks as 72000 minus
        // timeLeft. For example, timeLeft 71840 gives 160 ticks, the finishing point.
        return 72000;
    }

    @Override
    public @NotNull UseAnim m_6164_(@NotNull ItemStack stack) {
        return UseAnim.NONE;
    }

    // ================= CASTING =================
    @Override
    public void m_5929_(
            @NotNull Level level,
            @NotNull LivingEntity entity,
            @NotNull ItemStack stack,
            int timeLeft
    ) {
        if (!(entity instanceof Player player) || !stack.m_41782_()) return;

        CompoundTag tag = stack.m_41783_();
        // The baseline is rewritten on every tick that passes the check, so any drop between two
        // consecutive ticks fails the cast. Equal or higher values continue.
        float lastHealth = tag.m_128457_("lastHealth");

        if (player.m_21223_() < lastHealth) {
            handleFailure(player, stack, level);
            return;
        }

        tag.m_128350_("lastHealth", player.m_21223_());

        // Example: timeLeft 71920 gives usedTicks 80 and progress 0.5. Beyond 160 ticks, progress
        // stays at 1.
        int usedTicks = m_8105_(stack) - timeLeft;
        float progress = Mth.m_14036_(usedTicks / (float) MAX_USE_TIME, 0.0f, 1.0f);
        Vec3 start = getFocusPos(player);

        // targetPos is checked first, so when both keys exist the entity is ignored; with neither
        // key, m_5810_ is called.
        if (tag.m_128441_("targetPos")) {
            handlePosTarget(level, player, tag, usedTicks, progress, start);
        }
        else if (tag.m_128441_("targetEntity")) {
            int entId = tag.m_128451_("targetEntity");
            Entity target = level.m_6815_(entId);

            // A node only needs m_6084_ to be true, while a crystal must also report isVulnerable.
            // Otherwise the cast stops on this tick.
            boolean isNode = target instanceof BlightNode && target.m_6084_();
            boolean isCrystal = target instanceof EnigmaWitherCrystal && target.m_6084_()
                    && ((EnigmaWitherCrystal) target).isVulnerable();

            if (!isNode && !isCrystal) {
                player.m_5810_();
                return;
            }

            // The beam aims 1.5 above a crystal's position and 1.0 above a node's.
            Vec3 end = target.m_20182_().m_82520_(0, isCrystal ? 1.5 : 1.0, 0);

            // This branch only draws and plays sounds; every state change happens in the branch
            // where m_5776_ is false.
            if (level.m_5776_()) {
                Color anchorColor = ElementsUtils.getStartColor(Element.SOURCE, usedTicks);
                Color enigmaColor = isCrystal ? new Color(245, 10, 45) : EnigmaUtils.endColor;

                // The entity id seeds the beam curve, so the same target keeps the same path shape
                // from tick to tick.
                drawGradient(level, start, end, progress, target.m_19879_(), anchorColor, enigmaColor, usedTicks);

                float streamProgress = Mth.m_14036_(progress, 0f, 1f);

                if (isCrystal) {
                    drawSource(level, end, 1.4, Math.toRadians(45), Math.toRadians(usedTicks), Math.toRadians(usedTicks * 2), usedTicks, 0.45f, 100, streamProgress);
                    drawSource(level, end, 1.0, Math.toRadians(-45), Math.toRadians(usedTicks * 2), Math.toRadians(-90), usedTicks, 0.40f, 200, streamProgress);
                    drawSource(level, end, 0.6, Math.toRadians(0), Math.toRadians(-usedTicks), Math.toRadians(180), usedTicks, 0.35f, 300, streamProgress);

                    // Past 0.4 progress, the safe-zone radius is 3.5 minus twice progress: 2.5 at
                    // half progress and 1.5 at completion.
                    if (progress > 0.4f)
                        ParticleUtils.drawSafeZone(level, end, 3.5f - (progress * 2.0f), anchorColor, usedTicks * 3);
                } else {
                    drawSource(level, end, 0.6, Math.toRadians(35), 0, Math.toRadians(0), usedTicks, 0.25f, 1000, streamProgress);
                    drawSource(level, end, 0.6, Math.toRadians(-35), 0, Math.toRadians(-90), usedTicks, 0.25f, 2000, streamProgress);
                }

                // The equality test fires once per cast, at the halfway tick, giving a red pulse
                // and a sound.
                if (usedTicks == 80) {
                    level.m_7106_(new GlowingParticleData(new Color(255, 0, 0), isCrystal ? 0.9f : 0.5f, 25, 0f), end.f_82479_, end.f_82480_, end.f_82481_, 0, 0.1, 0);
                    player.m_5496_(isCrystal ? SoundEvents.f_215740_ : SoundEvents.f_12377_.get(), 1f, isCrystal ? 1.5f : 0.5f);
                }
            }

            if (!level.m_5776_()) {
                // Completion uses >=, so a skipped exact tick still finishes. Afterwards, 240 for
                // a crystal or 100 for a node is passed to m_41524_ on the same m_36335_ tracker
                // that the cooldown check reads.
                if (usedTicks >= MAX_USE_TIME) {
                    if (isNode) {
                        ((BlightNode) target).destroyByResonator();
                        level.m_5594_(null, BlockPos.m_274446_(end), SoundEvents.f_215735_, SoundSource.HOSTILE, 1.2f, 0.6f);
                        level.m_5594_(null, BlockPos.m_274446_(end), SoundEvents.f_11777_, SoundSource.HOSTILE, 0.8f, 0.5f);
                        finishNodeEffect(level, end);
                    } else {
                        ((EnigmaWitherCrystal) target).deactivate();
                        level.m_5594_(null, BlockPos.m_274446_(end), SoundEvents.f_11738_, SoundSource.HOSTILE, 3.0f, 0.5f);
                        finishEpicCrystalEffect(level, end);
                    }
                    player.m_36335_().m_41524_(this, isCrystal ? 240 : 100);
                    player.m_5810_();
                }
            }
        } else player.m_5810_();
    }

    /**
     * Looks up the stage for the stored position: the client map in EtheriaClient.ForgeEvents when
     * m_5776_ is true, otherwise the EnigmaBlocksData of the ServerLevel. -1, the default for a
     * position missing from the map, stops the cast.
     */
    private void handlePosTarget(Level level, Player player, CompoundTag tag, int usedTicks, float progress, Vec3 start) {
        BlockPos targetPos = BlockPos.m_122022_(tag.m_128454_("targetPos"));
        int stage = level.m_5776_() ? EtheriaClient.ForgeEvents.ENIGMA_BLOCKS.getOrDefault(targetPos, -1) : EnigmaBlocksData.get((ServerLevel) level).getAll().getOrDefault(targetPos, -1);

        if (stage == -1) {
            player.m_5810_();
            return;
        }

        Vec3 end = targetPos.m_252807_();
        if (level.m_5776_()) {
            Color anchorColor = ElementsUtils.getStartColor(Element.SOURCE, usedTicks);
            Color enigmaColor = EnigmaUtils.endColor;

            drawGradient(level, start, end, progress, targetPos.m_121878_(), anchorColor, enigmaColor, usedTicks);

            // Stage 3 gets no orbiting rings, only the halfway pulse. Stage 2 and above use 0.25
            // particles, lower stages 0.18.
            if (stage != 3) {
                float streamProgress = Mth.m_14036_(progress, 0f, 1f);
                float baseSize = stage >= 2 ? 0.25f : 0.18f;

                drawSource(level, end, 0.6, Math.toRadians(35), 0, Math.toRadians(0), usedTicks, baseSize, 1000, streamProgress);
                drawSource(level, end, 0.6, Math.toRadians(-35), 0, Math.toRadians(-90), usedTicks, baseSize, 2000, streamProgress);
            } else if (usedTicks == 80) {
                level.m_7106_(new GlowingParticleData(new Color(255, 0, 0), 0.5f, 20, 0f), end.f_82479_, end.f_82480_, end.f_82481_, 0, 0.1, 0);
                player.m_5496_(SoundEvents.f_12377_.get(), 1f, 0.5f);
            }
        }

        // At completion, only stages 1 and 2 are removed and broadcast to all with stage -1 under
        // id 2353. Any other stage still gets the 100-tick wait, and m_5810_ is called.
        if (!level.m_5776_() && usedTicks >= MAX_USE_TIME) {
            if (stage == 1 || stage == 2) {
                EnigmaBlocksData data = EnigmaBlocksData.get((ServerLevel) level);
                data.removeBlock(targetPos);
                CompoundTag packetTag = new CompoundTag();
                packetTag.m_128356_("pos", targetPos.m_121878_());
                packetTag.m_128405_("stage", -1);
                Networking.sendToAll(new S2CPacket(packetTag, 2353));
                level.m_5594_(null, targetPos, SoundEvents.f_215735_, SoundSource.BLOCKS, 1.2f, 0.6f);
                level.m_5594_(null, targetPos, SoundEvents.f_11777_, SoundSource.BLOCKS, 0.8f, 0.5f);
                level.m_5594_(null, targetPos, SoundEvents.f_12389_, SoundSource.BLOCKS, 1.0f, 0.5f);
                finishNodeEffect(level, end);
            }

            player.m_36335_().m_41524_(this, 100);
            player.m_5810_();
        }
    }

    /**
     * Draws one tilted, rippling ring of up to 80 particles around center. Each index gets its own
     * Random seeded with seed plus index, so its offset, dropout and size repeat every tick and
     * the ring looks steady; different seeds per call keep the rings distinct. progress decides
     * how many particles pass, so rings fill in as the cast advances.
     */
    private void drawSource(Level level, Vec3 center, double radius, double pitchRad, double rollRad, double yawRad,
                           int tickCount, float baseSize, long seed, float progress) {


        int particleCount = 80;
        double flowSpeed = 0.015;
        double waveSpeed = 0.04;

        double thickness = 0.08;

        for (int i = 0; i < particleCount; i++) {
            // A random float from the level is compared against progress, so at progress 0.25
            // roughly a quarter of the 80 are drawn.
            if (level.f_46441_.m_188501_() > progress) continue;

            Random random = new Random(seed + i);

            double t = (double) i / particleCount;

            // Every third index is a small core particle placed on the exact ring line. About 35
            // percent of cores are dropped, and they are the same ones each tick because the
            // seeded Random decides.
            boolean isCore = (i % 3 == 0);

            if (isCore && random.nextDouble() < 0.35) continue;

            double radOff = 0, yOff = 0;
            if (!isCore) {
                // The square root spreads non-core particles evenly over a disc of radius 0.08
                // around the ring line, instead of crowding its centre.
                double dist = Math.sqrt(random.nextDouble()) * thickness;
                double ang = random.nextDouble() * Math.PI * 2;
                radOff = Math.cos(ang) * dist;
                yOff = Math.sin(ang) * dist;
            }

            // The index sets the angle around the ring, and the tick term slowly turns it. At tick
            // 0, i=20 sits at a quarter turn (pi/2).
            double time = t * Math.PI * 2 + (tickCount * flowSpeed);

            double waveY = (Math.sin(time * 2.0 + (tickCount * waveSpeed)) * 0.25) +
                    (Math.cos(time * 3.0 - (tickCount * waveSpeed * 0.6)) * 0.15);

            double waveRad = Math.sin(time * 4.0 + (tickCount * waveSpeed * 0.8)) * 0.1;
            // The radius ripples by up to 0.1, and the two summed waves move the height by up to
            // 0.4.
            double currentRadius = radius + waveRad + radOff;

            Vec3 localPos = new Vec3(
                    Math.cos(time) * currentRadius,
                    waveY + yOff,
                    Math.sin(time) * currentRadius
            );

            // The ring is built flat in local space, rotated, and then moved to center.
            Vec3 pos3D = rotate3D(localPos, pitchRad, rollRad, yawRad).m_82549_(center);
            float size = isCore ? baseSize * 0.35f : baseSize * (0.3f + random.nextFloat() * 1.5f);

            level.m_6493_(new GlowingParticleData(ElementsUtils.getStartColor(Element.SOURCE, tickCount).getRGB(), size, 3, 0, 1.0f, true, true, false), true, pos3D.f_82479_, pos3D.f_82480_, pos3D.f_82481_, 0, 0, 0);
        }
    }

    /**
     * Draws a bezier beam from start to end, blending c1 into c2. There are 14 points per block of
     * distance, and only the first progress share is drawn, so the beam grows out from start: 5
     * blocks give 70 points, and progress 0.5 draws indices 0 to 34. Under 1/14 of a block,
     * nothing is drawn.
     */
    private void drawGradient(Level level, Vec3 start, Vec3 end, float progress, long seed, Color c1, Color c2, int ticks) {
        int density = 14;
        double dist = start.m_82554_(end);
        int totalPoints = (int)(dist * density);
        int pointsToDraw = (int)(totalPoints * progress);
        ParticleUtils.EtherStreamPaths.StreamPath path = ParticleUtils.EtherStreamPaths.bezierPath(0.35, seed);

        for (int i = 0; i < pointsToDraw; i++) {
            // The parity flips each tick, so half the points show per tick and the beam flickers.
            if ((i + ticks) % 2 != 0) continue;
            // t divides by totalPoints rather than pointsToDraw, so each point keeps its place and
            // colour on the full path while the beam extends.
            float t = (float)i / totalPoints;
            Vec3 pos = path.getPos(t, start, end);
            Color mix = new Color((int)Mth.m_14179_(t, c1.getRed(), c2.getRed()), (int)Mth.m_14179_(t, c1.getGreen(), c2.getGreen()), (int)Mth.m_14179_(t, c1.getBlue(), c2.getBlue()));

            level.m_7106_(new GlowingParticleData(mix, 0.18f, 3, 0f), pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, 0, 0);
        }
    }

    /**
     * Applies roll about z, then pitch about x, then yaw about y. Changing this order moves the
     * rings drawSource places for the same angles.
     */
    private Vec3 rotate3D(Vec3 v, double pitch, double roll, double yaw) {
        double cosR = Math.cos(roll),  sinR = Math.sin(roll);
        double x1 = v.f_82479_ * cosR - v.f_82480_ * sinR;
        double y1 = v.f_82479_ * sinR + v.f_82480_ * cosR;
        double z1 = v.f_82481_;
        double cosP = Math.cos(pitch), sinP = Math.sin(pitch);
        double y2 = y1 * cosP - z1 * sinP;
        double z2 = y1 * sinP + z1 * cosP;
        double cosY = Math.cos(yaw),   sinY = Math.sin(yaw);
        return new Vec3(x1 * cosY + z2 * sinY, y2, -x1 * sinY + z2 * cosY);
    }

    private void finishNodeEffect(Level level, Vec3 pos) {
        Color enigmaColor = EnigmaUtils.endColor;
        Color sourceColor = ElementsUtils.getColorByElement(Element.SOURCE);

        ParticleUtils.createParticle(level, new GlowingParticleData(sourceColor.getRGB(), 0.35f, 40, 0, 1.0f, true, true, true), pos.f_82479_, pos.f_82480_, pos.f_82481_, 30, 0.3, 0.3, 0.3, 0.2);
        ParticleUtils.createSwirlParticleEffect(level, new GlowingParticleData(enigmaColor, 0.25f, 60, 0.05f), pos, 1.2, 0.5, 30, 0.06f, 0.05f);
        ParticleUtils.createSwirlParticleEffect(level, new GlowingParticleData(sourceColor, 0.2f, 70, 0.05f), pos, 0.8, 0.2, 25, -0.08f, 0.07f);
        ParticleUtils.createParticle(level, ParticleTypes.f_123762_, pos.f_82479_, pos.f_82480_ + 0.5, pos.f_82481_, 20, 0.5, 0.5, 0.5, 0.03);
    }

    private void finishEpicCrystalEffect(Level level, Vec3 pos) {
        Color srcColor = ElementsUtils.getColorByElement(Element.SOURCE);
        Color voidColor = new Color(30, 5, 45);

        ParticleUtils.createParticle(level, new GlowingParticleData(srcColor.getRGB(), 1.2f, 60, 0f, 1.0f, true, true, false), pos.f_82479_, pos.f_82480_, pos.f_82481_, 90, 0.5, 0.5, 0.5, 0.4);

        ParticleUtils.createParticle(level, new GlowingParticleData(Color.WHITE, 2.0f, 40, 0f), pos.f_82479_, pos.f_82480_, pos.f_82481_, 50, 0.1, 0.1, 0.1, 1.5);
        ParticleUtils.drawAnimatedCyl(level, new GlowingParticleData(srcColor, 0.5f, 60, 0.1f), pos, 0, 4.0, 70);
        ParticleUtils.drawAnimatedCyl(level, new GlowingParticleData(Color.WHITE, 0.3f, 40, 0.08f), pos, 5, 3.5, 50);
        ParticleUtils.drawAnimatedCyl(level, new GlowingParticleData(voidColor, 0.6f, 30, 0.02f), pos.m_82492_(0, 1.5, 0), 10, 5.0, 50);

        ParticleUtils.createParticle(level, new GlowingParticleData(srcColor, 0.4f, 100, 0.05f), pos.f_82479_, pos.f_82480_, pos.f_82481_, 70, 0.3, 0.8, 0.3, 0.4);
        ParticleUtils.createSwirlParticleEffect(level, new GlowingParticleData(voidColor, 0.5f, 90, 0.05f), pos, 2.0, 3.0, 60, -0.1f, -0.1f);
        ParticleUtils.createSwirlParticleEffect(level, new GlowingParticleData(srcColor, 0.3f, 70, 0.1f), pos, 1.0, 2.0, 50, 0.2f, 0.1f);

        for (int i = 0; i < 6; i++) {
            double angle = (Math.PI / 3.0) * i;
            Vec3 offset = new Vec3(Math.cos(angle) * 5, (level.f_46441_.m_188500_() - 0.5) * 4, Math.sin(angle) * 5);
            ParticleUtils.createWavyLine(level, new GlowingParticleData(srcColor, 0.3f, 50, 0.05f), pos, pos.m_82549_(offset), 0, 40, 15, 0.6f, level.f_46441_.m_188505_());
        }
    }

    /**
     * The beam starts 0.8 ahead of the eyes, 0.3 toward the side chosen by m_5737_ and 0.15 lower.
     * right is the normalised cross product of look with up.
     */
    private Vec3 getFocusPos(Player player) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        Vec3 right = look.m_82537_(new Vec3(0, 1, 0)).m_82541_();
        return eye.m_82549_(look.m_82490_(0.8))
                .m_82549_(right.m_82490_(player.m_5737_() == HumanoidArm.RIGHT ? 0.3 : -0.3))
                .m_82520_(0, -0.15, 0);
    }

    /**
     * Calls m_5810_, passes 100 to m_41524_ and plays three sounds at the player. It then removes
     * the targets and lastHealth, so m_7203_ cannot resume this cast.
     */
    private void handleFailure(Player player, ItemStack stack, Level level) {
        player.m_5810_();
        player.m_36335_().m_41524_(this, 100);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11937_, SoundSource.PLAYERS, 1.0f, 0.8f);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12018_, SoundSource.PLAYERS, 0.7f, 0.6f);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11738_, SoundSource.PLAYERS, 0.5f, 0.5f);
        if (stack.m_41782_()) {
            stack.m_41783_().m_128473_("targetPos");
            stack.m_41783_().m_128473_("targetEntity");
            stack.m_41783_().m_128473_("lastHealth");
        }
    }

    @Override
    public void m_7373_(@NotNull ItemStack pStack, @Nullable Level pLevel, @NotNull List<Component> pTooltipComponents, @NotNull TooltipFlag pIsAdvanced) {
        // Reads the raw left-shift state from the client window. Without shift a hint line is
        // shown, with shift the full description; both are tinted with the SOURCE colour.
        if (!InputConstants.m_84830_(Minecraft.m_91087_().m_91268_().m_85439_(), GLFW.GLFW_KEY_LEFT_SHIFT))
            pTooltipComponents.add(ElementsUtils.getElementText(Component.m_237115_("etheria.shift").getString(), getElement()));
        else
            pTooltipComponents.add(ElementsUtils.getElementText(Component.m_237115_("item.etheria.resonator_of_source.description").getString(), getElement()));
        super.m_7373_(pStack, pLevel, pTooltipComponents, pIsAdvanced);
    }

    @Override
    public Element getElement() {
        return Element.SOURCE;
    }

    @Override
    public Component m_7626_(ItemStack pStack) {
        // On the client, the name comes from the client-only getName with element colouring;
        // elsewhere, the superclass name is used.
        if (FMLEnvironment.dist == Dist.CLIENT)
            return getName(pStack, 0f);

        return super.m_7626_(pStack);
    }

    @OnlyIn(Dist.CLIENT)
    public Component getName(ItemStack pStack, float partialTicks) {
        String text = Component.m_237115_(pStack.m_41778_()).getString();
        return ElementsUtils.getElementText(text, getElement());
    }

    @Override
    public Chapter getChapter() {
        // Uses a fixed chapter, unlike PyroItem, which takes category and chapter from its
        // constructor.
        return MageMiconUtils.getChapter("ether_constructs", "source_mechanics");
    }
}
