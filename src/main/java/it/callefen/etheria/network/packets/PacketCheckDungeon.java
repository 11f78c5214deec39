/*
 * Client-to-server query whether the sender stands inside a given structure, answered with
 * PacketDungeonResponse. On the server thread it resolves the structure id in the level's
 * registry, gets the structure start at the player's position, tests the player's block position
 * against the start's box moved down, and sends back the location with the result.
 */
package it.callefen.etheria.network.packets;

import it.callefen.etheria.network.Networking;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraftforge.network.NetworkEvent;

public class PacketCheckDungeon {
    private final ResourceLocation location;

    public PacketCheckDungeon(ResourceLocation location) {
        this.location = location;
    }

    public PacketCheckDungeon(FriendlyByteBuf buf) {
        this.location = buf.m_130281_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130085_(location);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        contextSupplier.get().enqueueWork(() -> {
            ServerPlayer sender = contextSupplier.get().getSender();
            if (sender != null) {
                Level level = sender.m_9236_();
                if (level instanceof ServerLevel serverLevel) {

                    Registry<Structure> structureRegistry = serverLevel.m_9598_().m_175515_(Registries.f_256944_);
                    Optional<Holder.Reference<Structure>> structureHolder = structureRegistry.m_203636_(ResourceKey.m_135785_(Registries.f_256944_, location));

                    // An id missing from the structure registry gets no reply at all.
                    if (structureHolder.isEmpty()) {
                        return;
                    }

                    StructureManager structureManager = serverLevel.m_215010_();

                    Optional<StructureStart> structureStart = Optional.of(structureManager.m_220494_(sender.m_20183_(), structureHolder.get().m_203334_()));

                    boolean isInside = false;

                    StructureStart start = structureStart.get();

                    // An IllegalStateException while reading or testing the box counts as outside.
                    try {
                        BoundingBox originalBox = start.m_73601_();

                        // the structure box shifted 5 blocks down
                        BoundingBox adjustedBox = new BoundingBox(
                                originalBox.m_162395_(),
                                originalBox.m_162396_() - 5,
                                originalBox.m_162398_(),
                                originalBox.m_162399_(),
                                originalBox.m_162400_() - 5,
                                originalBox.m_162401_()
                        );

                        // E.g. a box spanning y 60 to 80 becomes 55 to 75, so a player at y 56 is
                        // inside and one at y 78 is not.
                        isInside = adjustedBox.m_71051_(sender.m_20183_());
                    } catch (IllegalStateException e) {
                        isInside = false;
                    }

                    // Whenever the structure id resolved, a reply is sent for either outcome.
                    Networking.sendToClient(sender, new PacketDungeonResponse(location, isInside));
                }
            }
        });
        // Marked handled at once; the query runs later on the server thread.
        contextSupplier.get().setPacketHandled(true);
    }
}
