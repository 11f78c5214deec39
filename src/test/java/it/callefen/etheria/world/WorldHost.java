/*
 * Starts a server, logs in one player with 4 as its level and lays a stone floor around the
 * origin, so the tests share one setup. Tests then call tick to advance the server in steps, use
 * to make the player click a block, spawn to add entities, and lands to reach the second
 * dimension. Tests must call stop when done, or the server keeps running.
 */
package it.callefen.etheria.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.GameHost;

/** A started server (overworld and the Ethera lands) with one logged-in operator on a stone floor, driven the way the host drives it. */
public final class WorldHost {
    /**
     * The key for the lands dimension, which lands() uses to look that level up on the server.
     */
    public static final ResourceKey<Level> LANDS = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("etheria", "ethera_lands"));

    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;

    public WorldHost() {
        server = GameHost.startServer(0L);
        player = GameHost.logIn(server, "Dev", 4);
        // The level is taken from the player, so it is whichever level the login put them in.
        level = player.m_284548_();
        // Worked example: -24..24 inclusive is 49 columns each way, so the floor is 2401 blocks at
        // y 63.
        for (int x = -24; x <= 24; x++)
            for (int z = -24; z <= 24; z++)
                level.m_46597_(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_());
    }

    public ServerLevel lands() {
        return server.m_129880_(LANDS);
    }

    public void tick(int ticks) {
        // The server is ticked in the caller's thread, one tick per loop pass; a count of 0 or
        // less does nothing.
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    public <T extends Entity> T spawn(EntityType<T> type, Level in, double x, double y, double z) {
        T e = type.m_20615_(in);
        // The position is set before the entity is added, so it enters the level at its final
        // spot.
        e.m_6034_(x, y, z);
        in.m_7967_(e);
        return e;
    }

    /** The player right-clicks the block's top face with the stack in the main hand. */
    public InteractionResult use(BlockPos pos, ItemStack held) {
        // The stack goes into the main hand first, so the use call below finds it there.
        player.m_21008_(InteractionHand.MAIN_HAND, held);
        // The hit point is m_82512_ of pos moved up 0.5, with face UP and the inside flag false.
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos).m_82520_(0, 0.5, 0), Direction.UP, pos, false);
        return player.f_8941_.m_7179_(player, player.m_9236_(), held, InteractionHand.MAIN_HAND, hit);
    }

    public void stop() {
        server.stopServer();
    }
}
