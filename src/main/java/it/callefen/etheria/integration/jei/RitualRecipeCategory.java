/*
 * Lays out and paints one ritual in JEI. setRecipe places the main ingredient, orb, lens, rune,
 * ingredient and output slots, each with a render-only block beneath it. draw paints a bordered
 * panel and puts a 16-pixel widget image near each of those positions. Both passes repeat the same
 * choices, the Element.SOURCE check and findBestOrbForRitual, and the same coordinates, so a
 * position changed in one must also change in the other. renderTooltipBorder stretches a 19-pixel
 * texture into a frame of any size.
 */
package it.callefen.etheria.integration.jei;

import it.callefen.etheria.items.EnigmaLens;
import it.callefen.etheria.items.RuneItem;
import it.callefen.etheria.items.base.IEtherEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.magemicon.Page;
import it.callefen.etheria.magic.rituals.data.RitualData;
import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.utils.EtherUtils;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public class RitualRecipeCategory implements IRecipeCategory<RitualRecipe> {
    /**
     * Recipe type etheria:rituals; EtheriaJeiPlugin registers the rituals under this key, and
     * getRecipeType returns it so JEI pairs them with this category.
     */
    public static final RecipeType<RitualRecipe> TYPE = RecipeType.create("etheria", "rituals", RitualRecipe.class);

    private final IDrawable background;
    private final IDrawable icon;

    @Override
    public void draw(RitualRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics guiGraphics, double mouseX, double mouseY) {
        RitualData ritual = recipe.data();
        ResourceLocation borderLoc = new ResourceLocation("etheria", "textures/gui/border_paper.png");
        // Inner frame size 144 by 115. renderTooltipBorder adds a 9-pixel edge on each side and
        // starts at -5, so the frame spans x -5 to 157 and y -5 to 128, slightly past the 150 by
        // 120 background.
        int w = 135 + 9;
        int h = 92 + 23;

        renderTooltipBorder(guiGraphics, borderLoc, w, h, -5, -5);
        guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/next_page.png"), 135 - 16, 61 - 3, 19, 0, 1 + 18, 4 + 7, 19 * 2, 11);
        IRecipeCategory.super.draw(recipe, recipeSlotsView, guiGraphics, mouseX, mouseY);

        // The enigma crystal entity is created from Minecraft.m_91087_().f_91073_, so it is drawn
        // only while that value is non-null.
        if (recipe.data().isEnigma()){
            if (Minecraft.m_91087_().f_91073_ != null) {
                Page.renderEntityInInventoryFollowsAngle(guiGraphics, 75, 5, 20, (float) mouseX, (float) mouseY, EntityRegistry.ENIGMA_CRYSTAL.get().m_20615_(Minecraft.m_91087_().f_91073_));
            }
        }

        int eIW = 16;
        int eIH = 16;

        guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/item_widget.png"), 67, 61 - 5, 0, 0, eIW, eIH, eIW, eIH);

        // SOURCE rituals move the orb frame 5 pixels right, from x 10 to x 15, leaving x 0 for the
        // lens frame; these offsets mirror the slot positions in setRecipe.
        boolean source = ritual.getElement().equals(Element.SOURCE);
        ItemStack orb = findBestOrbForRitual(ritual);
        if (!orb.m_41619_())
            guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/item_widget.png"), 10 + (source ? 5 : 0), 61 - 5, 0, 0, eIW, eIH, eIW, eIH);
        if (source)
            guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/item_widget.png"), 0, 61 - 5, 0, 0, eIW, eIH, eIW, eIH);

        int i = 0;
        // One frame per rune, 15 pixels apart from x 0; only the number of runes is used here.
        for (RuneItem ignored : ritual.getRunes().values())
            guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/item_widget.png"), i++ * 15, 105, 0, 0, eIW, eIH, eIW, eIH);

        int baseX = 33, baseY = 26, spacingX = 23, spacingY = 30;
        // Same two-row, four-column arithmetic as setRecipe. The added 14 matches the pedestal
        // slot row there, and all eight frames are drawn whatever the ingredient count.
        for (i = 0; i < 8; i++) {
            int row = i / 4;
            int col = i % 4;
            int offX = baseX + col * spacingX, offY = baseY + row * spacingY;

            if (i == 1 || i == 2) offY -= 16;
            if (i == 5 || i == 6) offY += 16;

            guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/item_widget.png"), offX, 14 + offY, 0, 0, eIW, eIH, eIW, eIH);
        }

        guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/item_widget.png"), 135, 61 - 6, 0, 0, eIW, eIH, eIW, eIH);
    }

    /**
     * The background is a blank 150 by 120 area, so every visible image in this category comes
     * from draw. The icon is an ether altar stack.
     */
    public RitualRecipeCategory(IGuiHelper guiHelper) {
        this.background = guiHelper.createBlankDrawable(150, 120);
        this.icon = guiHelper.createDrawableIngredient(VanillaTypes.ITEM_STACK, new ItemStack(BlockRegistry.ETHER_ALTAR.get()));
    }

    @Override public RecipeType<RitualRecipe> getRecipeType() { return TYPE; }
    @Override public Component getTitle() { return Component.m_237113_("Rituals"); }
    @Override public IDrawable getBackground() { return background; }
    @Override public IDrawable getIcon() { return icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, RitualRecipe recipe, IFocusGroup focusGroup) {
        RitualData ritual = recipe.data();

        // Main Ingredient
        builder.addSlot(RecipeIngredientRole.INPUT, 67 + 0, 40 + 0)
                .addIngredients(ritual.getMainIngredient());

        // Render-only altar 14 pixels below the main ingredient. RENDER_ONLY slots show a stack
        // without counting as an input or an output in JEI lookups.
        builder.addSlot(RecipeIngredientRole.RENDER_ONLY, 67 + 0, 54 + 0)
                .addIngredients(Ingredient.m_43929_(BlockRegistry.ETHER_ALTAR.get()));

        boolean source = ritual.getElement().equals(Element.SOURCE);
        // The orb slot and its distributor appear only when findBestOrbForRitual found a
        // qualifying item, judged by the same m_41619_ check that draw uses.
        ItemStack orb = findBestOrbForRitual(ritual);
        if (!orb.m_41619_())
            builder.addSlot(RecipeIngredientRole.INPUT, 10 + (source ? 5 : 0), 40)
                    .addItemStack(orb);

        if (!orb.m_41619_())
            builder.addSlot(RecipeIngredientRole.RENDER_ONLY, 10 + (source ? 5 : 0), 54)
                    .addIngredients(Ingredient.m_43929_(BlockRegistry.ETHER_DISTRIBUTOR.get()));

        // SOURCE rituals also show the lens of source at x 0 with a distributor beneath it.
        if (source)
            builder.addSlot(RecipeIngredientRole.INPUT, 0, 40)
                    .addItemStack(ItemRegistry.LENS_OF_SOURCE.get().m_7968_());

        if (source)
            builder.addSlot(RecipeIngredientRole.RENDER_ONLY, 0, 54)
                    .addIngredients(Ingredient.m_43929_(BlockRegistry.ETHER_DISTRIBUTOR.get()));

        int i = 0;
        // Each rune gets an input slot at y 91 and a runic pedestal at y 104, 15 pixels apart; for
        // example, the third rune sits at x 30.
        for (RuneItem rune : ritual.getRunes().values()) {
            builder.addSlot(RecipeIngredientRole.INPUT, (i) * 15, 90 + 1)
                    .addItemStack(new ItemStack(rune));

            builder.addSlot(RecipeIngredientRole.RENDER_ONLY, (i) * 15, 103 + 1)
                    .addIngredients(Ingredient.m_43929_(BlockRegistry.RUNIC_PEDESTAL.get()));

            i++;
        }

        // 8 slot distribuiti in 2 righe e 4 colonne
        List<Ingredient> ingredients = new ArrayList<>(ritual.getIngredients().values());
        int totalItems = ingredients.size();
        i = 0;
        int baseX = 33, baseY = 26, spacingX = 23, spacingY = 30;
        // Grid example: i = 5 gives row 1 and column 1, so offX = 33 + 23 = 56 and offY = 26 + 30
        // + 16 = 72, putting the item at y 74 and the pedestal at y 86. For i = 1, offY = 26 - 16
        // = 10. The middle columns are pushed outward, so the slots form a ring.
        for (i = 0; i < 8; i++) {
            int row = i / 4; // 0 o 1
            int col = i % 4; // 0,1,2,3

            int offX = baseX + col * spacingX;
            int offY = baseY + row * spacingY;

            // Gli slot centrali della prima riga salgono di 16px, quelli della seconda scendono di 16px
            if (i == 1 || i == 2) {
                offY -= 16;
            }
            if (i == 5 || i == 6) {
                offY += 16;
            }

            // 1. Slot principale per l'item (sopra)
            if (totalItems >= (i + 1)) {
                builder.addSlot(RecipeIngredientRole.INPUT, offX, offY + 2)
                        .addIngredients(ingredients.get(i));
            }

            // 2. Slot render_only per il pedestale (sotto)
            builder.addSlot(RecipeIngredientRole.RENDER_ONLY, offX, offY + 14)
                    .addIngredients(Ingredient.m_43929_(BlockRegistry.ETHER_PEDESTAL.get()));
        }

        // Output del rituale, con l'altare sotto (RENDER_ONLY)
        builder.addSlot(RecipeIngredientRole.OUTPUT, 135, 42)
                .addItemStack(recipe.getOutput());

        // Render-only altar beneath the output slot at x 135, matching the frame that draw places
        // at x 135.
        builder.addSlot(RecipeIngredientRole.RENDER_ONLY, 135, 54)
                .addIngredients(Ingredient.m_43929_(BlockRegistry.ETHER_ALTAR.get()));
    }

    /**
     * Scans every registered item, skipping absent entries, items that are not IEtherEntryItem,
     * and EnigmaLens. It keeps the one with the smallest getMaxEther that still covers the
     * ritual's required ether. For example, with a requirement of 500 and capacities 400, 1000 and
     * 600, the 600 item wins. Because the comparison is strict, the first item found wins a tie.
     */
    private ItemStack findBestOrbForRitual(RitualData ritual) {
        int minEther = Integer.MAX_VALUE;
        ItemStack bestOrb = ItemStack.f_41583_;

        for (var entry : ItemRegistry.ITEMS.getEntries()) {
            if (!entry.isPresent()) continue;

            Item item = entry.get();
            if (!(item instanceof IEtherEntryItem etherItem)) continue;
            if (item instanceof EnigmaLens) continue;

            int maxEther = etherItem.getMaxEther();

            if (maxEther >= ritual.getRequiredEther() && maxEther < minEther) {
                minEther = maxEther;
                bestOrb = new ItemStack(item);
            }
        }

        // When an item qualified, the new stack is passed to EtherUtils.setEther with the ritual's
        // required ether. If none qualified, the initial stack is returned untouched.
        if (!bestOrb.m_41619_())
            EtherUtils.setEther(bestOrb, ritual.getRequiredEther());

        return bestOrb;
    }

    /**
     * Splits a 19-pixel-square texture into 9-pixel corners and a 1-pixel middle strip (19 - 9 -
     * 9). Corners are copied at full size, edges stretch that strip to innerW or innerH, and the
     * centre stretches one texel over the whole inner area. x and y give the outer top-left
     * corner, so the frame covers innerW + 18 by innerH + 18 pixels.
     */
    public static void renderTooltipBorder(GuiGraphics guiGraphics, ResourceLocation resourceLocation, int innerW, int innerH, int x, int y) {
        final int SIZE = 9;
        final int TEXTURE_SIZE = 19;
        final int TEXTURE_SRC_SIZE = TEXTURE_SIZE - SIZE - SIZE;

        // angoli
        drawSegment(guiGraphics, resourceLocation, x, y, SIZE, SIZE,
                0, 0, SIZE, SIZE, TEXTURE_SIZE);

        drawSegment(guiGraphics, resourceLocation, x + SIZE + innerW, y, SIZE, SIZE,
                SIZE + TEXTURE_SRC_SIZE, 0, SIZE, SIZE, TEXTURE_SIZE);

        drawSegment(guiGraphics, resourceLocation, x, y + SIZE + innerH, SIZE, SIZE,
                0, SIZE + TEXTURE_SRC_SIZE, SIZE, SIZE, TEXTURE_SIZE);

        drawSegment(guiGraphics, resourceLocation, x + SIZE + innerW, y + SIZE + innerH, SIZE, SIZE,
                SIZE + TEXTURE_SRC_SIZE, SIZE + TEXTURE_SRC_SIZE, SIZE, SIZE, TEXTURE_SIZE);

        // lati
        drawSegment(guiGraphics, resourceLocation, x + SIZE, y, innerW, SIZE,
                SIZE, 0, TEXTURE_SRC_SIZE, SIZE, TEXTURE_SIZE);

        drawSegment(guiGraphics, resourceLocation, x + SIZE, y + SIZE + innerH, innerW, SIZE,
                SIZE, SIZE + TEXTURE_SRC_SIZE, TEXTURE_SRC_SIZE, SIZE, TEXTURE_SIZE);

        drawSegment(guiGraphics, resourceLocation, x, y + SIZE, SIZE, innerH,
                0, SIZE, SIZE, TEXTURE_SRC_SIZE, TEXTURE_SIZE);

        drawSegment(guiGraphics, resourceLocation, x + SIZE + innerW, y + SIZE, SIZE, innerH,
                SIZE + TEXTURE_SRC_SIZE, SIZE, SIZE, TEXTURE_SRC_SIZE, TEXTURE_SIZE);

        // centro
        drawSegment(guiGraphics, resourceLocation, x + SIZE, y + SIZE, innerW, innerH,
                SIZE, SIZE, TEXTURE_SRC_SIZE, TEXTURE_SRC_SIZE, TEXTURE_SIZE);
    }

    /**
     * Passes the destination rectangle, the source rectangle and the texture size, used for both
     * width and height, to guiGraphics in a single call.
     */
    private static void drawSegment(GuiGraphics guiGraphics, ResourceLocation resourceLocation,
                                    int x, int y, int destW, int destH,
                                    int u, int v, int srcW, int srcH, int textureSize) {
        guiGraphics.m_280411_(resourceLocation, x, y, destW, destH, u, v, srcW, srcH, textureSize, textureSize);
    }
}
