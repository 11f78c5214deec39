/*
 * Builds and draws a small animated 3D scene of blocks and floating items inside a GUI rectangle,
 * plus an optional result item on a miniature pedestal. Callers add blocks and items with the
 * chained add methods and call tick once per game tick to advance the drop animation and
 * auto-rotation; onMouseDrag takes over the rotation. render draws the scene each frame. Each
 * block falls in from above after a delay set by its insertion order, and items follow the block
 * they name by index. render also projects each block and item center to screen space to find the
 * one under the cursor, then draws its tooltip, overlay or name after the 3D pass.
 */
package it.callefen.etheria.client.gui.widgets;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import it.callefen.etheria.client.gui.overlay.OverlayRender;
import it.callefen.etheria.client.gui.overlay.data.IOverlayProvider;
import it.callefen.etheria.registry.BlockRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector4f;

public class BookScene3D {

    /**
     * orderIndex is the block's insertion position and drives its drop delay.
     */
    public record SceneBlock(BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity, int orderIndex) {}
    /**
     * parentBlockIndex is matched against block order indices for timing only; the item's own pos
     * sets where it is drawn.
     */
    public record SceneFloatingItem(Vec3 pos, ItemStack stack, int parentBlockIndex, boolean autoSpin) {}

    private final List<SceneBlock> blocks = new ArrayList<>();
    private final List<SceneFloatingItem> items = new ArrayList<>();

    /**
     * Rotation in degrees around X and Y, applied in render; dragging clamps rotX to [-85, 85],
     * and rotY wraps only while auto-rotating.
     */
    public float rotX = 25f;
    public float rotY = 45f;
    /**
     * Pixels per block unit; it also scales the hover hit radii.
     */
    public float zoom = 22.0f;
    public boolean autoRotate = true;

    // Time and drop animation configurations
    private float animationTicks = 0;
    /**
     * A block with order index n starts falling at n * staggerDelay ticks, spawnHeight blocks
     * above its position, and lands fallDuration ticks later; index 2 starts at tick 10 and
     * settles at tick 28.
     */
    private final float fallDuration = 18f;
    private final float staggerDelay = 5.0f;
    private final float spawnHeight = 5.0f;

    // Result reward
    public ItemStack resultItem = ItemStack.f_41583_;
    /**
     * Block entity for the reward pedestal, created on first use by renderResultPedestal and
     * reused afterwards.
     */
    private BlockEntity dummyPedestal = null;

    public BookScene3D setResultItem(ItemStack stack) {
        this.resultItem = stack;
        return this;
    }

    public BookScene3D() {
        resetAnimation();
    }

    /**
     * Also resets the animation, so newly added blocks fall in again from the first tick.
     */
    public void clear() {
        blocks.clear();
        items.clear();
        resetAnimation();
    }

    public void resetAnimation() {
        this.animationTicks = 0;
    }

    public BookScene3D addBlock(BlockPos pos, BlockState state) {
        BlockEntity be = null;
        Minecraft mc = Minecraft.m_91087_();
        // A block entity is made only when the block is an EntityBlock and a client level is
        // loaded; otherwise the block is drawn from its model alone.
        if (state.m_60734_() instanceof EntityBlock eb && mc.f_91073_ != null) {
            be = eb.m_142194_(pos, state);
            if (be != null) {
                be.m_142339_(mc.f_91073_);
            }
        }
        return addBlock(pos, state, be);
    }

    public BookScene3D addBlock(BlockPos pos, BlockState state, @Nullable BlockEntity be) {
        // Using the current list size as the order index makes drop order follow insertion order;
        // the index restarts at 0 after clear.
        blocks.add(new SceneBlock(pos, state, be, blocks.size()));
        return this;
    }

    public <T extends BlockEntity> BookScene3D addBlock(BlockPos pos, BlockState state, Class<T> tileClass, Consumer<T> consumer) {
        BlockEntity be = null;
        Minecraft mc = Minecraft.m_91087_();
        if (state.m_60734_() instanceof EntityBlock eb && mc.f_91073_ != null) {
            be = eb.m_142194_(pos, state);
            if (be != null) {
                be.m_142339_(mc.f_91073_);
                // The consumer runs only when the created block entity has the requested class, so
                // a mismatch skips configuration without notice.
                if (tileClass.isInstance(be)) {
                    consumer.accept(tileClass.cast(be));
                }
            }
        }
        return addBlock(pos, state, be);
    }

    public BookScene3D addItem(Vec3 pos, ItemStack stack, int parentBlockIndex, boolean spin) {
        items.add(new SceneFloatingItem(pos, stack, parentBlockIndex, spin));
        return this;
    }

    public void tick() {
        // Counted in whole ticks; render adds partialTick for smooth motion between ticks.
        animationTicks += 1.0f;
        if (autoRotate) {
            // Wraps at 360 to keep the angle bounded while turning 0.4 degrees per tick, a full
            // turn every 900 ticks.
            rotY = (rotY + 0.4f) % 360.0f;
        }
    }

    public void onMouseDrag(double deltaX, double deltaY) {
        rotY += (float) deltaX * 0.8f;
        // Dragging switches auto-rotation off, and nothing in this class turns it back on.
        rotX = Math.max(-85f, Math.min(85f, rotX + (float) deltaY * 0.8f));
        autoRotate = false;
    }

    public void render(GuiGraphics guiGraphics, int x, int y, int width, int height, float mouseX, float mouseY, float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        // Without a client level the whole scene, pedestal and tooltips included, is skipped.
        if (mc.f_91073_ == null) return;

        BlockRenderDispatcher blockRenderer = mc.m_91289_();
        BlockEntityRenderDispatcher beRenderer = mc.m_167982_();
        ItemRenderer itemRenderer = mc.m_91291_();

        // Scissor guard: prevents large 3D block models from drawing outside the frame boundaries
        guiGraphics.m_280588_(x, y, x + width, y + height);

        PoseStack poseStack = guiGraphics.m_280168_();
        poseStack.m_85836_();

        // Center crop in frame
        int centerX = x + width / 2;
        // The 15-pixel downward shift places the scene center below the frame's middle.
        int centerY = y + height / 2 + 15;

        poseStack.m_252880_(centerX, centerY, 300.0f);
        // The negative Y scale flips the scene so world up points up on screen, where GUI Y grows
        // downward.
        poseStack.m_85841_(zoom, -zoom, zoom);
        poseStack.m_252781_(Axis.f_252529_.m_252977_(rotX));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(rotY));

        // Calculate matrix for projecting 3D to 2D screen space after transformations
        Matrix4f currentMatrix = new Matrix4f(poseStack.m_85850_().m_252922_());

        Lighting.m_166384_();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

        MultiBufferSource.BufferSource bufferSource = mc.m_91269_().m_110104_();

        float currentTick = animationTicks + partialTick;

        // Check which block is being hovered
        SceneBlock hoveredBlock = null;
        ItemStack hoveredItem = ItemStack.f_41583_;
        // The larger transformed Z wins the hover test; starting at the lowest float lets the
        // first hit always take it.
        float closestDepth = -Float.MAX_VALUE;

        // 1. Render orderable blocks staggered falling down
        for (SceneBlock b : blocks) {
            float startTick = b.orderIndex * staggerDelay;
            if (currentTick < startTick) continue;

            // progress runs from 0 to 1 over the fall, and easeOutBack overshoots past 1 mid-fall,
            // so the offset briefly turns negative and the block dips below its rest height before
            // settling. At progress 0.5, eased is about 1.088, giving an offset of about -0.44
            // blocks.
            float progress = Math.min(1.0f, (currentTick - startTick) / fallDuration);
            float eased = easeOutBack(progress);
            float currentOffsetY = (1.0f - eased) * spawnHeight;

            float posX = b.pos.m_123341_();
            float posY = b.pos.m_123342_() + currentOffsetY;
            float posZ = b.pos.m_123343_();

            Vector4f screenPos = new Vector4f(posX, posY, posZ, 1.0f);
            // Projected with the matrix captured after the scene transforms but before the
            // per-block translation, so this is the screen position of the block's center.
            screenPos.mul(currentMatrix);

            float screenX = screenPos.x();
            float screenY = screenPos.y();
            float depth = screenPos.z();

            // At the default zoom of 22, the hit square reaches 16.5 pixels in each direction from
            // the center.
            float hitRadius = zoom * 0.75f;
            if (Math.abs(mouseX - screenX) <= hitRadius && Math.abs(mouseY - screenY) <= hitRadius) {
                if (depth > closestDepth) {
                    closestDepth = depth;
                    hoveredBlock = b;
                    hoveredItem = ItemStack.f_41583_; // Priority handled below
                }
            }

            poseStack.m_85836_();
            // The -0.5 shift places the model so its center sits on pos.
            poseStack.m_252880_(posX - 0.5f, posY - 0.5f, posZ - 0.5f);

            if (b.state.m_60799_() == RenderShape.MODEL) {
                blockRenderer.renderSingleBlock(b.state, poseStack, bufferSource, 0xF000F0, OverlayTexture.f_118083_, ModelData.EMPTY, null);
            }

            if (b.blockEntity != null) {
                // Block entity renderer failures are swallowed so one failing block does not stop
                // the rest of the scene.
                try {
                    BlockEntityRenderer<BlockEntity> renderer = beRenderer.m_112265_(b.blockEntity);
                    if (renderer != null) {
                        renderer.m_6922_(b.blockEntity, partialTick, poseStack, bufferSource, 0xF000F0, OverlayTexture.f_118083_);
                    }
                } catch (Exception ignored) {}
            }
            poseStack.m_85849_();
        }

        bufferSource.m_109911_();

        // 2. Render floating associated items
        for (SceneFloatingItem item : items) {
            // Items reuse their parent block's delay and fall curve so they arrive together with
            // it.
            float startTick = item.parentBlockIndex * staggerDelay;
            if (currentTick < startTick) continue;

            float progress = Math.min(1.0f, (currentTick - startTick) / fallDuration);
            float eased = easeOutBack(progress);
            float currentOffsetY = (1.0f - eased) * spawnHeight;

            // A sine bob of ±0.05 blocks; the parent index offsets the phase so neighbouring items
            // do not bob in step.
            float hover = (float) Math.sin((currentTick + item.parentBlockIndex * 4) * 0.15f) * 0.05f;

            // The Y used for hit testing matches the translation below, including the -0.5 shift.
            Vector4f itemScreenPos = new Vector4f((float) item.pos.f_82479_, (float) (item.pos.f_82480_ + currentOffsetY + hover - 0.5), (float) item.pos.f_82481_, 1.0f);
            itemScreenPos.mul(currentMatrix);

            float itemScreenX = itemScreenPos.x();
            float itemScreenY = itemScreenPos.y();
            float itemDepth = itemScreenPos.z();

            // Item hit sensor (about half-block radius)
            float itemHitRadius = zoom * 0.45f;
            // Items are tested after every block and take the hover from a block only when their
            // transformed Z is larger; a hit clears hoveredBlock so the item tooltip is shown.
            if (Math.abs(mouseX - itemScreenX) <= itemHitRadius && Math.abs(mouseY - itemScreenY) <= itemHitRadius) {
                if (itemDepth > closestDepth) {
                    closestDepth = itemDepth;
                    hoveredItem = item.stack;
                    hoveredBlock = null;
                }
            }

            poseStack.m_85836_();
            poseStack.m_85837_(item.pos.f_82479_, item.pos.f_82480_ + currentOffsetY + hover - 0.5, item.pos.f_82481_);

            if (item.autoSpin) {
                // Spins 2.5 degrees per tick around Y.
                poseStack.m_252781_(Axis.f_252436_.m_252977_((currentTick * 2.5f) % 360f));
            }
            // Items are drawn at half size.
            poseStack.m_85841_(0.5f, 0.5f, 0.5f);

            itemRenderer.m_269128_(item.stack, ItemDisplayContext.FIXED, 0xF000F0, OverlayTexture.f_118083_, poseStack, bufferSource, mc.f_91073_, 0);

            bufferSource.m_109911_();
            poseStack.m_85849_();
        }

        Lighting.m_84930_();
        // Pops the scene transform before the pedestal and tags, which set up their own.
        poseStack.m_85849_();
        guiGraphics.m_280618_(); // Disable scissor guard

        // 3. Render the result reward pedestal if there is a result item configured
        if (!resultItem.m_41619_()) {
            // Position in the top right corner of the frame
            int cornerX = x + width - 10;
            int cornerY = y + 20;
            // Drawn after the scissor is disabled, so the pedestal may extend beyond the frame
            // edge.
            renderResultPedestal(guiGraphics, cornerX, cornerY, resultItem, mouseX, mouseY, partialTick);
        }

        // 4. Draw hover tags (item tooltip, block overlay or block name)
        if (!hoveredItem.m_41619_()) {
            // An item hover takes precedence; block tags are drawn only when no item was chosen.
            poseStack.m_85836_();
            poseStack.m_252880_(0, 0, 600); // over models
            guiGraphics.m_280153_(mc.f_91062_, hoveredItem, (int) mouseX, (int) mouseY);
            poseStack.m_85849_();
        } else if (hoveredBlock != null) {
            // First, check if the hovered block OR its block entity provides custom overlay display
            IOverlayProvider provider = null;
            // The block entity is checked before the block, so it supplies the overlay when both
            // are providers.
            if (hoveredBlock.blockEntity instanceof IOverlayProvider p) {
                provider = p;
            } else if (hoveredBlock.state.m_60734_() instanceof IOverlayProvider p) {
                provider = p;
            }

            // A provider that declines for the current player falls back to the plain block name.
            if (provider != null && provider.shouldShowOverlay(mc.f_91074_)) {
                int screenW = guiGraphics.m_280182_();
                int screenH = guiGraphics.m_280206_();

                // Base center of the screen BEFORE Dynamic anchors kick in
                float defaultOverlayX = screenW / 2.0f + 14.0f;
                float defaultOverlayY = screenH / 2.0f;

                // Default target: follow the cursor
                float targetX = mouseX + 12.0f;
                float targetY = mouseY;

                // Assumed overlay width, used only to decide whether to flip to the left of the
                // cursor.
                float estimatedWidth = 130.0f;

                // Dynamic Anchoring (Move opposite side if the cursor is too close to the boundary)
                if (targetX + estimatedWidth > screenW - 8.0f) {
                    // Example: on a 400-pixel-wide screen with the mouse at x 350, 362 + 130
                    // passes 392, so the overlay moves to 350 - 130 - 12 = 208.
                    targetX = mouseX - estimatedWidth - 12.0f;
                }

                // Ensure it doesn't hit the top/bottom margins
                targetY = Math.max(35.0f, Math.min(screenH - 45.0f, targetY));

                // Apply translation relative to the defaults to match OverlayRender mouse-anchored coordinates
                poseStack.m_85836_();
                // The translation is the offset from the default anchor at screenW / 2 + 14;
                // continuing the example, 208 - 214 shifts the overlay 6 pixels left of that
                // anchor, with Y already clamped to [35, screenH - 45].
                poseStack.m_252880_(targetX - defaultOverlayX, targetY - defaultOverlayY, 600.0f);

                // Render the HUD overlay providing all its internal rows
                OverlayRender.renderProviderOverlay(
                        guiGraphics,
                        mc.f_91062_,
                        mc.f_91074_,
                        provider,
                        null
                );

                poseStack.m_85849_();
            } else {
                // Default block property hover tag: Vanilla block name
                Component name = hoveredBlock.state.m_60734_().m_49954_();
                poseStack.m_85836_();
                poseStack.m_252880_(0, 0, 600);
                guiGraphics.m_280557_(mc.f_91062_, name, (int) mouseX, (int) mouseY);
                poseStack.m_85849_();
            }
        }
    }

    public void renderResultPedestal(GuiGraphics guiGraphics, int px, int py, ItemStack stack, float mouseX, float mouseY, float partialTick) {
        // Empty stacks and a missing level return before anything is pushed, so the pose stack
        // stays balanced.
        if (stack.m_41619_()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        PoseStack poseStack = guiGraphics.m_280168_();
        MultiBufferSource.BufferSource bufferSource = mc.m_91269_().m_110104_();
        BlockRenderDispatcher blockRenderer = mc.m_91289_();
        BlockEntityRenderDispatcher beRenderer = mc.m_167982_();
        ItemRenderer itemRenderer = mc.m_91291_();

        float currentTick = animationTicks + partialTick;

        // Miniature configuration
        float miniZoom = 16.0f; // Miniature pedestal scaling

        poseStack.m_85836_();
        poseStack.m_252880_(px, py, 450.0f);
        // Uses fixed 25 and 45 degree angles, so the pedestal neither follows drags nor
        // auto-rotates.
        poseStack.m_85841_(miniZoom, -miniZoom, miniZoom);
        poseStack.m_252781_(Axis.f_252529_.m_252977_(25f));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(45f));

        Lighting.m_166384_();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

        // 1. Render the actual EtherPedestal model block
        BlockState pedestalState = BlockRegistry.ETHER_PEDESTAL.get().m_49966_();

        poseStack.m_85836_();
        // Centers the one-block pedestal on the pivot, as with scene blocks.
        poseStack.m_252880_(-0.5f, -0.5f, -0.5f);

        if (pedestalState.m_60799_() == RenderShape.MODEL) {
            blockRenderer.renderSingleBlock(pedestalState, poseStack, bufferSource, 0xF000F0, OverlayTexture.f_118083_, ModelData.EMPTY, null);
        }

        // Render the pedestal's block entity
        if (dummyPedestal == null && pedestalState.m_60734_() instanceof EntityBlock eb) {
            // Created once at BlockPos.f_121853_; if creation returns null, it is tried again on
            // the next call.
            dummyPedestal = eb.m_142194_(BlockPos.f_121853_, pedestalState);
            if (dummyPedestal != null) {
                dummyPedestal.m_142339_(mc.f_91073_);
            }
        }

        if (dummyPedestal != null) {
            try {
                BlockEntityRenderer<BlockEntity> renderer = beRenderer.m_112265_(dummyPedestal);
                if (renderer != null) {
                    renderer.m_6922_(dummyPedestal, partialTick, poseStack, bufferSource, 0xF000F0, OverlayTexture.f_118083_);
                }
            } catch (Exception ignored) {}
        }
        poseStack.m_85849_();

        bufferSource.m_109911_();

        // 2. Floating reward item over the center of the pedestal
        float hover = (float) Math.sin(currentTick * 0.15f) * 0.04f;
        // The reward bobs ±0.04 blocks and spins 2.5 degrees per tick, 0.72 blocks above the
        // pedestal origin.
        poseStack.m_85836_();
        poseStack.m_252880_(0.0f, 0.72f + hover, 0.0f); // On top of the pedestal
        poseStack.m_252781_(Axis.f_252436_.m_252977_((currentTick * 2.5f) % 360f));
        poseStack.m_85841_(0.55f, 0.55f, 0.55f);

        itemRenderer.m_269128_(stack, ItemDisplayContext.FIXED, 0xF000F0, OverlayTexture.f_118083_, poseStack, bufferSource, mc.f_91073_, 0);

        bufferSource.m_109911_();
        poseStack.m_85849_();

        Lighting.m_84930_();
        // Pops the transform pushed at the start of this method.
        poseStack.m_85849_();

        // 3. Hover tooltip for the reward item
        if (Math.abs(mouseX - px) <= 12 && Math.abs(mouseY - py) <= 14) {
            // The hover box spans 12 pixels sideways and 14 vertically around the pedestal point,
            // independent of the miniature's drawn size.
            poseStack.m_85836_();
            poseStack.m_252880_(0, 0, 600); // render over 3D overlays
            guiGraphics.m_280153_(mc.f_91062_, stack, (int) mouseX, (int) mouseY);
            poseStack.m_85849_();
        }
    }

    // Ease-out with overshoot for the fall animation
    private float easeOutBack(float x) {
        // With c1 = 1.70158 the curve gives 0 at x = 0 and 1 at x = 1 and rises above 1 in
        // between, for example about 1.088 at x = 0.5.
        float c1 = 1.70158f;
        float c3 = c1 + 1.0f;
        return (float) (1.0d + c3 * Math.pow(x - 1.0f, 3.0d) + c1 * Math.pow(x - 1.0f, 2.0d));
    }
}
