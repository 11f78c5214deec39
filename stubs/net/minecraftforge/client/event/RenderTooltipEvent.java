// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.client.event.RenderTooltipEvent (posted while an item tooltip is gathered and drawn).
package net.minecraftforge.client.event;

import com.mojang.datafixers.util.Either;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class RenderTooltipEvent extends Event {
    protected final ItemStack itemStack;
    protected final GuiGraphics graphics;
    protected int x;
    protected int y;
    protected Font font;
    protected final List<ClientTooltipComponent> components;

    protected RenderTooltipEvent(ItemStack itemStack, GuiGraphics graphics, int x, int y, Font font, List<ClientTooltipComponent> components) {
        this.itemStack = itemStack;
        this.graphics = graphics;
        this.x = x;
        this.y = y;
        this.font = font;
        this.components = Collections.unmodifiableList(components);
    }

    /** The item (empty when the tooltip is not an item's). */
    public ItemStack getItemStack() { return itemStack; }

    public GuiGraphics getGraphics() { return graphics; }

    public int getX() { return x; }

    public int getY() { return y; }

    public Font getFont() { return font; }

    public List<ClientTooltipComponent> getComponents() { return components; }

    /** Gathers the tooltip's lines and images before they become components; cancelling shows no tooltip. */
    @Cancelable
    public static class GatherComponents extends Event {
        private final ItemStack itemStack;
        private final int screenWidth;
        private final int screenHeight;
        private final List<Either<FormattedText, TooltipComponent>> tooltipElements;
        /**
         * maxWidth and the screen size are stored with no getter or setter in this stub, unlike
         * Forge, which has getMaxWidth(), setMaxWidth(), getScreenWidth() and getScreenHeight().
         */
        private int maxWidth;

        public GatherComponents(ItemStack itemStack, int screenWidth, int screenHeight,
                                List<Either<FormattedText, TooltipComponent>> tooltipElements, int maxWidth) {
            this.itemStack = itemStack;
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;
            this.tooltipElements = tooltipElements;
            this.maxWidth = maxWidth;
        }

        public ItemStack getItemStack() { return itemStack; }

        /** The elements, changeable in place. */
        public List<Either<FormattedText, TooltipComponent>> getTooltipElements() { return tooltipElements; }
    }

    /** Before the tooltip is drawn; cancelling (after drawing it yourself) stops the default drawing. */
    @Cancelable
    public static class Pre extends RenderTooltipEvent {
        private final int screenWidth;
        private final int screenHeight;
        private final ClientTooltipPositioner positioner;

        /**
         * Forge's Pre also has setX, setY and setFont to move the tooltip or change its font; this
         * stub offers none of them.
         */
        public Pre(ItemStack stack, GuiGraphics graphics, int x, int y, int screenWidth, int screenHeight, Font font,
                   List<ClientTooltipComponent> components, ClientTooltipPositioner positioner) {
            super(stack, graphics, x, y, font, components);
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;
            this.positioner = positioner;
        }

        public int getScreenWidth() { return screenWidth; }

        public int getScreenHeight() { return screenHeight; }

        public ClientTooltipPositioner getTooltipPositioner() { return positioner; }
    }

    /** The tooltip's background and border colours (ARGB), changeable. */
    public static class Color extends RenderTooltipEvent {
        /**
         * Only the border ends can be set here and no colour has a getter, unlike Forge's Color,
         * which can also read every colour and set the background.
         */
        private final int originalBackground;
        private final int originalBorderStart;
        private final int originalBorderEnd;
        private int backgroundStart;
        private int backgroundEnd;
        private int borderStart;
        private int borderEnd;

        public Color(ItemStack stack, GuiGraphics graphics, int x, int y, Font font, int background, int borderStart, int borderEnd,
                     List<ClientTooltipComponent> components) {
            super(stack, graphics, x, y, font, components);
            this.originalBackground = background;
            this.originalBorderStart = borderStart;
            this.originalBorderEnd = borderEnd;
            this.backgroundStart = background;
            this.backgroundEnd = background;
            this.borderStart = borderStart;
            this.borderEnd = borderEnd;
        }

        public void setBorderStart(int borderStart) { this.borderStart = borderStart; }

        public void setBorderEnd(int borderEnd) { this.borderEnd = borderEnd; }
    }
}
