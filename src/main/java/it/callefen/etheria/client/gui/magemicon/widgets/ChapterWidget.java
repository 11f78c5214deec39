/*
 * Draws one 126x18 entry row in a mage micon list, for a spell, a ritual or a plain chapter, and
 * m_5691_ writes the chosen chapter, pages and item into the shared MageMicon so it shows that
 * content. constructPages turns a chapter's text into text pages of at most 14 lines. It cuts in
 * recipe, ritual or item-list pages where an inline {key} marker names an entry in the chapter
 * data. parseFormattedText turns § codes and @[chapter|label] links into styled components for
 * those lines. render sets the hovered flag each frame, and tick reads it to ease the hover offset
 * that render applies.
 */
package it.callefen.etheria.client.gui.magemicon.widgets;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import it.callefen.etheria.client.gui.base.ICustomRenderWidget;
import it.callefen.etheria.client.gui.base.ITickWidget;
import it.callefen.etheria.client.gui.base.WidgetBase;
import it.callefen.etheria.client.utils.GuiUtils;
import it.callefen.etheria.handlers.TranslationHandler;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMicon;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.magic.magemicon.Page;
import it.callefen.etheria.magic.magemicon.data.ChapterData;
import it.callefen.etheria.magic.magemicon.data.IconData;
import it.callefen.etheria.magic.magemicon.data.ItemsData;
import it.callefen.etheria.magic.magemicon.data.RecipeData;
import it.callefen.etheria.magic.spells.utils.SpellsUtils;
import it.callefen.etheria.registry.BlockRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;

import org.jetbrains.annotations.Nullable;

public class ChapterWidget extends WidgetBase implements ICustomRenderWidget, ITickWidget {
    /**
     * Shared micon state; m_5691_ overwrites its category, pages, chapter, item and id.
     */
    private final MageMicon micon;
    /**
     * Stays null for the constructors that take no chapter name, so render and m_5691_ guard it
     * before locked checks.
     */
    private Chapter chapter;
    /**
     * Horizontal pixel offset applied to the whole row in render; tick eases it toward 3 while
     * hovered and back to 0 otherwise.
     */
    private float hoverShift = 0;
    private boolean hovered = false;
    private boolean first = true;
    /**
     * Ritual row item; when null, the ether altar item is drawn and opened instead.
     */
    private @Nullable ItemStack stack = null;
    /**
     * Used as the ritual id and ritual translation suffix, and a value of "spells" also selects
     * the spell layout in render.
     */
    private String category = "";
    /**
     * Page capacity in wrapped lines, enforced by appendLine and by the fit check in handleWidget.
     */
    private static final int MAX_TEXT_LINES = 14;

    /**
     * Lines a crafting widget takes on a page; constructPages adds 3 when the recipe has an up
     * item, giving 10.
     */
    private static final int CRAFT_COST = 7;
    private static final int RITUAL_COST = 9;

    /**
     * The x passed in is shifted right by 10 in every constructor; this one leaves chapter null.
     */
    public ChapterWidget(int x, int y, MageMicon mageMicon, boolean first) {
        super(x + 10, y, 126, 18);
        this.micon = mageMicon;
        this.first = first;
    }
    public ChapterWidget(int x, int y, MageMicon mageMicon, boolean first, String category) {
        super(x + 10, y, 126, 18);
        this.micon = mageMicon;
        this.category = category;
        this.first = first;
    }

    /**
     * The chapter is resolved against the micon's current category, and pages are built up front
     * only for a found chapter with non-empty text.
     */
    public ChapterWidget(int x, int y, MageMicon mageMicon, String chapter, boolean first) {
        super(x + 10, y, 126, 18);
        this.micon = mageMicon;
        this.chapter = MageMiconUtils.getChapter(mageMicon.category.index, chapter);
        this.first = first;
        if (this.chapter != null && this.chapter.text != null && !this.chapter.text.isEmpty())
            this.chapter.setPages(constructPages(this.micon, this.chapter));
    }

    /**
     * A spell row gets a synthetic chapter whose index is the spell id and whose text is empty, so
     * no text pages are ever built for it.
     */
    public ChapterWidget(int x, int y, MageMicon mageMicon, String category, String spell, boolean first) {
        super(x + 10, y, 126, 18);
        this.micon = mageMicon;
        this.category = category;
        this.chapter = new Chapter(spell, new ArrayList<>(), "");
        this.first = first;
    }

    public ChapterWidget(int x, int y, MageMicon mageMicon, @Nullable ItemStack stack, boolean first) {
        super(x + 10, y, 126, 18);
        this.micon = mageMicon;
        this.stack = stack;
        this.first = first;
    }

    @Override
    public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
    }

    @Override
    public void m_5691_() {
        // A locked chapter leaves the micon untouched.
        if (this.chapter != null) {
            if (MageMiconUtils.isChapterLocked(Minecraft.m_91087_().f_91074_, this.chapter.index)) return;
        }

        // Spells open as a two-page spread: the spell view on the left, its description key on the
        // right. Clearing the category index here means the ritual check below fails and the else
        // branch runs too, which clears item and id, stores this chapter and resets the page
        // indices.
        if (this.micon.category.index.equals("spells")) {
            this.micon.page1 = new Page(this.chapter.index, Page.Type.SPELL);
            this.micon.page2 = new Page(this.chapter.index, Page.Type.TEXT, "mage_micon.spell." + this.chapter.index + ".description");
            this.micon.beforeCategory = this.micon.category.index;
            this.micon.category.index = "";
        }

        // Rituals reset the screen before the chapter and page are set, then return early, so the
        // shared reset at the end is not run a second time.
        if (this.micon.category.index.equals("rituals")) {
            micon.beforeCategory = micon.category.index;
            micon.category.index = "";
            this.micon.id = this.category;

            this.micon.resetScreen();

            String ritual = this.category;
            // A row with a stack opens the ritual under the id from the stack's m_41778_ instead
            // of the category string.
            if (this.stack != null) ritual = stack.m_41778_();

            this.micon.chapter = MageMiconUtils.getEmptyChapter(ritual);
            this.micon.page1 = new Page(ritual, Page.Type.RITUAL);

            // Without a stack the ether altar is shown, and the widget's own stack stays unset.
            this.micon.item = this.stack != null ? this.stack : BlockRegistry.ETHER_ALTAR.get().m_5456_().m_7968_();
            this.micon.triggerPageAnim();
            return;
        } else {
            // Clears the item and id a ritual view may have left behind.
            this.micon.item = ItemStack.f_41583_;
            this.micon.id = null;
            // Pages are rebuilt on each open; constructPages reads the micon's category index,
            // which for plain chapters is still set at this point.
            if (this.chapter != null && this.chapter.text != null && !this.chapter.text.isEmpty())
                this.chapter.setPages(constructPages(micon, this.chapter));
            this.micon.chapter = this.chapter;
            // Starts the spread at the first two pages, 0 on the left and 1 on the right.
            this.micon.pagesIndex = 0;
            this.micon.indexPage1 = 0;
            this.micon.indexPage2 = 1;
        }
        this.micon.triggerPageAnim();

        this.micon.resetScreen();
    }


    // ----------------------------------------------------------
    // HELPER
    // ----------------------------------------------------------

    @FunctionalInterface
    private interface WidgetPageFactory {
        /**
         * Defers building a widget page until handleWidget has flushed any pending text, so the
         * widget page lands after that text in the page list.
         */
        Page create();
    }
    /**
     * Converte il testo di un {@link Chapter} nella lista di {@link Page} da usare nel
     * {@link MageMicon}.
     *
     * <h3>Meccanismo "marcatore inline"</h3>
     * Nel testo l'autore può inserire in una riga un marcatore {@code {key}} per
     * richiedere l'inserimento del relativo widget (ricetta, rituale, item).
     * Le chiavi vengono cercate nei dati del capitolo ({@link ChapterData}).
     * Il testo prima del marcatore accompagna il widget, quello dopo prosegue nelle pagine testo successive.
     */
    public static List<Page> constructPages(MageMicon mageMicon, Chapter chapter) {
        // The client font wraps every text line to 136 pixels below.
        Minecraft mc = Minecraft.m_91087_();
        String chapterTitle = chapter.index;

        String rawText = chapter.text;
        // A text known to TranslationHandler is translated; anything else is resolved through a
        // Component and its string taken.
        if (TranslationHandler.build().contains(rawText))
            rawText = TranslationHandler.translate(rawText);
        else
            rawText = Component.m_264568_(rawText, rawText).getString();
        // Collapses runs of three or more newlines to exactly two, so paragraphs are split by at
        // most one blank line; "a\n\n\n\nb" becomes "a\n\nb" and splits into "a", "", "b".
        rawText = rawText.replace("\r\n", "\n").replaceAll("\n{3,}", "\n\n");

        // The limit of -1 keeps trailing empty parts; those blank lines are dropped again by the
        // trailing spacer trim at the end.
        String[] parts = rawText.split("\n", -1);

        List<Page> pages = new ArrayList<>();
        List<FormattedCharSequence> curLines = new ArrayList<>();

        // Empty defaults let the lookups below run without null checks when the chapter has no
        // data.
        Map<String, RecipeData> recipes = new HashMap<>();
        Map<String, ItemsData> items = new HashMap<>();
        Map<String, String> rituals = new HashMap<>();

        ChapterData cd = MageMiconUtils.getChapterData(mageMicon.category.index, chapter.index);
        if (cd != null) {
            if (cd.getRecipes() != null)
                recipes = cd.getRecipes();

            if (cd.getItems() != null)
                items = cd.getItems();

            if (cd.getRituals() != null)
                rituals = cd.getRituals();
        }

        // Ciclo sulle righe per individuare marcatori o fare flush incrementale
        java.util.regex.Pattern markerPattern = java.util.regex.Pattern.compile("\\{([A-Za-z0-9_]+)\\}");

        for (String part : parts) {
            java.util.regex.Matcher m = markerPattern.matcher(part);
            // A marker whose key is in none of the three maps falls through, and the whole line,
            // braces included, is treated as text.
            if (m.find()) {
                String token = m.group(0);         // es. "{ricettario}"
                String key = m.group(1);           // es. "ricettario"
                String before = part.substring(0, part.indexOf(token)).trim();
                String after = part.substring(part.indexOf(token) + token.length()).trim();
                // Recipes are checked before rituals and rituals before items, so a key present in
                // several maps always gets the recipe widget.
                if (recipes.containsKey(key)) {
                    RecipeData recipeData = recipes.get(key);
                    int craftCost = recipeData.getUpItem() != null ? CRAFT_COST + 3 : CRAFT_COST;
                    handleWidget(before, after, craftCost, curLines, chapterTitle, pages, mc, () -> {
                        Page craftPage = new Page();
                        craftPage.setIndex("mage_micon.chapter." + chapterTitle);
                        craftPage.setType(Page.Type.CRAFTING);
                        craftPage.setItem(recipeData.getItem());
                        craftPage.setUpItem(recipeData.getUpItem());
                        craftPage.setTag(recipeData.getTag());
                        craftPage.setItems(
                                recipeData.getItems().stream()
                                        .map(ItemStack::new)
                                        .collect(Collectors.toList())
                        );
                        return craftPage;
                    });
                    continue;

                }
                if (rituals.containsKey(key)) {
                    String ritualId = rituals.get(key);
                    handleWidget(before, after, RITUAL_COST, curLines, chapterTitle, pages, mc, () -> {
                        Page ritualPage = new Page();
                        ritualPage.setIndex(ritualId);
                        ritualPage.setType(Page.Type.RITUAL);
                        ritualPage.pageOffSet = 1;
                        return ritualPage;
                    });
                    continue;
                }
                if (items.containsKey(key)) {
                    ItemsData itemsData = items.get(key);
                    int count = itemsData.getItems().size();
                    // Items widget cost: 1 to 4 items take one row, 1*2+1 = 3 lines; 5 or more
                    // take two rows, 2*2+1 = 5 lines.
                    int rows = count > 4 ? 2 : 1;
                    int itemsCost = rows * 2 + 1;
                    handleWidget(before, after, itemsCost, curLines, chapterTitle, pages, mc, () -> {
                        Page itemsPage = new Page();
                        itemsPage.setIndex("mage_micon.chapter." + chapterTitle);
                        itemsPage.setType(Page.Type.ITEMS);
                        itemsPage.setUpItem(itemsData.getUpItem());
                        itemsPage.setItems(
                                itemsData.getItems().stream()
                                        .map(ItemStack::new)
                                        .collect(Collectors.toList())
                        );
                        return itemsPage;
                    });
                    continue;
                }
            }

            // A blank line becomes a spacer only when text is pending, so a fresh page buffer
            // never starts with a spacer, at the chapter start or after a widget page.
            if (part.trim().isEmpty()) {
                if (!curLines.isEmpty()) {
                    appendLine(curLines, FormattedCharSequence.f_13691_, chapterTitle, pages);
                }
            } else {
                for (FormattedCharSequence line : mc.f_91062_.m_92923_(parseFormattedText(part), 136)) {
                    appendLine(curLines, line, chapterTitle, pages);
                }
            }
        }

        if (!curLines.isEmpty()) {
            // Trailing spacers are removed by reference to the same shared empty sequence added
            // above, so wrapped lines with visible text are never stripped.
            while (!curLines.isEmpty() && curLines.get(curLines.size() - 1) == FormattedCharSequence.f_13691_) {
                curLines.remove(curLines.size() - 1);
            }
            if (!curLines.isEmpty()) {
                Page textPage = new Page();
                textPage.setIndex("mage_micon.chapter." + chapterTitle);
                textPage.setType(Page.Type.TEXT);
                textPage.setLines(new ArrayList<>(curLines));
                pages.add(textPage);
            }
        }

        return pages;
    }

    /**
     * The preceding text shares the widget page when it fits. With 6 pending lines and a one-line
     * before-text, the 6 lines go to a text page and the widget page carries the one line, since
     * 1+7 is at most 14. With no before-text and 8 pending lines, a 7-line widget gives 15, so the
     * 8 lines get their own page and the widget page gets none.
     */
    private static void handleWidget(String before, String after, int widgetCost,
                                     List<FormattedCharSequence> curLines, String chapterTitle,
                                     List<Page> pages, Minecraft mc, WidgetPageFactory factory) {
        // Pending text is flushed first so the before-text starts a fresh buffer and stays next to
        // its widget.
        if (!before.isEmpty()) {
            if (!curLines.isEmpty()) {
                Page textPage = new Page();
                textPage.setIndex("mage_micon.chapter." + chapterTitle);
                textPage.setType(Page.Type.TEXT);
                textPage.setLines(new ArrayList<>(curLines));
                pages.add(textPage);
                curLines.clear();
            }
            // These lines go through appendLine, so a long before-text is split into full pages;
            // the check below then moves any remainder to its own page when it does not fit.
            for (FormattedCharSequence line : mc.f_91062_.m_92923_(parseFormattedText(before), 136)) {
                appendLine(curLines, line, chapterTitle, pages);
            }
        }

        // The emptiness guard stops an empty text page from being added when the buffer holds
        // nothing.
        if (curLines.size() + widgetCost > MAX_TEXT_LINES && !curLines.isEmpty()) {
            Page textPage = new Page();
            textPage.setIndex("mage_micon.chapter." + chapterTitle);
            textPage.setType(Page.Type.TEXT);
            textPage.setLines(new ArrayList<>(curLines));
            pages.add(textPage);
            curLines.clear();
        }

        // The widget page takes whatever lines remain in the buffer, and clearing it makes the
        // after-text start a new page.
        Page widgetPage = factory.create();
        widgetPage.setLines(new ArrayList<>(curLines));
        pages.add(widgetPage);
        curLines.clear();

        if (!after.isEmpty()) {
            for (FormattedCharSequence line : mc.f_91062_.m_92923_(parseFormattedText(after), 136)) {
                appendLine(curLines, line, chapterTitle, pages);
            }
        }
    }

    /**
     * Flushes before adding, so a page never holds more than 14 lines and the 15th starts the next
     * page; the buffer is copied because the caller keeps reusing and clearing it.
     */
    private static void appendLine(List<FormattedCharSequence> lines, FormattedCharSequence line,
                                   String chapterTitle, List<Page> pages) {
        if (lines.size() >= MAX_TEXT_LINES) {
            Page page = new Page();
            page.setIndex("mage_micon.chapter." + chapterTitle);
            page.setType(Page.Type.TEXT);
            page.setLines(new ArrayList<>(lines));
            pages.add(page);
            lines.clear();
        }
        lines.add(line);
    }


    // ----------------------------------------------------------
    //  STATIC UTILITIES
    // ----------------------------------------------------------

    /**
     * Restituisce {@code true} se esiste una ricetta da crafting il cui risultato
     * è lo stesso item dello stack indicato.
     */
    public static boolean hasCraftingRecipe(ItemStack itemStack, ClientLevel level) {
        // Streams the recipes of the given type from the level's recipe manager and stops at the
        // first whose result, got with the level's registry access, matches the stack by reference
        // on m_41720_.
        RecipeManager recipeManager = level.m_7465_();
        return recipeManager.m_44013_(RecipeType.f_44107_).stream()
                .anyMatch(recipe -> recipe.m_8043_(level.m_9598_()).m_41720_() == itemStack.m_41720_());
    }


    // ----------------------------------------------------------
    //  LOGIC METHOD
    // ----------------------------------------------------------

    @Override
    public void m_7435_(SoundManager handler) {
        handler.m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11713_, 1.3F));
    }


    // ----------------------------------------------------------
    //  RENDER METHOD
    // ----------------------------------------------------------

    @Override
    public void render(GuiGraphics graphics, float time, int mouseX, int mouseY) {
        PoseStack pose = graphics.m_280168_();
        // Hover is recomputed every frame and stored for tick to read.
        this.hovered = isHovered(this.m_252754_(), this.m_252907_(), this.m_5711_(), this.m_93694_(), mouseX, mouseY);
        // A row gets the spell layout when either the micon's category or its own category is
        // "spells"; spell rows are drawn 6 px right of the widget x, others 4 px left.
        boolean isSpell = this.micon.category.index.equals("spells") || this.category.equals("spells");

        int baseX = this.m_252754_() + (isSpell ? 6 : -4);
        int baseY = this.m_252907_();

        // Every path that pushes must pop: the locked path pops before the tooltip so the tooltip
        // is not shifted by hoverShift, the others pop at the end.
        pose.m_85836_();
        pose.m_252880_(hoverShift, 0, 0);
        if (this.chapter != null) {
            if (MageMiconUtils.isChapterLocked(Minecraft.m_91087_().f_91074_, this.chapter.index)) {

                graphics.m_280163_(new ResourceLocation("etheria", "textures/gui/locked_chapter_widget.png"), baseX, baseY, 0, 0, 126, 18, 126, 18);

                Component textLocked = Component.m_237113_("???");
                int colorShadowLocked = (0xD5AB83);
                int colorFrontLocked = (0x966F4C);

                drawFittedText(graphics, textLocked, baseX + 20, baseY + 5, 100, colorShadowLocked, colorFrontLocked);

                pose.m_85849_();

                // The tooltip test uses the unshifted bounds and needs a non-empty micon category,
                // since the hint data is looked up under that category.
                if (GuiUtils.isHovered(this.m_252754_(), this.m_252907_(), this.f_93618_, this.f_93619_, mouseX, mouseY) && !this.micon.category.index.isEmpty()) {

                    Style startStyle = Style.f_131099_.m_178520_(ElementsUtils.getColorByElement(Element.ETHER).getRGB());
                    Style endStyle = Style.f_131099_.m_178520_(ElementsUtils.getEndColorByElement(Element.ETHER).getRGB()).m_131155_(true);

                    String help = "";
                    ChapterData data = MageMiconUtils.getChapterData(this.micon.category.index, this.chapter.getIndex());

                    if (data != null) {
                        // A hint item wins over a hint string; its display name is shown with
                        // brackets removed, so "[Name]" becomes "Name".
                        if (data.getHintItem() != ItemStack.f_41583_.m_41720_())
                            help = data.getHintItem().m_7968_().m_41611_().getString().replace("[", "").replace("]", "");
                        else if (!data.getHintString().isEmpty())
                            help = Component.m_237115_(data.getHintString()).getString();
                    }

                    List<Component> tooltipText = List.of(
                            Component.m_237113_("» " + Component.m_237115_("mage_micon.chapter_unlock").getString() + " «").m_130948_(startStyle),
                            Component.m_237113_(Component.m_237115_("mage_micon.maybe_helpful").getString() + ": ")
                                    .m_130948_(endStyle)
                                    .m_7220_(Component.m_237113_(help).m_130948_(endStyle))
                    );

                    // The tooltip is drawn 9 px below the cursor with the ether start and end
                    // colors.
                    GuiUtils.renderCustomTooltip(graphics, Minecraft.m_91087_().f_91062_, tooltipText, mouseX, mouseY + 9,
                            ElementsUtils.getColorByElement(Element.ETHER).getRGB(),
                            ElementsUtils.getEndColorByElement(Element.ETHER).getRGB());
                }
                return;
            }
        }

        // --- Colori testo in base a hover ---
        int colorShadow = hovered ? 0xFFE4BE : 0xD5AB83;
        int colorFront = hovered ? 0x704B2B : 0x966F4C;

        if (isSpell) {
            // The spell icon is drawn before the frame texture, so the frame is layered over it.
            graphics.m_280163_(new ResourceLocation("etheria", "textures/item/spells/" + this.chapter.index + ".png"), baseX + 1, baseY + 1, 0, 0, 16, 16, 16, 16);

            graphics.m_280163_(new ResourceLocation("etheria", "textures/gui/chapter_widget.png"), baseX, baseY, 0, 0, 126, 18, 126, 18);


            RenderSystem.enableBlend();
            RenderSystem.setShaderColor(1, 1, 1, 1);

            // The 20x20 lock overlay at -1,-1 covers the 16x16 icon slot plus a border, drawn with
            // blending on.
            if (!SpellsUtils.isUnlock(MC.f_91074_, this.chapter.index))
                graphics.m_280163_(new ResourceLocation("etheria", "textures/gui/lock.png"), baseX - 1, baseY - 1, 0, 0, 20, 20, 20, 20);

            RenderSystem.disableBlend();
            RenderSystem.setShaderColor(1, 1, 1, 1);

            Component text = GuiUtils.translate("mage_micon.spell." + this.chapter.index);

            drawFittedText(graphics, text, baseX + 22, baseY + 5, 98, colorShadow, colorFront);
        } else if (this.micon.category.index.equals("rituals")) {

            graphics.m_280163_(new ResourceLocation("etheria", "textures/gui/chapter_widget.png"), baseX, baseY, 0, 0, 126, 18, 126, 18);

            Component text;
            // A category in the "etheria" namespace labels the row with the stack's display name,
            // brackets removed; otherwise the ritual translation key is used. A null stack takes
            // the first branch whatever the namespace.
            boolean isCustomName = new ResourceLocation(category).m_135827_().equals("etheria");

            if (this.stack == null) {
                graphics.m_280480_(BlockRegistry.ETHER_ALTAR.get().m_5456_().m_7968_(), baseX + 1, baseY + 1);
                text = Component.m_237115_("mage_micon.rituals." + this.category);
            } else if (!isCustomName) {
                graphics.m_280480_(this.stack, baseX + 1, baseY + 1);
                text = Component.m_237115_("mage_micon.rituals." + this.category);
            } else {
                graphics.m_280480_(this.stack, baseX + 1, baseY + 1);
                text = Component.m_237113_(stack.m_41611_().getString().replace("[", "").replace("]", ""));
            }

            drawFittedText(graphics, text, baseX + 20, baseY + 5, 100, colorShadow, colorFront);
        } else {
            graphics.m_280163_(new ResourceLocation("etheria", "textures/gui/chapter_widget.png"), baseX, baseY, 0, 0, 126, 18, 126, 18);

            if (chapter != null) {
                // ITEM icons need a non-empty ItemStack and TEXTURE icons a String path in the
                // "etheria" namespace; any other type or value draws no icon.
                ChapterData data = MageMiconUtils.getChapterData(this.micon.category.index, this.chapter.index);
                if (data != null && data.getIconData() != null) {
                    IconData iconData = data.getIconData();
                    if (iconData.getType().equals(IconData.Type.ITEM)) {
                        if (iconData.getIcon() instanceof ItemStack itemStack && !itemStack.m_41619_()) {
                            graphics.m_280480_(itemStack, baseX + 1, baseY + 1);
                        }
                    } else if (iconData.getType().equals(IconData.Type.TEXTURE)) {
                        if (iconData.getIcon() instanceof String texture) {
                            graphics.m_280163_(new ResourceLocation("etheria", texture), baseX + 1, baseY + 1, 0, 0, 16, 16, 16, 16);
                        }
                    }
                }
            }

            // Without a chapter the row shows an empty label.
            Component text = Component.m_237113_("");
            if (this.chapter != null)
                text = Component.m_237115_("mage_micon.chapter." + this.chapter.index);

            drawFittedText(graphics, text, baseX + 20, baseY + 5, 100, colorShadow, colorFront);
        }

        pose.m_85849_();
        // Shader color is reset after the pop, as it is for the spell lock overlay.
        RenderSystem.setShaderColor(1, 1, 1, 1);
    }

    /**
     * Text wider than maxWidth is scaled down to fit. At 150 px with a 100 px limit the scale is
     * 0.667, and the text moves down by line height times 0.333 times 0.5 to stay centred. The
     * shadow at 1,1 is drawn in scaled space, so its offset shrinks with the text.
     */
    private void drawFittedText(GuiGraphics graphics, Component text, int x, int y, int maxWidth, int colorShadow, int colorFront) {
        Font font = Minecraft.m_91087_().f_91062_;
        int textW = font.m_92852_(text);

        if (textW > maxWidth && textW > 0) {
            float scale = (float) maxWidth / textW;
            PoseStack pose = graphics.m_280168_();

            pose.m_85836_();
            // Centra verticalmente il testo ridotto rispetto all'altezza della riga
            pose.m_252880_(x, y + font.f_92710_ * (1 - scale) * 0.5f, 0f);
            pose.m_85841_(scale, scale, 1f);

            // Shadow first, then the front color over it.
            graphics.m_280614_(font, text, 1, 1, colorShadow, false);

            graphics.m_280614_(font, text, 0, 0, colorFront, false);

            pose.m_85849_();
        } else {
            graphics.m_280614_(font, text, x + 1, y + 1, colorShadow, false);
            graphics.m_280614_(font, text, x, y, colorFront, false);
        }
    }

    @Override
    public boolean isHover() {
        return hovered;
    }

    @Override
    public void tick() {
        // Each tick closes 35% of the remaining gap: from 0 toward 3 the shift goes 1.05, 1.73,
        // 2.18, and so on; the gap is 3*0.65^n, about 0.04 after 10 ticks, when it snaps to 3.
        float targetShift = hovered ? 3 : 0;
        hoverShift += (targetShift - hoverShift) * 0.35f;

        if (Math.abs(targetShift - hoverShift) < 0.05f)
            hoverShift = targetShift;
    }

    /**
     * Returns this so it can be chained after a constructor.
     */
    public ChapterWidget setStack(ItemStack stack) {
        this.stack = stack;
        return this;
    }

    public ChapterWidget setCategory(String category) {
        this.category = category;
        return this;
    }




    /**
     * Each buffered run is flushed with the style in force when a style code or link begins, so
     * every appended piece carries one style; null or empty input returns an empty component.
     */
    public static Component parseFormattedText(String raw) {
        if (raw == null || raw.isEmpty()) return Component.m_237119_();

        MutableComponent root = Component.m_237119_();
        Style currentStyle = Style.f_131099_;
        StringBuilder buffer = new StringBuilder();

        for (int i = 0; i < raw.length(); i++) {
            // ── @[chapterId|etichetta] ────────────────────────────────
            if (raw.startsWith("@[", i)) {
                int close = raw.indexOf(']', i);
                if (close != -1) {
                    if (!buffer.isEmpty()) {
                        root.m_7220_(Component.m_237113_(buffer.toString()).m_6270_(currentStyle));
                        buffer.setLength(0);
                    }
                    String inside = raw.substring(i + 2, close);
                    String[] parts = inside.split("\\|", 2);
                    String targetChapter = parts[0];
                    String label = parts.length > 1 ? parts[1] : targetChapter;

                    int labelLen = label.length();
                    Style linkStyle = currentStyle.m_131138_(
                            "micon_link:" + targetChapter + ":" + labelLen);

                    root.m_7220_(Component.m_237113_(label).m_6270_(linkStyle));

                    // Set to the ']' so the loop increment resumes just after it.
                    i = close;
                    continue;
                }
            }

            char c = raw.charAt(i);

            // ── §x  →  stile Minecraft ────────────────────────────────
            if (c == '§' && i + 1 < raw.length()) {
                char code = Character.toLowerCase(raw.charAt(i + 1));
                i++;

                if (!buffer.isEmpty()) {
                    root.m_7220_(Component.m_237113_(buffer.toString()).m_6270_(currentStyle));
                    buffer.setLength(0);
                }

                switch (code) {
                    case 'l' -> currentStyle = currentStyle.m_131136_(true);  // grassetto
                    case 'o' -> currentStyle = currentStyle.m_131155_(true);  // corsivo
                    case 'n' -> currentStyle = currentStyle.m_131162_(true);  // sottolineato
                    case 'm' -> currentStyle = currentStyle.m_178522_(true);  // barrato
                    case 'r' -> currentStyle = Style.f_131099_;                // reset
                    case 'k' -> currentStyle = currentStyle.m_178524_(true);  // offuscato
                    // Other codes go through ChatFormatting lookup: when m_126664_ is true the
                    // style restarts with only that formatting, dropping earlier bold or italic;
                    // unknown codes are consumed and ignored.
                    default -> {
                        ChatFormatting fmt = ChatFormatting.m_126645_(code);
                        if (fmt != null) {
                            if (fmt.m_126664_())
                                currentStyle = Style.f_131099_.m_131140_(fmt);
                            else if (fmt == ChatFormatting.RESET)
                                currentStyle = Style.f_131099_;
                        }
                    }
                }
                continue;
            }

            buffer.append(c);
        }

        // Flushes the last run, which no style code or link follows.
        if (!buffer.isEmpty())
            root.m_7220_(Component.m_237113_(buffer.toString()).m_6270_(currentStyle));

        return root;
    }
}
