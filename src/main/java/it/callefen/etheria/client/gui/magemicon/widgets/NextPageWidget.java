/*
 * A 19×11 arrow button on the MageMicon screen with three modes: step back a screen, turn forward
 * a spread, or turn back a spread. When m_5691_ runs, it either calls micon.m_7379_ or shifts
 * micon's page indices and then refreshes the pages. render records `hovered`, draws one half of a
 * two-arrow texture scaled and shifted for hover, and shows a tooltip in back mode. tick eases the
 * hover scale and the horizontal shift toward their targets using the last `hovered` value from
 * render.
 */
package it.callefen.etheria.client.gui.magemicon.widgets;

import com.mojang.blaze3d.vertex.PoseStack;

import it.callefen.etheria.client.gui.base.ICustomRenderWidget;
import it.callefen.etheria.client.gui.base.ITickWidget;
import it.callefen.etheria.client.gui.base.WidgetBase;
import it.callefen.etheria.client.utils.GuiUtils;
import it.callefen.etheria.magic.magemicon.MageMicon;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;

import org.jetbrains.annotations.NotNull;

/**
 * Виджет кнопки перехода на следующую или предыдущую страницу.
 */
public class NextPageWidget extends WidgetBase implements ICustomRenderWidget, ITickWidget {
    private final MageMicon micon;
    private float scale = 1;
    private float xOff = 1;
    /**
     * Horizontal offset of the arrow that tick eases toward +2 for the right arrow, -2 for the
     * left, or 0 when not hovered.
     */
    private float hoverShift = 0;
    /**
     * Пребывает ли курсор над кнопкой
     */
    public boolean hovered = false;
    /**
     * Является ли кнопка кнопкой перехода на правую страницу
     */
    public boolean rightPage;

    /**
     * Является ли кнопка кнопкой для возврата на предыдущий экран (вне зависимости от {@link NextPageWidget#rightPage})
     * rightPage = true -> следующая страница
     * rightPage = false -> предыдущая страница
     * <p>
     * isBack = true -> на предыдущий экран
     */
    public boolean isBack;

    /**
     * Builds a page-turn button, with isBack false.
     */
    public NextPageWidget(int x, int y, MageMicon micon, boolean rightPage) {
        this(x, y, micon, rightPage, false);
    }

    public NextPageWidget(int x, int y, MageMicon micon, boolean rightPage, boolean isBack) {
        super(x, y, 19, 11);

        this.micon = micon;
        this.rightPage = rightPage;
        this.isBack = isBack;
    }


    @Override
    public void m_7435_(SoundManager pHandler) {
        pHandler.m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11713_, 1.3F));
    }

    public void m_87963_(@NotNull GuiGraphics pGuiGraphics, int pMouseX, int pMouseY, float pPartialTick) {
    }

    @Override
    public void m_5691_() {
        if (isBack) {
            micon.m_7379_();
        } else {
            if (rightPage) {
                // Both page indices move by two while pagesIndex moves by one, so the gap between
                // the two pages stays the same.
                micon.pagesIndex++;
                micon.indexPage1 += 2;
                micon.indexPage2 += 2;
            } else {
                // Only indexPage1 is checked, and going back at index 0 leaves all three counters
                // unchanged.
                if (micon.indexPage1 > 0) {
                    micon.pagesIndex--;
                    micon.indexPage1 -= 2;
                    micon.indexPage2 -= 2;
                }
            }
            // The animation, page update and screen reset run even when the guard above blocked
            // the move.
            micon.triggerPageAnim();
            micon.updatePages();
            micon.resetScreen();
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, float pPartialTick, int pMouseX, int pMouseY) {
        PoseStack poseStack = guiGraphics.m_280168_();

        hovered = this.isHovered(this.m_252754_(), this.m_252907_(), this.m_5711_(), this.m_93694_(), pMouseX, pMouseY);

        // Базовый масштаб: назад — чуть меньше
        float baseScale = isBack ? 0.85f : 1.0f;
        // Итоговый масштаб с учётом анимации наведения
        float finalScale = baseScale * scale;
        poseStack.m_85836_();
        // Центрируем относительно виджета с учётом финального масштаба
        poseStack.m_252880_(this.m_252754_() + (this.f_93618_ / 2f) + hoverShift, this.m_252907_() + (this.f_93619_ / 2f), 0);
        poseStack.m_85841_(finalScale, finalScale, 1f);
        // The texture is 38 px wide and holds both arrows side by side; rightPage picks u = 19 for
        // the right arrow and u = 0 for the left.
        guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/next_page.png"), -9, -5, rightPage ? 19f : 0f, 0f, 19, 11, 38, 11);
        poseStack.m_85849_();

        // Тултип для кнопки "назад"
        if (isBack && hovered) {
            // A translatable text with "Назад" as its fallback, coloured 0xE8C391.
            List<Component> tip = List.of(Component.m_264568_("mage_micon.back", "Назад").m_130948_(Style.f_131099_.m_178520_(0xE8C391)));
            poseStack.m_85836_();
            // пробрасываем слой 500
            poseStack.m_252880_(0, 0, 500);
            GuiUtils.renderCustomTooltip(
                    guiGraphics,
                    Minecraft.m_91087_().f_91062_,
                    tip,
                    pMouseX,
                    pMouseY + 8,
                    0xFFD5AB83,
                    0xFF966F4C
            );
            poseStack.m_85849_();
        }
    }

    @Override
    public void tick() {
        final float maxScale = 1.1f;
        final float minScale = 1;

        if (hovered) {
            if (xOff < maxScale) {
                // The same easing as the level-up button: each tick closes 25% of the gap to 1.1.
                xOff = Math.min(maxScale, xOff + (maxScale - xOff) * (1 - 0.75f));
            }
        } else {
            if (xOff != minScale) {
                // Dropping by 0.1 per tick brings 1.1 back to the lower bound within about one or
                // two ticks, and Math.max clamps it at 1.
                xOff = Math.max(minScale, xOff - 0.1f);
            }
        }


        scale = xOff;

        // плавный сдвиг по горизонтали в направлении, где рисуется стрелка
        float targetShift = hovered ? (rightPage ? 2.0f : -2.0f) : 0.0f;
        float lerp = 0.35f; // скорость сдвига
        // Each tick covers 35% of the remaining distance: hovering from 0 toward 2 gives 0.7, then
        // 1.155, then about 1.45.
        hoverShift = hoverShift + (targetShift - hoverShift) * lerp;
    }

    @Override
    public boolean isHover() {
        return hovered;
    }
}
