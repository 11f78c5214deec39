/*
 * Draws one floating, hover-scaled constellation button on a MiconScreen and reacts when it is
 * activated. render bobs the frame and icon along a phase-shifted path and tick eases the hover
 * scale, so render reads the scale that tick last stored. Its icon is an item, a tag-derived item
 * or a texture, with an optional badge chosen from the id. When activated, it either opens a
 * SkillScreen that returns to a fresh MiconScreen, or switches the shared static
 * MiconScreen.constellation and clears non-smoke particles. hovered draws the tooltip beside the
 * bobbing icon.
 */
package it.callefen.etheria.client.gui.widgets;

import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import it.callefen.esotera.client.gui.SkillScreen;
import it.callefen.esotera.leveling.SkillStorage;
import it.callefen.etheria.client.gui.MiconScreen;
import it.callefen.etheria.client.gui.MiconScreenUtils;
import it.callefen.etheria.client.gui.base.ICustomRenderWidget;
import it.callefen.etheria.client.gui.base.ITickWidget;
import it.callefen.etheria.client.gui.base.WidgetBase;
import it.callefen.etheria.client.particles.ScreenSmokeParticle;
import it.callefen.etheria.client.particles.data.AbstractParticle;
import it.callefen.etheria.client.utils.GuiUtils;
import it.callefen.etheria.leveling.data.ImageType;
import it.callefen.etheria.magemicon.MageMiconStorage;
import it.callefen.etheria.magemicon.data.ConstellationInfo;
import it.callefen.etheria.utils.ItemUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class ConstellationSelectWidget extends WidgetBase implements ICustomRenderWidget, ITickWidget {

    /**
     * Set on each render by hit-testing the mouse and read by tick, so the hover scale lags render
     * by up to one tick.
     */
    private boolean hovered = false;
    private float scale = 1f;
    /**
     * Eased hover scale, kept in [1.0, 1.03] once tick runs; scale is a copy of it.
     */
    private float xOff = 1f;

    private final MiconScreen screen;
    private final ConstellationInfo info;
    public final int i;

    public ConstellationSelectWidget (int x, int y, MiconScreen screen, ConstellationInfo info, int i) {
        super(x,y,19,19);
        this.screen = screen;
        this.info = info;
        this.i = i;
    }

    @Override
    public boolean isHover() { return hovered; }

    public void m_88315_(GuiGraphics p_93657_, int p_93658_, int p_93659_, float p_93660_) {}

    @Override
    public void m_5691_() {
        super.m_5691_();
        // The "skills" id leaves the constellation view: the MiconScreen built here gets a copy of
        // the constellation map and the static state is set to "elements"/"player", so closing the
        // SkillScreen lands on the player view.
        if(info.getId().equals("skills")) {
            // Builds the shared storage on demand when it is absent or empty, so the copy below
            // never reads a null DATA.
            if (MageMiconStorage.DATA == null || MageMiconStorage.DATA.getConstellations().isEmpty()) {
                MageMiconStorage.build();
            }
            MiconScreen micon = new MiconScreen(new HashMap<>(MageMiconStorage.DATA.getConstellations()));
            MiconScreen.constellation = "elements";
            MiconScreen.type = "player";
            SkillStorage.build();
            SkillScreen screen = new SkillScreen(new HashMap<>(SkillStorage.CATEGORYS));
            screen.returnScreen = micon;
            Minecraft.m_91087_().m_91152_(screen);
            return;
        }
        // The constellation id is static, so every widget's highlight check in render sees the
        // change at once.
        MiconScreen.constellation = info.getId();
        screen.m_232761_();
        // Iterates a snapshot of the particle list and flags all but ScreenSmokeParticle as
        // removed.
        for (AbstractParticle particle : new ArrayList<>(screen.getParticleContainer().getParticles())) {
            if (particle instanceof ScreenSmokeParticle) continue;
            particle.setRemoved(true);
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, float ticks, int pMouseX, int pMouseY) {
        PoseStack poseStack = guiGraphics.m_280168_();

        hovered = isHovered(this.m_252754_(), this.m_252907_(), this.m_5711_(), this.m_93694_(), pMouseX, pMouseY);

        RenderSystem.setShaderColor(1,1,1,1);
        // Phase shift per widget: i=1 gives π/2 and i=2 gives π, so neighbouring buttons bob out
        // of step.
        float offset = i*(float) Math.PI/2f;
        float tick = (float)Blaze3D.m_83640_();
        // The product of a 3-amplitude sine and a slower sine stays within ±3 pixels on each axis.
        float floatOffX = (float) ((Math.sin(tick+offset)*3) * Math.sin((tick+offset)*0.3));
        float floatOffY = (float) ((Math.cos(tick+offset)*3) * Math.sin((tick+offset)*0.3));
        // Outer push that holds the bobbing offset for everything below; it is popped only at the
        // end of render.
        poseStack.m_85836_();
        poseStack.m_252880_(floatOffX,floatOffY,0);
        poseStack.m_85836_();
        poseStack.m_85841_(scale,scale,scale);
        // Translation comes after scaling, so it is divided by scale to land on the widget centre.
        // With a centre of 100 and scale 1.03, it translates 97.09, which scales back to 100.
        poseStack.m_252880_((this.m_252754_() + this.f_93618_ / 2f) / scale, (this.m_252907_() + this.f_93619_ / 2f) / scale, 0);

        // The 19×19 frame runs from -9 to +10 around the centre.
        guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/border_wood.png"), -9, -9, 0.0F, 0.0F, 19, 19, 19, 19);

        if(screen.constellation.equals(info.getId())) {
            guiGraphics.m_280163_(new ResourceLocation("etheria", "textures/gui/item_widget_hover.png"), -9, -9, 0.0F, 0.0F, 19, 19, 19, 19);

        }

        poseStack.m_85849_();

        // Stays as the default stack when the image is a tag other than "#etheria:artifacts" or
        // the registry has no item for the id.
        ItemStack stack = ItemStack.f_41583_;
        if(this.info.getImage().getType().equals(ImageType.ITEM)) {
            if (info.getImage().getId().contains("#")) {
                if(info.getImage().getId().equals("#etheria:artifacts")) {
                    ArrayList<Item> artifacts = new ArrayList<>(ItemUtils.getAllArtifacts());
                    // Seeding the shuffle with the id's hash gives each constellation a fixed
                    // artifact order for the time-based pick below.
                    Collections.shuffle(artifacts, new Random(info.getId().hashCode()));
                    stack = ((Item) GuiUtils.getObjectByTime(40, artifacts.toArray())).m_7968_();
                }
            } else {
                Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(this.info.getImage().getId()));
                if (item != null)
                    stack = new ItemStack(item);
            }
        }
        poseStack.m_85836_();
        // At rest the icon is drawn at two thirds of the frame scale: 1.0/1.5 ≈ 0.667.
        float subScale = scale/1.5f;
        poseStack.m_85841_(subScale,subScale,1);
        poseStack.m_252880_((this.m_252754_() + this.f_93618_ / 2f) / subScale, (this.m_252907_() + this.f_93619_ / 2f) / subScale, 0);
        // The -7.5 offset centres a 16-pixel item on the widget centre, and z 150 puts it in front
        // of the frame.
        poseStack.m_85837_(-7.5,-7.5,150);
        if(this.info.getImage().getType().equals(ImageType.ITEM)) {
            // Draw the item shifted one pixel in each direction to form a tinted outline
            RenderSystem.setShaderColor(227 / 255f, 201 / 255f, 250 / 255f, 1f);
            guiGraphics.m_280480_(stack, 1, 0);
            guiGraphics.m_280480_(stack, -1, 0);
            guiGraphics.m_280480_(stack, 0, 1);
            guiGraphics.m_280480_(stack, 0, -1);
        }
        // This adds to the -7.5 offset, so textures are centred at +0.5 and at z 300.
        poseStack.m_252880_(8, 8, 150);
        if(this.info.getImage().getType().equals(ImageType.TEXTURE)) {
            guiGraphics.m_280163_(new ResourceLocation(this.info.getImage().getId()), -8, -8, 0.0F, 0.0F, 16, 16, 16, 16);
        }
        poseStack.m_85849_();

        poseStack.m_85836_();
        poseStack.m_85841_(subScale,subScale,1);
        poseStack.m_252880_((this.m_252754_() + this.f_93618_ / 2f) / subScale, (this.m_252907_() + this.f_93619_ / 2f) / subScale, 0);
        // z 181 places the main item in front of the four outline copies drawn at z 150.
        poseStack.m_85837_(-7.5,-7.5,181);
        if(this.info.getImage().getType().equals(ImageType.ITEM)) {
            // A colour above 1 brightens the item against its tinted outline, and the colour is
            // reset right after so later draws are untinted.
            RenderSystem.setShaderColor(1.5f, 1.5f, 1.5f, 1f);
            guiGraphics.m_280480_(stack, 0, 0);
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }

        poseStack.m_85849_();
        String idIcon = "";
        // The first matching substring wins, so an id that contains both "upgrade" and "salvage"
        // gets the leveling badge.
        if(info.getId().contains("upgrade") || info.getId().equals("anvil_artifacts")) idIcon = "leveling";
        else if(info.getId().contains("transmutation")) idIcon = "plus_2";
        else if(info.getId().contains("salvage")) idIcon = "break";
        else if(info.getId().contains("ascension")) idIcon = "star";

        if(!idIcon.isEmpty()) {
            poseStack.m_85836_();
            poseStack.m_85841_(subScale,subScale,1);
            poseStack.m_252880_((this.m_252754_() + this.f_93618_ / 2f) / subScale, (this.m_252907_() + this.f_93619_ / 2f) / subScale, 0);
            // Moves the badge 2 units down and right of the icon centre, at z 580 so it sits above
            // the item.
            poseStack.m_252880_(2, 2, 580);
            guiGraphics.m_280163_(new ResourceLocation("etheria:textures/gui/" + idIcon + ".png"), -8, -8, 0.0F, 0.0F, 16, 16, 16, 16);
            poseStack.m_85849_();
        }

        // Category info is drawn only in the non-altar "magemicon" view, at the widget centre
        // inside the bobbing frame.
        if(!this.screen.isAltar && MiconScreen.type.equals("magemicon")) MiconScreenUtils.renderCategoryInfo(guiGraphics, this.screen, this.info, this.m_252754_() + this.f_93618_ / 2f, this.m_252907_() + this.f_93619_ / 2f);
        // Pops the outer bobbing push from the start of render, balancing the stack.
        poseStack.m_85849_();
    }

    @Override
    public void tick() {
        float maxScale = 1.03f;
        float minScale = 1.0f;
        if(hovered) {
            if (this.xOff < maxScale) {
                // Moves a quarter of the remaining gap each tick. From 1.0 it goes to 1.0075, then
                // 1.013125, approaching 1.03. On leaving, 1.03 drops to 1.0225.
                this.xOff = Math.min(maxScale, this.xOff + (maxScale - this.xOff) * 0.25f);
            }
        } else if(this.xOff > minScale) {
            this.xOff = Math.max(minScale, this.xOff - (this.xOff - minScale) * 0.25f);
        }
        this.scale = this.xOff;
    }

    @Override
    public void hovered(GuiGraphics guiGraphics, int mX, int mY, float partialTick) {
        final int color = 0xE3C9FA;
        final int descColor = 0xCEB4E8;

        final List<MutableComponent> tooltip = new ArrayList<>();

        final boolean isAltar = this.screen.isAltar;
        // Altar screens use the "chapter" translation keys, and all other screens use the
        // "constellation" keys.
        final MutableComponent titleComponent = Component.m_237115_(isAltar ? "mage_micon.chapter."+info.getId() : "mage_micon.constellation." + info.getId());
        final Style style = Style.f_131099_.m_131148_(TextColor.m_131266_(color)).m_131136_(true);
        tooltip.add(titleComponent.m_130948_(style));

        final MutableComponent descComponent = Component.m_237115_(isAltar ? "mage_micon.chapter."+info.getId()+".description" : "mage_micon.constellation."+info.getId()+".description");
        // The description is dropped when blank or when its text still starts with the
        // "mage_micon." key prefix, which is how an untranslated key reads.
        if(!descComponent.getString().trim().isEmpty() && !descComponent.getString().startsWith("mage_micon.")) {
            tooltip.add(descComponent.m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(descColor))));
        }

        List<FormattedCharSequence> result = new ArrayList<>();
        for(MutableComponent entry : tooltip) {
            // Each entry is wrapped at 240 pixels, so one component can produce several lines.
            result.addAll(MC.f_91062_.m_92923_(entry, 240));
        }

        int maxLineW = 0;
        for (final FormattedCharSequence line : result) {
            maxLineW = Math.max(maxLineW, MC.f_91062_.m_92724_(line));
        }

        final int padX = 10;
        final int padY = 8;

        // The width is at least 120. A 150-pixel line gives 170, and an 80-pixel line gives 120.
        int tooltipWidth = Math.max(120, maxLineW + padX * 2);
        final int lineHeight = MC.f_91062_.f_92710_ + 3;
        int tooltipHeight = result.size() * lineHeight + padY * 2;

        // This repeats render's bobbing formula so the tooltip moves with the icon.
        float offset = i*(float) Math.PI/2f;
        float tick = (float)Blaze3D.m_83640_();
        float floatOffX = (float) ((Math.sin(tick+offset)*3) * Math.sin((tick+offset)*0.3));
        float floatOffY = (float) ((Math.cos(tick+offset)*3) * Math.sin((tick+offset)*0.3));

        float tooltipX = this.m_252754_() + 24 + floatOffX;
        // The tooltip starts 24 pixels right of the widget and is vertically centred on it.
        float tooltipY = this.m_252907_() + floatOffY - tooltipHeight / 2f + this.f_93619_ / 2f;

        if (tooltipY < 6) tooltipY = 6;
        // Keeps a 6-pixel margin top and bottom. On a screen 200 tall, a 60-tall tooltip is moved
        // up to y 134 at most.
        if (tooltipY + tooltipHeight > screen.f_96544_ - 6) tooltipY = screen.f_96544_ - tooltipHeight - 6;

        PoseStack pose = guiGraphics.m_280168_();
        pose.m_85836_();
        // z 4000 draws the tooltip above the icon layers, which reach z 580.
        pose.m_252880_(tooltipX, tooltipY, 4000);

        MiconScreen.drawOverlayFrame(guiGraphics, 0, 0, tooltipWidth, tooltipHeight, 225, -1848838, 1434076600);

        int curY = padY;
        // The loop index shadows field i, so inside the loop i counts lines.
        for (int i = 0; i < result.size(); i++) {
            final FormattedCharSequence line = result.get(i);
            guiGraphics.m_280649_(MC.f_91062_, line, padX, curY, i == 0 ? 0xFFF0DBFD : 0xFFCEB4E8, false);
            curY += lineHeight;
            // Only the first line, the title, gets the thin separator below it, and only when
            // another line follows.
            if (i == 0 && result.size() > 1) {
                guiGraphics.m_280509_(padX, curY - 1, tooltipWidth - padX, curY, 0x337A45B8);
                curY += 2;
            }
        }

        pose.m_85849_();
    }

    /**
     * Returns the same hover flag as isHover.
     */
    public boolean m_274382_() { return hovered; }

    public float getScale() { return scale; }

    public float getXOff() { return xOff; }

    public MiconScreen getScreen() { return screen; }

    public ConstellationInfo getInfo() { return info; }

    public int getI() { return i; }
}
