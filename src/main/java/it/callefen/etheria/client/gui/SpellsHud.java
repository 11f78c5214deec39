/*
 * Client-side spell selector and caster for a player holding the magic stick or a CatalystItem.
 * The player tick handler counts every stored cooldown down by one, rebuilds the spell list
 * through updateHud, then ticks the selected spell and aims it with processTarget. Scrolling or
 * the eight hotkeys pressed while the SPELLS key is held change currentId. renderHud draws either
 * a single fading card at the left edge or a radial menu from that shared state. A left click
 * sends a CastSpellPacket for the selected spell, carrying the target position from the last tick
 * if one was found.
 */
package it.callefen.etheria.client.gui;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.client.utils.GuiUtils;
import it.callefen.etheria.items.CatalystItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.spells.SpellsCooldown;
import it.callefen.etheria.magic.spells.TickingSpells;
import it.callefen.etheria.magic.spells.data.SpellData;
import it.callefen.etheria.magic.spells.utils.SpellsUtils;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.CastSpellPacket;
import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.registry.KeybindsRegistry;
import it.callefen.etheria.utils.ItemUtils;
import it.callefen.etheria.utils.ParticleUtils;
import it.callefen.etheria.utils.RandomUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;

public class SpellsHud {

    private final static Minecraft minecraft = Minecraft.m_91087_();
    /**
     * Spell ids in menu order; updateHud replaces the whole list, so any index into it must be
     * re-checked against its current size.
     */
    private static List<String> spells = new ArrayList<>();
    /**
     * Keyed by spell id; updateHud adds an entry for each registered spell and prunes ids that are
     * no longer registered.
     */
    public static Map<String, SpellsCooldown> spellsCooldown = new HashMap<>();
    /**
     * -1 means no spell selected; otherwise an index into spells, which can go stale until the
     * next bounds check.
     */
    public static int currentId = -1;

    /**
     * Eased between 0 (closed) and 1 (fully open) on every rendered frame.
     */
    private static float menuProgress = 0f;
    /**
     * One 0..1 highlight value per ring slot, capped at eight to match the slot count and HOTKEYS.
     */
    private static final float[] slotAnimStates = new float[8];
    /**
     * Millisecond timestamp of the previous frame; 0 means no frame has been drawn yet.
     */
    private static long lastFrameTime = 0;
    /**
     * Labels drawn above card i; same order as the key mapping in onInput.
     */
    private static final String[] HOTKEYS = { "1", "2", "3", "4", "Z", "X", "C", "V" };

    public static void renderHud(GuiGraphics guiGraphics, float partialTicks) {
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || spells.isEmpty() || player.m_5833_()) return;
        // The HUD is drawn only while the magic stick or a CatalystItem is held.
        if (!ItemUtils.onHand(player, ItemRegistry.MAGIC_STICK.get()) && !ItemUtils.onHand(player, item -> item instanceof CatalystItem)) return;

        long time = Util.m_137550_();
        // Frame time in seconds, with a 60 fps guess on the first frame. Example: frames 33 ms
        // apart give delta 0.033.
        float delta = lastFrameTime > 0 ? (time - lastFrameTime) / 1000f : 0.016f;
        lastFrameTime = time;

        boolean isMenuOpen = KeybindsRegistry.SPELLS.m_90857_();
        float targetOpen = isMenuOpen ? 1.0f : 0.0f;
        // Exponential easing whose step is clamped to 0.05..1. Example: delta 0.016 closes 25.6%
        // of the gap; a frame of 62.5 ms or longer snaps straight to the target.
        menuProgress += (targetOpen - menuProgress) * Mth.m_14036_(16.0f * delta, 0.05f, 1.0f);

        Window window = minecraft.m_91268_();
        int width = window.m_85445_();
        int height = window.m_85446_();
        PoseStack poseStack = guiGraphics.m_280168_();

        // The single-card view fades out as the menu opens (fadeAlpha = 1 - menuProgress), so the
        // two views cross-fade.
        if (menuProgress < 0.99f && currentId != -1 && currentId < spells.size()) {
            float fadeAlpha = 1.0f - menuProgress;
            if (fadeAlpha > 0.01f) {
                // The index may exceed the eight animation slots when more than eight spells
                // exist; such cards use a fixed highlight of 1.
                if (currentId < slotAnimStates.length) slotAnimStates[currentId] += (1f - slotAnimStates[currentId]) * Math.min(1f, 12f * delta);
                // The selected card grows to at most 1.15 times its size.
                float activeSize = 1.0f + 0.15f * (currentId < slotAnimStates.length ? slotAnimStates[currentId] : 1f);

                poseStack.m_85836_();
                // Drawn 40 px from the left edge, centred vertically.
                renderCard(guiGraphics, 40, height / 2f, currentId, activeSize, fadeAlpha, true, true);
                poseStack.m_85849_();
            }
        }

        if (menuProgress > 0.01f) {
            // The 1.3 power makes the ring expand slowly at first. Example: progress 0.5 gives a
            // scale of about 0.41.
            float scaleFactor = (float) Math.pow(menuProgress, 1.3);
            poseStack.m_85836_();
            int midX = width / 2;
            int midY = height / 2;
            // At most eight cards fit the ring; spells past index 7 can still be selected by
            // scrolling but get no slot here.
            int renderLimit = Math.min(8, spells.size());
            // Example: four spells give a step of π/2, i.e. top, right, bottom, left.
            double angleStep = (Math.PI * 2) / renderLimit;

            for (int i = 0; i < renderLimit; i++) {
                // Starts at -π/2, straight above the centre because GUI y grows downward, then
                // proceeds clockwise.
                double rads = -(Math.PI / 2) + (i * angleStep);
                float radius = 75f * scaleFactor;
                float xPos = (float) (midX + Math.cos(rads) * radius);
                float yPos = (float) (midY + Math.sin(rads) * radius);

                boolean isActive = (i == currentId);
                float animTarget = isActive ? 1.0f : 0.0f;
                // Each slot eases toward 1 if selected and toward 0 otherwise, at 15 per second
                // capped at a full step.
                slotAnimStates[i] += (animTarget - slotAnimStates[i]) * Math.min(1f, 15f * delta);
                float sizeLerp = 1.0f + 0.25f * slotAnimStates[i];
                float alphaLerp = 0.8f + 0.2f * slotAnimStates[i];

                // Both size and alpha are multiplied by scaleFactor, so cards grow and fade in
                // together with the ring.
                renderCard(guiGraphics, xPos, yPos, i, scaleFactor * sizeLerp, scaleFactor * alphaLerp, true, isActive);
            }
            poseStack.m_85849_();
        }
    }

    private static void renderCard(GuiGraphics graphics, float x, float y, int id, float scale, float alpha, boolean renderTexts, boolean isActive) {
        // The caller must pass an id below spells.size(); a null entry draws nothing.
        String spell = spells.get(id);
        if (spell == null) return;

        // Texture paths come from the spell id and from its element in lower case.
        ResourceLocation spellCard = new ResourceLocation("etheria", "textures/magic/spells/" + spell + ".png");
        ResourceLocation paper = new ResourceLocation("etheria", "textures/gui/spell_paper.png");
        ResourceLocation outline = new ResourceLocation("etheria", "textures/gui/line_" + SpellsUtils.getSpellElement(spell).toLowerCase(Locale.ROOT) + ".png");

        // Values are in ticks, as the per-tick countdown and the division by 20 below show.
        int cooldown = getSpellCooldown(spell);
        int cap = getSpellCooldownCap(spell);

        PoseStack poseStack = graphics.m_280168_();
        poseStack.m_85836_();
        // Moves to the card centre and then scales, so the offsets below are relative to that
        // centre; the 31x40 card spans -15..16 and -20..20.
        poseStack.m_252880_(x, y, 0);
        poseStack.m_85841_(scale, scale, 1);

        RenderSystem.enableBlend();
        // Shadow: the paper texture tinted black at a quarter of the alpha, 2 px right of and
        // below the card.
        RenderSystem.setShaderColor(0f, 0f, 0f, 0.25f * alpha);
        GuiUtils.blit(graphics, paper, -13, -18, 0, 0, 31, 40, 31, 40, 1f);


        // Outline, paper and spell art are layered in that order; each draw covers the previous
        // one.
        RenderSystem.setShaderColor(1f, 1f, 1f, alpha);
        GuiUtils.blit(graphics, outline, -15, -20, 0, 0, 31, 40, 31, 40, 1f);
        GuiUtils.blit(graphics, paper, -15, -20, 0, 0, 31, 40, 31, 40, 1f);
        GuiUtils.blit(graphics, spellCard, -8, -14, 0, 0, 18, 27, 18, 27, 1f);

        // Requiring cap > 0 prevents a division by zero; spells without a cap get no overlay.
        if (cooldown > 0 && cap > 0) {

            // Clamped because setSpellCooldown can change the cooldown without changing the cap.
            // Example: cooldown 50 and cap 100 give percent 0.5, maskHeight 20, startY 0 and
            // vOffset 20, so the lower half is darkened; the mask then shrinks toward the bottom
            // as the cooldown falls.
            float percent = (float) cooldown / cap;
            if (percent > 1.0f) percent = 1.0f;

            int maskHeight = Math.round(40 * percent);
            int startY = -20 + (40 - maskHeight);
            int vOffset = 40 - maskHeight;

            RenderSystem.setShaderColor(0.2f, 0.15f, 0.15f, alpha);

            // Below 1/80 of the cap the height rounds to 0 and nothing is drawn.
            if (maskHeight > 0) {
                GuiUtils.blit(graphics, outline, -15, startY,
                        0, vOffset,
                        31, maskHeight,
                        31, 40, 1f);

                GuiUtils.blit(graphics, paper, -15, startY,
                        0, vOffset,
                        31, maskHeight,
                        31, 40, 1f);
            }

            RenderSystem.setShaderColor(1f, 1f, 1f, alpha);

            // Whole seconds rounded down, at least 1. Example: 45 ticks show "2s", and the final
            // 19 ticks still show "1s".
            int sec = Math.max(1, cooldown / 20);
            String timeText = sec + "s";
            poseStack.m_85836_();
            poseStack.m_85841_(0.85f, 0.85f, 1.0f);

            int textWidth = minecraft.f_91062_.m_92895_(timeText);
            // The dark copy, offset by one pixel, acts as a drop shadow behind the gold text.
            graphics.m_280056_(minecraft.f_91062_, timeText, -(textWidth / 2) + 2, -3, 0x111111, false);
            graphics.m_280056_(minecraft.f_91062_, timeText, -(textWidth / 2) + 1, -4, 0xFFCE5E, false);

            poseStack.m_85849_();
        }

        // Resets the tint so later drawing is not coloured by the cooldown or alpha values.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        if (renderTexts) {
            poseStack.m_85836_();
            poseStack.m_85841_(0.8f, 0.8f, 1.0f);

            int textColor = isActive ? 0xFFFF70 : 0xAAAAAA;

            // Only the first eight cards have a hotkey label.
            if (id < HOTKEYS.length) {
                String bind = "[" + HOTKEYS[id] + "]";
                int bindWidth = minecraft.f_91062_.m_92895_(bind);
                graphics.m_280056_(minecraft.f_91062_, bind, -(bindWidth / 2) + 2, -32, textColor, true);
            }
            // Names are shown for every card while the menu key is held, otherwise only for the
            // selected card.
            if (KeybindsRegistry.SPELLS.m_90857_() || isActive) {
                int nameColor = isActive ? 0xFFFFFF : 0xEEEEEE;
                String localizedName = GuiUtils.translate("mage_micon.spell." + spell).getString();

                // Splits at the first space onto two lines, at y 23 and 33. Example: "Fire Ball"
                // becomes "Fire" and "Ball"; a leading space (index 0) or no space keeps a single
                // line.
                int spaceIndex = localizedName.indexOf(" ");
                if (spaceIndex > 0) {
                    String part1 = localizedName.substring(0, spaceIndex);
                    String part2 = localizedName.substring(spaceIndex + 1);

                    int width1 = minecraft.f_91062_.m_92895_(part1);
                    int width2 = minecraft.f_91062_.m_92895_(part2);

                    graphics.m_280056_(minecraft.f_91062_, part1, -(width1 / 2) + 2, 23, nameColor, true);
                    graphics.m_280056_(minecraft.f_91062_, part2, -(width2 / 2) + 2, 33, nameColor, true);
                } else {
                    int widthFull = minecraft.f_91062_.m_92895_(localizedName);
                    graphics.m_280056_(minecraft.f_91062_, localizedName, -(widthFull / 2) + 2, 23, nameColor, true);
                }
            }

            poseStack.m_85849_();
        }

        RenderSystem.disableBlend();
        poseStack.m_85849_();
    }

    /**
     * Forge registers these static handlers on the client only.
     */
    @Mod.EventBusSubscriber(Dist.CLIENT)
    public static class GeneralEvents {

        /**
         * Runs at the highest priority and cancels the event, so listeners after it do not also
         * act on the scroll while the menu key is held.
         */
        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onScrollLogic(InputEvent.MouseScrollingEvent event) {
            if (spells.isEmpty() || !KeybindsRegistry.SPELLS.m_90857_()) return;
            Player player = minecraft.f_91074_;
            // Without the stick or a catalyst, selection and menu are reset and the scroll is left
            // uncancelled.
            if (player != null && !ItemUtils.onHand(player, ItemRegistry.MAGIC_STICK.get()) && !ItemUtils.onHand(player, item -> item instanceof CatalystItem)) {
                currentTarget = null;
                currentId = -1;
                menuProgress = 0f;
                return;
            }


            int oldId = currentId;
            double scrollDir = event.getScrollDelta();
            // Scrolling up selects the previous spell. The cycle passes through -1 (none). Example
            // with 3 spells: 2 scrolled down becomes 3, then -1; -1 scrolled up becomes -2, then
            // 2.
            if (scrollDir > 0) currentId--; else currentId++;
            if (currentId >= spells.size()) currentId = -1;
            if (currentId < -1) currentId = spells.size() - 1;

            // The click sound plays only when the selection actually changed, with pitch between
            // 1.0 and 1.4.
            if (oldId != currentId && player != null) {
                float pitch = 1.0f + player.m_217043_().m_188501_() * 0.4f;
                player.m_5496_(SoundEvents.f_11713_, 0.65f, pitch);
            }
            event.setCanceled(true);
        }

        @SubscribeEvent
        public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
            // Runs once per tick, on the client side and in the END phase only.
            if (event.side != LogicalSide.CLIENT || event.phase != TickEvent.Phase.END) return;
            Player player = event.player;
            if (!(player instanceof LocalPlayer) || player.m_5833_()) return;
            // Every positive cooldown loses one tick per player tick, even when no focus item is
            // held.
            for (SpellsCooldown cooldown : spellsCooldown.values()) {
                if (cooldown.getCooldown() > 0) {
                    setSpellCooldown(cooldown.getId(), cooldown.getCooldown() - 1);
                }
            }

            // Without a focus item, the target and menu are cleared, but currentId and the
            // cooldowns are kept.
            if (!ItemUtils.onHand(player, ItemRegistry.MAGIC_STICK.get()) && !ItemUtils.onHand(player, item -> item instanceof CatalystItem)) {
                currentTarget = null;
                menuProgress = 0f;
                return;
            }

            // While the player's m_19880_ set contains "etheria:sky_crashing" and m_20096_ is
            // false, a particle trail is spawned.
            if (player.m_19880_().contains("etheria:sky_crashing") && !player.m_20096_()) {
                Vec3 pos = player.m_20182_();
                // Three aero-coloured particles within ±0.25 horizontally and 1 to 2 blocks above
                // the player's position.
                for (int i = 0; i < 3; i++) {
                    ParticleUtils.createParticle(player.m_9236_(), new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.AERO), 0.4f, 10, 0.05f),
                            pos.f_82479_ + (RandomUtils.random().nextDouble() - 0.5) * 0.5,
                            pos.f_82480_ + 1.0 + RandomUtils.random().nextDouble() * 1.0,
                            pos.f_82481_ + (RandomUtils.random().nextDouble() - 0.5) * 0.5, 1, 0, 0.1, 0);
                }
                player.m_9236_().m_7106_(ParticleTypes.f_123796_, pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 0, 0.1, 0);
            }

            // Refreshes the list before currentId is used below, so the bounds check sees the new
            // size.
            SpellsHud.updateHud(player);

            // With no valid selection, both targets are cleared, so a click would send a packet
            // without a position.
            if (currentId != -1 && currentId < spells.size()) {
                String spellId = spells.get(currentId);
                TickingSpells.tick(player, spellId);
                processTarget(player, spellId);
            } else {
                targetPosition = null;
                currentTarget = null;
            }
        }

        @SubscribeEvent
        public static void onInput(InputEvent.Key event) {
            // Ignored while f_91080_ is set, and unless the SPELLS key is held.
            if (minecraft.f_91080_ != null) return;
            if (!KeybindsRegistry.SPELLS.m_90857_()) return;

            if (event.getAction() == org.lwjgl.glfw.GLFW.GLFW_PRESS) {
                int key = event.getKey();
                int inputIndex = -1;

                // Key order matches HOTKEYS, so slot i is labelled HOTKEYS[i].
                if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_1) inputIndex = 0;
                else if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_2) inputIndex = 1;
                else if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_3) inputIndex = 2;
                else if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_4) inputIndex = 3;
                else if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_Z) inputIndex = 4;
                else if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_X) inputIndex = 5;
                else if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_C) inputIndex = 6;
                else if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_V) inputIndex = 7;

                if (inputIndex != -1) {
                    // A key past the end of the list selects nothing, but its other bindings are
                    // still drained below.
                    if (inputIndex < spells.size()) {
                        currentId = inputIndex;

                        if (minecraft.f_91074_ != null) {
                            float pitch = 1.0f + minecraft.f_91074_.m_217043_().m_188501_() * 0.4f;
                            minecraft.f_91074_.m_5496_(SoundEvents.f_11713_, 0.65f, pitch);
                        }
                    }

                    // Built from both key code and scan code, so bindings match the same physical
                    // key.
                    InputConstants.Key mappedKey = InputConstants.m_84827_(key, event.getScanCode());

                    // Release and drain any other binding on this key so it does not also fire
                    if (minecraft.f_91066_ != null) {
                        for (KeyMapping knownBinding : minecraft.f_91066_.f_92059_) {
                            if (knownBinding.isActiveAndMatches(mappedKey)) {
                                knownBinding.m_7249_(false);
                                while (knownBinding.m_90859_()) {}
                            }
                        }
                    }
                }
            }
        }

        @SubscribeEvent
        public static void onClick(InputEvent.MouseButton.Pre event) {
            // Only a left-button press is handled; releases and other buttons pass through.
            if (event.getAction() != org.lwjgl.glfw.GLFW.GLFW_PRESS || event.getButton() != org.lwjgl.glfw.GLFW.GLFW_MOUSE_BUTTON_LEFT) return;

            Player player = minecraft.f_91074_;
            if (player == null || minecraft.f_91080_ != null) return;

            if (!ItemUtils.onHand(player, ItemRegistry.MAGIC_STICK.get()) && !ItemUtils.onHand(player, item -> item instanceof CatalystItem)) return;
            // A valid selection is required, and a spell still cooling down is not sent.
            if (currentId == -1 || currentId >= spells.size()) return;

            String spellId = spells.get(currentId);
            if (spellId == null || SpellsHud.getSpellCooldown(spellId) > 0) return;

            boolean allowCast = true;
            if (allowCast) {
                // Cancelling keeps the click from reaching other handlers once a cast is sent.
                if (event.isCancelable()) event.setCanceled(true);
                // The position comes from the last tick's processTarget; when it is null, the
                // packet form without a position is used.
                if (targetPosition != null) {
                    Networking.sendToServer(new CastSpellPacket(spellId, targetPosition));
                } else {
                    Networking.sendToServer(new CastSpellPacket(spellId));
                }
            }
        }


        /**
         * Aims the selected spell each tick: first at a living entity along the view, then at the
         * block hit, otherwise at nothing. It writes targetPosition and currentTarget and spawns a
         * particle marker.
         */
        private static void processTarget(Player player, String spellId) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null) return;

            // 16-block reach; the entity search box is built from the player's bounding box, the
            // 16-block look vector and a 1.0 margin.
            double maxDistance = 16.0;
            Vec3 eyePos = player.m_20299_(1.0F);
            Vec3 lookVec = player.m_20252_(1.0F);
            Vec3 endPos = eyePos.m_82549_(lookVec.m_82490_(maxDistance));
            AABB box = player.m_20191_()
                    .m_82369_(lookVec.m_82490_(maxDistance))
                    .m_82400_(1.0);

            // Candidates are living entities other than the player that fail the m_5833_ check;
            // the last argument is the squared reach (256).
            EntityHitResult hitResult = ProjectileUtil.m_37287_(
                    player, eyePos, endPos, box,
                    e -> e instanceof LivingEntity && !e.m_5833_() && e != player,
                    maxDistance * maxDistance
            );

            Element element = Element.ofString(SpellsUtils.getSpellElement(spellId).toUpperCase(Locale.ROOT));

            if (hitResult != null && hitResult.m_82443_() instanceof LivingEntity targetEntity) {
                // Difference between the target's current coordinates and its
                // f_19854_/f_19855_/f_19856_ fields, scaled by 10 to place the aim point ahead of
                // it. Example: a difference of 0.2 on x aims 2.0 further along x.
                Vec3 offset = new Vec3(
                        targetEntity.m_20185_() - targetEntity.f_19854_,
                        targetEntity.m_20186_() - targetEntity.f_19855_,
                        targetEntity.m_20189_() - targetEntity.f_19856_
                );

                targetPosition = targetEntity.m_20182_().m_82549_(offset.m_82490_(10.0));
                currentTarget = targetEntity;

                // Three particles with spread mark a locked entity; blocks get a smaller single
                // particle.
                ParticleUtils.createParticle(player.m_9236_(), new GlowingParticleData(ElementsUtils.getColorByElement(element), 0.3f, 5, 0.1f),
                        targetPosition.f_82479_, targetPosition.f_82480_ + 0.1, targetPosition.f_82481_, 3, 0.2, 0, 0.2, 0);

            } else {

                // Falls back to a block ray along the same segment, hitting collision shapes and
                // ignoring fluids.
                BlockHitResult blockHit = mc.f_91073_.m_45547_(new ClipContext(
                        eyePos,
                        endPos,
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE,
                        player
                ));

                if (blockHit.m_6662_() != HitResult.Type.MISS) {
                    targetPosition = blockHit.m_82450_();
                    currentTarget = null;

                    ParticleUtils.createParticle(player.m_9236_(), new GlowingParticleData(ElementsUtils.getColorByElement(element), 0.2f, 5, 0.1f),
                            targetPosition.f_82479_, targetPosition.f_82480_ + 0.1, targetPosition.f_82481_, 1, 0.1, 0, 0.1, 0);
                } else {
                    // Nothing within 16 blocks: the spell is cast without a target.
                    targetPosition = null;
                    currentTarget = null;
                }
            }
        }

        /**
         * Written by processTarget each tick and read by onClick; null means no target.
         */
        @Nullable public static Vec3 targetPosition = null;
        /**
         * The living entity found by the last entity hit; null after a block hit or a miss.
         */
        @Nullable public static Entity currentTarget = null;
    }

    /**
     * Scans the stored entries by their own id and takes the first match; unknown spells read as
     * 0, i.e. castable.
     */
    public static int getSpellCooldown(String spellId) {
        return spellsCooldown.values()
                .stream()
                .filter(cooldown -> cooldown.getId().equals(spellId))
                .map(SpellsCooldown::getCooldown)
                .findFirst()
                .orElse(0);
    }

    /**
     * Sets cooldown and cap to the same value, so the overlay starts full and drains as the
     * cooldown ticks down.
     */
    public static void setSpellCooldownWithCap(String spellId, int limitValue) {
        spellsCooldown.compute(spellId, (key, current) -> {
            if (current == null) {
                return new SpellsCooldown(spellId, limitValue);
            } else {
                current.setCooldown(limitValue);
                current.setCap(limitValue);
                return current;
            }
        });
    }

    /**
     * Changes only the remaining ticks and keeps the cap; the per-tick countdown uses this.
     */
    public static void setSpellCooldown(String spellId, int limitValue) {
        spellsCooldown.compute(spellId, (key, current) -> {
            if (current == null) {
                return new SpellsCooldown(spellId, limitValue);
            } else {
                current.setCooldown(limitValue);
                return current;
            }
        });
    }

    /**
     * Returns 0 for an unknown spell, which disables the overlay in renderCard.
     */
    public static int getSpellCooldownCap(String spellId) {
        return spellsCooldown.values()
                .stream()
                .filter(cooldown -> cooldown.getId().equals(spellId))
                .map(SpellsCooldown::getCap)
                .findFirst()
                .orElse(0);
    }

    private static void updateHud(Player player) {
        // Rebuilds only while the menu key is held or the menu is still visibly open.
        if (!KeybindsRegistry.SPELLS.m_90857_() && menuProgress < 0.05f) return;
        // Remembers the selected id so the selection can follow that spell after the list is
        // rebuilt.
        String selectedSpell = currentId >= 0 && currentId < spells.size() ? spells.get(currentId) : null;
        // Taken from the key set of the capability's active spells; menu order follows that set's
        // iteration order.
        spells = new ArrayList<>(CapabilityRegistry.getCap(player).getActiveSpells().keySet());
        if (currentId >= spells.size()) currentId = -1;
        List<SpellData> registeredSpells = SpellsUtils.getDataSpells();

        for (SpellData data : registeredSpells) {
            String spellId = data.getId();
            if (spellId == null) continue;
            Element requiredElement = Element.ofString(data.getElement());
            // Drops spells whose element is not among the player's active elements; PARADOXICAL
            // spells are always kept.
            if (spells.contains(spellId) && !requiredElement.equals(Element.PARADOXICAL)) {
                if (!CapabilityRegistry.getCap(player).getActiveElements().contains(requiredElement)) {
                    spells.remove(spellId);
                }
            }
            // Makes sure every registered spell has a cooldown entry, including spells not in the
            // list.
            spellsCooldown.computeIfAbsent(spellId, SpellsCooldown::new);
        }

        // indexOf gives -1 if the remembered spell was removed, which clears the selection.
        if (selectedSpell != null) currentId = spells.indexOf(selectedSpell);
        else if (currentId >= spells.size()) currentId = -1;

        // Removes cooldown entries for ids that no longer match any registered spell.
        spellsCooldown.keySet().removeIf(id -> registeredSpells.stream().noneMatch(data -> data.getId().equals(id)));
    }
}
