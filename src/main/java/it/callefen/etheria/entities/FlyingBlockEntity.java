/*
 * A short-lived entity that shows one block state, falls faster and faster, and removes itself
 * when its life counter runs out. The block state lives in synced entity data, which is why the
 * nested Render class can read it. Render draws that block model lined up with the entity's
 * horizontally centred position. It picks light from the entity's own block or, when that block
 * fails the m_60804_ test, from the brightest neighbours that pass it.
 */
package it.callefen.etheria.entities;

import com.mojang.blaze3d.vertex.PoseStack;

import it.callefen.etheria.registry.EntityRegistry;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

public class FlyingBlockEntity extends Entity {
    /**
     * Synced entry that holds the displayed block state; m_8097_ sets its default.
     */
    private static final EntityDataAccessor<BlockState> BLOCK_STATE = SynchedEntityData.m_135353_(FlyingBlockEntity.class, EntityDataSerializers.f_135034_);
    /**
     * Number of m_8119_ calls left. It is decremented before the check, so the default 20 removes
     * the entity on the 20th call.
     */
    public int life = 20;

    public FlyingBlockEntity(EntityType<?> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
        this.f_19794_ = true;
    }

    public FlyingBlockEntity(Level level, BlockPos pos, BlockState blockState) {
        this(EntityRegistry.FLYING_BLOCK.get(), level);

        // Centres the entity on the block's horizontal middle: block (3, 64, -7) becomes (3.5, 64,
        // -6.5).
        this.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        this.setBlockState(blockState);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        this.life--;

        if(this.life <= 0) {
            this.m_146870_();
            return;
        }

        // Adds -0.07 to vertical velocity on every call before moving, so the fall speeds up.
        // Starting from rest, vertical velocity is -0.21 after three calls.
        this.m_20256_(this.m_20184_().m_82520_(0, -0.07, 0));

        this.m_6478_(MoverType.SELF, this.m_20184_());
    }

    public void setBlockState(BlockState state) {
        this.f_19804_.m_135381_(BLOCK_STATE, state);
    }

    public BlockState getBlockState() {
        return this.f_19804_.m_135370_(BLOCK_STATE);
    }

    public boolean m_6094_() {
        return false;
    }

    public boolean m_5829_() {
        return true;
    }

    @Override
    protected void m_8097_() {
        // Until setBlockState runs, the entity shows Blocks.f_50493_ in its default state.
        this.f_19804_.m_135372_(BLOCK_STATE, Blocks.f_50493_.m_49966_());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // The block state is resolved through the level's lookup for Registries.f_256747_. life is
        // restored as saved, so a saved value of 0 or less removes the entity on its next m_8119_
        // call.
        this.setBlockState(NbtUtils.m_247651_(this.m_9236_().m_246945_(Registries.f_256747_), tag.m_128469_("blockState")));
        this.life = tag.m_128451_("life");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128365_("blockState", NbtUtils.m_129202_(this.getBlockState()));
        tag.m_128405_("life", this.life);
    }

    @Override
    public void m_6043_() {
        // Removes the entity at once if life is already used up, not waiting for the next m_8119_.
        if(this.life <= 0) {
            this.m_146870_();
        }
    }

    public static class Render extends EntityRenderer<FlyingBlockEntity> {
        private final BlockRenderDispatcher blockRenderer;

        public Render(EntityRendererProvider.Context context) {
            super(context);

            this.f_114477_ = 0.5f;
            this.blockRenderer = context.m_234597_();
        }

        @Override
        public void m_7392_(FlyingBlockEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
            BlockState blockState = entity.getBlockState();
            
            // Shapes other than MODEL draw nothing and also skip the super call.
            if(blockState.m_60799_() != RenderShape.MODEL)
                return;
            
            int light = getCorrectPackedLight(entity, packedLight);
            
            poseStack.m_85836_();
            
            // The entity position sits at the block's horizontal centre, so moving back by half a
            // block lines the model's corner origin up with the block it came from.
            poseStack.m_85837_(-0.5, 0.0, -0.5);
            
            this.blockRenderer.m_110912_(
                blockState,
                poseStack,
                buffer,
                light,
                OverlayTexture.f_118083_
            );
            
            // Pops before calling super, so the base renderer does not get the block's offset.
            poseStack.m_85849_();
            
            super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, light);
        }

        // Uses the brightest open neighbour when the entity's own position is inside a solid block
        private int getCorrectPackedLight(FlyingBlockEntity entity, int originalPackedLight) {
            Level level = entity.m_9236_();
            BlockPos pos = BlockPos.m_274561_(entity.m_20185_(), entity.m_20191_().f_82292_, entity.m_20189_());
            
            // If this block fails the m_60804_ test, its own light is used directly.
            if(!level.m_8055_(pos).m_60804_(level, pos))
                return LevelRenderer.m_109541_(level, pos);
            
            // Starts from the passed light and takes the highest block and sky values of the six
            // neighbours that fail the same test. For example, neighbours with (3, 15) and (10, 0)
            // give (10, 15).
            int maxBlockLight = LightTexture.m_109883_(originalPackedLight);
            int maxSkyLight = LightTexture.m_109894_(originalPackedLight);
    
            for(Direction dir : Direction.values()) {
                BlockPos neighborPos = pos.m_121945_(dir);

                if(!level.m_8055_(neighborPos).m_60804_(level, neighborPos)) {
                    int neighborLight = LevelRenderer.m_109541_(level, neighborPos);
                    
                    maxBlockLight = Math.max(maxBlockLight, LightTexture.m_109883_(neighborLight));
                    maxSkyLight = Math.max(maxSkyLight, LightTexture.m_109894_(neighborLight));
                }
            }
    
            // If everything is dark, uses the light of the block above when it is nonzero, and
            // otherwise the original value.
            if(maxBlockLight == 0 && maxSkyLight == 0) {
                int aboveLight = LevelRenderer.m_109541_(level, pos.m_7494_());

                return aboveLight > 0 ? aboveLight : originalPackedLight;
            }

            return LightTexture.m_109885_(maxBlockLight, maxSkyLight);
        }

        @Override
        public ResourceLocation m_5478_(FlyingBlockEntity entity) {
            return TextureAtlas.f_118259_;
        }
    }
}
