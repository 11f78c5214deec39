/*
 * Server-driven camera entity that moves along a CameraPath and drags a set of entities with it.
 * setup must come first: it stores the path, places the camera at progress 0 and records the
 * controlled UUIDs. For each ServerPlayer it also saves a PlayerPos, switches the game mode to
 * spectator and passes the camera to m_9213_. Each m_8119_ call advances progress, moves the
 * camera and every controlled entity, and discards the camera at the end of the path. Removal then
 * restores the players from resetPoses. The path, progress, UUID list and saved poses all go
 * through NBT under matching keys.
 */
package it.callefen.etheria.entities;

import it.callefen.etheria.epicora.data.CameraPath;
import it.callefen.etheria.epicora.data.PlayerPos;
import it.callefen.etheria.epicora.data.Vec3Rot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public class EntityCamera extends Entity {
    @Nullable
    private CameraPath path;
    /**
     * Fraction of the path already covered; the path ends when it reaches 1.0.
     */
    private double progress = 0.0;
    private final List<UUID> entities = new ArrayList<>();
    /**
     * Holds entries for players only; other controlled entities have no saved state and are never
     * moved back.
     */
    private final Map<UUID, PlayerPos> resetPoses = new HashMap<>();

    public EntityCamera(EntityType<?> type, Level world) {
        super(type, world);
        this.f_19794_ = true;
    }

    public void setup(CameraPath path, List<Entity> entitiesToControl) {
        // Returns early when the level's f_46443_ flag is set, so path, entities and poses stay
        // empty on that side.
        if (this.m_9236_().f_46443_) return;

        this.path = path;

        Vec3Rot startPos = path.getPositionAt(0.0);

        // If the path has no point at 0, the camera keeps its spawn position.
        if(startPos != null) {
            this.m_6034_(startPos.position.f_82479_, startPos.position.f_82480_, startPos.position.f_82481_);
            this.m_146926_(startPos.pitch);
            this.m_146922_(startPos.yaw);
        }
        
        for (Entity entity : entitiesToControl) {
            UUID uuid = entity.m_20148_();
            // Passing the same entity twice adds its UUID twice, but only one saved pose remains.
            this.entities.add(uuid);
            
            if (entity instanceof ServerPlayer player) {
                this.resetPoses.put(uuid, new PlayerPos(player.m_20182_(), player.f_8941_.m_9290_()));

                player.m_143403_(GameType.SPECTATOR);
                player.m_9213_(this);
            }
        }
    }
    
    @Override
    public void m_8119_() {
        super.m_8119_();
        // Same f_46443_ guard as setup. Without a path the camera just stays still.
        if (this.m_9236_().f_46443_ || this.path == null) return;

        // Advance so the whole path takes getSpeed() seconds
        double speedFactor = this.path.getSpeed() > 0 ? (1.0 / (this.path.getSpeed() * 20.0)) : 0.01;
        
        this.progress += speedFactor;
        Vec3Rot p = this.path.getPositionAt(this.progress);

        // The end is checked before anything moves, so the point at progress 1.0 is never applied.
        if (this.progress >= 1.0 || p == null) {
            this.m_146870_();
            return;
        }
        
        // Shifts the point by half a block on each axis.
        p.position = p.position.m_82520_(0.5, 0.5, 0.5);
    
        this.m_146884_(p.position);
        this.m_146926_(p.pitch);
        this.m_146922_(p.yaw);
      
        for (UUID uuid : entities) {
            // UUIDs that m_8791_ cannot find are skipped, and they stay in the list for later
            // calls.
            Entity entity = ((ServerLevel)this.m_9236_()).m_8791_(uuid);

            if (entity != null) {
                entity.m_146884_(p.position);
                entity.m_146926_(p.pitch);
                entity.m_146922_(p.getYaw());
                entity.m_146926_(p.getPitch());
                entity.m_5616_(p.yaw);
                entity.m_5618_(p.getYaw());
                
                // Players also get their position and rotation sent directly through f_8906_, on
                // top of the entity-side moves.
                if (entity instanceof ServerPlayer player)
                    player.f_8906_.m_9774_(p.getPosition().f_82479_, p.getPosition().f_82480_, p.getPosition().f_82481_, p.yaw, p.pitch);
            }
        }
    }
    
    @Override
    public void m_142687_(RemovalReason reason) {
        // Restoration runs before super, while the level and the controlled entities can still be
        // reached.
        if (!this.m_9236_().f_46443_) {
            this.restoreControlledEntities();
        }
        
        super.m_142687_(reason);
    }
    
    /**
     * Players go back to their saved position and game mode, facing the path's rotation at the
     * current progress when the path gives one; other entities stay where the path left them.
     */
    private void restoreControlledEntities() {
        if (this.entities.isEmpty()) return;
        
        ServerLevel serverLevel = (ServerLevel)this.m_9236_();
        
        for (UUID uuid : this.entities) {
            Entity entity = serverLevel.m_8791_(uuid);
            
            if (entity instanceof ServerPlayer player) {
                PlayerPos originalState = this.resetPoses.get(uuid);

                // Players without a saved state or position keep their spectator mode and camera.
                if (originalState != null && originalState.position != null) {
                    Vec3Rot endRot = this.path != null ? this.path.getPositionAt(this.progress) : null;
                    if(endRot != null)
                        player.m_8999_(serverLevel, originalState.position.f_82479_, originalState.position.f_82480_, originalState.position.f_82481_, endRot.yaw, endRot.pitch);
                    else
                        player.m_8999_(serverLevel, originalState.position.f_82479_, originalState.position.f_82480_, originalState.position.f_82481_, player.m_146908_(), player.m_146909_());

                    player.m_143403_(originalState.gameType);
                    player.m_9213_(player);
                }
            }
        }
        
        // Clearing both collections means a second removal finds nothing to restore.
        this.entities.clear();
        this.resetPoses.clear();
    }
    
    @Override
    protected void m_8097_() {}
    
    @Override
    protected void m_7378_(CompoundTag compound) {
        // Type 10 requests a compound. If the tag is missing, path keeps its current value.
        if (compound.m_128425_("CameraPath", 10)) {
            CameraPath cameraPath = new CameraPath(new ArrayList<>(), 0, 0);
            cameraPath.deserializeNBT(compound.m_128469_("CameraPath"));
            this.path = cameraPath;
        }
        
        this.progress = compound.m_128459_("Progress");

        this.entities.clear();
        // Type 8 requests strings. UUID.fromString throws on a malformed entry.
        ListTag entitiesTag = compound.m_128437_("entities", 8);

        for (Tag tag : entitiesTag)
            this.entities.add(UUID.fromString(tag.m_7916_()));

        this.resetPoses.clear();
        ListTag statesTag = compound.m_128437_("resetPoses", 10);

        for (Tag tag : statesTag) {
            // The list was fetched with element type 10, so every entry is cast to a compound.
            CompoundTag stateCompound = (CompoundTag) tag;
            UUID uuid = stateCompound.m_128342_("UUID");
            PlayerPos pos = new PlayerPos();

            pos.deserializeNBT(stateCompound.m_128469_("State"));

            this.resetPoses.put(uuid, pos);
        }
    }
    
    @Override
    protected void m_7380_(CompoundTag compound) {
        // A null path writes no key, and reading then skips the path. The keys here must match
        // those used in the read method above.
        if (this.path != null)
            compound.m_128365_("CameraPath", this.path.serializeNBT());

        compound.m_128347_("Progress", this.progress);

        ListTag entitiesTag = new ListTag();
        for (UUID uuid : this.entities)
            entitiesTag.add(StringTag.m_129297_(uuid.toString()));

        compound.m_128365_("entities", entitiesTag);
        
        ListTag statesTag = new ListTag();
        
        for (Map.Entry<UUID, PlayerPos> entry : this.resetPoses.entrySet()) {
            CompoundTag stateCompound = new CompoundTag();

            stateCompound.m_128362_("UUID", entry.getKey());
            stateCompound.m_128365_("State", entry.getValue().serializeNBT());

            statesTag.add(stateCompound);
        }

        compound.m_128365_("resetPoses", statesTag);
    }
}
