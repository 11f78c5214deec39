// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.entity.IEntityAdditionalSpawnData (extra entity data carried by the spawn packet).
package net.minecraftforge.entity;

import net.minecraft.network.FriendlyByteBuf;

public interface IEntityAdditionalSpawnData {
    void writeSpawnData(FriendlyByteBuf buffer);

    void readSpawnData(FriendlyByteBuf buffer);
}
