/*
 * A book-style screen with a drifting star background and comets, a cover with category tabs, a
 * paper sheet and two facing pages, the clickable widgets and glowing particles. m_7856_ builds
 * the widgets from the shared navigation state: category, chapter, pagesIndex, and indexPage1 and
 * indexPage2. m_88315_ then draws everything in layers on each frame. m_86600_ advances particles
 * and widgets and keeps an ambient sound loop running. Navigation methods change that state and
 * then call resetScreen, or they open a new MageMicon. m_7379_ either returns to a remembered
 * screen or steps back from an open chapter to the chapter list.
 */
package it.callefen.etheria.magic.magemicon;

import com.mojang.blaze3d.vertex.PoseStack;

import it.callefen.etheria.client.gui.MiconScreen;
import it.callefen.etheria.client.gui.base.ICustomRenderWidget;
import it.callefen.etheria.client.gui.base.ICustomScaledGui;
import it.callefen.etheria.client.gui.base.ITickWidget;
import it.callefen.etheria.client.gui.magemicon.widgets.CategoryWidget;
import it.callefen.etheria.client.gui.magemicon.widgets.ChapterWidget;
import it.callefen.etheria.client.gui.magemicon.widgets.CometWidget;
import it.callefen.etheria.client.gui.magemicon.widgets.NextPageWidget;
import it.callefen.etheria.client.gui.magemicon.widgets.SlotOutWidget;
import it.callefen.etheria.client.gui.magemicon.widgets.SlotWidget;
import it.callefen.etheria.client.gui.widgets.AutoFillWidget;
import it.callefen.etheria.client.particles.ScreenGlowingParticle;
import it.callefen.etheria.client.particles.data.AbstractParticle;
import it.callefen.etheria.client.particles.utils.ParticleContainer;
import it.callefen.etheria.client.utils.GuiUtils;
import it.callefen.etheria.config.EtheriaConfig;
import it.callefen.etheria.magemicon.MageMiconStorage;
import it.callefen.etheria.magemicon.data.StarInfo;
import it.callefen.etheria.magic.magemicon.data.CategoryData;
import it.callefen.etheria.magic.magemicon.data.ChapterData;
import it.callefen.etheria.magic.rituals.Ritual;
import it.callefen.etheria.magic.rituals.RitualRegistry;
import it.callefen.etheria.magic.spells.Spell;
import it.callefen.etheria.magic.spells.utils.SpellsUtils;
import it.callefen.etheria.registry.MageMiconRegistry;
import it.callefen.etheria.registry.SoundsRegistry;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The screen holds one category and, optionally, one open chapter. With no chapter it lists
 * entries, ten per spread (eight for anvil). With a chapter open it shows two pages side by side.
 */
public class MageMicon extends Screen implements ICustomScaledGui {
    private final Minecraft MC = Minecraft.m_91087_();
    public static ResourceLocation GUI = new ResourceLocation("etheria", "textures/gui/gui.png"),
            PAPER = new ResourceLocation("etheria", "textures/gui/paper.png");
    /**
     * backgroundHeight (314) is used as the horizontal extent of the book: left edge = centerX -
     * 157. backgroundWidth (191) is used vertically: top = centerY - 95. mainOffY shifts the
     * background and the pages of space categories, and tickCount grows once per rendered frame.
     */
    public int backgroundHeight = 314, backgroundWidth = 191, mainOffY = 0, tickCount = 0;
    private final Random random = new Random();
    private int ambientTicks = 0;
    /** Smooth open animation and page flip animation progress (0..1). */
    private float openAnim = 0f;
    /**
     * Starts at 1 so that no flip shift appears on the first frame. triggerPageAnim sets it back
     * to 0, and m_88315_ raises it toward 1.
     */
    private float pageAnim = 1f;
    /**
     * Timestamp of the previous render call in nanoseconds, used to derive the frame delta for the
     * open and flip animations.
     */
    private long lastFrameTime = System.nanoTime();
    /**
     * Fallback category index that m_7379_ writes back when the current category's index has
     * become empty.
     */
    public String beforeCategory = "", id;
    @Nullable
    public Page page1, page2;
    /**
     * Current category. Its index string selects the listing mode in m_7856_: "rituals", "spells",
     * or the registry-driven default.
     */
    public Category category;
    /**
     * Open chapter, or null while a category listing is shown. m_7379_ clears it to step back to
     * the list.
     */
    public Chapter chapter;
    public final Player player;
    /**
     * indexPage1 and indexPage2 are positions in the chapter's sorted page list shown on the left
     * and right. pagesIndex counts spreads in listing mode: spread n starts at entry n*10, or n*8
     * for anvil.
     */
    public int indexPage1 = 0, indexPage2 = 1, pagesIndex = 0;
    public ItemStack item = ItemStack.f_41583_;
    /**
     * Phase of the background figure-eight drift. It advances by 0.005 per background draw unless
     * reduced GUI motion is on.
     */
    private float time = 0;
    private final List<CometWidget> comets = new ArrayList<>();
    private StarInfo starInfo = null;
    private ParticleContainer particleContainer = new ParticleContainer();
    /**
     * Decides which category ids get tabs and which one a filtered constructor opens first. This
     * default hides "anvil" and "kor_lunar".
     */
    private Predicate<String> categoryFilter = (category ->
            !category.equals("anvil") && !category.equals("kor_lunar")
    );
    /**
     * Non-null enables the ambient sound loop in m_86600_. That method replaces the instance with
     * a new random track whenever m_120403_ reports false for it.
     */
    private SoundInstance instance = null;
    /**
     * When set, m_7379_ switches to this screen instead of closing. openLinkedChapter sets it so
     * that leaving a linked chapter goes back to the book it came from.
     */
    private Screen returnScreen;
    /**
     * A non-empty value makes m_7379_ open a MiconScreen with this id as its pending focus.
     */
    private String returnFocusId = null;

    /**
     * Opens on the first category id, in MageMiconUtils.getCategories order, that passes the given
     * filter. If none pass, category stays null and m_7856_ falls back to renderDefaultWidgets,
     * which then adds no chapter widgets. With customOst, a PYRO_1 instance is created but not
     * played here. Its presence only arms the loop in m_86600_.
     */
    public MageMicon(Predicate<String> categoryFilter, boolean customOst) {
        super(Component.m_237119_());
        this.categoryFilter = categoryFilter;
        if (f_96541_ == null)
            f_96541_ = Minecraft.m_91087_();
        this.player = MC.f_91074_;
        if (this.category == null) {
            MageMiconUtils.getCategories().stream().filter(this.categoryFilter)
                    .findFirst().ifPresent(s -> this.category = MageMiconUtils.getCategory(s));
        }
        // Seeds five comets. Each starting coordinate is a random fraction of the screen size
        // minus up to 399, so comets can begin off the top or left edge. The third argument falls
        // in 1.6 to 2.4, and the fourth is a sum of two draws in 0 to 299.
        for (int i = 0; i < 5; i++) {
            this.comets.add(new CometWidget(random.nextFloat() * f_96543_ - random.nextInt(400), random.nextFloat() * f_96544_ - random.nextInt(400), 1.6f + random.nextFloat() * 0.8f, random.nextInt(300) + random.nextInt(300)));
        }

        if (customOst) {
            Minecraft.m_91087_().m_91106_().m_120391_();
            instance = SimpleSoundInstance.m_119752_(SoundsRegistry.PYRO_1.get(), 0.6F);
        }
    }

    /**
     * Default book: keeps the field's category filter, opens the "basics" category, and leaves
     * instance null, so no ambient loop runs.
     */
    public MageMicon() {
        super(Component.m_237119_());
        if (f_96541_ == null)
            f_96541_ = Minecraft.m_91087_();
        this.player = MC.f_91074_;
        if (this.category == null)
            this.category = MageMiconUtils.getCategory("basics");
        for (int i = 0; i < 5; i++) {
            this.comets.add(new CometWidget(random.nextFloat() * f_96543_ - random.nextInt(400), random.nextFloat() * f_96544_ - random.nextInt(400), 1.6f + random.nextFloat() * 0.8f, random.nextInt(300) + random.nextInt(300)));
        }
        Minecraft.m_91087_().m_91106_().m_120391_();
    }

    /**
     * Restarts the page-flip ease by setting pageAnim to 0, then scatters ten drifting particles
     * near the spine. The reset happens even with reduced motion or before f_96543_ is known; only
     * the particles are skipped in those cases.
     */
    public void triggerPageAnim() {
        pageAnim = 0f;
        if (EtheriaConfig.CLIENT.reduceGuiMotion.get() || f_96543_ <= 0) return;
        int cx = f_96543_ / 2;
        // Top of the book. With f_96544_ = 400 this gives 200 - 95 = 105, so particles start
        // between y 129 and 272, because 191 - 48 = 143.
        int ly = f_96544_ / 2 - backgroundWidth / 2;
        for (int i = 0; i < 10; i++) {
            float px = cx + (random.nextFloat() - 0.5f) * 16f;
            float py = ly + 24 + random.nextFloat() * (backgroundWidth - 48);
            // About three in four particles use the paler tone and the rest use the amber one.
            Color color = random.nextFloat() < 0.75f ? new Color(0xF5D9A6) : new Color(0xE8B974);
            ScreenGlowingParticle p = new ScreenGlowingParticle(
                    px, py,
                    (random.nextFloat() - 0.5f) * 0.35f, -0.15f - random.nextFloat() * 0.15f,
                    0.24f + random.nextFloat() * 0.1f, 25 + random.nextInt(20),
                    2f, color
            );
            particleContainer.addParticle(p);
        }
    }

    /**
     * Tells whether any chapter widget sits on the right page. Listing widgets are placed at
     * centerX - 148 + xOff. The left column is at centerX - 148, which fails the test, and the
     * second column (xOff 150) is at centerX + 2, which passes. The anvil header uses this to
     * decide whether to draw its right-page label.
     */
    public boolean hasRightChapters() {
        int centerX = f_96543_ / 2;
        for (GuiEventListener guieventlistener : this.m_6702_()) {
            if (guieventlistener instanceof ChapterWidget cw && cw.m_252754_() >= centerX) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void m_7379_() {
        // A remembered return screen wins over every other branch, so linked-chapter screens go
        // back instead of closing.
        if (returnScreen != null) {
            Minecraft.m_91087_().m_91152_(returnScreen);
            return;
        }
        if (returnFocusId != null && !returnFocusId.isEmpty()) {
            // The constellation map is copied into a new HashMap before it is handed to the new
            // screen.
            MiconScreen screen = new MiconScreen(new HashMap<>(MageMiconStorage.DATA.getConstellations()));
            screen.pendingFocusId = returnFocusId;
            Minecraft.m_91087_().m_91152_(screen);
            return;
        }
        // With no open chapter the book really closes: super.m_7379_ runs, the ambient instance is
        // stopped if one exists, and m_120407_ is called.
        if (this.chapter == null || this.category == null) {
            super.m_7379_();
            if (instance != null)
                Minecraft.m_91087_().m_91106_().m_120399_(instance);
            Minecraft.m_91087_().m_91106_().m_120407_();
        }
        else {
            // Stepping back from a chapter: pages are replaced with blank ones and every index is
            // reset to the first spread. updatePages, run during the rebuild, then reloads the
            // category's own pages when it has any.
            this.page1 = new Page();
            this.page2 = new Page();
            this.chapter = null;
            this.pagesIndex = 0;
            this.indexPage1 = 0;
            this.indexPage2 = 1;
            if (category.index.isEmpty()) category.index = beforeCategory;
            if (this.category == null) {
                this.category = MageMiconUtils.getCategory(MageMiconUtils.getCategories().stream().filter(this.categoryFilter).findFirst().get());
            }
            triggerPageAnim();
            // Rebuilds the widget set for the chapter list now that chapter is null.
            resetScreen();
            particleContainer.clear();
        }
    }


    /**
     * Builds all widgets for the current state, and is called again by resetScreen after each
     * navigation change. Category tabs come first, then the listing or chapter widgets, then the
     * page-turn buttons. Page init runs last, so the pages are set up with whatever updatePages
     * left in page1 and page2.
     */
    @Override
    public void m_7856_() {
        int centerX = f_96543_ / 2;
        int centerY = f_96544_ / 2;
        List<String> categoriesFiltered = new ArrayList<>();
        for (final String id : MageMiconUtils.getCategories()) {
            if (this.categoryFilter.test(id)) {
                // "rem_space" never gets a tab, even when the filter accepts it, and it does not
                // count toward the two-tab threshold.
                if (id.equals("rem_space")) continue;
                categoriesFiltered.add(id);
            }
        }
        int offY = 0;
        // Tabs are drawn only when at least two categories remain. They stack down the left side
        // from centerY - 75, 22 pixels apart: three tabs land at -75, -53 and -31.
        if (categoriesFiltered.size() > 1) {
            for (final String id : categoriesFiltered) {
                this.m_142416_(new CategoryWidget(centerX - 172, centerY - 75 + offY, this, id));
                offY += 22;
            }
        }

        if (this.category != null) {
            switch (this.category.index) {
                case "rituals" -> {
                    if (this.chapter == null) this.renderRitualsWidgets();
                    else {
                        this.updatePages();
                    }
                }
                case "spells" -> {
                    if (this.chapter == null) this.renderSpellWidgets();
                    else {
                        this.updatePages();
                    }
                }
                // Any other category index goes through renderDefaultWidgets, even with a chapter
                // open. In that case the listing step is skipped inside it, but updatePages still
                // runs.
                default -> this.renderDefaultWidgets();
            }
        }
        else {
            this.renderDefaultWidgets();
        }

        int pages = 0;
        // With a chapter open, the spread count is the chapter's raw page count. Each ANVIL page
        // also triggers renderAnvilWidgets.
        if (this.chapter != null) {
            for (final Page page : this.chapter.getPages()) {
                if (page.getType().equals(Page.Type.ANVIL)) {
                    this.renderAnvilWidgets();
                }
            }
            pages = this.chapter.getPages().size();
        } else if (category != null) {
            if (this.category.index.equals("rituals")) {
                // Rituals count only when their id is non-null and non-empty. Spells count every
                // string from SpellsUtils.getStringSpells.
                for (final Ritual ignored : RitualRegistry.getRituals()) {
                    if (ignored.getId() != null && !ignored.getId().isEmpty()) {
                        pages++;
                    }
                }
            } else if (this.category.index.equals("spells")) {
                for (final String ignored : SpellsUtils.getStringSpells()) {
                    pages++;
                }
            } else {
                for (final Chapter ignored : this.category.getChapters()) {
                    if (ignored.getIndex() != null && !ignored.getIndex().isEmpty()) {
                        pages++;
                    }
                }
            }
            // Each column holds five entries (four for anvil), so the count becomes a column count. For example, 12
            // chapters give ceil(12 / 5) = 3. With an open chapter the value is its page count
            // instead.
            pages = (int) Math.ceil(pages / (this.category.index.equals("anvil") ? 4d : 5d));
        }

        // Page-turn buttons appear only when there is more than one column or page. "Next" needs
        // pagesIndex*2 < pages - 2. With 5 chapter pages it shows at pagesIndex 0 (0 < 3) and 1 (2
        // < 3) but not at 2 (4 < 3). "Back" needs pagesIndex > 0. The next button sits at centerX
        // + 121, centerY + 69, and the back button at centerX - 140.
        if (pages > 1) {
            if (this.pagesIndex * 2 < pages - 2)
                this.m_142416_(new NextPageWidget(centerX - this.backgroundHeight / 2 + 278, centerY - this.backgroundWidth / 2 + 164, this, true));
            if (this.pagesIndex > 0)
                this.m_142416_(new NextPageWidget(centerX - this.backgroundHeight / 2 + 17, centerY - this.backgroundWidth / 2 + 164, this, false));
        }

        // The right page starts 152 pixels to the right of the left page. The last argument tells
        // each page which side it is on: 0 is left, 1 is right.
        if (this.page1 != null)
            this.page1.init(this, centerX - this.backgroundHeight / 2, centerY - this.backgroundWidth / 2, 0);
        if (this.page2 != null)
            this.page2.init(this, centerX - this.backgroundHeight / 2 + 152, centerY - this.backgroundWidth / 2, 1);
    }

    /**
     * Every widget this class creates goes through here. It is recorded in f_169369_ and then
     * passed to m_7787_, whose return value is handed back so callers can keep chaining.
     */
    @Override
    @NotNull
    public <T extends GuiEventListener & Renderable & NarratableEntry> T m_142416_(@NotNull T widget) {
        this.f_169369_.add(widget);
        return super.m_7787_(widget);
    }

    private void renderAnvilWidgets() {
    }

    /**
     * Lists the player's spells sorted by element, highest first, taking a slice of ten starting
     * at pagesIndex*10. For example, pagesIndex 1 shows spells 10 to 19. The first five go in the
     * left column at centerX - 158 and the rest go 150 pixels right. The first flag is true only
     * for the left column's entries.
     */
    private void renderSpellWidgets() {
        int index = 0;
        int xOff = 0;
        int yOff = 0;
        boolean first = true;
        int centerX = f_96543_ / 2;
        int centerY = f_96544_ / 2;
        int i = this.pagesIndex * 10;
        int finalIndex = i + 10;

        List<Spell> spells = SpellsUtils.getSpells(MC.f_91074_);
        spells.sort(Comparator.comparing(Spell::getElement, Comparator.reverseOrder()));

        for (int j = i; j < finalIndex && j < spells.size(); j++) {
            Spell spell = spells.get(j);
            this.m_142416_(new ChapterWidget(centerX - 143 + xOff - 15, centerY - 100 + yOff + 44, this, "spells", spell.getId(), first));
            yOff += 22;
            if (++index == 5) {
                first = false;
                xOff += 150;
                yOff = 0;
            }
            if (index == 10) {
                break;
            }
        }
    }

    /**
     * Lists rituals sorted by difficulty ordinal, then by element in reverse order, then by
     * ascending ether amount, ten per spread in two columns of five. The columns sit ten pixels
     * further right than the spell columns. The call to updatePages at the end runs even when the
     * registry returns no rituals.
     */
    private void renderRitualsWidgets() {
        int index = 0;
        int xOff = 0;
        int yOff = 0;
        int i = this.pagesIndex * 10;
        int finalIndex = i + 10;
        boolean first = true;
        int centerX = f_96543_ / 2;
        int centerY = f_96544_ / 2;
        List<Ritual> rituals = RitualRegistry.getRituals();
        if (!rituals.isEmpty()) {

            rituals.sort(Comparator
                    .comparing(Ritual::getRitualDifficulty, Comparator.comparingInt(Enum::ordinal))
                    .thenComparing(Ritual::getElement, Comparator.reverseOrder())
                    .thenComparingInt(Ritual::getEtherAmount));

            for (int j = i; j < finalIndex && j < rituals.size(); j++) {
                Ritual data = rituals.get(j);
                // Three widget forms are used. A ritual with an id and a result item gets both. A
                // ritual whose result item is null gets the id-only constructor. One with an empty
                // id but a result item gets the stack-only constructor.
                if (!data.getId().isEmpty() && data.getRitualResult().getResultItem() != null) {
                    this.m_142416_(new ChapterWidget(centerX - 143 + xOff - 15 + 10, centerY - 100 + yOff + 44, this, first)
                            .setCategory(data.getId())
                            .setStack(data.getRitualResult().getResultItem()));
                }
                else if (data.getRitualResult().getResultItem() == null) {
                    this.m_142416_(new ChapterWidget(centerX - 143 + xOff - 15 + 10, centerY - 100 + yOff + 44, this, first, data.getId()));
                }
                else this.m_142416_(new ChapterWidget(centerX - 143 + xOff - 15 + 10, centerY - 100 + yOff + 44, this, data.getRitualResult().getResultItem(), first));

                yOff += 22;
                if (++index == 5) {
                    first = false;
                    xOff += 150;
                    yOff = 0;
                }
                if (index == 10) {
                    break;
                }
            }
        }
        this.updatePages();
    }

    /**
     * Lists the current category's chapters from MageMiconRegistry's category data. It does so
     * only when the category id is present there, its chapter map is non-null and no chapter is
     * open. updatePages runs in every case.
     */
    private void renderDefaultWidgets() {
        {
            int index = 0;
            int xOff = 0;
            int yOff = 0;

            // Anvil spreads hold eight entries and other spreads ten, so pagesIndex 2 starts at
            // entry 16 for anvil and 20 otherwise.
            int perSpread = this.category != null && this.category.index.equals("anvil") ? 8 : 10;
            int i = this.pagesIndex * perSpread;
            int finalIndex = i + perSpread;

            boolean first = true;
            int centerX = f_96543_ / 2;
            int centerY = f_96544_ / 2;

            if (this.category != null) {
                Map<String, CategoryData> dataContainerMagemicon = MageMiconRegistry.create().getCategories().getCategories();
                if (dataContainerMagemicon.containsKey(this.category.index)) {
                    CategoryData categoryData = dataContainerMagemicon.get(this.category.index);
                    Map<String, ChapterData> chapterMap = categoryData.getChapters();
                    if (chapterMap != null && this.chapter == null) {
                        // Collect sorted chapters: indexed ones first, unindexed (-1) at end
                        List<ChapterData> allChapters = new ArrayList<>();
                        // Chapters with an explicit index come first, in ascending index order.
                        // Those with index -1 follow in the map's iteration order.
                        chapterMap.values().stream()
                                .filter(ch -> ch.getIndex() != -1)
                                .sorted(Comparator.comparingInt(ChapterData::getIndex))
                                .forEach(allChapters::add);
                        chapterMap.values().stream()
                                .filter(ch -> ch.getIndex() == -1)
                                .forEach(allChapters::add);

                        // The slice runs from i to finalIndex, clamped to the list size. With 13
                        // chapters, pagesIndex 1 shows entries 10 to 12 in the left column only.
                        for (int j = i; j < finalIndex && j < allChapters.size(); j++) {
                            ChapterData data = allChapters.get(j);

                            // Anvil: after four chapters, continue in the second column
                            boolean isAnvil = this.category.index.equals("anvil");
                            // Anvil lists break columns after four entries instead of five. Here
                            // index jumps to 6, past 5, so the usual break below never fires again
                            // and the right column holds four more (6 up to 10), eight per spread.
                            if (isAnvil && index == 4) {
                                first = false;
                                xOff += 150;
                                yOff = 0;
                                index = 6;
                            }

                            // All entries share x = centerX - 148 + xOff and step down 22 pixels
                            // from centerY - 56.
                            this.m_142416_(new ChapterWidget(centerX - 143 + xOff - 15 + 10, centerY - 100 + yOff + 44, this, data.getId(), first));
                            yOff += 22;
                            if (++index == 5) {
                                first = false;
                                xOff += 150;
                                yOff = 0;
                            }
                            if (index == 10) {
                                break;
                            }
                        }
                    }
                }
            }
        }
        this.updatePages();
    }



    /**
     * Draws the drifting backdrop and the comets. The backdrop is scaled by 1.5 and shifted along
     * a figure-eight path. A 3x3 grid of 576-pixel tiles keeps the screen covered while it drifts.
     * A chapter whose text contains "lore" switches to the alternate backdrop texture.
     */
    @Override
    public void m_280273_(@NotNull GuiGraphics guiGraphics) {
        final PoseStack poseStack = guiGraphics.m_280168_();
        ResourceLocation background = new ResourceLocation("etheria", "textures/gui/background.png");
        if (this.chapter != null && this.chapter.getText() != null && this.chapter.getText().contains("lore"))
            background = new ResourceLocation("etheria", "textures/gui/background_enigma.png");
        final ResourceLocation comet = new ResourceLocation("etheria", "textures/gui/comet.png");
        final int background_width = 144 * 4, background_height = 144 * 4;

        if (!EtheriaConfig.CLIENT.reduceGuiMotion.get()) {
            // Slow, mystical movement
            float speed = 0.005f;
            // This runs once per rendered frame, so at 60 frames a second time grows by about 0.3
            // each second.
            time += speed;
        }

        // Use time to create figure eight movement
        final float radius = 50f;
        // x = sin(t)*50*sin(t/2) and y = cos(t)*50*sin(t/2). At t = pi, x is 0 and y is -50. At t
        // = 0 both are 0.
        float x = (float) (Math.sin(time) * radius * Math.sin(time * 0.5));
        float y = (float) (Math.cos(time) * radius * Math.sin(time * 0.5));

        poseStack.m_85836_();
        poseStack.m_85841_(1.5F, 1.5F, 1.5F);
        // The scaled pose is moved so that the tile origin sits near the screen center, minus the
        // drift offset and fixed offsets of 70 on x and 80 on y.
        poseStack.m_252880_(f_96543_ / 2f - x - 50, f_96544_ / 2f - y - 80, -100f);
        poseStack.m_252880_(-20f, 0f, 0f);

        // Background fill
        guiGraphics.m_280398_(background, -(background_width / 2), -(background_height / 2) + this.mainOffY / 2, 0, background_width, background_height, background_width, background_height, background_width, background_height);

        // Infinite tiling: render 3x3 grid to cover scrolling area
        int[] offsets = {-background_width, 0, background_width};
        for (int ox : offsets) {
            for (int oy : offsets) {
                guiGraphics.m_280398_(background, -(background_width / 2) + ox, -(background_height / 2) + oy + this.mainOffY / 2, 0, background_width, background_height, background_width, background_height, background_width, background_height);
            }
        }

        poseStack.m_85849_();

        // Draw comets
        for (CometWidget cometWidget : this.comets) {
            cometWidget.update();
            poseStack.m_85836_();
            poseStack.m_252880_(cometWidget.x, cometWidget.y, 0f);
            guiGraphics.m_280398_(comet, (int) (-19f + cometWidget.offX), (int) (-20f + cometWidget.offY) + this.mainOffY / 2, 0, 38f, 40f, 38, 40, 38, 40);
            poseStack.m_85849_();
        }
    }

    /**
     * Draws one frame in layers: backdrop and comets, then the cover, the tabs, the paper, the
     * pages, the content widgets, the slot widgets, the open slot overlays and their tooltip, and
     * finally the particles. The book layers are scaled around the screen center while the open
     * animation runs.
     */
    @Override
    public void m_88315_(@NotNull GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        PoseStack poseStack = guiGraphics.m_280168_();
        final int centerX = this.f_96543_ / 2;
        final int centerY = this.f_96544_ / 2;

        // dt (secondi) e animazioni open / page-flip
        long now = System.nanoTime();
        // The frame delta is capped at 0.05 s, so after a stall each animation jumps at most 0.3
        // (open) or 0.35 (flip) in one frame.
        float dt = Math.min((now - lastFrameTime) / 1_000_000_000f, 0.05f);
        lastFrameTime = now;
        if (EtheriaConfig.CLIENT.reduceGuiMotion.get()) {
            openAnim = 1f;
            pageAnim = 1f;
        }
        else {
            openAnim = Math.min(1f, openAnim + dt * 6f);   // ~0.17s
            pageAnim = Math.min(1f, pageAnim + dt * 7f);   // ~0.14s
        }

        // tickCount counts rendered frames, not calls to m_86600_.
        tickCount++;
        m_280273_(guiGraphics);

        // Cubic ease-out of the open progress. At openAnim 0.5 it gives 1 - 0.125 = 0.875. That
        // makes bookScale 0.99 and slides the book down by 1 pixel. At 0 the book starts at 92%
        // size and 8 pixels lower.
        float openEase = 1f - (1f - openAnim) * (1f - openAnim) * (1f - openAnim); // easeOutCubic
        float bookScale = 0.92f + 0.08f * openEase;
        float bookSlideY = (1f - openEase) * 8f;

        poseStack.m_85836_();
        // Translating to the center, scaling, then translating back makes the scale pivot around
        // the screen center rather than the corner.
        poseStack.m_252880_(centerX, centerY + bookSlideY, 0);
        poseStack.m_85841_(bookScale, bookScale, 1f);
        poseStack.m_252880_(-centerX, -centerY, 0);

        // — Cover —
        poseStack.m_85836_();
        // The cover is drawn 2 pixels lower than the paper, so its edge shows beneath the sheet.
        guiGraphics.m_280163_(GUI, centerX - backgroundHeight / 2, centerY - backgroundWidth / 2 + 2,
                0, 0, backgroundHeight, backgroundWidth, backgroundHeight, backgroundWidth);
        poseStack.m_85849_();

        // Category widgets (side tabs)
        for (GuiEventListener guieventlistener : this.m_6702_()) {
            if (guieventlistener instanceof AbstractButton) {
                if (guieventlistener instanceof ICustomRenderWidget button) {
                    if (button instanceof CategoryWidget)
                        button.render(guiGraphics, partialTicks, mouseX, mouseY);
                }
            }
        }

        // — Paper sheet —
        guiGraphics.m_280163_(PAPER, centerX - backgroundHeight / 2, centerY - backgroundWidth / 2,
                0, 0, backgroundHeight, backgroundWidth, backgroundHeight, backgroundWidth);

        renderPages(guiGraphics, mouseX, mouseY);

        // Widget di contenuto — safe copy
        List<GuiEventListener> widgetListContent = new ArrayList<>(this.m_6702_());
        for (GuiEventListener guieventlistener : widgetListContent) {
            if (guieventlistener instanceof AbstractButton) {
                if (guieventlistener instanceof ICustomRenderWidget button) {
                    // This pass skips tabs and the slot-style widgets, which have their own passes
                    // before and after it.
                    if (!(button instanceof CategoryWidget) && !(button instanceof SlotWidget) && !(button instanceof SlotOutWidget) && !(button instanceof AutoFillWidget))
                        button.render(guiGraphics, partialTicks, mouseX, mouseY);
                }
            }
        }

        List<GuiEventListener> widgetList = new ArrayList<>(this.m_6702_());
        ICustomRenderWidget currentHover = null;
        for (GuiEventListener guieventlistener : widgetList) {
            if (guieventlistener instanceof ICustomRenderWidget button) {
                if (button instanceof SlotWidget || button instanceof SlotOutWidget || button instanceof AutoFillWidget) {
                    // Open SlotWidgets are skipped here and drawn in the raised pass below, so
                    // their overlay sits above everything else.
                    if (button instanceof SlotWidget && ((SlotWidget) button).open) continue;
                    button.render(guiGraphics, partialTicks, mouseX, mouseY);
                    if (button.isHover()) {
                        currentHover = button;
                    }
                }
            }
        }

        poseStack.m_85836_();
        // Raising z by 800 lifts the open slot overlays and the hover callout above the page
        // content.
        poseStack.m_252880_(0, 0, 800);
        for (GuiEventListener guieventlistener : new ArrayList<>(this.m_6702_())) {
            if (guieventlistener instanceof SlotWidget button) {
                if (button.open) {
                    button.render(guiGraphics, partialTicks, mouseX, mouseY);
                    if (button.isHover())
                        currentHover = button;
                }
            }
        }

        // Only one callout is drawn: the last hovered slot-style widget, with an open SlotWidget
        // taking precedence because it is checked later.
        if (currentHover != null) {
            currentHover.hovered(guiGraphics, mouseX, mouseY, partialTicks);
        }

        poseStack.m_85849_();
        poseStack.m_85849_(); // pop book block

        // Render delle particelle — fuori dal blocco pose
        for (AbstractParticle particle : particleContainer.getParticles()) {
            particle.render(this, guiGraphics, mouseX, mouseY, partialTicks);
        }
    }



    /**
     * Draws both pages, the headers and the page numbers under a small downward offset that
     * settles as pageAnim reaches 1. Space categories also follow mainOffY vertically.
     */
    private void renderPages(@NotNull GuiGraphics guiGraphics, float mouseX, float mouseY) {
        final int centerX = this.f_96543_ / 2;
        final int centerY = this.f_96544_ / 2;
        final int y = this.category != null && (this.category.index.startsWith("space") || this.category.index.equals("rem_space")) ? centerY + this.mainOffY : centerY;

        // Slight y "settle" during page-flip
        float pEase = 1f - (1f - pageAnim) * (1f - pageAnim);
        float pageYShift = (1f - pEase) * 3f;
        PoseStack poseStack = guiGraphics.m_280168_();
        poseStack.m_85836_();
        poseStack.m_252880_(0, pageYShift, 0);

        int left = centerX - backgroundHeight / 2;
        int right = left + 152;
        int top = y - backgroundWidth / 2;

        if (this.page1 != null) this.page1.render(this, guiGraphics, left, top, mouseX, mouseY, 0);
        if (this.page2 != null) this.page2.render(this, guiGraphics, right, top, mouseX, mouseY, 1);

        renderCategoryHeaders(guiGraphics, left, right, top);
        renderPageNumbers(guiGraphics, left, right, top);
        poseStack.m_85849_();
    }

    /**
     * Headers appear only in listing mode, and only when the left page is null or empty, so
     * categories with their own page content draw none.
     */
    private void renderCategoryHeaders(GuiGraphics guiGraphics, int left, int right, int top) {
        if (chapter != null || category == null) return;
        if (page1 != null && !page1.isEmpty()) return;

        if (category.index.equals("anvil")) {
            // The anvil labels use translation keys with built-in fallback text. The right label
            // is added only when hasRightChapters finds a widget in the second column.
            String artLabel = Component.m_264568_("mage_micon.anvil.artifacts", "Артефакты").getString();
            drawHeader(guiGraphics, artLabel, left, top);
            if (hasRightChapters()) {
                String weaponLabel = Component.m_264568_("mage_micon.anvil.weapons", "Оружие").getString();
                drawHeader(guiGraphics, weaponLabel, right, top);
            }
        } else {
            // Other categories use the key "mage_micon.category." followed by the category index,
            // for example "mage_micon.category.rituals".
            String label = Component.m_237115_("mage_micon.category." + category.index).getString();
            drawHeader(guiGraphics, label, left, top);
        }
    }

    /**
     * Draws the 134x7 title strip at x + 16, y + 30 and the framed title text above it at x + 83,
     * y + 23. Text wider than 130 pixels is scaled down to fit.
     */
    private void drawHeader(GuiGraphics guiGraphics, String title, int x, int y) {
        guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/title.png"), x + 16, y + 30, 0, 0, 134, 7, 134, 7);
        String str = "» " + title + " «";
        Font mc_font = Minecraft.m_91087_().f_91062_;
        int textW = mc_font.m_92895_(str);
        float maxW = 130;
        int textColor = 0xD5AB83, shadowColor = 0x966F4C;
        if (textW > maxW) {
            // A title 160 pixels wide gets scale 0.8125. For a text height of 9, the y offset adds
            // 9 * 0.1875 / 2, about 0.84, which keeps the shrunken line vertically centred on the
            // unscaled one.
            float scale = maxW / textW;
            PoseStack poseStack = guiGraphics.m_280168_();
            poseStack.m_85836_();
            int textH = mc_font.f_92710_;
            poseStack.m_252880_(x + 16 + 67, y + 23 + textH * (1 - scale) * 0.5f, 0);
            poseStack.m_85841_(scale, scale, 1);
            GuiUtils.drawStringWithShadow(guiGraphics, mc_font, str, 0, 0, textColor, shadowColor);
            poseStack.m_85849_();
        }
        else {
            GuiUtils.drawStringWithShadow(guiGraphics, mc_font, str, x + 16 + 67, y + 23, textColor, shadowColor);
        }
    }

    /**
     * Page numbers are drawn only inside a chapter with at least two pages. They appear 170 pixels
     * below the page top at 80% size, in the same colours as the headers.
     */
    private void renderPageNumbers(GuiGraphics guiGraphics, int left, int right, int top) {
        if (chapter == null || chapter.getPages().isEmpty()) return;
        int totalPages = chapter.getPages().size();
        if (totalPages <= 1) return;

        int y = top + 170;
        PoseStack poseStack = guiGraphics.m_280168_();

        if (indexPage1 < totalPages) {
            // Labels are one-based. indexPage1 2 in a 5-page chapter shows "3 / 5".
            String num1 = (indexPage1 + 1) + " / " + totalPages;
            poseStack.m_85836_();
            poseStack.m_252880_(left + 83, y, 0);
            poseStack.m_85841_(0.8f, 0.8f, 1f);
            GuiUtils.drawStringWithShadow(guiGraphics, Minecraft.m_91087_().f_91062_, num1, 0, 0, 0xD5AB83, 0x966F4C);
            poseStack.m_85849_();
        }

        // The right number is also skipped when page2 is blank, for example the padding page after
        // an odd last page.
        if (indexPage2 < totalPages && page2 != null && !page2.isEmpty()) {
            String num2 = (indexPage2 + 1) + " / " + totalPages;
            poseStack.m_85836_();
            poseStack.m_252880_(right + 83, y, 0);
            poseStack.m_85841_(0.8f, 0.8f, 1f);
            GuiUtils.drawStringWithShadow(guiGraphics, Minecraft.m_91087_().f_91062_, num2, 0, 0, 0xD5AB83, 0x966F4C);
            poseStack.m_85849_();
        }
    }

    public void setPage(Page page1, Page page2) {
        this.page1 = page1;
        this.page2 = page2;
    }

    /**
     * Fills page1 and page2 from indexPage1 and indexPage2. In a chapter, pages with a sort index
     * come first in ascending order and pages with sort index -1 follow in their stored order. A
     * chapter with no pages leaves page1 and page2 unchanged.
     */
    public void updatePages() {
        if (this.chapter != null) {
            if (!this.chapter.getPages().isEmpty()) {
                List<Page> data = new ArrayList<>(this.chapter.getPages().stream().filter(chapter -> chapter.getSortIndex() != -1).sorted(Comparator.comparingInt(Page::getSortIndex)).toList());
                List<Page> non_data = new ArrayList<>(this.chapter.getPages().stream().filter(chapter -> chapter.getSortIndex() == -1).toList());
                data.addAll(non_data);
                setPage(getPage(data, this.indexPage1), getPage(data, this.indexPage2));
            }
        } else if (this.category != null && this.category.getPages() != null) {
            // Without a chapter, the category's own page list is used when it is non-null.
            setPage(getPage(this.category.getPages(), this.indexPage1), getPage(this.category.getPages(), this.indexPage2));
        }
    }

    /**
     * Indices at or past the end yield a new blank Page instead of failing. With 3 pages, index 3
     * gives a blank right page.
     */
    public Page getPage(@NotNull List<Page> pages, int i) {
        if (i >= pages.size()) {
            return new Page();
        }
        return pages.get(i);
    }

    /**
     * On each tick, the particles advance first. Then an ambient particle is added every sixth
     * tick, every ITickWidget button is ticked, and the ambient track is restarted when it has
     * ended.
     */
    @Override
    public void m_86600_() {
        this.getParticleContainer().tickParticles(this);
        // Ambient particle spawn over the book area every 6 ticks
        ambientTicks++;
        if (!EtheriaConfig.CLIENT.reduceGuiMotion.get() && ambientTicks % 6 == 0) {
            int rectLeft = this.f_96543_ / 2 - backgroundHeight / 2;
            int rectTop = this.f_96544_ / 2 - backgroundWidth / 2;
            // Ambient particles land inside the book with margins of 16 horizontally and 20
            // vertically, which leaves ranges of 282 and 151 pixels.
            float px = rectLeft + 16 + random.nextFloat() * (backgroundHeight - 32);
            float py = rectTop + 20 + random.nextFloat() * (backgroundWidth - 40);
            Color color = random.nextFloat() < 0.7f ? new Color(0xF5D9A6) : new Color(0xD8A7F5);
            ScreenGlowingParticle p = new ScreenGlowingParticle(
                    px, py,
                    (random.nextFloat() - 0.5f) * 0.08f, -0.12f - random.nextFloat() * 0.1f,
                    0.22f + random.nextFloat() * 0.1f, 35 + random.nextInt(30),
                    1.5f, color
            );
            particleContainer.addParticle(p);
        }

        for (GuiEventListener guieventlistener : this.m_6702_()) {
            if (guieventlistener instanceof AbstractButton) {
                if (guieventlistener instanceof ITickWidget widget)
                    widget.tick();
            }
        }

        if (instance != null) {
            Minecraft.m_91087_().m_91106_().m_120389_(false);
            if (!Minecraft.m_91087_().m_91106_().m_120403_(instance)) {
                // nextInt's upper bound is exclusive, so i is 1 to 3 and ii is 1 or 2. The pitch
                // therefore always ends up 0.9 or 1.1.
                int i = this.random.nextInt(1, 4); //1, 2, 3
                int ii = this.random.nextInt(1, 3); //1, 2
                float pitch = 1.0f;
                switch (ii) {
                    case 1 -> pitch = 0.9f;
                    case 2 -> pitch = 1.1f;
                    default -> {}
                }
                switch (i) {
                    case 1 -> instance = SimpleSoundInstance.m_119755_(SoundsRegistry.MAGE_MICON_1.get(), pitch, 0.5f);
                    case 2 -> instance = SimpleSoundInstance.m_119755_(SoundsRegistry.MAGE_MICON_2.get(), pitch, 0.5f);
                    case 3 -> instance = SimpleSoundInstance.m_119755_(SoundsRegistry.MAGE_MICON_3.get(), pitch, 0.5f);
                    default -> {}
                }
                Minecraft.m_91087_().m_91106_().m_120367_(instance);
            }
        }

    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            for (GuiEventListener guieventlistener : this.m_6702_()) {
                if (guieventlistener instanceof SlotWidget) {
                    if (((SlotWidget) guieventlistener).open)
                        if (guieventlistener.m_6375_(mouseX, mouseY, button)) return true;
                }
            }

            // Check link clicks on page text
            if (checkPageLinkClick(this.page1, mouseX, mouseY)) return true;
            if (checkPageLinkClick(this.page2, mouseX, mouseY)) return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Link boxes are inclusive on all four edges. The first box in getActiveLinks order that
     * contains the point opens its chapter and consumes the click.
     */
    private boolean checkPageLinkClick(@Nullable Page page, double mouseX, double mouseY) {
        if (page == null) return false;
        for (Page.LinkBox lb : page.getActiveLinks()) {
            if (mouseX >= lb.x1() && mouseX <= lb.x2() && mouseY >= lb.y1() && mouseY <= lb.y2()) {
                openLinkedChapter(lb.chapterId());
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the linked chapter in a fresh book that shares this filter. It has no ambient sound
     * and points back to this screen through setReturnScreen. Categories are searched in
     * getCategories order and the first one holding chapterId is used. If neither the categories
     * nor storage know the id, nothing changes.
     */
    public void openLinkedChapter(String chapterId) {
        MageMicon nextMicon = new MageMicon(this.getCategoryFilter(), false);
        nextMicon.setReturnScreen(this);
        Chapter targetChapter = null;
        for (String catId : MageMiconUtils.getCategories()) {
            Chapter ch = MageMiconUtils.getChapter(catId, chapterId);
            if (ch != null) {
                nextMicon.setCategory(MageMiconUtils.getCategory(catId));
                targetChapter = ch;
                break;
            }
        }
        // Fallback: look up the chapter from storage
        if (targetChapter == null) {
            // A chapter found only in storage keeps whatever category the new screen's constructor
            // chose.
            targetChapter = MageMiconStorage.getChapter(chapterId);
        }
        if (targetChapter != null) {
            nextMicon.setChapter(targetChapter);
            nextMicon.setPagesIndex(0);
            nextMicon.setIndexPage1(0);
            nextMicon.setIndexPage2(1);
            // Pages are rebuilt from the chapter's text before the screen is shown. setPages
            // stores them on the Chapter object itself.
            if (targetChapter.getText() != null && !targetChapter.getText().isEmpty()) {
                targetChapter.setPages(ChapterWidget.constructPages(nextMicon, targetChapter));
            }
            Minecraft.m_91087_().m_91152_(nextMicon);
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11713_, 1.3F));
        }
    }

    /**
     * Re-runs the full widget build. Call it after changing category, chapter, pagesIndex or the
     * page indices, because those setters only store the value. m_169413_ runs first because
     * m_7856_ only adds widgets.
     */
    public void resetScreen() {
        this.m_169413_();
        this.m_7856_();
    }

    @Override
    public int getScale() {
        return 3;
    }

    public Minecraft getMC() {
        return MC;
    }

    public Random getRandom() {
        return random;
    }

    public String getReturnFocusId() {
        return returnFocusId;
    }

    public ParticleContainer getParticleContainer() {
        return particleContainer;
    }

    @Nullable
    public Page getPage1() {
        return page1;
    }

    @Nullable
    public Page getPage2() {
        return page2;
    }

    public String getBeforeCategory() {
        return beforeCategory;
    }

    public Category getCategory() {
        return category;
    }

    public Chapter getChapter() {
        return chapter;
    }

    public int getIndexPage1() {
        return indexPage1;
    }

    public int getIndexPage2() {
        return indexPage2;
    }

    public int getPagesIndex() {
        return pagesIndex;
    }

    public Player getPlayer() {
        return player;
    }

    public ItemStack getItem() {
        return item;
    }

    public String getId() {
        return id;
    }

    public int getBackgroundHeight() {
        return backgroundHeight;
    }

    public int getBackgroundWidth() {
        return backgroundWidth;
    }

    public int getMainOffY() {
        return mainOffY;
    }

    public int getTickCount() {
        return tickCount;
    }

    public float getTime() {
        return time;
    }

    public float getOpenAnim() {
        return openAnim;
    }

    public float getPageAnim() {
        return pageAnim;
    }

    public long getLastFrameTime() {
        return lastFrameTime;
    }

    public List<CometWidget> getComets() {
        return comets;
    }

    public StarInfo getStarInfo() {
        return starInfo;
    }

    public Predicate<String> getCategoryFilter() {
        return categoryFilter;
    }

    public SoundInstance getInstance() {
        return instance;
    }

    public Screen getReturnScreen() {
        return returnScreen;
    }

    public void setReturnFocusId(String returnFocusId) {
        this.returnFocusId = returnFocusId;
    }

    /**
     * Replaces the container that m_86600_ ticks and m_88315_ draws. Particles in the old
     * container are no longer shown.
     */
    public void setParticleContainer(ParticleContainer particleContainer) {
        this.particleContainer = particleContainer;
    }

    public void setPage1(@Nullable Page page1) {
        this.page1 = page1;
    }

    public void setPage2(@Nullable Page page2) {
        this.page2 = page2;
    }

    public void setBeforeCategory(String beforeCategory) {
        this.beforeCategory = beforeCategory;
    }

    /**
     * Stores the category only. The widget set still reflects the old one until resetScreen runs.
     */
    public void setCategory(Category category) {
        this.category = category;
    }

    public void setChapter(Chapter chapter) {
        this.chapter = chapter;
    }

    public void setIndexPage1(int indexPage1) {
        this.indexPage1 = indexPage1;
    }

    public void setIndexPage2(int indexPage2) {
        this.indexPage2 = indexPage2;
    }

    /**
     * Takes effect on the next m_7856_ build. Listing spreads start at this value times ten, or
     * times eight for anvil.
     */
    public void setPagesIndex(int pagesIndex) {
        this.pagesIndex = pagesIndex;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Changes the horizontal layout: the book's left edge and every widget position derived from
     * it.
     */
    public void setBackgroundHeight(int backgroundHeight) {
        this.backgroundHeight = backgroundHeight;
    }

    public void setBackgroundWidth(int backgroundWidth) {
        this.backgroundWidth = backgroundWidth;
    }

    public void setMainOffY(int mainOffY) {
        this.mainOffY = mainOffY;
    }

    public void setTickCount(int tickCount) {
        this.tickCount = tickCount;
    }

    public void setTime(float time) {
        this.time = time;
    }

    public void setOpenAnim(float openAnim) {
        this.openAnim = openAnim;
    }

    public void setPageAnim(float pageAnim) {
        this.pageAnim = pageAnim;
    }

    public void setLastFrameTime(long lastFrameTime) {
        this.lastFrameTime = lastFrameTime;
    }

    public void setStarInfo(StarInfo starInfo) {
        this.starInfo = starInfo;
    }

    public void setCategoryFilter(Predicate<String> categoryFilter) {
        this.categoryFilter = categoryFilter;
    }

    /**
     * Setting null stops m_86600_ from starting new ambient tracks. A non-null value restarts the
     * loop once m_120403_ reports it inactive.
     */
    public void setInstance(SoundInstance instance) {
        this.instance = instance;
    }

    /**
     * Once set, m_7379_ switches to this screen instead of closing.
     */
    public void setReturnScreen(Screen returnScreen) {
        this.returnScreen = returnScreen;
    }
}
