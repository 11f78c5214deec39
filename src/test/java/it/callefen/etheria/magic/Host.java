package it.callefen.etheria.magic;

import it.callefen.etheria.magic.enigma.EnigmaHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.GameHost;

/** A started server with one logged-in player standing on a stone floor, driven the way the host drives it. */
final class Host {
    final MinecraftServer server;
    final ServerPlayer player;
    ServerLevel level;

    Host() {
        server = GameHost.startServer(0L);
        player = GameHost.logIn(server, "Dev", 4);
        level = player.m_284548_();
        floor(level, 63);
    }

    /** Moves the player onto a stone floor at y 200 of etheria:ethera_lands. */
    Host inEthera() {
        level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, EnigmaHandler.LOCATION));
        floor(level, 199);
        player.m_8999_(level, 0.5, 200, 0.5, 0, 0);
        return this;
    }

    private static void floor(ServerLevel level, int y) {
        for (int x = -8; x <= 8; x++)
            for (int z = -8; z <= 8; z++)
                level.m_46597_(new BlockPos(x, y, z), Blocks.f_50069_.m_49966_());
    }

    double y() {
        return player.m_20186_();
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
        T e = type.m_20615_(level);
        e.m_6034_(x, y, z);
        level.m_7967_(e);
        return e;
    }

    /** The player right-clicks the block's top face holding the stack in the main hand. */
    InteractionResult useOn(BlockPos pos, ItemStack held) {
        player.m_21008_(InteractionHand.MAIN_HAND, held);
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos).m_82520_(0, 0.5, 0), Direction.UP, pos, false);
        return player.f_8941_.m_7179_(player, level, held, InteractionHand.MAIN_HAND, hit);
    }

    /** The player right-clicks the air holding the stack in the main hand. */
    InteractionResult use(ItemStack held) {
        player.m_21008_(InteractionHand.MAIN_HAND, held);
        return player.f_8941_.m_6261_(player, level, held, InteractionHand.MAIN_HAND);
    }

    void stop() {
        server.stopServer();
    }
}
