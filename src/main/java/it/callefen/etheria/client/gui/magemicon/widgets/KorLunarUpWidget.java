/*
 * A 46×46 button on the MageMicon screen that tries to raise the player's KorLunar level. When
 * m_5691_ runs, it reads the current level through the player's capability and compares that
 * level's ingredients, by position, with the items held in the screen's KorLunarSlotWidget slots.
 * If every ingredient matches, it sends a KorLunarUpPacket, spawns a particle burst, plays a sound
 * and removes the ingredients from the inventory, then refreshes the micon. render updates
 * `hovered`, draws the texture at `scale` and emits ambient particles; tick reads `hovered` to
 * animate `scale`, so the hover animation depends on render running.
 */
package it.callefen.etheria.client.gui.magemicon.widgets;

import com.mojang.blaze3d.vertex.PoseStack;

import it.callefen.etheria.client.gui.base.ICustomRenderWidget;
import it.callefen.etheria.client.gui.base.ITickWidget;
import it.callefen.etheria.client.gui.base.WidgetBase;
import it.callefen.etheria.client.particles.KorLunarParticle;
import it.callefen.etheria.client.particles.ScreenGlowingParticle;
import it.callefen.etheria.magic.korlunar.KorLunarLevels;
import it.callefen.etheria.magic.korlunar.data.KorLunarLevel;
import it.callefen.etheria.magic.magemicon.MageMicon;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.KorLunarUpPacket;
import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.utils.ColorUtils;
import it.callefen.etheria.utils.ItemUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

/**
 * Виджет кнопки повышения уровня.
 */
public class KorLunarUpWidget extends WidgetBase implements ICustomRenderWidget, ITickWidget {
    private final MageMicon micon;
    /**
     * Scale applied when drawing; it is copied from xOff at the end of each tick.
     */
    private float scale = 1;
    /**
     * Animated hover value that tick keeps between 1 and 1.1.
     */
    private float xOff = 1;
    /**
     * Пребывает ли курсор над кнопкой
     */
    public boolean hovered = false;


    public KorLunarUpWidget(int x, int y, MageMicon micon) {
        super(x, y, 46, 46);

        this.micon = micon;
    }


    @Override
    public void m_7435_(SoundManager pHandler) {
    }

    public void m_87963_(@NotNull GuiGraphics pGuiGraphics, int pMouseX, int pMouseY, float pPartialTick) {
    }

    @Override
    public void m_5691_() {
        final KorLunarLevel lunarLevel = KorLunarLevels.getLevel(CapabilityRegistry.getCap(Minecraft.m_91087_().f_91074_).getKorLunar());

        // Returning here also skips the page refresh at the end of the method.
        if (!lunarLevel.getRitual().isEmpty()) { // если текущий уровень предусматривает ритуал, то обычное повышение уровня от нас не требуется
            return;
        }


        final List<ItemStack> levelList = lunarLevel.getIngredients();
        final List<ItemStack> slotsItems = this.getItemsInSlots();

        // Too few slots ends the method without a refresh; any slots beyond the ingredient count
        // are ignored.
        if (slotsItems.size() < levelList.size()) {
            return;
        }

        boolean itemsMatch = true;

        for (int i = 0; i < levelList.size(); i++) {
            final ItemStack levelItem = levelList.get(i);
            final ItemStack slotItem = slotsItems.get(i);

            // The i-th slot is checked only against the i-th ingredient, so order matters, and the
            // slot must hold at least the required amount: a slot with 3 items fails an ingredient
            // that needs 4.
            if (!ItemStack.m_150942_(levelItem, slotItem) || slotItem.m_41613_() < levelItem.m_41613_()) {
                itemsMatch = false;
                break;
            }
        }

        if (itemsMatch) {
            Networking.sendToServer(new KorLunarUpPacket(1));

            final Random random = new Random();
            // Start point of the burst, 227 pixels (152 + 8 + 67) right of the background's left
            // edge. That edge is derived from half of micon.f_96543_ minus half of
            // backgroundHeight; the y value uses backgroundWidth in the same way.
            final float startX = ((micon.f_96543_ / 2f) - (micon.backgroundHeight / 2f)) + 152 + 8 + 67;
            final float startY = ((micon.f_96544_ / 2f) - (micon.backgroundWidth / 2f)) + 60;

            // 100 glow particles, each offset by a Gaussian with spread 0.2 and given a Gaussian
            // speed with spread 2 on each axis.
            for (int i = 0; i < 100; i++) {
                final float offsetX = (float) (random.nextGaussian() * 0.2);
                final float offsetY = (float) (random.nextGaussian() * 0.2);

                final float speedX = (float) (random.nextGaussian() * 2);
                final float speedY = (float) (random.nextGaussian() * 2);

                micon.getParticleContainer().addParticle(new ScreenGlowingParticle(startX + offsetX, startY + offsetY, speedX, speedY, 0.6f, 60, 2, new Color(getRandomEtherColor())));
            }

            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_276532_, 1.3F));

            if (Minecraft.m_91087_().f_91074_ != null) {
                // Each required stack is removed from the inventory separately.
                for (ItemStack itemStack : levelList) {
                    ItemUtils.removeItemsFromInventory(Minecraft.m_91087_().f_91074_.m_150109_(), itemStack);
                }
            }
        }
        
        // Reached after both a successful and a failed match, but not after the early returns
        // above.
        micon.updatePages();
        micon.resetScreen();
    }


    /**
     * Получить все слоты с предметами (которые нужны для повышения уровня), которые есть на экране.
     */
    public List<? extends GuiEventListener> getSlots() {
        // The result keeps the order of micon's widget list, and getItemsInSlots and the matching
        // in m_5691_ rely on that order.
        return micon.m_6702_().stream()
                .filter(this::isKorLunarSlotWidget)
                .toList();
    }

    private boolean isKorLunarSlotWidget(GuiEventListener widget) {
        return widget instanceof KorLunarSlotWidget;
    }

    /**
     * Получить находящиеся в слотах предметы.
     */
    public List<ItemStack> getItemsInSlots() {
        final List<? extends GuiEventListener> widgets = this.getSlots();
        final List<ItemStack> itemStacks = new ArrayList<>();

        for (GuiEventListener listener : widgets) {
            if (listener instanceof KorLunarSlotWidget korLunarSlotWidget) {
                itemStacks.add(korLunarSlotWidget.selectedItem);
            }
        }

        return itemStacks;
    }

    @Override
    public void render(GuiGraphics guiGraphics, float pPartialTick, int pMouseX, int pMouseY) {
        PoseStack poseStack = guiGraphics.m_280168_();

        // hovered is only refreshed here, and tick and isHover read the value from the last frame.
        hovered = this.isHovered(this.m_252754_(), this.m_252907_(), this.m_5711_(), this.m_93694_(), pMouseX, pMouseY);

        poseStack.m_85836_();
        poseStack.m_85841_(scale, scale, scale);
        // The offset is divided by scale so that, after scaling, the origin lands on the widget
        // centre; drawing at -23,-23 (half of 46) then centres the image on it.
        poseStack.m_252880_(((this.m_252754_() + (this.f_93618_ / 2f)) / scale), ((this.m_252907_() + (this.f_93619_ / 2f)) / scale), 0);
            guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/kor_lunar.png"), -23, -23, 0f, 0f, 46, 46, 46, 46);
        poseStack.m_85849_();

        // Обновлять GUI, только если кол-во слотов изменилось, чтоб не мешать слотам обновлять предметы
        final KorLunarLevel lunarLevel = KorLunarLevels.getLevel(CapabilityRegistry.getCap(Minecraft.m_91087_().f_91074_).getKorLunar());

        final int slotSize = getSlots().size();
        final int itemsSize = lunarLevel.getIngredients().size();

        // For example, after the server raises the level, the new ingredient count differs from
        // the number of slots on screen, so the page is rebuilt on the next frame.
        if (slotSize != itemsSize) {
            micon.updatePages();
            micon.resetScreen();
        }

        // Ambient particles are added only on frames where micon.tickCount is a multiple of 5.
        if (micon.tickCount % 5 == 0) {
            float startX = ((micon.f_96543_ / 2f) - (micon.backgroundHeight / 2f)) + 152 + 8 + 67;
            float startY = ((micon.f_96544_ / 2f) - (micon.backgroundWidth / 2f)) + 60;

            // Направляем в сторону курсора
            float directionX = pMouseX - startX;
            float directionY = pMouseY - startY;
            float magnitude = (float) Math.sqrt(directionX * directionX + directionY * directionY);
            float unitX = directionX / magnitude;
            float unitY = directionY / magnitude;

            // The unit direction times 0.5: a cursor 30 px right and 40 px below the start gives
            // magnitude 50 and velocity (0.3, 0.4).
            final float speed = 0.5f;
            float velocityX = unitX * speed;
            float velocityY = unitY * speed;

            // nextInt(-20, 20) gives a horizontal jitter from -20 to 19.
            micon.getParticleContainer().addParticle(new KorLunarParticle(startX + new Random().nextInt(-20, 20), startY, velocityX, velocityY, 0.3f, 80, 2, Color.WHITE));

            micon.getParticleContainer().addParticle(new ScreenGlowingParticle(startX + new Random().nextInt(-20, 20), startY, 0, 0.5f, 0.4f, 60, 2, new Color(getRandomEtherColor())));
        }
    }

    private int getRandomEtherColor() {
        // Four pale violet-white colours are passed to ColorUtils, and the int it returns is used
        // as RGB for new Color.
        return ColorUtils.getRandomColorRGB(new Color(213, 185, 237), new Color(253, 249, 255), new Color(190, 153, 222), new Color(226, 215, 249));
    }

    @Override
    public void tick() {
        final float maxScale = 1.1f;
        final float minScale = 1;

        if (hovered) {
            if (xOff < maxScale) {
                // Each tick closes a quarter of the remaining gap: 1.0 → 1.025 → 1.04375 → …,
                // capped at 1.1.
                xOff = Math.min(maxScale, xOff + (maxScale - xOff) * (1 - 0.75f));
            }
        } else {
            if (xOff != minScale) {
                // A step of 0.5 is larger than the whole 0.1 range, so Math.max snaps the value
                // back to 1 in a single tick.
                xOff = Math.max(minScale, xOff - 0.5f);
            }
        }


        scale = xOff;
    }

    @Override
    public boolean isHover() {
        return hovered;
    }
}
