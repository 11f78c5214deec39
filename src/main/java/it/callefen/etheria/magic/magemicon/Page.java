/*
 * Describes one page of the mage book and renders it. Constructors and setters fill the page's
 * fields. `init` creates input widgets for anvil and Kor Lunar chapters. `render` is called with
 * the page's corner and pointer each frame and runs the layout branch its `Type` selects. A page
 * that carries nothing falls back to an animated enigma placeholder. Rendering reads shared state
 * from the `MageMicon` passed in (category, chapter, `page1`/`page2`, `tickCount`, particle
 * container) and from `Minecraft.m_91087_()`. A ritual page keeps its 3D scene cached across
 * frames, and static helpers build ritual scenes, find and draw crafting recipes, and blend the
 * colors of animated chapter links.
 */
package it.callefen.etheria.magic.magemicon;

import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import it.callefen.etheria.artifacts.ArtifactStatCalculator;
import it.callefen.etheria.artifacts.ArtifactStatsManager;
import it.callefen.etheria.artifacts.StatType;
import it.callefen.etheria.blocks.EtherAltar;
import it.callefen.etheria.blocks.EtherDistributor;
import it.callefen.etheria.blocks.EtherPedestal;
import it.callefen.etheria.client.gui.MiconScreen;
import it.callefen.etheria.client.gui.MiconScreenUtils;
import it.callefen.etheria.client.gui.magemicon.widgets.ElementSlotWidget;
import it.callefen.etheria.client.gui.magemicon.widgets.KorLunarSlotWidget;
import it.callefen.etheria.client.gui.magemicon.widgets.KorLunarUpWidget;
import it.callefen.etheria.client.gui.magemicon.widgets.SlotOutWidget;
import it.callefen.etheria.client.gui.magemicon.widgets.SlotWidget;
import it.callefen.etheria.client.gui.widgets.BookScene3D;
import it.callefen.etheria.client.particles.KorLunarParticle;
import it.callefen.etheria.client.particles.ScreenGlowingParticle;
import it.callefen.etheria.client.utils.GuiUtils;
import it.callefen.etheria.handlers.TranslationHandler;
import it.callefen.etheria.items.AeroItem;
import it.callefen.etheria.items.ArtifactItem;
import it.callefen.etheria.items.CatalystItem;
import it.callefen.etheria.items.CryoItem;
import it.callefen.etheria.items.EssenceItem;
import it.callefen.etheria.items.PyroItem;
import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.IEtherEntryItem;
import it.callefen.etheria.leveling.data.ConditionInfo;
import it.callefen.etheria.leveling.data.ConditionType;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.enigma.EnigmaUtils;
import it.callefen.etheria.magic.korlunar.KorLunarLevels;
import it.callefen.etheria.magic.korlunar.data.KorLunarLevel;
import it.callefen.etheria.magic.rituals.RitualRegistry;
import it.callefen.etheria.magic.rituals.data.RitualData;
import it.callefen.etheria.magic.spells.data.SpellModifier;
import it.callefen.etheria.magic.spells.utils.SpellsUtils;
import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.tiles.EtherAltarTile;
import it.callefen.etheria.tiles.EtherDistributorTile;
import it.callefen.etheria.tiles.EtherPedestalTile;
import it.callefen.etheria.utils.EtherUtils;
import it.callefen.etheria.utils.ItemUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;

import javax.annotation.Nullable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.crafting.IShapedRecipe;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.minecraftforge.registries.tags.ITag;

import org.joml.Quaternionf;

@Data
@EqualsAndHashCode
@ToString
public class Page {

    /**
     * Page key. It becomes the title (through `TranslationHandler` when it has an entry), acts as
     * the ritual id on `RITUAL` pages, and when null or empty counts toward `isEmpty`.
     */
    private String index;
    /**
     * Raw text or translation key. When `lines` is empty it is wrapped to 136 px (134 px on
     * `ANVIL` pages) at render time.
     */
    private String text;
    /**
     * Chooses which branches of `init` and `render` run. The default `TITLE` has no render branch
     * of its own and, with no other content, makes `isEmpty` true.
     */
    private Type type = Type.TITLE;
    public int sortIndex;
    /**
     * Entity type given to the five-argument constructor. An instance is made from it only when
     * `f_91073_` is non-null at construction.
     */
    @Nullable
    private EntityType entity;
    @Nullable
    private Item item;
    /**
     * Second item whose crafting recipe is placed under the main one on `CRAFTING` pages. Its
     * presence alone also forces the text-and-recipe layout.
     */
    @Nullable
    private Item upItem;
    /**
     * Pre-wrapped lines. When non-empty they take priority over `text` in every text branch and in
     * `getResolvedTextLines`.
     */
    private List<FormattedCharSequence> lines = new ArrayList<>();
    /**
     * Stacks laid out in a grid of at most two rows of four on `ITEMS` pages. On `CRAFTING` pages
     * with neither `item` nor `tag`, one is picked by `byTime`.
     */
    private List<ItemStack> items = new ArrayList<>();
    /**
     * Raised to 1 by the `RITUAL` branch when it takes the description path; nothing in this class
     * lowers it again.
     */
    public int pageOffSet = 0;
    /**
     * Entity instance reused across frames. The `RITUAL` branch for enigma rituals creates it on
     * demand while it is still null.
     */
    @Nullable
    private Entity createdEntity = null;
    /**
     * Item tag id. On `CRAFTING` pages without `item`, one member of the tag is chosen by `byTime`
     * and its recipe shown.
     */
    private String tag;
    /**
     * Two-tone text colors. Most body text is drawn once at +1,+1 in `color1` and then at the base
     * position in `color2`, giving a raised look.
     */
    private int color1 = 0xD5AB83, color2 = 0x966F4C;

    /**
     * Scene cached by `getOrCreateScene`. Because it is built only while null, a later call with
     * another ritual gets back the first scene.
     */
    @Getter
    private BookScene3D scene3D = null;
    /**
     * Boxes of the chapter links found during the last plain `TEXT` render. They are cleared and
     * refilled on each such frame, then tested against the pointer.
     */
    public final List<LinkBox> activeLinks = new ArrayList<>();

    /**
     * Builds the scene on first use with a non-null ritual. With a null ritual and nothing cached
     * it returns null, which the ritual branch checks before ticking or rendering.
     */
    public BookScene3D getOrCreateScene(RitualData ritual) {
        if (scene3D == null && ritual != null) {
            scene3D = createRitualScene(ritual);
        }
        return scene3D;
    }

    public Page(String index) {
        this.index = index;
    }

    /**
     * Blank index and `TITLE` type, with everything else left unset, so `isEmpty` reports this
     * page as empty.
     */
    public Page() {
        this.index = "";
        this.type = Type.TITLE;
    }

    public Page(String index, Type type) {
        this.index = index;
        this.type = type;
    }

    public Page(String index, Type type, String text) {
        this.index = index;
        this.type = type;
        this.text = text;
    }

    /**
     * Also instantiates the entity right away when `f_91073_` exists. Built earlier than that,
     * `createdEntity` stays null until the enigma ritual path fills it.
     */
    public Page(String index, Type type, String text, @Nullable EntityType entity, @Nullable Item item) {
        this.index = index;
        this.type = type;
        this.entity = entity;
        this.text = text;
        this.item = item;
        if (Minecraft.m_91087_().f_91073_ != null && entity != null) {
            this.createdEntity = entity.m_20615_(Minecraft.m_91087_().f_91073_);
        }
    }

    /**
     * Creates slot widgets for this page and passes each one to `micon.m_142416_`. `x`/`y` are the
     * page corner; `centerX`/`centerY` are half of micon's `f_96543_`/`f_96544_` and serve only
     * the reroll and spell-upgrade layouts. The chapter index picks the layout, and an unknown
     * index creates nothing.
     */
    public void init(MageMicon micon, int x, int y, int pageIndex) {
        int centerX = micon.f_96543_ / 2;
        int centerY = micon.f_96544_ / 2;
        if (this.type.equals(Type.ANVIL) && micon.chapter != null) {
            String chapterId = micon.chapter.index != null ? micon.chapter.index : "";
            // Wraps at 134 px, the width `render` uses for `ANVIL` text, so `getAnvilSlotY` gives
            // the same row here as where `render` places the slot panel.
            List<FormattedCharSequence> textLines = getResolvedTextLines(134);
            int slotY = getAnvilSlotY(y, textLines);
            // Each anvil chapter lays out numbered inputs left to right plus one `SlotOutWidget`
            // on the shared `slotY` row. The lambda given to each `SlotWidget` decides which
            // stacks that slot takes.
            if (chapterId.equals("anvil_artifacts")) {
                micon.m_142416_(new SlotWidget(x + 32, slotY, micon, 1, stack -> stack.m_41720_() instanceof ArtifactItem));
                micon.m_142416_(new SlotWidget(x + 72, slotY, micon, 2, stack -> true));
                micon.m_142416_(new SlotOutWidget(x + 117, slotY, micon));
            } else if (chapterId.equals("anvil_artifacts_ascension")) {
                micon.m_142416_(new SlotWidget(x + 32, slotY, micon, 1, stack -> stack.m_41720_() instanceof ArtifactItem));
                micon.m_142416_(new SlotWidget(x + 72, slotY, micon, 2, stack -> stack.m_41720_() instanceof ArtifactItem));
                micon.m_142416_(new SlotOutWidget(x + 117, slotY, micon));
            } else if (chapterId.equals("anvil_artifacts_transmutation")) {
                // Three artifact inputs are packed 27 px apart instead of 40, and the output moves
                // right to +123 so the row still fits.
                micon.m_142416_(new SlotWidget(x + 23, slotY, micon, 1, stack -> stack.m_41720_() instanceof ArtifactItem));
                micon.m_142416_(new SlotWidget(x + 50, slotY, micon, 2, stack -> stack.m_41720_() instanceof ArtifactItem));
                micon.m_142416_(new SlotWidget(x + 77, slotY, micon, 3, stack -> stack.m_41720_() instanceof ArtifactItem));
                micon.m_142416_(new SlotOutWidget(x + 123, slotY, micon));
            } else if (chapterId.equals("anvil_salvage_essence")) {
                // A single artifact input with the output at +101, matching the lone arrow
                // `render` draws at +73 for this chapter.
                micon.m_142416_(new SlotWidget(x + 46, slotY, micon, 1, stack -> stack.m_41720_() instanceof ArtifactItem));
                micon.m_142416_(new SlotOutWidget(x + 101, slotY, micon));
            } else if (chapterId.equals("anvil_weapon_upgrade")) {
                micon.m_142416_(new SlotWidget(x + 32, slotY, micon, 1, stack -> stack.m_41720_() instanceof CatalystItem));
                // The second input accepts a stack whose `m_41720_` is any of the `AeroItem`,
                // `CryoItem`, `PyroItem` or `EssenceItem` classes.
                micon.m_142416_(new SlotWidget(x + 72, slotY, micon, 2, stack -> (stack.m_41720_() instanceof AeroItem || stack.m_41720_() instanceof CryoItem || stack.m_41720_() instanceof PyroItem || stack.m_41720_() instanceof EssenceItem)));
                micon.m_142416_(new SlotOutWidget(x + 117, slotY, micon));
            } else if (chapterId.equals("anvil_weapon_ascension")) {
                micon.m_142416_(new SlotWidget(x + 32, slotY, micon, 1, stack -> stack.m_41720_() instanceof CatalystItem));
                micon.m_142416_(new SlotWidget(x + 72, slotY, micon, 2, stack -> stack.m_41720_() instanceof CatalystItem));
                micon.m_142416_(new SlotOutWidget(x + 117, slotY, micon));
            } else if (chapterId.equals("anvil_spells")) {
                // The first slot's predicate returns false for every stack, so in this chapter
                // only the second slot takes an item.
                micon.m_142416_(new SlotWidget(x + 32, slotY, micon, 1, stack -> false));
                micon.m_142416_(new SlotWidget(x + 72, slotY, micon, 2, stack -> stack.m_41720_() instanceof ArtifactItem));
                micon.m_142416_(new SlotOutWidget(x + 117, slotY, micon));
            } else if (chapterId.equals("anvil_weapon")) {
                // The first input is matched by class against sword, axe, bow, crossbow and
                // trident items; the second takes an artifact.
                micon.m_142416_(new SlotWidget(x + 32, slotY, micon, 1, stack -> stack.m_41720_() instanceof SwordItem || stack.m_41720_() instanceof AxeItem || stack.m_41720_() instanceof BowItem || stack.m_41720_() instanceof CrossbowItem || stack.m_41720_() instanceof TridentItem));
                micon.m_142416_(new SlotWidget(x + 72, slotY, micon, 2, stack -> stack.m_41720_() instanceof ArtifactItem));
                micon.m_142416_(new SlotOutWidget(x + 117, slotY, micon));
            }
        }
        if (this.type.equals(Type.KORLUNAR)) {
            if (micon.chapter != null && micon.chapter.index != null) {
                if (micon.chapter.index.equals("kor_lunar_artifacts")) {
                    // Six artifact slots numbered 30 to 35, three per side. The middle slot on
                    // each side is pushed 8 px outward, so the six form two arcs.
                    micon.m_142416_(new SlotWidget(x + 25, y + 42, micon, 30, stack -> stack.m_41720_() instanceof ArtifactItem));
                    micon.m_142416_(new SlotWidget(x + 17, y + 74, micon, 31, stack -> stack.m_41720_() instanceof ArtifactItem));
                    micon.m_142416_(new SlotWidget(x + 25, y + 106, micon, 32, stack -> stack.m_41720_() instanceof ArtifactItem));

                    micon.m_142416_(new SlotWidget(x + 115, y + 42, micon, 33, stack -> stack.m_41720_() instanceof ArtifactItem));
                    micon.m_142416_(new SlotWidget(x + 123, y + 74, micon, 34, stack -> stack.m_41720_() instanceof ArtifactItem));
                    micon.m_142416_(new SlotWidget(x + 115, y + 106, micon, 35, stack -> stack.m_41720_() instanceof ArtifactItem));
                }
                if (micon.chapter.index.equals("kor_lunar_elements")) {
                    // Eight element slots around the center. Three are bound to `AERO`, `CRYO` and
                    // `PYRO`, and the other five receive a null element.
                    micon.m_142416_(new ElementSlotWidget(x + 54, y + 44, micon, Element.AERO));
                    micon.m_142416_(new ElementSlotWidget(x + 86, y + 44, micon, null));
                    micon.m_142416_(new ElementSlotWidget(x + 22, y + 76, micon, Element.CRYO));
                    micon.m_142416_(new ElementSlotWidget(x + 118, y + 76, micon, Element.PYRO));
                    micon.m_142416_(new ElementSlotWidget(x + 22, y + 108, micon, null));
                    micon.m_142416_(new ElementSlotWidget(x + 118, y + 108, micon, null));
                    micon.m_142416_(new ElementSlotWidget(x + 54, y + 140, micon, null));
                    micon.m_142416_(new ElementSlotWidget(x + 86, y + 140, micon, null));
                }
                if (micon.chapter.index.equals("kor_lunar_upgrade")) {
                    // Reads the player's Kor Lunar level from the capability. The upgrade widget
                    // is created before the null check, so it exists even when
                    // `KorLunarLevels.getLevel` finds no data.
                    int level = CapabilityRegistry.getCap(Minecraft.m_91087_().f_91074_).getKorLunar();
                    KorLunarLevel lunarLevel = KorLunarLevels.getLevel(level);

                    micon.m_142416_(new KorLunarUpWidget(x + 57, y + 39, micon));

                    if (lunarLevel == null) return;
                    // Ingredient slots exist only for levels without a ritual. For ritual levels
                    // `render` shows the altar and the ritual request instead.
                    if (lunarLevel.getRitual().isEmpty()) {
                        // At most four per row. For example, 3 ingredients give `rows` 1 and
                        // `columns` 3, so `baseX = x+36+12 = x+48` and `baseY = y+130+15 = y+145`,
                        // centering a single short row.
                        int totalItems = lunarLevel.getIngredients().size();
                        int rows = totalItems > 4 ? 2 : 1;
                        int columns = Math.min(totalItems, 4);

                        int num = 0;
                        final int baseX = x + 36 + (4 - columns) * 12;
                        final int baseY = y + 130 + (2 - rows) * 15;

                        for (net.minecraft.world.item.ItemStack item : lunarLevel.getIngredients()) {
                            final int row = num / 4;
                            final int col = num % 4;

                            // Centers a partial second row under a row of four (which spans 69
                            // px). With 5 items, the one item is shifted 34; with 6, the two are
                            // shifted 23; with 7, the three are shifted 11; with 8 both rows are
                            // full and stay unshifted.
                            int offset = 0;
                            if (totalItems == 5 && row == 1) {
                                offset = 34;
                            } else if (totalItems == 6 && row == 1) {
                                offset = 23;
                            } else if (totalItems == 7 && row == 1) {
                                offset = 11;
                            } else if (totalItems == 8 && row == 1) {
                                offset = 0;
                            }

                            int offX = baseX + col * 23 + offset;
                            int offY = baseY + row * 30;


                            // Every ingredient slot is given number 0. Its predicate tests the
                            // offered stack against that ingredient's item with `m_150930_`, so
                            // count plays no part in it.
                            micon.m_142416_(new KorLunarSlotWidget(offX, offY, micon, 0, stack -> stack.m_150930_(item.m_41720_())));

                            num++;
                        }
                    }
                }
                if (micon.chapter.index.equals("reroll_artifacts")) {
                    // Positioned from the screen center rather than the page corner. `-125+179-27`
                    // resolves to `centerX+27`, and the other two come to `+67` and `+112`.
                    // `spell_upgrade` uses the same columns 25 px lower.
                    SlotWidget slotWidget_1 = new SlotWidget(centerX - 125 + 179 - 27, centerY + 7, micon, 1, stack -> stack.m_41720_() instanceof ArtifactItem);
                    micon.m_142416_(slotWidget_1);
                    SlotWidget slotWidget_2 = new SlotWidget(centerX - 85 + 179 - 27, centerY + 7, micon, 2, stack -> stack.m_41720_() instanceof EssenceItem);
                    micon.m_142416_(slotWidget_2);
                    SlotOutWidget slotOutWidget = new SlotOutWidget(centerX - 40 + 179 - 27, centerY + 7, micon);
                    micon.m_142416_(slotOutWidget);
                }
                if (micon.chapter.index.equals("spell_upgrade")) {
                    SlotWidget slotWidget_1 = new SlotWidget(centerX - 125 + 179 - 27, centerY - 8 + 40, micon, 1, stack -> stack.m_41720_() instanceof ArtifactItem);
                    micon.m_142416_(slotWidget_1);
                    SlotWidget slotWidget_2 = new SlotWidget(centerX - 85 + 179 - 27, centerY - 8 + 40, micon, 2, stack -> stack.m_41720_() instanceof EssenceItem);
                    micon.m_142416_(slotWidget_2);
                    SlotOutWidget slotOutWidget = new SlotOutWidget(centerX - 40 + 179 - 27, centerY - 8 + 40, micon);
                    micon.m_142416_(slotOutWidget);
                }
            }
        }
    }

    /**
     * Runs the branch matching `type` for the page at corner `x`,`y`. The `if` blocks are
     * independent, but each tests a different constant, so only one runs. The pointer coordinates
     * drive hover checks, tooltips and particle aiming, and some branches return early when their
     * data is missing.
     */
    public void render(MageMicon micon, GuiGraphics guiGraphics, int x, int y, float pMouseX, float pMouseY, int pageIndex) {
        PoseStack poseStack = guiGraphics.m_280168_();
        // With no chapter open, page 0 or any page while `micon.hasRightChapters()` counts as a
        // category page. An empty page there, or in any category whose index contains `anvil`,
        // skips the enigma placeholder and falls through to the normal branches.
        boolean isCategoryPage = micon.chapter == null && (pageIndex == 0 || micon.hasRightChapters());
        boolean isAnvilCategory = micon.category != null && micon.category.index.contains("anvil");
        if (isEmpty() && !isCategoryPage && !isAnvilCategory) {
            renderEnigmaPage(micon, guiGraphics, x, y, pMouseX, pMouseY, pageIndex);
            return;
        }

        if (this.type.equals(Type.ITEMS)) {
            renderTitle(guiGraphics, micon, x, y);
            // Stored `lines` win. Otherwise `text` is wrapped to 136 px, using
            // `TranslationHandler`'s text when it knows the key and `Component.m_264568_` with
            // `text` as both arguments when it does not.
            List<FormattedCharSequence> renderLines = !this.lines.isEmpty() ? this.lines :
                    this.text != null && !this.text.isEmpty() ?
                            TranslationHandler.build().contains(this.text) ?
                                    Minecraft.m_91087_().f_91062_.m_92923_(Component.m_237113_(TranslationHandler.translate(this.text)), 136) :
                                    Minecraft.m_91087_().f_91062_.m_92923_(Component.m_264568_(text, text), 136) :
                            Collections.emptyList();
            // More than eight lines tighten the line step from 9 to 8 px so longer text still
            // leaves room for the item grid.
            int lineStep = renderLines.size() > 8 ? 8 : 9;
            int textHeight = 0;
            if (!renderLines.isEmpty()) {
                int yOff = 0;
                for (FormattedCharSequence line : renderLines) {
                    guiGraphics.m_280649_(Minecraft.m_91087_().f_91062_, line, x + 15, y + 40 + yOff, color1, false);
                    guiGraphics.m_280649_(Minecraft.m_91087_().f_91062_, line, x + 14, y + 39 + yOff, color2, false);
                    yOff += lineStep;
                }
                textHeight = yOff;
            }
            if (!items.isEmpty()) {
                int totalItems = items.size();
                int rows = totalItems > 4 ? 2 : 1;
                int columns = Math.min(totalItems, 4);

                int num = 0;
                // With no text the grid starts at `y+70`. With text it sits 8 px below the text,
                // clamped between `y+116` (+15 for one row) and `maxBaseY`. For example, 3 lines
                // end at `y+75`, which one row lifts to `y+131`, under the `y+135` cap. Two rows
                // always land on `y+105`, because their lower bound of `y+116` exceeds that cap.
                final int maxBaseY = rows == 2 ? y + 105 : y + 135;
                final int baseX = x + 36 + (4 - columns) * 12;
                final int baseY = textHeight == 0
                        ? (y + 70 + (2 - rows) * 15)
                        : Math.min(maxBaseY, Math.max(y + 116 + (2 - rows) * 15, y + 40 + textHeight + 8));

                for (ItemStack item : items) {
                    final int row = num / 4;
                    final int col = num % 4;

                    int offset = 0;
                    if (totalItems == 5 && row == 1) {
                        offset = 34;
                    } else if (totalItems == 6 && row == 1) {
                        offset = 23;
                    } else if (totalItems == 7 && row == 1) {
                        offset = 11;
                    }

                    int offX = baseX + col * 23 + offset;
                    int offY = baseY + row * 30;
                    // Each cell is layered: the pedestal block's stack through `m_280462_` 12 px
                    // lower, then the item with its tooltip, then the `item_widget` frame 13 px
                    // lower.
                    guiGraphics.m_280480_(((EtherPedestal)BlockRegistry.ETHER_PEDESTAL.get()).m_5456_().m_7968_(), offX, offY + 12);
                    GuiUtils.renderItemWithTooltip(guiGraphics, item, offX, offY, 1f, pMouseX, pMouseY, false, false);
                    guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/item_widget.png"), offX, offY + 13, 0, 0, 16, 16, 16, 16);


                    // Element items spawn one glowing particle in their element's color on every
                    // tenth micon tick, at a point 3 px above the cell with up to ±7 px of
                    // horizontal jitter.
                    if (item.m_41720_() instanceof IElementItem elementItem && micon.tickCount % 10 == 0) {
                        micon.getParticleContainer().addParticle(
                                new ScreenGlowingParticle(offX + (new Random().nextFloat() - new Random().nextFloat()) * 7, offY - 3, 0, -0.3f, 0.3f, (int)(20 + (new Random().nextFloat() * 32)), 3, ElementsUtils.getColorByElement(elementItem.getElement()))
                        );
                    }

                    num++;
                }
            }
        }
        if (this.type.equals(Type.CRAFTING)) {
            List<FormattedCharSequence> renderLines = !this.lines.isEmpty() ? this.lines :
                    this.text != null && !this.text.isEmpty() ?
                            TranslationHandler.build().contains(this.text) ?
                                    Minecraft.m_91087_().f_91062_.m_92923_(Component.m_237113_(TranslationHandler.translate(this.text)), 136) :
                                    Minecraft.m_91087_().f_91062_.m_92923_(Component.m_264568_(text, text), 136) :
                            Collections.emptyList();
            // Stack whose recipe is shown. An explicit `item` wins, then one member of `tag`, then
            // one entry of `items`; the last two are chosen by `byTime`, so the page cycles
            // through them.
            ItemStack targetStack = ItemStack.f_41583_;
            if (this.item != null) {
                targetStack = this.item.m_7968_();
            } else if (tag != null && !tag.isEmpty()) {
                // `Objects.requireNonNull` throws if the item registry returns no tag manager, so
                // a tag page fails loudly rather than showing an empty slot.
                ITag<Item> itemsFromTag = Objects.requireNonNull(ForgeRegistries.ITEMS.tags()).getTag(ItemTags.create(new ResourceLocation(tag)));
                if (!itemsFromTag.isEmpty()) {
                    Object dynamicItem = byTime(itemsFromTag.stream().toArray());
                    if (dynamicItem instanceof Item dynamicItemObj) {
                        targetStack = dynamicItemObj.m_7968_();
                    }
                }
            } else if (!items.isEmpty()) {
                Object dynamicItem = byTime(items.toArray());
                if (dynamicItem instanceof ItemStack dynamicStack) {
                    targetStack = dynamicStack;
                }
            }
            // Text, an `upItem`, or no target at all select the text layout with recipes
            // underneath. Only a lone target with none of these gets the pedestal showcase in the
            // `else` branch.
            boolean hasText = !renderLines.isEmpty();
            boolean hasUpItem = upItem != null;
            if (hasText || hasUpItem || targetStack.m_41619_()) {
                renderTitle(guiGraphics, micon, x, y);
                int textHeight = 0;
                if (hasText) {
                    int yOff = 0;
                    for (FormattedCharSequence line : renderLines) {
                        guiGraphics.m_280649_(Minecraft.m_91087_().f_91062_, line, x + 15, y + 40 + yOff, color1, false);
                        guiGraphics.m_280649_(Minecraft.m_91087_().f_91062_, line, x + 14, y + 39 + yOff, color2, false);
                        yOff += 9;
                    }
                    textHeight = yOff;
                }
                int finalY = y;
                int finalTextHeight = textHeight;
                // Recipe top is 8 px below the text when there is text. Otherwise it is `y+64`,
                // raised 26 px to `y+38` when an `upItem` recipe must fit below. The up recipe
                // then goes 64 px lower with text, or at `y+102` without, which is again
                // `recipeY+64`.
                int recipeY = textHeight > 0 ? y + 40 + textHeight + 8 : finalY + 64 + (hasUpItem ? -26 : 0);
                if (!targetStack.m_41619_()) {
                    Optional<CraftingRecipe> recipe = getRecipeForItem(targetStack);
                    // The `upItem` recipe is looked up only inside this callback, so it appears
                    // only when the main target has a recipe as well.
                    recipe.ifPresent((craftingRecipe) -> {
                        renderRecipe(guiGraphics, craftingRecipe, x + 30, recipeY, pMouseX, pMouseY);
                        if (upItem != null) {
                            Optional<CraftingRecipe> upRecipe = getRecipeForItem(upItem.m_7968_());
                            int upRecipeY = finalTextHeight > 0 ? recipeY + 64 : finalY + 102;
                            upRecipe.ifPresent((upCraftingRecipe) -> renderRecipe(guiGraphics, upCraftingRecipe, x + 30, upRecipeY, pMouseX, pMouseY));
                        }
                    });
                }
            } else {
                // A blank index gives a translated default title via `m_264568_` instead of the
                // category fallback that `renderTitle` would apply.
                if (index != null && !index.isEmpty()) {
                    renderTitle(guiGraphics, micon, x, y);
                } else {
                    String title = Component.m_264568_("gui.etheria.crafting_method", "Способ создания").getString();
                    renderTitle(guiGraphics, micon, title, x, y);
                }
                Optional<CraftingRecipe> recipeOpt = getRecipeForItem(targetStack);
                ItemStack finalTargetStack = targetStack;
                // The pedestal shows the recipe's own `m_8043_` result when a recipe exists and
                // `f_91073_` is set, and falls back to the target stack otherwise.
                ItemStack displayStack = recipeOpt.map(r -> Minecraft.m_91087_().f_91073_ != null ? r.m_8043_(Minecraft.m_91087_().f_91073_.m_9598_()) : finalTargetStack).orElse(targetStack);
                renderPedestal(guiGraphics, Minecraft.m_91087_(), x + 83, y + 44, pMouseX, pMouseY, displayStack);
                int recipeY = y + 78;
                recipeOpt.ifPresent((craftingRecipe) -> renderRecipe(guiGraphics, craftingRecipe, x + 30, recipeY, pMouseX, pMouseY));
            }
        }
        if (this.type.equals(Type.SPELL)) {
            // The spell id comes from `micon.page1`'s index, not this page's, so whichever page
            // renders this branch shows the same spell.
            String spell = micon.page1 != null ? micon.page1.index : "";
            Component text = GuiUtils.translate("mage_micon.spell." + spell);
            renderTitle(guiGraphics, micon, text.getString(), x, y);
            // Scales by 1.3 first and then translates by `(x+82, y+54.5)/1.3`. In the scaled space
            // that lands the origin exactly at page `x+82`,`y+54.5`, and the three textures are
            // drawn at small negative offsets around it.
            poseStack.m_85836_();
            poseStack.m_85841_(1.3f, 1.3f, 1.3f);
            poseStack.m_252880_((x + 72 + 10)/1.3f, (y + 40 + 14.5f)/1.3f, 0);

            guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/spell_paper.png"), -15, -12, 0f, 0f, 31, 40, 31, 40);
            guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/magic/spells/" + spell + ".png"), -9, -5, 0f, 0f, 18, 27, 18, 27);
            // The overlay texture name is built from the spell element's enum name in lower case
            // with `Locale.ROOT`, so it does not depend on the user's locale.
            guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/line_" + SpellsUtils.getElement(spell).name().toLowerCase(Locale.ROOT) + ".png"), -15, -12, 0f, 0f, 31, 40, 31, 40);

            poseStack.m_85849_();

            // `yOff` starts at -26, which puts the header at `y+94` and the first modifier line at
            // `y+103`, with 9 px between modifiers.
            int yOff = -26;
            GuiUtils.drawStringShadow(guiGraphics, Minecraft.m_91087_().f_91062_, Component.m_237115_("etheria.curve").getString() + ":", x + 16, y + 120 + yOff, color1, color2);

            List<SpellModifier> modifiers = SpellsUtils.getModifiers(spell);

            for (SpellModifier modifier : modifiers) {
                String id = modifier.getId();
                String name = Component.m_237115_("mage_micon.modifier." + id).getString();

                // Base value from the player's upgrades, formatted to one decimal with any dot
                // turned into a comma, e.g. 2.5 becomes `2,5`.
                float baseValue = SpellsUtils.getUpgradeValue(Minecraft.m_91087_().f_91074_, spell, id);

                String formattedBaseValue = String.format(Locale.getDefault(), "%.1f", baseValue).replace('.', ',');

                String artifactString = "";
                try {
                    // Only modifier ids that name a `StatType`, ignoring case, get an artifact
                    // bonus. It comes from `ArtifactStatCalculator` over the stats read from the
                    // spell's NBT and shows as a suffix such as ` (+12,5%)` when non-zero. An
                    // `IllegalArgumentException` anywhere in this block is swallowed and leaves
                    // the suffix empty.
                    if (Arrays.stream(StatType.values()).anyMatch(stat -> stat.name().equalsIgnoreCase(id))) {
                        StatType statType = StatType.valueOf(id.toUpperCase());
                        float artifactValue = ArtifactStatCalculator.getStatValue(ArtifactStatsManager.getAllStats(SpellsUtils.getSpell(Minecraft.m_91087_().f_91074_, spell).serializeNBT()), statType);

                        if (artifactValue != 0) {
                            String formattedArtifactValue = String.format(Locale.getDefault(), "%.1f%%", artifactValue).replace('.', ',');
                            // The plus sign is added only for non-negative values; a negative
                            // value already carries its minus from formatting, e.g. ` (-3,0%)`.
                            artifactString = String.format(" (%s%s)", artifactValue >= 0 ? "+" : "", formattedArtifactValue);
                        }
                    }
                } catch (IllegalArgumentException ignored) {}

                String result = String.format("· %s: %s%s", name, formattedBaseValue, artifactString);

                GuiUtils.drawStringShadow(guiGraphics, Minecraft.m_91087_().f_91062_, result, x + 16, y + 129 + yOff, color1, color2);

                yOff += 9;
            }

        }
        // Kor Lunar pages render only inside a chapter, and every sub-layout gets the standard
        // title first.
        if (this.type.equals(Type.KORLUNAR)) {
            if (micon.chapter != null && micon.chapter.index != null) {
                renderTitle(guiGraphics, micon, x, y);
                if (micon.chapter.index.equals("kor_lunar_artifacts")) {
                    guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/kor_lunar.png"), x + 57, y + 56, 0f, 0f, 46, 46, 46, 46);
                    if (micon.tickCount % 5 == 0) {
                        // Particle origin is offset from the book's corner, which is derived from
                        // the screen size and `backgroundHeight`/`backgroundWidth`. The x offset
                        // adds up to +227 and the y offset to +76.
                        float startX = micon.f_96543_ / 2f - micon.backgroundHeight / 2f + 152 + 8 + 67;
                        float startY = micon.f_96544_ / 2f - micon.backgroundWidth / 2f + 42 + 34;
                        // Every fifth tick one white `KorLunarParticle` is aimed at the pointer at
                        // speed 0.5 using the normalized direction. It is skipped when the pointer
                        // is within 0.001 px, which would divide by nearly zero. One ether-colored
                        // particle follows, both at a random x from -20 to 19 around the origin.
                        float directionX = pMouseX - startX;
                        float directionY = pMouseY - startY;
                        float magnitude = (float) Math.sqrt(directionX * directionX + directionY * directionY);
                        if (magnitude > 0.001f) {
                            float velocityX = directionX / magnitude * 0.5f;
                            float velocityY = directionY / magnitude * 0.5f;
                            micon.getParticleContainer().addParticle(new KorLunarParticle(startX + new Random().nextInt(-20, 20), startY, velocityX, velocityY, 0.3f, 80, 2f, Color.WHITE));
                        }
                        micon.getParticleContainer().addParticle(new ScreenGlowingParticle(startX + new Random().nextInt(-20, 20), startY, 0f, 0.5f, 0.4f, 60, 2f, ElementsUtils.getColorByElement(Element.ETHER)));
                    }

                    // Stat totals are computed over every stack in the player's capability
                    // artifact map.
                    List<ItemStack> itemStacks = CapabilityRegistry.getCap(Minecraft.m_91087_().f_91074_).getArtifacts().values().stream().toList();

                    StatType[] statTypes = {StatType.ATTACK_SPEED, StatType.DAMAGE, StatType.MOVEMENT_SPEED, StatType.ELEMENTAL_AMPLIFICATION};

                    int yOff = 8;

                    GuiUtils.drawStringShadow(guiGraphics, Minecraft.m_91087_().f_91062_, Component.m_237115_("etheria.curve").getString() + ":", x + 16, y + 120 + yOff, color1, color2);
                    // With a 0.8 scale pushed, positions are multiplied by 1.25 so they land on
                    // the intended page pixels. For example, `y+137` becomes `(y+137)*1.25`, which
                    // scales back to `y+137`. `§r` resets formatting before the name and the
                    // value.
                    poseStack.m_85836_();
                    poseStack.m_85841_(0.8f, 0.8f, 0.8f);
                    for (StatType stat : statTypes) {
                        float value = ArtifactStatCalculator.getStatValue(itemStacks, stat);

                        String translateName = Component.m_237115_("etheria.stat." + stat.getName()).getString();
                        // The sign is added only for non-negative values, so 2.5 shows as `+2.5%`
                        // in a dot-decimal locale and zero as `+0.0%`.
                        String formattedValue = String.format("%s%.1f%%", value >= 0 ? "+" : "", value);

                        GuiUtils.drawStringShadow(guiGraphics, Minecraft.m_91087_().f_91062_, "· §r" + translateName + ": §r" + formattedValue, (int) ((x + 16) * 1.25), (int) ((y + 129 + yOff) * 1.25), color1, color2);

                        yOff += 7;
                    }
                    poseStack.m_85849_();
                }
                if (micon.chapter.index.equals("kor_lunar_elements")) {
                    guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/kor_lunar.png"), x + 57, y + 74, 0f, 0f, 46, 46, 46, 46);
                    if (micon.tickCount % 5 == 0) {
                        float startX = micon.f_96543_ / 2f - micon.backgroundHeight / 2f + 152 + 8 + 67;
                        float startY = micon.f_96544_ / 2f - micon.backgroundWidth / 2f + 60 + 34;
                        float directionX = pMouseX - startX;
                        float directionY = pMouseY - startY;
                        float magnitude = (float) Math.sqrt(directionX * directionX + directionY * directionY);
                        if (magnitude > 0.001f) {
                            float velocityX = directionX / magnitude * 0.5f;
                            float velocityY = directionY / magnitude * 0.5f;
                            micon.getParticleContainer().addParticle(new KorLunarParticle(startX + new Random().nextInt(-20, 20), startY, velocityX, velocityY, 0.3f, 80, 2f, Color.WHITE));
                        }
                        micon.getParticleContainer().addParticle(new ScreenGlowingParticle(startX + new Random().nextInt(-20, 20), startY, 0f, 0.5f, 0.4f, 60, 2f, ElementsUtils.getColorByElement(Element.ETHER)));
                    }
                }
                // Shows the stored level plus one, so a stored 0 reads as level 1; the level data
                // looked up next uses the stored value itself.
                if (micon.chapter.index.equals("kor_lunar_upgrade")) {
                    int korLevel = CapabilityRegistry.getCap(Minecraft.m_91087_().f_91074_).getKorLunar();

                    String level = (korLevel + 1) + " " + Component.m_237115_("etheria.lvl").getString();
                    GuiUtils.drawStringWithShadow(guiGraphics, Minecraft.m_91087_().f_91062_, level, x + 83, y + 88, color1, color2);

                    KorLunarLevel lunarLevel = KorLunarLevels.getLevel(korLevel);
                    if (lunarLevel == null) {
                        return;
                    }
                    // A level with a ritual shows the altar item framed at `x+74`,`y+102` and a
                    // wrapped `request: ritual` line. Otherwise it shows the ingredient grid.
                    if (!lunarLevel.getRitual().isEmpty()) {
                        GuiUtils.renderItemWithTooltip(guiGraphics, ((EtherAltar) BlockRegistry.ETHER_ALTAR.get()).m_5456_(), x + 74, y + 102, 1f, pMouseX, pMouseY);
                        guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/item_widget.png"), x + 74 - 1, y + 102 - 1, 0f, 0f, 18, 18, 18, 18);
                        String ritual = Component.m_237115_("mage_micon.rituals." + lunarLevel.getRitual()).getString();
                        String request = Component.m_237115_("mage_micon.ritual_request").getString();
                        String finalString = request + ": " + ritual;
                        List<FormattedText> lines = Minecraft.m_91087_().f_91062_.m_92865_().m_92414_(Component.m_237113_(finalString), 136, Style.f_131099_);
                        int yOff = 0;
                        for (FormattedText line : lines) {
                            GuiUtils.drawStringWithShadow(guiGraphics, Minecraft.m_91087_().f_91062_, line.getString(), x + 83, y + 124 + yOff, color1, color2);
                            yOff += 9;
                        }
                    } else {
                        // Same grid rules as in `init`, but placed at `x+37`,`y+90` where `init`
                        // places its slot widgets at `x+36`,`y+130`.
                        int totalItems = lunarLevel.getIngredients().size();
                        int rows = totalItems > 4 ? 2 : 1;
                        int columns = Math.min(totalItems, 4);

                        int num = 0;
                        final int baseX = x + 37 + (4 - columns) * 12;
                        final int baseY = y + 90 + (2 - rows) * 15;

                        for (net.minecraft.world.item.ItemStack item : lunarLevel.getIngredients()) {
                            final int row = num / 4;
                            final int col = num % 4;

                            int offset = 0;
                            if (totalItems == 5 && row == 1) {
                                offset = 34;
                            } else if (totalItems == 6 && row == 1) {
                                offset = 23;
                            } else if (totalItems == 7 && row == 1) {
                                offset = 11;
                            } else if (totalItems == 8 && row == 1) {
                                offset = 0;
                            }

                            int offX = baseX + col * 23 + offset;
                            int offY = baseY + row * 30;

                            GuiUtils.renderItemWithTooltip(guiGraphics, item.m_41720_(), offX, offY, 1f, pMouseX, pMouseY);
                            guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/item_widget.png"), offX - 1, offY - 1, 0f, 0f, 18, 18, 18, 18);

                            // Counts above one are drawn near the icon's lower right, centered 20
                            // px from the cell's left edge. The pose moves 200 along z around the
                            // draw and back again, so the number layers above the item.
                            if (item.m_41613_() > 1) {
                                String countText = String.valueOf(item.m_41613_());
                                int xOffset = (offX) + (20) - Minecraft.m_91087_().f_91062_.m_92895_(countText) / 2;
                                int yOffset = (offY) + 16 - 4;

                                poseStack.m_252880_(0, 0, 200);
                                GuiUtils.drawStringWithShadow(guiGraphics, Minecraft.m_91087_().f_91062_, countText, xOffset, yOffset, 0xD5AB83, 0x966F4C);
                                poseStack.m_252880_(0, 0, -200);
                            }

                            num++;
                        }
                    }
                }
                // Reroll layout: a plus and an arrow between the slots created by `init`, the orb
                // texture at the top, the same particle pair as the other Kor Lunar pages, and
                // optional wrapped text.
                if (micon.chapter.index.equals("reroll_artifacts")) {
                    guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/plus.png"), x + 55, y + 90 + 15, 0f, 0f, 12, 12, 12, 12);
                    guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/next_page.png"), x + 96, y + 90 + 15, 19f, 0f, 19, 11, 38, 11);

                    guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/kor_lunar.png"), x + 57, y + 39, 0f, 0f, 46, 46, 46, 46);
                    if (micon.tickCount % 5 == 0) {
                        float startX = micon.f_96543_ / 2f - micon.backgroundHeight / 2f + 152 + 8 + 67;
                        float startY = micon.f_96544_ / 2f - micon.backgroundWidth / 2f + 60;
                        float directionX = pMouseX - startX;
                        float directionY = pMouseY - startY;
                        float magnitude = (float) Math.sqrt(directionX * directionX + directionY * directionY);
                        if (magnitude > 0.001f) {
                            float velocityX = directionX / magnitude * 0.5f;
                            float velocityY = directionY / magnitude * 0.5f;
                            micon.getParticleContainer().addParticle(new KorLunarParticle(startX + new Random().nextInt(-20, 20), startY, velocityX, velocityY, 0.3f, 80, 2f, Color.WHITE));
                        }
                        micon.getParticleContainer().addParticle(new ScreenGlowingParticle(startX + new Random().nextInt(-20, 20), startY, 0f, 0.5f, 0.4f, 60, 2f, ElementsUtils.getColorByElement(Element.ETHER)));
                    }

                    if (text != null && !text.isEmpty()) {
                        List<FormattedCharSequence> lines = Minecraft.m_91087_().f_91062_.m_92923_(Component.m_264568_(text, text), 136);
                        int yOff = 0;
                        for (FormattedCharSequence line : lines) {
                            guiGraphics.m_280649_(Minecraft.m_91087_().f_91062_, line, x + 15, y + 40 + yOff, color1, false);
                            guiGraphics.m_280649_(Minecraft.m_91087_().f_91062_, line, x + 14, y + 39 + yOff, color2, false);
                            yOff += 9;
                        }
                    }

                    // Stats are read from the artifact currently in the first slot. Both the main
                    // and the secondary maps must be non-empty to print anything, `NONE` entries
                    // are skipped, and secondary lines use `§o` italics.
                    SlotWidget widget = SlotWidget.getFirstSlot(micon);
                    if (widget != null) {
                        ItemStack itemStack = widget.selectedItem;
                        if (itemStack.m_41720_() instanceof ArtifactItem) {
                            Map<StatType, Float> mainStats = ArtifactStatsManager.getMainStats(itemStack);
                            Map<StatType, Float> stats = ArtifactStatsManager.getSecondaryStats(itemStack);
                            int yOff = 4;
                            if (!mainStats.isEmpty() && !stats.isEmpty()) {
                                GuiUtils.drawStringShadow(guiGraphics, Minecraft.m_91087_().f_91062_, Component.m_237115_("etheria.curve").getString() + ":", x + 16, y + 120 + yOff, color1, color2);
                                poseStack.m_85836_();
                                poseStack.m_85841_(0.8f, 0.8f, 0.8f);
                                for (Map.Entry<StatType, Float> entry : mainStats.entrySet()) {
                                    StatType stat = entry.getKey();
                                    if (stat.equals(StatType.NONE)) continue;
                                    float value = entry.getValue();
                                    String translateName = Component.m_237115_("etheria.stat." + stat.getName()).getString();
                                    String formattedValue = String.format("%s%.1f%%", value >= 0 ? "+" : "", value);
                                    GuiUtils.drawStringShadow(guiGraphics, Minecraft.m_91087_().f_91062_, "· §r" + translateName + ": §r" + formattedValue, (int) ((x + 16) * 1.25), (int) ((y + 129 + yOff) * 1.25), color1, color2);
                                    yOff += 7;
                                }
                                for (Map.Entry<StatType, Float> entry : stats.entrySet()) {
                                    StatType stat = entry.getKey();
                                    if (stat.equals(StatType.NONE)) continue;
                                    float value = entry.getValue();
                                    String translateName = Component.m_237115_("etheria.stat." + stat.getName()).getString();
                                    String formattedValue = String.format("%s%.1f%%", value >= 0 ? "+" : "", value);
                                    GuiUtils.drawStringShadow(guiGraphics, Minecraft.m_91087_().f_91062_, "§o· " + translateName + ": " + formattedValue, (int) ((x + 16) * 1.25), (int) ((y + 129 + yOff) * 1.25), color1, color2);
                                    yOff += 7;
                                }
                                poseStack.m_85849_();
                            }
                        }
                    }
                }
                // Same decoration as reroll but 25 px lower, matching the 25 px lower slot row
                // that `init` builds for this chapter; no stats are listed.
                if (micon.chapter.index.equals("spell_upgrade")) {
                    guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/plus.png"), x + 55, y + 90 + 40, 0f, 0f, 12, 12, 12, 12);
                    guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/next_page.png"), x + 96, y + 90 + 40, 19f, 0f, 19, 11, 38, 11);

                    guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/kor_lunar.png"), x + 57, y + 39, 0f, 0f, 46, 46, 46, 46);
                    if (micon.tickCount % 5 == 0) {
                        float startX = micon.f_96543_ / 2f - micon.backgroundHeight / 2f + 152 + 8 + 67;
                        float startY = micon.f_96544_ / 2f - micon.backgroundWidth / 2f + 60;
                        float directionX = pMouseX - startX;
                        float directionY = pMouseY - startY;
                        float magnitude = (float) Math.sqrt(directionX * directionX + directionY * directionY);
                        if (magnitude > 0.001f) {
                            float velocityX = directionX / magnitude * 0.5f;
                            float velocityY = directionY / magnitude * 0.5f;
                            micon.getParticleContainer().addParticle(new KorLunarParticle(startX + new Random().nextInt(-20, 20), startY, velocityX, velocityY, 0.3f, 80, 2f, Color.WHITE));
                        }
                        micon.getParticleContainer().addParticle(new ScreenGlowingParticle(startX + new Random().nextInt(-20, 20), startY, 0f, 0.5f, 0.4f, 60, 2f, ElementsUtils.getColorByElement(Element.ETHER)));
                    }

                    if (text != null && !text.isEmpty()) {
                        List<FormattedCharSequence> lines = Minecraft.m_91087_().f_91062_.m_92923_(Component.m_264568_(text, text), 136);
                        int yOff = 0;
                        for (FormattedCharSequence line : lines) {
                            guiGraphics.m_280649_(Minecraft.m_91087_().f_91062_, line, x + 15, y + 40 + yOff, color1, false);
                            guiGraphics.m_280649_(Minecraft.m_91087_().f_91062_, line, x + 14, y + 39 + yOff, color2, false);
                            yOff += 9;
                        }
                    }
                }
            }
        }
        // Text is wrapped to 134 px, and the line step drops to 8 only above nine lines, the same
        // rule `getAnvilSlotY` uses, so the panel follows the text height.
        if (this.type.equals(Type.ANVIL)) {
            renderTitle(guiGraphics, micon, x, y);

            List<FormattedCharSequence> renderLines = getResolvedTextLines(134);
            int lineStep = renderLines.size() > 9 ? 8 : 9;
            int yOff = 0;
            for (FormattedCharSequence line : renderLines) {
                guiGraphics.m_280649_(Minecraft.m_91087_().f_91062_, line, x + 16, y + 40 + yOff, this.color1, false);
                guiGraphics.m_280649_(Minecraft.m_91087_().f_91062_, line, x + 15, y + 39 + yOff, this.color2, false);
                yOff += lineStep;
            }

            String chapterId = (micon.chapter != null && micon.chapter.index != null) ? micon.chapter.index : "";

            // Panel wraps the slot row: 8 px above `slotY` and 34 px tall, cut short so it ends by
            // `y+172`. For example, `slotY` `y+112` gives a panel from `y+104` to `y+138`.
            int slotY = getAnvilSlotY(y, renderLines);
            int panelX = x + 14;
            int panelY = slotY - 8;
            int panelW = 134;
            int panelH = 34;
            if (panelY + panelH > y + 172) panelH = (y + 172) - panelY;

            drawParchmentBox(guiGraphics, panelX, panelY, panelW, panelH);

            guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/title.png"), x + 16, panelY - 5, 0f, 0f, 134, 7, 134, 7);

            ResourceLocation plusTex = new ResourceLocation("etheria", "textures/gui/plus.png");
            ResourceLocation arrowTex = new ResourceLocation("etheria", "textures/gui/next_page.png");

            // Separators follow the slot layouts in `init`: two plus signs for three-input
            // transmutation, only an arrow for salvage, and one plus and one arrow for every other
            // chapter.
            if (chapterId.equals("anvil_artifacts_transmutation")) {
                guiGraphics.m_280163_(plusTex, x + 39, slotY + 3, 0f, 0f, 12, 12, 12, 12);
                guiGraphics.m_280163_(plusTex, x + 66, slotY + 3, 0f, 0f, 12, 12, 12, 12);
                guiGraphics.m_280163_(arrowTex, x + 99, slotY + 4, 19f, 0f, 19, 11, 38, 11);
            } else if (chapterId.equals("anvil_salvage_essence")) {
                guiGraphics.m_280163_(arrowTex, x + 73, slotY + 4, 19f, 0f, 19, 11, 38, 11);
            } else {
                guiGraphics.m_280163_(plusTex, x + 55, slotY + 3, 0f, 0f, 12, 12, 12, 12);
                guiGraphics.m_280163_(arrowTex, x + 94, slotY + 4, 19f, 0f, 19, 11, 38, 11);
            }
        }
        if (this.type.equals(Type.TEXT)) {
            renderTitle(guiGraphics, micon, x, y);
            // Seers'-notes path. When the star info has a `SEERS_NOTES` condition, characters are
            // masked by `progress = notes / required amount`. A `Random` seeded with the text's
            // hash hides a character when its roll exceeds `progress`, so the same characters stay
            // hidden between frames and more appear as notes grow. For example, 3 of 10 notes
            // reveals roughly 30%.
            if (micon.getStarInfo() != null && text != null && micon.getStarInfo().getConditions().stream().anyMatch((conditionInfo -> conditionInfo.getType().equals(ConditionType.SEERS_NOTES)))) {
                ConditionInfo seersNote = micon.getStarInfo().getConditions().stream().filter((c) -> ConditionType.SEERS_NOTES.equals(c.getType())).findFirst().get();
                int notes = CapabilityRegistry.getCap(Minecraft.m_91087_().f_91074_).getSeersNote().getOrDefault(micon.getStarInfo().getId(), 0);
                float progress = (float)notes / seersNote.getAmount();
                String resultText;
                if (TranslationHandler.build().contains(this.text)) {
                    resultText = TranslationHandler.translate(this.text);
                } else {
                    resultText = Component.m_264568_(text, text).getString();
                }
                Font font = Minecraft.m_91087_().f_91062_;
                Random random = new Random(resultText.hashCode());
                boolean[] booleans = new boolean[resultText.length()];
                for (int i = 0; i < resultText.length(); i++) {
                    booleans[i] = random.nextFloat() > progress;
                }
                List<FormattedText> lines = font.m_92865_().m_92432_(resultText, 136, Style.f_131099_);
                int yOff = 0;
                int i1 = 0;
                for (FormattedText lineText : lines) {
                    String lineStr = lineText.getString();
                    MutableComponent component = Component.m_237119_();
                    MutableComponent component1 = Component.m_237119_();
                    int currentXOffset = 0;
                    for (int i = 0; i < lineStr.length(); i++) {
                        char c = lineStr.charAt(i);
                        String s = String.valueOf(c);
                        int charWidth = font.m_92895_(s);

                        // Whitespace is never masked. Hidden characters get a pale color in both
                        // passes plus a one-pixel bar in `color1`, 8 px below the line top.
                        boolean isHidden = booleans[i1] && !Character.isWhitespace(c);

                        if (isHidden) {
                            component.m_7220_(Component.m_237113_(s).m_130938_(st -> st.m_178520_(0xF4D7B8)));
                            component1.m_7220_(Component.m_237113_(s).m_130938_(st -> st.m_178520_(0xF4D7B8)));
                            int lineY = (y + 40 + yOff) + 8;
                            guiGraphics.m_280509_(x + 14 + currentXOffset, lineY - 1, x + 14 + currentXOffset + charWidth, lineY, 0xFF000000 | color1);
                        } else {
                            component.m_7220_(Component.m_237113_(s).m_130938_(st -> st.m_178520_(color1)));
                            component1.m_7220_(Component.m_237113_(s).m_130938_(st -> st.m_178520_(color2)));
                        }
                        currentXOffset += charWidth;
                        i1++;
                    }
                    if (i1 < resultText.length() && resultText.charAt(i1) == '\n') {
                        i1++;
                    }
                    guiGraphics.m_280649_(font, component.m_7532_(), x + 15, y + 40 + yOff, color1, false);
                    guiGraphics.m_280649_(font, component1.m_7532_(), x + 14, y + 39 + yOff, color2, false);
                    yOff += 9;
                }
            } else {
                // Plain text path. It also turns characters styled as links into animated chapter
                // links and records their boxes in `activeLinks`.
                List<FormattedCharSequence> renderLines = !this.lines.isEmpty() ? this.lines :
                        this.text != null && !this.text.isEmpty() ?
                                TranslationHandler.build().contains(this.text) ?
                                        Minecraft.m_91087_().f_91062_.m_92923_(Component.m_237113_(TranslationHandler.translate(this.text)), 136) :
                                        Minecraft.m_91087_().f_91062_.m_92923_(Component.m_264568_(text, text), 136) :
                                Collections.emptyList();
                this.activeLinks.clear();
                String hoveredChapter = null;
                LinkBox hoveredBox = null;

                // This is a continuous clock, so the link waves move smoothly between ticks and do
                // not depend on the book's tick counter.
                float tick = (float)(Blaze3D.m_83640_() * 20.0);
                float waveWidth = 6.0f;

                // Front and shadow color pairs pulse through `getEndColor` with a 40-step period.
                // The end colors are fed 20 steps later, half a period, so they run in opposite
                // phase to the start colors.
                int startFront = getEndColor(new Color(0xFFF0B4), new Color(0xFFD140), (int)tick).getRGB();
                int endFront = getEndColor(new Color(0xAF4D38), new Color(0x903A28), (int)tick + 20).getRGB();

                int startShadow = getEndColor(new Color(0xFFFFFF), new Color(0xFFF5D6), (int)tick).getRGB();
                int endShadow = getEndColor(new Color(0xFFE49E), new Color(0xD5AB83), (int)tick + 20).getRGB();

                int yOff = 0;
                for (FormattedCharSequence line : renderLines) {
                    int lineX = x + 14;
                    int lineY = y + 39 + yOff;

                    // Single-element arrays let the visitor lambda update the cursor and link
                    // state, since locals captured by a lambda must be effectively final. They are
                    // recreated per line, so no link state carries over between lines.
                    int[] cursor = { lineX };

                    String[] currentLink = { null };
                    int[] linkStartX = { lineX };
                    int[] linkCharIdx = { 0 };

                    int[] currentLinkLen = { 16 };

                    line.m_13731_((charIdx, style, codePoint) -> {
                        String ch = new String(Character.toChars(codePoint));
                        MutableComponent charComp = Component.m_237113_(ch).m_6270_(style);
                        int w = Minecraft.m_91087_().f_91062_.m_92852_(charComp);

                        // link characters carry an insertion of the form "micon_link:<chapter>[:<length>]"
                        String insertion = style.m_131189_();
                        // A linked run starts at its first linked character. The length part
                        // defaults to 16 and is at least 1, and a non-numeric length makes
                        // `Integer.parseInt` throw out of `render`. Adjacent linked characters
                        // with a different chapter id stay in the first id's run until a plain
                        // character closes it.
                        if (insertion != null && insertion.startsWith("micon_link:")) {
                            String raw = insertion.substring("micon_link:".length());
                            String[] parts = raw.split(":");
                            String linkId = parts[0];
                            int totalLen1 = parts.length > 1 ? Math.max(1, Integer.parseInt(parts[1])) : 16;

                            if (currentLink[0] == null) {
                                currentLink[0] = linkId;
                                linkStartX[0] = cursor[0];
                                linkCharIdx[0] = 0;
                                currentLinkLen[0] = totalLen1;
                            }

                            // The highlight center moves one character every two ticks over a
                            // cycle of length+14, starting 6 before the link. A character's blend
                            // falls linearly to 0 at 6 characters away. For example, length 16 at
                            // tick 40 gives cycle 30 and center 14: character 14 gets full start
                            // color, and character 10 gets about 0.33.
                            int cycle1 = currentLinkLen[0] + 14;
                            int waveCenter1 = (int)(tick / 2.0f % cycle1) - 6;

                            float distance1 = Math.abs(linkCharIdx[0] - waveCenter1);
                            float t1 = Mth.m_14036_(1.0f - (distance1 / waveWidth), 0.0f, 1.0f);

                            int charFrontColor = lerpColor(endFront, startFront, t1);
                            int charShadowColor = lerpColor(endShadow, startShadow, t1);

                            FormattedCharSequence seqShadow = Component.m_237113_(ch).m_6270_(style.m_178520_(charShadowColor)).m_7532_();
                            FormattedCharSequence seqFront = Component.m_237113_(ch).m_6270_(style.m_178520_(charFrontColor)).m_7532_();

                            guiGraphics.m_280649_(Minecraft.m_91087_().f_91062_, seqShadow, cursor[0] + 1, lineY + 1, charShadowColor, false);
                            guiGraphics.m_280649_(Minecraft.m_91087_().f_91062_, seqFront, cursor[0], lineY, charFrontColor, false);

                            linkCharIdx[0]++;
                        } else {
                            // The first plain character after a link closes its box, from the
                            // link's start x to the current cursor and 9 px tall.
                            if (currentLink[0] != null) {
                                activeLinks.add(new LinkBox(currentLink[0], linkStartX[0], lineY, cursor[0], lineY + 9));
                                currentLink[0] = null;
                            }

                            // Plain characters keep their style color with a darkened shadow.
                            // Without a style color they use the page pair, with `color2` in front
                            // and `color1` behind.
                            int frontColor = style.m_131135_() != null ? style.m_131135_().m_131265_() : color2;
                            int shadowColor = style.m_131135_() != null ? darkenColor(frontColor) : color1;
                            guiGraphics.m_280649_(Minecraft.m_91087_().f_91062_, charComp.m_7532_(), cursor[0] + 1, lineY + 1, shadowColor, false);
                            guiGraphics.m_280649_(Minecraft.m_91087_().f_91062_, charComp.m_7532_(), cursor[0], lineY, frontColor, false);
                        }

                        cursor[0] += w;
                        return true;
                    });

                    // A link still open at the end of a line is closed here, so a link wrapped
                    // across lines produces one box per line, all with the same chapter id.
                    if (currentLink[0] != null) {
                        activeLinks.add(new LinkBox(currentLink[0], linkStartX[0], lineY, cursor[0], lineY + 9));
                    }

                    yOff += 9;
                }

                // When boxes overlap, the last matching one in list order wins.
                for (LinkBox box : activeLinks) {
                    if (pMouseX >= box.x1 && pMouseX <= box.x2 && pMouseY >= box.y1 && pMouseY <= box.y2) {
                        hoveredChapter = box.chapterId;
                        hoveredBox = box;
                    }
                }

                // Hover underline: the same wave runs pixel by pixel along the box's bottom edge,
                // counting every 6 px as one character. For example, a 48 px box gives `totalLen`
                // 8 and a cycle of 22.
                if (hoveredBox != null) {
                    int totalLen = Math.max(1, (hoveredBox.x2 - hoveredBox.x1) / 6);
                    int cycle = totalLen + 14;
                    int waveCenter = (int)(tick / 2.0f % cycle) - 6;

                    for (int px = hoveredBox.x1; px < hoveredBox.x2; px++) {
                        int idx = (px - hoveredBox.x1) / 6;
                        float distance = Math.abs(idx - waveCenter);
                        float t = Mth.m_14036_(1.0f - (distance / waveWidth), 0.0f, 1.0f);
                        int lineFront = lerpColor(endFront, startFront, t);
                        int lineShadow = lerpColor(endShadow, startShadow, t);

                        guiGraphics.m_280509_(px + 1, hoveredBox.y2 + 1, px + 2, hoveredBox.y2 + 2, lineShadow);
                        guiGraphics.m_280509_(px, hoveredBox.y2, px + 1, hoveredBox.y2 + 1, lineFront);
                    }
                }

                if (hoveredChapter != null) {
                    renderChapterTooltip(guiGraphics, hoveredChapter, (int) pMouseX, (int) pMouseY);
                }
                // Only page 0 of a chapter in the category exactly named `anvil` adds the
                // showcase, placed just under the text bottom.
                if (pageIndex == 0 && micon.category != null && "anvil".equals(micon.category.index) && micon.chapter != null) {
                    renderAnvilLeftShowcase(micon, guiGraphics, x, y, y + 40 + yOff, pMouseX, pMouseY);
                }
            }
        }


        if (this.type.equals(Type.RITUAL)) {
            // Ritual lookup order: this page's index, then micon's item converted through
            // `ItemUtils.convertItemString`, then `micon.id`. The display stack becomes the
            // ritual's result when found by index, and when found by id only if no stack was known
            // yet.
            Map<String, RitualData> ritualMap = RitualRegistry.getAllRituals();

            ItemStack itemStack = micon.item != null ? micon.item : ItemStack.f_41583_;
            RitualData ritual = null;
            String ritualKey = "";

            if (this.index != null && ritualMap.containsKey(this.index)) {
                ritual = ritualMap.get(this.index);
                ritualKey = this.index;
                if (ritual != null && ritual.getResult() != null && ritual.getResult().getResultItem() != null) {
                    itemStack = ritual.getResult().getResultItem();
                }
            } else if (!itemStack.m_41619_()) {
                String itemId = ItemUtils.convertItemString(itemStack.m_41720_().m_5524_());
                if (ritualMap.containsKey(itemId)) {
                    ritual = ritualMap.get(itemId);
                    ritualKey = itemId;
                }
            }

            if (ritual == null && micon.id != null) {
                if (ritualMap.containsKey(micon.id)) {
                    ritual = ritualMap.get(micon.id);
                    ritualKey = micon.id;
                    if (itemStack.m_41619_() && ritual != null && ritual.getResult() != null && ritual.getResult().getResultItem() != null) {
                        itemStack = ritual.getResult().getResultItem();
                    }
                }
            }

            List<FormattedCharSequence> renderLines = !this.lines.isEmpty() ? this.lines :
                    this.text != null && !this.text.isEmpty() ?
                            TranslationHandler.build().contains(this.text) ?
                                    Minecraft.m_91087_().f_91062_.m_92923_(Component.m_237113_(TranslationHandler.translate(this.text)), 136) :
                                    Minecraft.m_91087_().f_91062_.m_92923_(Component.m_264568_(text, text), 136) :
                            Collections.emptyList();
            // Without page text the title is chosen from the ritual translation (when
            // `I18n.m_118936_` accepts the key), then the stack's `m_41786_`, then the key's
            // translation. With page text no title bar is drawn.
            boolean hasText = !renderLines.isEmpty();
            if (!hasText) {
                String ritualTitle = "";
                String transKey = "mage_micon.rituals." + ritualKey;
                if (!ritualKey.isEmpty() && I18n.m_118936_(transKey)) {
                    ritualTitle = Component.m_237115_(transKey).getString();
                } else if (!itemStack.m_41619_()) {
                    ritualTitle = itemStack.m_41786_().getString();
                } else if (!ritualKey.isEmpty()) {
                    ritualTitle = Component.m_237115_(transKey).getString();
                }

                renderTitle(guiGraphics, micon, ritualTitle, x, y);
            }

            // A page whose ritual cannot be resolved stops after the title.
            if (ritual == null) {
                return;
            }

            int boxX = x + 15;
            int boxY = y + 40;
            int boxW = 132;
            int boxH = 110;

            // Page text starts at `y+24`, 16 px above other layouts, and pushes the scene box down
            // to 6 px below it once it runs past `y+40`. For example, 4 lines end at `y+60`, so
            // `boxY` becomes `y+66`.
            if (hasText) {
                int yOff = 0;
                for (FormattedCharSequence line : renderLines) {
                    guiGraphics.m_280649_(Minecraft.m_91087_().f_91062_, line, x + 15, y + 24 + yOff, color1, false);
                    guiGraphics.m_280649_(Minecraft.m_91087_().f_91062_, line, x + 14, y + 23 + yOff, color2, false);
                    yOff += 9;
                }
                int contentEnd = (y + 24) + yOff + 6;
                if (contentEnd > boxY) {
                    boxY = contentEnd;
                }
            } else if (!ritual.getDescription().isEmpty()) {
                // The ritual's description is drawn only when `pageIndex` is 0, but `pageOffSet`
                // is raised on every page that reaches this path.
                if (pageIndex == 0) {
                    List<FormattedCharSequence> descLines = Minecraft.m_91087_().f_91062_.m_92923_(Component.m_264568_(ritual.getDescription(), ritual.getDescription()), 136);
                    int yOff = 0;
                    for (FormattedCharSequence line : descLines) {
                        guiGraphics.m_280649_(Minecraft.m_91087_().f_91062_, line, x + 15, y + 40 + yOff, color1, false);
                        guiGraphics.m_280649_(Minecraft.m_91087_().f_91062_, line, x + 14, y + 39 + yOff, color2, false);
                        yOff += 9;
                    }
                }

                if (this.pageOffSet == 0) this.pageOffSet = 1;
            }

            // Frame: two translucent outlines in the page colors and a dark fill, then the scene
            // background texture over the 133×111 area.
            guiGraphics.m_280637_(boxX - 2, boxY - 2, boxW + 4, boxH + 4, 0x55D5AB83);
            guiGraphics.m_280637_(boxX - 1, boxY - 1, boxW + 2, boxH + 2, 0xAA966F4C);
            guiGraphics.m_280509_(boxX, boxY, boxX + boxW, boxY + boxH, 0x33000000);
            guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/scene_background.png"), boxX, boxY, 0f, 0f, 133, 111, 133, 111);


            // `tick()` runs once per render call, immediately before the scene renders into the
            // box inset by one pixel on the left.
            BookScene3D scene = getOrCreateScene(ritual);
            if (scene != null) {
                scene.tick();
                scene.render(guiGraphics, boxX + 1, boxY, boxW - 1, boxH, pMouseX, pMouseY, Minecraft.m_91087_().m_91296_());
            }

            // Enigma rituals also show the crystal entity, centered 28 px below the box top and
            // created on demand. Purple particles spawn around it every third tick.
            if (ritual.isEnigma() || ritual.getElement().equals(Element.ENIGMA)) {
                if (this.createdEntity == null && Minecraft.m_91087_().f_91073_ != null) {
                    this.createdEntity = EntityRegistry.ENIGMA_CRYSTAL.get().m_20615_(Minecraft.m_91087_().f_91073_);
                }
                int crystalX = boxX + boxW / 2;
                int crystalY = boxY + 28;
                if (this.createdEntity != null) {
                    renderEntityInInventoryFollowsAngle(guiGraphics, crystalX, crystalY, 20, pMouseX, pMouseY, this.createdEntity);
                }
                if (micon.tickCount % 3 == 0) {
                    Random rand = new Random();
                    float px = crystalX + (rand.nextFloat() - rand.nextFloat()) * 8;
                    float py = crystalY + (rand.nextFloat() - rand.nextFloat()) * 12;
                    micon.getParticleContainer().addParticle(new ScreenGlowingParticle(px, py, (rand.nextFloat() - 0.5f) * 0.1f, 0.15f + rand.nextFloat() * 0.2f, 0.1f, 25 + rand.nextInt(15), 2f, new Color(0xA650C0)));
                }
            }
            int infoX = boxX + 5;
            int infoY = boxY + 5;
            // Info badge: an ether shard in the box's top-left corner at z 460, scaled from 0.72
            // up to 0.85 while the pointer is within its 14 px square.
            boolean infoHover = pMouseX >= infoX && pMouseX <= infoX + 14 && pMouseY >= infoY && pMouseY <= infoY + 14;

            PoseStack pose = guiGraphics.m_280168_();
            pose.m_85836_();
            pose.m_252880_(infoX + 7, infoY + 7, 460f);
            float badgeScale = infoHover ? 0.85f : 0.72f;
            pose.m_85841_(badgeScale, badgeScale, 1f);
            guiGraphics.m_280480_(new ItemStack(ItemRegistry.ETHER_SHARD.get()), -8, -8);
            pose.m_85849_();

            // The hover tooltip lists required ether, pedestal count (the ingredient map's size)
            // and, for enigma rituals, an italic enigma line, lifted 200 along z.
            if (infoHover) {
                List<Component> infoLines = new ArrayList<>();
                infoLines.add(Component.m_237113_("» " + Component.m_264568_("mage_micon.ritual.info", "Параметры ритуала").getString() + " «").m_130948_(Style.f_131099_.m_178520_(0xE8C391)));
                infoLines.add(Component.m_237113_(Component.m_264568_("mage_micon.ritual.ether", "Требуется эфира").getString() + ": " + ritual.getRequiredEther()).m_130948_(Style.f_131099_.m_178520_(0xD8B4F8)));
                infoLines.add(Component.m_237113_(Component.m_264568_("mage_micon.ritual.pedestals", "Пьедесталов").getString() + ": " + ritual.getIngredients().size()).m_130948_(Style.f_131099_.m_178520_(0xD5AB83)));
                if (ritual.isEnigma()) {
                    infoLines.add(Component.m_264568_("mage_micon.ritual.enigma", "Требуется Энигма").m_130948_(Style.f_131099_.m_178520_(0xC070E8).m_131155_(true)));
                }
                pose.m_85836_();
                pose.m_252880_(0, 0, 200f);
                GuiUtils.renderCustomTooltip(guiGraphics, Minecraft.m_91087_().f_91062_, infoLines, (int) pMouseX, (int) pMouseY, 0xFFD5AB83, 0xFF966F4C);
                pose.m_85849_();
            }
        }
    }

    /**
     * Does nothing for an empty stack or when `mc.f_91073_` is null. Otherwise it frames the stack
     * centered on `cx` and writes its name centered 17 px lower in the page's two-tone style.
     */
    private void renderPedestal(GuiGraphics graphics, Minecraft mc, int cx, int cy, float pMouseX, float pMouseY, ItemStack stack) {
        if (stack.m_41619_() || mc.f_91073_ == null) return;
        graphics.m_280163_(new ResourceLocation("etheria", "textures/gui/item_widget.png"), cx - 9, cy - 5, 0f, 0f, 18, 18, 18, 18);
        GuiUtils.renderItemWithTooltip(graphics, stack, cx - 8, cy - 4, 1f, pMouseX, pMouseY, false, false, false);
        Component name = stack.m_41786_();
        int w = mc.f_91062_.m_92852_(name);
        graphics.m_280614_(mc.f_91062_, name, cx - w / 2 + 1, cy + 18, this.color1, false);
        graphics.m_280614_(mc.f_91062_, name, cx - w / 2, cy + 17, this.color2, false);
    }

    /**
     * Title resolution, with later steps overriding earlier ones: translate `index`, prefer
     * `TranslationHandler`'s text, use the category key when `index` is blank, and use `page2`'s
     * spell name while `page1` is a `SPELL` page and `page2` exists.
     */
    @SuppressWarnings("DuplicatedCode")
    private void renderTitle(GuiGraphics guiGraphics, MageMicon micon, int x, int y) {
        String title = Component.m_237110_(index, index).getString();
        if (TranslationHandler.build().contains(index)) title = Component.m_237113_(TranslationHandler.translate(index)).getString();
        if (index == null || index.isEmpty()) {
            title = Component.m_237110_("mage_micon.category." + micon.category.index, "mage_micon.category." + micon.category.index).getString();
        }
        if (micon.page1 != null && micon.page1.type.equals(Type.SPELL) && micon.page2 != null) {
            title = GuiUtils.translate("mage_micon.spell." + micon.page2.index).getString();
        }
        drawTitleBar(guiGraphics, title, x, y);
    }

    /**
     * Adds `»` `«` markers around the title and writes it at `x+83`, midway along the 134 px bar
     * that starts at `x+16`.
     */
    private void drawTitleBar(GuiGraphics guiGraphics, String title, int x, int y) {
        guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/title.png"), x + 16, y + 30, 0, 0, 134, 7, 134, 7);
        String fullTitle = "» " + title + " «";
        Font font = Minecraft.m_91087_().f_91062_;
        int fullW = font.m_92895_(fullTitle);
        float maxW = 130f;
        // long titles are scaled down to fit the title bar
        if (fullW > maxW) {
            // Titles wider than 130 px are scaled by `130/width`. For example, 160 px gives `s =
            // 0.8125`. The y shift of half of `font.f_92710_` times `(1-s)` keeps the smaller line
            // vertically centered where the full-size one would sit.
            float s = maxW / fullW;
            PoseStack pose = guiGraphics.m_280168_();
            pose.m_85836_();
            pose.m_252880_(x + 16 + 67, y + 23 + font.f_92710_ * (1f - s) * 0.5f, 0f);
            pose.m_85841_(s, s, 1f);
            GuiUtils.drawStringWithShadow(guiGraphics, font, fullTitle, 0, 0, color1, color2);
            pose.m_85849_();
        } else {
            GuiUtils.drawStringWithShadow(guiGraphics, font, fullTitle, x + 16 + 67, y + 23, color1, color2);
        }
    }

    /**
     * Same bar with a title supplied by the caller, skipping the index-based resolution.
     */
    private void renderTitle(GuiGraphics guiGraphics, MageMicon micon, String title, int x, int y) {
        drawTitleBar(guiGraphics, title, x, y);
    }

    /**
     * Ingredients fill a 3x3 grid on a 20 px pitch in list order, wrapping at a shaped recipe's
     * width, showing only each ingredient's
     * first matching stack. The result sits at +83,+20 and a crafting table at +83,+38 from the
     * grid's inner corner.
     */
    public static void renderRecipe(GuiGraphics guiGraphics, CraftingRecipe recipe, int startX, int startY, float pMouseX, float pMouseY) {
        Minecraft minecraft = Minecraft.m_91087_();
        // The result stack needs `f_91073_`'s `m_9598_`, so nothing is drawn, not even the grid
        // texture, while it is null.
        if (minecraft.f_91073_ == null) return;
        guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/crafting.png"), startX, startY, 0f, 0f, 101, 58, 101, 58);
        startX += 1;
        startY += 1;
        int slotSize = 18;
        int spacing = 2;
        // Shaped recipes wrap at their own width, so a 2-wide recipe's four ingredients fill a 2×2
        // block. Shapeless recipes wrap at 3.
        int gridWidth = recipe instanceof IShapedRecipe<?> shaped ? shaped.getRecipeWidth() : 3;
        for (int i = 0; i < recipe.m_7527_().size(); ++i) {
            int row = i / gridWidth;
            int col = i % gridWidth;
            int x = startX + col * (slotSize + spacing);
            int y = startY + row * (slotSize + spacing);
            ItemStack[] matchingStacks = recipe.m_7527_().get(i).m_43908_();
            if (matchingStacks.length > 0) {
                ItemStack stack = matchingStacks[0];
                GuiUtils.renderItemWithTooltip(guiGraphics, stack, x, y, 1f, pMouseX, pMouseY, true, false);
            }
        }
        int resultX = startX + 3 * slotSize + 29;
        int resultY = startY + slotSize + 2;
        ItemStack resultStack = recipe.m_8043_(minecraft.f_91073_.m_9598_());
        GuiUtils.renderItemWithTooltip(guiGraphics, resultStack, resultX, resultY, 1f, pMouseX, pMouseY, false, false);
        int benchX = startX + 3 * slotSize + 29;
        int benchY = startY + 2 * slotSize + 3;
        guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/item_widget.png"), benchX - 1, benchY - 1, 0f, 0f, 18, 18, 18, 18);
        guiGraphics.m_280203_(new ItemStack(Blocks.f_50091_), benchX, benchY);
        // The crafting table's tooltip is handled here with an inclusive 16 px hit box, since it
        // is not drawn through `GuiUtils.renderItemWithTooltip`.
        if (pMouseX >= benchX && pMouseX <= benchX + 16 && pMouseY >= benchY && pMouseY <= benchY + 16) {
            guiGraphics.m_280153_(minecraft.f_91062_, new ItemStack(Blocks.f_50091_), (int)pMouseX, (int)pMouseY);
        }
    }

    /**
     * Scans every recipe of type `RecipeType.f_44107_` in `f_91073_` and returns the first whose
     * result matches the stack under `ItemStack.m_41656_`. With several recipes for one item, the
     * stream's first wins. Without a level the result is empty.
     */
    public static Optional<CraftingRecipe> getRecipeForItem(ItemStack resultStack) {
        RecipeManager recipeManager = null;
        if (Minecraft.m_91087_().f_91073_ != null) {
            recipeManager = Minecraft.m_91087_().f_91073_.m_7465_();
            return recipeManager.m_44013_(RecipeType.f_44107_).stream()
                    .filter(recipe -> ItemStack.m_41656_(recipe.m_8043_(Minecraft.m_91087_().f_91073_.m_9598_()), resultStack))
                    .findFirst();
        }
        return Optional.empty();
    }

    /**
     * Passes the choices to `GuiUtils.getObjectByTime` with 40. The `CRAFTING` branch and the
     * anvil showcase use it to rotate through tag members, `items`, artifacts and catalysts.
     */
    private static Object byTime(Object... objects) {
        return GuiUtils.getObjectByTime(40, objects);
    }

    /**
     * Builds a small model of the ritual: the altar at the origin holding the main input and set
     * to the ritual's element (`ETHER` when null), and a distributor at (1,0,1) holding the
     * smallest suitable ether container. It adds a lens distributor for non-enigma `SOURCE`
     * rituals, the main input shown above the altar, and pedestals for up to eight ingredients two
     * blocks out.
     */
    public static BookScene3D createRitualScene(RitualData ritual) {
        BookScene3D scene = new BookScene3D();
        ItemStack[] mainInputs = ritual.getMainIngredient().m_43908_();

        scene.addBlock(BlockPos.f_121853_, ((EtherAltar)BlockRegistry.ETHER_ALTAR.get()).m_49966_(), EtherAltarTile.class, tile ->
        {
            if (mainInputs.length > 0)
                tile.setStack(mainInputs[0]);

            tile.getRitualManager().setAltarElement(ritual.getElement() != null ? ritual.getElement() : Element.ETHER);

            // After setup the altar tile is handed an empty `CompoundTag` through `m_142466_`.
            CompoundTag nbt = new CompoundTag();
            tile.m_142466_(nbt);
        });

        // pick the smallest ether container that can still hold the ritual's required ether
        ItemStack orb = ItemStack.f_41583_;
        int minEther = Integer.MAX_VALUE;
        for (RegistryObject<Item> itemRegistryObject : ItemRegistry.ITEMS.getEntries()) {
            if (itemRegistryObject.isPresent()) {
                Item item = itemRegistryObject.get();
                // Both lens items are left out of the container search. For example, required
                // ether 500 with containers of 100, 1000 and 5000 picks the 1000 one; on equal
                // capacities the first registered entry wins, because the test is strict.
                if (item == ItemRegistry.ENIGMA_LENS.get() || item == ItemRegistry.LENS_OF_SOURCE.get())
                    continue;
                if (item instanceof IEtherEntryItem iEtherEntryItem) {
                    int maxEther = iEtherEntryItem.getMaxEther();
                    if (maxEther >= ritual.getRequiredEther()) {
                        if (maxEther < minEther) {
                            minEther = maxEther;
                            orb = new ItemStack(item);
                        }
                    }
                }
            }
        }
        // The chosen container is set to exactly the required ether. If no container is large
        // enough, the distributor below stays empty.
        if (!orb.m_41619_()) EtherUtils.setEther(orb, ritual.getRequiredEther());

        ItemStack finalOrb = orb;
        scene.addBlock(new BlockPos(1, 0, 1), ((EtherDistributor)BlockRegistry.ETHER_DISTRIBUTOR.get()).m_49966_(),  EtherDistributorTile.class, tile -> {
            if (!finalOrb.m_41619_())
                tile.setItemStack(finalOrb);
        });

        // The source lens distributor sits at (-1,0,-1), diagonally opposite the ether
        // distributor, so the two never share a position.
        if (!ritual.isEnigma() && ritual.getElement() == Element.SOURCE) {
            ItemStack sourceLens = new ItemStack(ItemRegistry.LENS_OF_SOURCE.get());
            scene.addBlock(new BlockPos(-1, 0, -1), ((EtherDistributor)BlockRegistry.ETHER_DISTRIBUTOR.get()).m_49966_(),  EtherDistributorTile.class, tile -> tile.setItemStack(sourceLens));
        }

        if (mainInputs.length > 0) {
            scene.addItem(new Vec3(0, 1.25D, 0), mainInputs[0], 0, true);
        }

        // The first four pedestals take the cardinal positions and the next four the corners.
        // Ingredients are taken in the map's iteration order, those without a non-empty first
        // match are dropped, and any past the eighth are not placed.
        BlockPos[] offsets = {
                new BlockPos(0, 0, -2),
                new BlockPos(2, 0, 0),
                new BlockPos(0, 0, 2),
                new BlockPos(-2, 0, 0),

                new BlockPos(-2, 0, -2),
                new BlockPos(2, 0, -2),
                new BlockPos(2, 0, 2),
                new BlockPos(-2, 0, 2)
        };

        List<ItemStack> ingredients = ritual.getIngredients().values().stream()
                .map(ing -> ing.m_43908_().length > 0 ? ing.m_43908_()[0] : ItemStack.f_41583_)
                .filter(stack -> !stack.m_41619_())
                .toList();

        for (int i = 0; i < ingredients.size(); i++) {
            if (i >= offsets.length) break;

            ItemStack stack = ingredients.get(i);
            BlockPos pos = offsets[i];

            scene.addBlock(pos, ((EtherPedestal) BlockRegistry.ETHER_PEDESTAL.get()).m_49966_(), EtherPedestalTile.class, tile -> tile.setItemStack(stack));
        }

        scene.setResultItem(ritual.getResult().getResultItem());

        return scene;
    }

    /**
     * Draws the entity at a fixed tilt, independent of the pointer. It translates to `x`,`y` at z
     * 50, flips z and applies `scale`, then rotates by `rotationZ` (180°) composed with
     * `rotationX` and `rotationY` (-25° each). The dispatcher gets the conjugate of `rotationX`
     * through `m_252923_` for the draw and null afterwards.
     */
    public static void renderEntityInInventoryFollowsAngle(GuiGraphics guiGraphics, int x, int y, int scale, float pMouseX, float pMouseY, Entity entity) {
        if (entity == null) return;

        guiGraphics.m_280262_();

        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);

        PoseStack poseStack = guiGraphics.m_280168_();
        poseStack.m_85836_();
        poseStack.m_252880_(x, y, 50.0F);
        poseStack.m_85841_(1f, 1f, -1.0F);
        poseStack.m_85841_(scale, scale, scale);

        Quaternionf rotationZ = Axis.f_252403_.m_252977_(180.0F);
        Quaternionf rotationX = Axis.f_252529_.m_252977_(-25.0F);
        Quaternionf rotationY = Axis.f_252436_.m_252977_(-25.0F);

        rotationZ.mul(rotationX);
        rotationZ.mul(rotationY);

        poseStack.m_252781_(rotationZ);

        Quaternionf cameraRotation = new Quaternionf(rotationX);
        cameraRotation.conjugate();

        Lighting.m_166384_();

        EntityRenderDispatcher entityRenderDispatcher = Minecraft.m_91087_().m_91290_();

        entityRenderDispatcher.m_252923_(cameraRotation);
        entityRenderDispatcher.m_114468_(false);

        MultiBufferSource.BufferSource bufferSource = guiGraphics.m_280091_();

        entityRenderDispatcher.m_114384_(entity, 0, 0, 0, 0.0f, 1.0f, poseStack, bufferSource, 15728880);

        guiGraphics.m_280262_();

        entityRenderDispatcher.m_252923_(null);
        entityRenderDispatcher.m_114468_(true);
        poseStack.m_85849_();
        Lighting.m_84930_();

        // Depth test and depth mask are set on again after the pose and lighting are restored, so
        // later GUI drawing keeps that state.
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
    }

    /**
     * Placeholder for pages with no content. It paints the enigma paper over the whole book area
     * and two star fog layers driven by opposite-signed time, centered on the page. Three
     * translated lines follow, each character with its own phased color, drift and soft aura.
     * Particles spawn every fifth tick, and a `???` tooltip shows while the pointer is over the
     * page.
     */
    private void renderEnigmaPage(MageMicon micon, GuiGraphics guiGraphics, int x, int y, float pMouseX, float pMouseY, int pageIndex) {
        PoseStack poseStack = guiGraphics.m_280168_();
        Font font = Minecraft.m_91087_().f_91062_;
        float bookLeft = micon.f_96543_ / 2f - micon.backgroundHeight / 2f;
        float bookTop = micon.f_96544_ / 2f - micon.backgroundWidth / 2f;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/paper_enigma.png"), (int) bookLeft, (int) bookTop, 0f, 0f, 314, 191, 314, 191);


        float partialTick = Minecraft.m_91087_().m_91296_();
        // Adding the partial tick keeps every sine-driven motion smooth between ticks.
        float time = micon.tickCount + partialTick;
        float pageCenterX = x + 76.0f;
        float pageCenterY = y + 88.0f;

        poseStack.m_85836_();
        poseStack.m_252880_(pageCenterX, pageCenterY, 0.0f);
        MiconScreenUtils.renderStarFog(guiGraphics, time * 0.35f, 50.0f, 0.40f, 0.10f, 0.58f, 0.55f);
        MiconScreenUtils.renderStarFog(guiGraphics, -time * 0.50f, 26.0f, 0.74f, 0.36f, 0.91f, 0.70f);
        poseStack.m_85849_();

        String[] whisperLines = {
                Component.m_264568_("mage_micon.enigma.line1", "Эфир застыл во тьме...").getString(),
                Component.m_264568_("mage_micon.enigma.line2", "Знания растворились").getString(),
                Component.m_264568_("mage_micon.enigma.line3", "в безмолвии Энигмы.").getString()
        };

        float breatheY = (float) Math.sin(time * 0.035f) * 1.6f;
        float breatheX = (float) Math.cos(time * 0.025f) * 0.8f;
        poseStack.m_85836_();
        poseStack.m_252880_(x + breatheX, y + 74.0f + breatheY, 0.0f);
        final float lineSpacing = 13.5f;
        for (int lineIdx = 0; lineIdx < whisperLines.length; lineIdx++) {
            String line = whisperLines[lineIdx];
            // Each line is centered on `x+82` inside the breathing pose by starting half its width
            // to the left; whitespace only advances the cursor.
            float currentX = 82.0f - (font.m_92895_(line) / 2f);
            float lineY = lineIdx * lineSpacing;
            for (int charIdx = 0; charIdx < line.length(); charIdx++) {
                char c = line.charAt(charIdx);
                String charStr = String.valueOf(c);
                int charWidth = font.m_92895_(charStr);
                if (Character.isWhitespace(c)) {
                    currentX += charWidth;
                    continue;
                }

                // Phase runs 0 to 1, offset 0.5 per line and 0.18 per character, so the color wave
                // sweeps along each line and lags line to line.
                float charPhase = (float) (0.5 * (1.0 + Math.sin(time * 0.07f - (lineIdx * 0.5f + charIdx * 0.18f))));
                Color startCol = EnigmaUtils.startColor;
                Color endCol = EnigmaUtils.endColor;
                float r = Mth.m_14179_(charPhase, startCol.getRed() / 255f, endCol.getRed() / 255f);
                float g = Mth.m_14179_(charPhase, startCol.getGreen() / 255f, endCol.getGreen() / 255f);
                float b = Mth.m_14179_(charPhase, startCol.getBlue() / 255f, endCol.getBlue() / 255f);

                int colorFront = ((int) (r * 255) << 16) | ((int) (g * 255) << 8) | (int) (b * 255);
                // The shadow scales the channels unevenly (0.35, 0.15, 0.38), making it much
                // darker with green reduced most.
                int colorShadow = ((int) (r * 0.35f * 255) << 16) | ((int) (g * 0.15f * 255) << 8) | (int) (b * 0.38f * 255);

                float shimmerY = (float) Math.sin(time * 0.05f + charIdx * 0.15f + lineIdx * 0.8f) * 0.45f;
                float driftX = (float) Math.cos(time * 0.035f + charIdx * 0.12f) * 0.35f;

                float blurProgress = (float) (0.5 * (1.0 + Math.sin(time * 0.045f + charIdx * 0.2f)));
                // The aura glyph is drawn five times in the fixed 0xBD63F2 hue: shifted left,
                // right, up and down by the pulsing blur amounts, and once in place, all at 1,1.
                // Its alpha swings between about 0.06 and 0.18. The shadow and front glyphs then
                // go at 0,0 on top.
                float blurX = Mth.m_14179_(blurProgress, 0.08f, 0.42f);
                float blurY = Mth.m_14179_(blurProgress, 0.05f, 0.25f);
                float auraA = 0.12f + 0.06f * (float) Math.cos(time * 0.04f + charIdx * 0.15f);
                int auraColor = ((int) (auraA * 255) << 24) | 0xBD63F2;

                poseStack.m_85836_();
                poseStack.m_252880_(currentX + driftX, lineY + shimmerY, 0.0f);

                poseStack.m_85836_();
                poseStack.m_252880_(-blurX, 0.0f, 0.0f);
                guiGraphics.m_280056_(font, charStr, 1, 1, auraColor, false);
                poseStack.m_85849_();

                poseStack.m_85836_();
                poseStack.m_252880_(blurX, 0.0f, 0.0f);
                guiGraphics.m_280056_(font, charStr, 1, 1, auraColor, false);
                poseStack.m_85849_();

                poseStack.m_85836_();
                poseStack.m_252880_(0.0f, -blurY, 0.0f);
                guiGraphics.m_280056_(font, charStr, 1, 1, auraColor, false);
                poseStack.m_85849_();

                poseStack.m_85836_();
                poseStack.m_252880_(0.0f, blurY, 0.0f);
                guiGraphics.m_280056_(font, charStr, 1, 1, auraColor, false);
                poseStack.m_85849_();

                guiGraphics.m_280056_(font, charStr, 1, 1, auraColor, false);

                guiGraphics.m_280056_(font, charStr, 0, 0, colorShadow, false);
                guiGraphics.m_280056_(font, charStr, 0, 0, colorFront, false);
                poseStack.m_85849_();

                currentX += charWidth;
            }
        }
        poseStack.m_85849_();

        if (micon.tickCount % 5 == 0) {
            Random rand = new Random();
            float px = x + 24.0f + rand.nextFloat() * 105.0f;
            float py = y + 40.0f + rand.nextFloat() * 100.0f;
            micon.getParticleContainer().addParticle(
                    new ScreenGlowingParticle(px, py,
                            (rand.nextFloat() - 0.5f) * 0.1f,
                            -0.18f - rand.nextFloat() * 0.12f,
                            0.2f,
                            35 + rand.nextInt(20),
                            1.6f,
                            EnigmaUtils.getRandomColor())
            );
        }

        int hoverAreaX = x + 12;
        int hoverAreaY = y + 16;
        int hoverAreaW = 136;
        int hoverAreaH = 160;
        // The hover area is 136×160 from `x+12`,`y+16`. The 86×22 tooltip flips to the left of the
        // pointer near the right edge and is pulled up near the bottom, keeping a 6 px margin.
        if (pMouseX >= hoverAreaX && pMouseX <= hoverAreaX + hoverAreaW && pMouseY >= hoverAreaY && pMouseY <= hoverAreaY + hoverAreaH) {
            poseStack.m_85836_();
            poseStack.m_252880_(0f, 0f, 2000f);
            int tipW = 86;
            int tipH = 22;
            float tipX = pMouseX + 12;
            float tipY = pMouseY - 8;
            if (tipX + tipW > micon.f_96543_ - 6) tipX = pMouseX - tipW - 12;
            if (tipY + tipH > micon.f_96544_ - 6) tipY = micon.f_96544_ - tipH - 6;

            Color startC = EnigmaUtils.getEnigmaStartColor(micon.tickCount);
            Color endC = EnigmaUtils.getEnigmaEndColor(micon.tickCount);
            int outerColor = 0xFF000000 | startC.getRGB();
            // Inner frame color keeps the end color's RGB with alpha 0x77; the outer frame is
            // fully opaque.
            int innerColor = 0x77000000 | (endC.getRGB() & 0xFFFFFF);
            MiconScreen.drawOverlayFrame(guiGraphics, (int) tipX, (int) tipY, tipW, tipH, 230, outerColor, innerColor);

            poseStack.m_85836_();
            poseStack.m_252880_(tipX + tipW / 2f, tipY + tipH / 2f, 10f);
            MiconScreenUtils.renderStarFog(guiGraphics, time * 0.5f, 16.0f, startC.getRed() / 255f, startC.getGreen() / 255f, startC.getBlue() / 255f, 0.45f);
            poseStack.m_85849_();

            poseStack.m_85836_();
            poseStack.m_252880_(0f, 0f, 50f);

            String text = "???";
            int textW = font.m_92895_(text);
            float startTextX = tipX + (tipW - textW) / 2f;
            float textY = tipY + (tipH - font.f_92710_) / 2f;

            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                String s = String.valueOf(c);
                int w = font.m_92895_(s);

                // Each `?` gets its own phase 0.45 apart, so the color ripples across the three
                // characters.
                float p = (float) (0.5 * (1.0 + Math.sin(time * 0.12f + i * 0.45f)));
                int rCol = (int) Mth.m_14179_(p, startC.getRed(), endC.getRed());
                int gCol = (int) Mth.m_14179_(p, startC.getGreen(), endC.getGreen());
                int bCol = (int) Mth.m_14179_(p, startC.getBlue(), endC.getBlue());
                int charCol = 0xFF000000 | (rCol << 16) | (gCol << 8) | bCol;

                poseStack.m_85836_();
                poseStack.m_252880_(startTextX, textY, 0f);
                guiGraphics.m_280056_(font, s, 0, 0, charCol, false);
                poseStack.m_85849_();

                startTextX += w;
            }
            poseStack.m_85849_();
            poseStack.m_85849_();
        }
    }

    /**
     * Builds the label from key `mage_micon.chapter.<id>` with the raw id as the second argument.
     * It draws a frame padded 8 px by 6 px, 12 px right of the pointer and vertically centered on
     * it, at z 4000 so it sits over the page.
     */
    private void renderChapterTooltip(GuiGraphics guiGraphics, String chapterId, int mouseX, int mouseY) {
        Font font = Minecraft.m_91087_().f_91062_;
        Component titleComp = Component.m_264568_("mage_micon.chapter." + chapterId, chapterId);
        FormattedCharSequence titleSeq = titleComp.m_7532_();

        int textW = font.m_92724_(titleSeq);
        int padX = 8;
        int padY = 6;
        int tooltipW = textW + padX * 2;
        int tooltipH = font.f_92710_ + padY * 2;
        int drawX = mouseX + 12;
        int drawY = mouseY - tooltipH / 2;

        PoseStack pose = guiGraphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(drawX, drawY, 4000f);
        MiconScreen.drawOverlayFrame(guiGraphics, 0, 0, tooltipW, tooltipH, 230, 0xFFE3C9FA, 0x557A45B8);
        guiGraphics.m_280649_(font, titleSeq, padX, padY, 0xFFF0DBFD, false);
        pose.m_85849_();
    }

    /**
     * True only for a `TITLE` page with no index, text, items, item, entity or tag; `upItem` and
     * `lines` are not checked. `render` uses it to switch to the enigma placeholder.
     */
    public boolean isEmpty() {
        return this.type == Type.TITLE && (this.index == null || this.index.isEmpty()) &&
                (this.text == null || this.text.isEmpty()) && (this.items == null || this.items.isEmpty()) &&
                this.item == null && this.entity == null && (this.tag == null || this.tag.isEmpty());
    }

    /**
     * Layouts `init` and `render` recognize. `TITLE` and `ENTITY` have no branch in `render`, so
     * such pages draw nothing there unless an empty `TITLE` page falls back to the enigma
     * placeholder.
     */
    public enum Type {
        TITLE,
        ENTITY,
        ITEMS,
        RITUAL,
        TEXT,
        KORLUNAR,
        ANVIL,
        SPELL,
        CRAFTING
    }
    /**
     * Scales red, green and blue by 0.42, 0.36 and 0.32 and drops alpha. For example, 0xFFAA00
     * becomes 0x6B3D00.
     */
    private static int darkenColor(int color) {
        int r = (int) (((color >> 16) & 0xFF) * 0.42f);
        int g = (int) (((color >> 8) & 0xFF) * 0.36f);
        int b = (int) ((color & 0xFF) * 0.32f);
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Channel-wise blend from `c1` at t=0 to `c2` at t=1, ignoring input alpha and returning an
     * opaque color. For example, 0x000000 to 0xFFFFFF at 0.5 gives 0xFF7F7F7F.
     */
    private static int lerpColor(int c1, int c2, float t) {
        int r1 = (c1 >> 16) & 0xFF;
        int g1 = (c1 >> 8) & 0xFF;
        int b1 = c1 & 0xFF;
        int r2 = (c2 >> 16) & 0xFF;
        int g2 = (c2 >> 8) & 0xFF;
        int b2 = c2 & 0xFF;
        int r = (int) (r1 + t * (r2 - r1));
        int g = (int) (g1 + t * (g2 - g1));
        int b = (int) (b1 + t * (b2 - b1));
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Screen rectangle of one linked run on one line and the chapter id it points to; the hover
     * test treats all four edges as inclusive.
     */
    public record LinkBox(String chapterId, int x1, int y1, int x2, int y2) {}

    /**
     * Sine blend with a 40-tick period: `progress = 0.5(1+sin(2π·(tick mod 40)/40 + π))`, giving
     * 0.5 at tick 0, 0 at tick 10 and 1 at tick 30. A negative tick gives a negative remainder,
     * which the sine maps to the same phase as its positive equivalent.
     */
    public static Color getEndColor(Color startColor, Color endColor, int tickCount) {
        int animationDuration = 40;
        float progress = (float)(0.5 * (1.0 + Math.sin((float)(tickCount % animationDuration) / animationDuration * Math.PI * 2 + Math.PI)));

        float red = Mth.m_14179_(progress, (float) startColor.getRed() / 255, (float) endColor.getRed() / 255);
        float green = Mth.m_14179_(progress, (float) startColor.getGreen() / 255, (float) endColor.getGreen() / 255);
        float blue = Mth.m_14179_(progress, (float) startColor.getBlue() / 255, (float) endColor.getBlue() / 255);

        return new Color(red, green, blue);
    }

    /**
     * Same precedence as the inline chains in `render` (stored `lines`, then `TranslationHandler`,
     * then `m_264568_` with `text` twice), but with the width as a parameter. Null or empty text
     * gives an empty list.
     */
    private List<FormattedCharSequence> getResolvedTextLines(int maxWidth) {
        if (!this.lines.isEmpty()) return this.lines;
        if (this.text == null || this.text.isEmpty()) return Collections.emptyList();
        if (TranslationHandler.build().contains(this.text)) {
            return Minecraft.m_91087_().f_91062_.m_92923_(Component.m_237113_(TranslationHandler.translate(this.text)), maxWidth);
        }
        return Minecraft.m_91087_().f_91062_.m_92923_(Component.m_264568_(text, text), maxWidth);
    }

    /**
     * Slot row 14 px below the text bottom, clamped to `y+112`..`y+140`. For example, 5 lines give
     * `y+40+45+14 = y+99`, raised to `y+112`. Twelve lines at step 8 give `y+150`, capped at
     * `y+140`.
     */
    private int getAnvilSlotY(int pageY, List<FormattedCharSequence> textLines) {
        int lineStep = textLines.size() > 9 ? 8 : 9;
        int textBottomY = pageY + 40 + textLines.size() * lineStep;
        return Mth.m_14045_(textBottomY + 14, pageY + 112, pageY + 140);
    }

    /**
     * Translucent fill and two outlines only, so the page texture shows through the box.
     */
    private void drawParchmentBox(GuiGraphics g, int bx, int by, int bw, int bh) {
        g.m_280509_(bx, by, bx + bw, by + bh, 0x1E966F4C);       // тёмная заливка
        g.m_280637_(bx, by, bw, bh, 0x66966F4C);                  // внешняя рамка
        g.m_280637_(bx + 1, by + 1, bw - 2, bh - 2, 0x33D5AB83); // внутренняя тонкая рамка
    }

    /**
     * The box starts at `y+82` or 8 px below the text, whichever is lower, and ends at `y+168`.
     * Under 52 px tall it is skipped entirely, and under 64 px the catalyst row is left out. For
     * example, text ending at `y+94` gives `boxY` `y+102` and height 66, enough for both.
     */
    private void renderAnvilLeftShowcase(MageMicon micon, GuiGraphics guiGraphics, int x, int y, int textBottomY, float pMouseX, float pMouseY) {
        int boxX = x + 16;
        int boxY = Math.max(y + 82, textBottomY + 8);
        int boxW = 134;
        int boxH = (y + 168) - boxY;

        if (boxH < 52) return;

        drawParchmentBox(guiGraphics, boxX, boxY, boxW, boxH);
        guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/title.png"), boxX, boxY - 5, 0f, 0f, 134, 7, 134, 7);

        float partialTick = Minecraft.m_91087_().m_91296_();
        float time = micon.tickCount + partialTick;
        float bob = (float) Math.sin(time * 0.08f) * 1.5f;

        // The anvil bobs ±1.5 px on a star fog and is scaled 2.1. Its tooltip uses a fixed 32 px
        // square around the unbobbed center.
        int anvilCX = boxX + boxW / 2;
        int anvilCY = boxY + 22;

        PoseStack pose = guiGraphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(anvilCX, anvilCY + bob, 0f);
        MiconScreenUtils.renderStarFog(guiGraphics, time * 0.40f, 24.0f, 0.72f, 0.45f, 0.88f, 0.45f);
        pose.m_85841_(2.1f, 2.1f, 1f);
        guiGraphics.m_280480_(new ItemStack(BlockRegistry.ETHER_ANVIL.get()), -8, -8);
        pose.m_85849_();

        if (micon.tickCount % 8 == 0) {
            Random rand = new Random();
            micon.getParticleContainer().addParticle(
                    new ScreenGlowingParticle(
                            anvilCX + (rand.nextFloat() - 0.5f) * 20f,
                            anvilCY + 4f, 0f,
                            -0.25f,
                            0.2f,
                            22 + rand.nextInt(18),
                            2.2f,
                            ElementsUtils.getColorByElement(Element.ETHER))
            );
        }

        boolean anvilHovered = pMouseX >= (anvilCX - 16) && pMouseX <= (anvilCX + 16)
                && pMouseY >= (anvilCY - 16) && pMouseY <= (anvilCY + 16);
        if (anvilHovered) {
            guiGraphics.m_280153_(Minecraft.m_91087_().f_91062_, new ItemStack(BlockRegistry.ETHER_ANVIL.get()), (int) pMouseX, (int) pMouseY);
        }

        // Catalyst row by chapter: fixed ether materials for artifacts and weapon upgrades, or one
        // artifact or catalyst item rotated by `byTime`. Chapters not listed show no row.
        List<ItemStack> catalysts = new ArrayList<>();
        String chapterId = micon.chapter.index != null ? micon.chapter.index : "";
        switch (chapterId) {
            case "anvil_artifacts" -> {
                catalysts.add(new ItemStack(ItemRegistry.ETHER_SHARD.get()));
                catalysts.add(new ItemStack(ItemRegistry.ETHER_INGOT.get()));
                catalysts.add(new ItemStack(ItemRegistry.ETHER_CORE.get()));
                catalysts.add(new ItemStack(ItemRegistry.ESSENCE_ETHER.get()));
                catalysts.add(new ItemStack(ItemRegistry.STORM_HEART.get()));
            }
            case "anvil_artifacts_ascension", "anvil_artifacts_transmutation", "anvil_salvage_essence" -> {
                // The three artifact chapters share one rotating artifact, and nothing is added
                // when `ItemUtils.getAllArtifacts` returns an empty list.
                var allArts = ItemUtils.getAllArtifacts();
                if (!allArts.isEmpty())
                    catalysts.add(new ItemStack((Item) byTime(allArts.toArray())));
            }
            case "anvil_weapon_upgrade" -> {
                catalysts.add(new ItemStack(ItemRegistry.ETHER_SHARD.get()));
                catalysts.add(new ItemStack(ItemRegistry.ETHER_INGOT.get()));
                catalysts.add(new ItemStack(ItemRegistry.ETHER_CORE.get()));
                catalysts.add(new ItemStack(ItemRegistry.ESSENCE_ETHER.get()));
            }
            case "anvil_weapon_ascension" -> {
                var allCatalysts = ForgeRegistries.ITEMS.getValues().stream()
                        .filter(item -> item instanceof CatalystItem)
                        .toArray();
                if (allCatalysts.length > 0)
                    catalysts.add(new ItemStack((Item) byTime(allCatalysts)));
            }
        }

        if (!catalysts.isEmpty() && boxH >= 64) {
            int spacing = 22;
            // Centers n cells of 18 px with 4 px gaps. For example, 5 items give `5·18+4·4 = 106`
            // px, starting 14 px into the 134 px box, 24 px above its bottom.
            int totalW = catalysts.size() * 18 + (catalysts.size() - 1) * (spacing - 18);
            int startX = boxX + (boxW - totalW) / 2;
            int itemY = boxY + boxH - 24;

            for (int i = 0; i < catalysts.size(); i++) {
                int ix = startX + i * spacing;
                guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/item_widget.png"), ix, itemY, 0f, 0f, 18, 18, 18, 18);
                GuiUtils.renderItemWithTooltip(guiGraphics, catalysts.get(i), ix + 1, itemY + 1, 1f, pMouseX, pMouseY, false, false);
            }
        }
    }
}
