package it.callefen.etheria.spells;

import it.callefen.etheria.entities.ShatteredEcho;
import it.callefen.etheria.magic.spells.data.ActiveSpell;
import it.callefen.etheria.magic.spells.utils.SpellManager;
import it.callefen.etheria.network.packets.S2CPacket;
import it.callefen.etheria.network.packets.SyncEntityCapabilityPacket;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.utils.EtherUtils;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.loading.GameHost;
import net.minecraftforge.network.LocalConnection;

/**
 * A started server with a stone floor at y 63 around the spawn (0, 64, 0) and one player on it,
 * looking along +Z; the player is the sender of client packets. close() stops the server.
 */
final class SpellsWorld implements AutoCloseable {
    final MinecraftServer server;
    final ServerLevel level;
    final ServerPlayer player;
    private final Supplier<ServerPlayer> oldSender = LocalConnection.clientSender;

    SpellsWorld() {
        server = GameHost.startServer(17L);
        level = server.m_129783_();
        for (int x = -16; x <= 16; x++)
            for (int z = -16; z <= 32; z++)
                level.m_46597_(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_());
        player = GameHost.logIn(server, "Caster", 4);
        player.m_146922_(0F);
        player.m_146926_(0F);
        LocalConnection.clientSender = () -> player;
        LocalConnection.clearSent();
    }

    /** Puts a stack of the item in the main hand. */
    ItemStack hold(Item item) {
        ItemStack stack = new ItemStack(item);
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        return player.m_21205_();
    }

    /** An ether orb holding the ether, in inventory slot 9. */
    ItemStack vessel(int ether) {
        ItemStack orb = new ItemStack(ItemRegistry.ETHER_ORB.get());
        EtherUtils.setEther(orb, ether);
        player.m_150109_().m_6836_(9, orb);
        return player.m_150109_().m_8020_(9);
    }

    /** A shattered echo without AI (as summoned with NoAI) at the offset from the player's feet. */
    ShatteredEcho mob(double dx, double dy, double dz) {
        ShatteredEcho mob = EntityRegistry.SHATTERED_ECHO.get().m_20615_(level);
        mob.m_21557_(true);
        mob.m_6034_(player.m_20185_() + dx, player.m_20186_() + dy, player.m_20189_() + dz);
        level.m_7967_(mob);
        return mob;
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    /** The messages of the given type sent so far (in any direction). */
    static <T> List<T> sent(Class<T> type) {
        return LocalConnection.sent().stream().map(LocalConnection.SentPacket::message).filter(type::isInstance).map(type::cast).toList();
    }

    /** The tags of the S2CPackets with this action sent so far, read back from the packet's bytes. */
    static List<CompoundTag> s2c(int action) {
        return sent(S2CPacket.class).stream().map(p -> {
            FriendlyByteBuf buf = bytes(p::encode);
            CompoundTag tag = buf.m_130260_();
            return buf.readInt() == action ? tag : null;
        }).filter(t -> t != null).toList();
    }

    /** The tag a sync packet carries, read back from its bytes. */
    static CompoundTag tag(SyncEntityCapabilityPacket p) {
        return bytes(p::encode).m_130260_();
    }

    /** The bytes a packet's encoder writes. */
    static FriendlyByteBuf bytes(Consumer<FriendlyByteBuf> encoder) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        encoder.accept(buf);
        return buf;
    }

    /** The timed spells SpellManager keeps for this player. */
    List<ActiveSpell> activeSpells() {
        try {
            var field = SpellManager.class.getDeclaredField("SPELLS");
            field.setAccessible(true);
            return ((Map<?, ?>) field.get(null)).values().stream().map(ActiveSpell.class::cast).filter(s -> s.player == player).toList();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() {
        server.stopServer();
        LocalConnection.clientSender = oldSender;
    }
}
