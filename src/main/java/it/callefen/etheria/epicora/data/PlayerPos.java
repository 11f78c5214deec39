package it.callefen.etheria.epicora.data;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

/**
 * Where a player stood and which game mode it had before a cutscene took it over, so EntityCamera
 * can put it back afterwards.
 */
public class PlayerPos {
    public Vec3 position;
    public GameType gameType;

    public PlayerPos() {
        this(null, GameType.SURVIVAL);
    }

    public PlayerPos(Vec3 position, GameType gameType) {
        this.position = position;
        this.gameType = gameType;
    }

    /** {x, y, z (only with a position), gameType (the mode id)}. */
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        if (position != null) {
            tag.m_128347_("x", position.f_82479_);
            tag.m_128347_("y", position.f_82480_);
            tag.m_128347_("z", position.f_82481_);
        }
        tag.m_128405_("gameType", gameType == null ? GameType.SURVIVAL.m_46392_() : gameType.m_46392_());
        return tag;
    }

    public void deserializeNBT(CompoundTag tag) {
        this.position = tag.m_128441_("x")
                ? new Vec3(tag.m_128459_("x"), tag.m_128459_("y"), tag.m_128459_("z"))
                : null;
        this.gameType = GameType.m_46393_(tag.m_128451_("gameType"));
    }
}
