package it.callefen.etheria.tiles;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.GameHost;

/**
 * One server (booted once per JVM through the host's loader) with its overworld and one player,
 * and the player's actions as the host runs them: right click on a block, break, and level ticks.
 */
final class TileWorld {
    static MinecraftServer server;
    static ServerLevel level;
    static ServerPlayer player;

    private TileWorld() {
    }

    static synchronized void start() {
        if (server != null) return;
        server = GameHost.startServer(0L);
        level = server.m_129783_();
        player = GameHost.logIn(server, "Tester", 4);
    }

    /** A stone floor under x..x+size, z..z+size at y-1, and the player standing at (x, y, z) with an empty inventory. */
    static void area(int x, int y, int z, int size) {
        for (int i = -1; i <= size; i++)
            for (int k = -1; k <= size; k++)
                level.m_46597_(new BlockPos(x + i, y - 1, z + k), Blocks.f_50069_.m_49966_());
        player.m_6034_(x + 0.5, y, z + 0.5);
        player.m_20260_(false);
        player.m_150109_().m_6211_();
    }

    static ItemStack stack(ItemLike item, int count) {
        return new ItemStack(item, count);
    }

    /** Right click on the block at pos (its top face) with the held stack in the main hand. */
    static InteractionResult use(BlockPos pos, ItemStack held) {
        player.m_21008_(InteractionHand.MAIN_HAND, held);
        return useHeld(pos);
    }

    /** Right click on the block at pos with whatever the player holds. */
    static InteractionResult useHeld(BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos).m_82520_(0, 0.5, 0), Direction.UP, pos, false);
        return player.f_8941_.m_7179_(player, level, player.m_21205_(), InteractionHand.MAIN_HAND, hit);
    }

    /** The player places the block item on top of the block below pos (sneaking, as on a chest). */
    static BlockState place(BlockPos pos, ItemLike blockItem) {
        return place(pos, new ItemStack(blockItem));
    }

    /** The player places a block item (it may carry a BlockEntityTag). */
    static BlockState place(BlockPos pos, ItemStack stack) {
        boolean sneaking = player.m_6144_();
        player.m_20260_(true);
        use(pos.m_7495_(), stack);
        player.m_20260_(sneaking);
        return level.m_8055_(pos);
    }

    /** The player breaks the block (survival). */
    static boolean breakBlock(BlockPos pos) {
        return player.f_8941_.m_9280_(pos);
    }

    static void tick(int n) {
        for (int i = 0; i < n; i++) server.tickServer();
    }

    /** Item entities within 3 blocks of pos. */
    static List<ItemEntity> itemsNear(BlockPos pos) {
        return level.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(3));
    }

    static int countNear(BlockPos pos, Item item) {
        return itemsNear(pos).stream().filter(e -> e.m_32055_().m_150930_(item)).mapToInt(e -> e.m_32055_().m_41613_()).sum();
    }

    static void clearItems(BlockPos pos) {
        for (ItemEntity e : itemsNear(pos)) e.m_146870_();
    }
}
