package it.callefen.etheria.world.lands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.logging.LogUtils;

import it.callefen.etheria.client.renderer.EtheraRainRenderer;
import it.callefen.etheria.entities.BlightNode;
import it.callefen.etheria.magic.spells.entities.ScreenShakeEntity;
import it.callefen.etheria.registry.BlockRegistry;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Server-side handling for the Ethera Lands dimension:
 *
 * <ul>
 *   <li>Client synchronization of the weather state (rain on/off + golden flag).</li>
 *   <li>Block break/place protection near Blight Nodes and outside the allowed blocks and heights.</li>
 *   <li>Player-tick world border (kill outside the allowed radius, screen shake near the edge).</li>
 *   <li>Level-load housekeeping (seed + reef-center logging).</li>
 *   <li>Admin-only commands to start/stop rain.</li>
 * </ul>
 *
 * <p>Weather is simulated entirely on the server by counting down {@code rainTicksRemaining}
 * and firing a new event once the timer expires.  The golden-rain flag is persisted in static
 * fields and replayed to every player who joins or changes dimension, so the client-side
 * {@link EtheraRainRenderer} always agrees with the server state.
 */
@Mod.EventBusSubscriber(modid = "etheria", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class EtheraLandsEvents {

    /** Resource location used to identify the Ethera Lands dimension. */
    private static final ResourceLocation LOCATION = new ResourceLocation("etheria", "ethera_lands");

    // ------------------------------------------------------------------
    // Network channel — sends a boolean "golden" flag to the client
    // ------------------------------------------------------------------

    private static final String PROTOCOL_VERSION = "1";
    /**
     * Both sides must report "1". Any change to RainTypePacket's wire format needs a new version
     * string so mismatched sides are rejected.
     */
    private static final SimpleChannel CHANNEL =
            NetworkRegistry.newSimpleChannel(
                    new ResourceLocation("etheria", "weather"),
                    () -> PROTOCOL_VERSION,
                    PROTOCOL_VERSION::equals,
                    PROTOCOL_VERSION::equals
            );

    static {
        // Message id 0. encode and decode must agree on the single boolean.
        CHANNEL.registerMessage(0, RainTypePacket.class,
                RainTypePacket::encode,
                RainTypePacket::decode,
                RainTypePacket::handle);
    }

    // ------------------------------------------------------------------
    // Weather state (server side, synced to clients via packet)
    // ------------------------------------------------------------------

    private static boolean isRaining = false;
    /**
     * Shared by every call and not written to saved data here, so they reset to these initial
     * values whenever the class loads again.
     */
    private static boolean isGoldenRain = false;
    private static int rainTicksRemaining = 0;
    /** Countdown until the next scheduled rain event (~10 min at 20 TPS). */
    private static int timeUntilNextRain = 12_000;

    /**
     * Starts or stops rain in the given level and broadcasts the new state to all players
     * in that level.  Golden rain is chosen randomly (50 %) when not otherwise specified.
     *
     * @param level           target dimension.
     * @param rain            {@code true} to start rain, {@code false} to stop it.
     * @param durationTicks   duration in server ticks (ignored when {@code rain} is {@code false}).
     */
    public static void setRain(ServerLevel level, boolean rain, int durationTicks) {
        // Golden is only rolled when starting rain. When stopping, false is passed, but the
        // four-argument overload ignores it.
        setRain(level, rain, durationTicks, rain && level.f_46441_.m_188499_());
    }

    /**
     * Starts or stops rain in the given level with an explicit golden-rain flag.
     * Broadcasts the state to all players currently in the dimension via the
     * {@link SimpleChannel} and vanilla game-event packets.
     *
     * @param level           target dimension.
     * @param rain            {@code true} to start rain, {@code false} to stop it.
     * @param durationTicks   duration in server ticks (ignored when {@code rain} is {@code false}).
     * @param golden          {@code true} for gold-tinted rain, {@code false} for normal blue rain.
     */
    public static void setRain(ServerLevel level, boolean rain, int durationTicks, boolean golden) {
        isRaining = rain;
        // Left untouched when rain stops, so the last tint stays and is resent to players who
        // arrive later.
        if (rain) isGoldenRain = golden;
        // Stopping forces the countdown to 0 whatever durationTicks is.
        rainTicksRemaining = rain ? durationTicks : 0;

        // Only players currently in this level are updated.
        for (ServerPlayer player : level.m_6907_()) {
            syncToPlayer(player, rain, isGoldenRain);
        }
    }

    /**
     * Pushes the current weather state (rain type + vanilla game-event packets) to a single player.
     *
     * @param player  the player to update.
     * @param rain    whether it is currently raining.
     * @param golden  whether the rain should be rendered as golden.
     */
    private static void syncToPlayer(ServerPlayer player, boolean rain, boolean golden) {
        // The golden flag is sent on every sync, including while the weather is clear.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new RainTypePacket(golden));
        if (rain) {
            // Starting rain sends two game-event packets; the stop path below sends the matching
            // pair.
            player.f_8906_.m_9829_(new ClientboundGameEventPacket(ClientboundGameEventPacket.f_132154_, 0));

            player.f_8906_.m_9829_(new ClientboundGameEventPacket(ClientboundGameEventPacket.f_132160_, 1.0f));
        } else {
            player.f_8906_.m_9829_(new ClientboundGameEventPacket(ClientboundGameEventPacket.f_132155_, 0));
            player.f_8906_.m_9829_(new ClientboundGameEventPacket(ClientboundGameEventPacket.f_132160_, 0.0f));
        }
    }

    // ------------------------------------------------------------------
    // Player join / dimension change
    // ------------------------------------------------------------------

    @SubscribeEvent
    public static void onPlayerChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Only entering this dimension triggers a sync.
        if (event.getTo().m_135782_().equals(LOCATION)
                && event.getEntity() instanceof ServerPlayer player) {
            syncToPlayer(player, isRaining, isGoldenRain);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Players who log in elsewhere are not synced until they change into this dimension.
            if (player.m_9236_().m_46472_().m_135782_().equals(LOCATION)) {
                syncToPlayer(player, isRaining, isGoldenRain);
            }
        }
    }

    // ------------------------------------------------------------------
    // Level tick — weather timer
    // ------------------------------------------------------------------

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Runs once per tick, in the END phase, and only for this dimension. The counters are
        // shared statics, so no other level may drive them.
        if (event.phase != TickEvent.Phase.END || event.level.m_5776_()) return;
        if (!event.level.m_46472_().m_135782_().equals(LOCATION)) return;

        ServerLevel level = (ServerLevel) event.level;
        if (isRaining) {
            rainTicksRemaining--;
            if (rainTicksRemaining <= 0) {
                // Passing isGoldenRain keeps the tint unchanged.
                setRain(level, false, 0, isGoldenRain); // isGoldenRain non viene modificato
                // This branch re-arms the countdown; the clear command re-arms it only when it has
                // run out, and the rain command leaves it as it is. 12000
                // ticks are 10 minutes at 20 TPS.
                timeUntilNextRain = 12000 + level.f_46441_.m_188503_(12_000);
            }
        } else {
            timeUntilNextRain--;
            if (timeUntilNextRain <= 0) {
                // 3600 ticks are 3 minutes at 20 TPS; the random amount is added on top.
                int duration = 3600 + level.f_46441_.m_188503_(2400);
                boolean golden = level.f_46441_.m_188499_();
                setRain(level, true, duration, golden);
            }
        }
    }

    // ------------------------------------------------------------------
    // Commands
    // ------------------------------------------------------------------

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // The requires check on the root guards every subcommand. Bare "rain" picks golden at
        // random, "enigma" forces normal rain and "golden" forces golden.
        dispatcher.register(
                Commands.m_82127_("etheria")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("weather")
                                .then(Commands.m_82127_("rain")
                                        .executes(ctx -> startRainCommand(ctx.getSource(), null))
                                        .then(Commands.m_82127_("enigma")
                                                .executes(ctx -> startRainCommand(ctx.getSource(), false)))
                                        .then(Commands.m_82127_("golden")
                                                .executes(ctx -> startRainCommand(ctx.getSource(), true)))
                                )
                                .then(Commands.m_82127_("clear")
                                        .executes(ctx -> {
                                            // The dimension is looked up from the server, so the
                                            // command works from anywhere. If the dimension is
                                            // absent nothing happens, but 1 is still returned.
                                            ServerLevel level = ctx.getSource().m_81377_().m_129880_(
                                                    ResourceKey.m_135785_(
                                                            Registries.f_256858_, LOCATION));
                                            if (level != null) {
                                                setRain(level, false, 0, isGoldenRain); // isGoldenRain non viene modificato
                                                if (timeUntilNextRain <= 0) {
                                                    timeUntilNextRain = 12000 + level.f_46441_.m_188503_(12_000);
                                                }
                                            }
                                            return 1;
                                        })
                                )
                        )
        );
    }

    /**
     * Boolean rather than boolean, so null can mean a random choice. Always returns 1, even when
     * the dimension is not loaded.
     */
    private static int startRainCommand(CommandSourceStack source, Boolean forcedGolden) {
        ServerLevel level = source.m_81377_().m_129880_(
                ResourceKey.m_135785_(
                        Registries.f_256858_, LOCATION));
        if (level != null) {
            boolean golden = forcedGolden != null ? forcedGolden : level.f_46441_.m_188499_();
            // 6000 tick ≈ 5 minuti
            setRain(level, true, 6000, golden);
        }
        return 1;
    }

    // ------------------------------------------------------------------
    // Packet
    // ------------------------------------------------------------------

    private record RainTypePacket(boolean golden) {
        private static void encode(RainTypePacket msg, FriendlyByteBuf buf) {
            buf.writeBoolean(msg.golden);
        }

        private static RainTypePacket decode(FriendlyByteBuf buf) {
            return new RainTypePacket(buf.readBoolean());
        }

        /**
         * The work is queued onto the main thread. DistExecutor keeps the client-only call from
         * running on a dedicated server.
         */
        private static void handle(RainTypePacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() ->
                    DistExecutor.unsafeRunWhenOn(
                            Dist.CLIENT,
                            () -> () -> ClientWeatherAccess.setGolden(msg.golden))
            );
            // Marked handled on both sides, even where the queued action does nothing.
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * A small nested class that is only loaded on the client side, so the static
     * reference to {@link EtheraRainRenderer} does not trigger class-loading errors
     * on a dedicated server.
     */
    private static final class ClientWeatherAccess {
        private static void setGolden(boolean golden) {
            EtheraRainRenderer.setGoldenRain(golden);
        }
    }

    // ------------------------------------------------------------------
    // Block / entity protection
    // ------------------------------------------------------------------

    /**
     * Prevents survival players from breaking blocks near Blight Nodes and any block that
     * is not explicitly allowed, except a few block kinds above y=63.
     */
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();
        // Break events without a player are let through unchecked.
        if (player == null) return;

        Level level = player.m_9236_();
        if (level.f_46443_) return;
        if (player.m_7500_()) return;

        if (!level.m_46472_().m_135782_().equals(LOCATION)) return;

        BlockPos pos = event.getPos();
        BlockState state = event.getState();

        // Checked before the allow list, so even allowed blocks cannot be broken within 8 blocks
        // of a node.
        if (isNearBlightNode(level, pos)) {
            event.setCanceled(true);
            return;
        }

        if (isAllowed(state)) return;

        // From y = 64 upward, the tag and block on this line may also be broken. At 63 and below
        // they stay protected.
        if(pos.m_123342_() > 63 && (state.m_204336_(BlockTags.f_144274_) || state.m_60713_(Blocks.f_50440_))) return;

        event.setCanceled(true);
    }

    /**
     * Prevents placing blocks near Blight Nodes and at or below y=63.
     */
    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        Entity entity = event.getEntity();
        // Placements without an entity pass untouched. Non-player entities follow the same rules
        // as survival players.
        if (entity == null) return;

        Level level = entity.m_9236_();
        if (level.f_46443_) return;
        if (entity instanceof Player ep && ep.m_7500_()) return;
        if (!level.m_46472_().m_135782_().equals(LOCATION)) return;

        BlockPos pos = event.getPos();

        if (isNearBlightNode(level, pos)) {
            event.setCanceled(true);
            return;
        }
        // Placement is allowed only from y = 64 upward.
        if(pos.m_123342_() > 63) return;
        event.setCanceled(true);
    }

    /**
     * Returns {@code true} if any {@link BlightNode} entity is within 8 blocks of {@code pos}.
     */
    private static boolean isNearBlightNode(Level level, BlockPos pos) {
        // The box only narrows the query. The distance test below keeps nodes within 8.0 of the
        // block center, so nodes in the box corners do not count.
        AABB bounds = new AABB(pos).m_82400_(8.0);
        List<BlightNode> nodes = level.m_45976_(BlightNode.class, bounds);
        Vec3 blockCenter = pos.m_252807_();
        for (BlightNode node : nodes) {
            if (node.m_20182_().m_82554_(blockCenter) <= 8.0) return true;
        }
        return false;
    }

    /**
     * Returns {@code true} for blocks that players are explicitly allowed to break
     * (e.g. solar lotuses).
     */
    private static boolean isAllowed(BlockState state) {
        return state.m_204336_(BlockTags.f_13041_) || state.m_60713_(Blocks.f_50034_) ||
                state.m_60713_(Blocks.f_50359_) || state.m_60713_(Blocks.f_50035_) ||
                state.m_60713_(Blocks.f_50360_) || state.m_60734_() == BlockRegistry.SOLAR_LOTUS.get();
    }

    // ------------------------------------------------------------------
    // Player tick
    // ------------------------------------------------------------------

    /**
     * Kills players who leave the allowed area of the dimension and shakes the screen
     * of players approaching the edge above y=30.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs server side only, in the END phase.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) return;

        Player player = event.player;
        Level level = player.m_9236_();
        if (!level.m_46472_().m_135782_().equals(LOCATION)) return;

        double x = player.m_20185_();
        double y = player.m_20186_();
        double z = player.m_20189_();

        // Horizontal distance from x = 0, z = 0; height is ignored. For example, x = 200, z = 160
        // gives about 256.1, which is fatal above y = 30 but allowed at or below it.
        double dist2D = Math.sqrt(x * x + z * z);
        // The limit depends on height: 250 above y = 30 and 380 at or below, so y of exactly 30
        // uses 380.
        if (y > 30) {
            if (dist2D > 250) {
                kill(player, level);
            } else if (dist2D >= 240 && player.f_19797_ % 20 == 0) {
                ScreenShakeEntity.summonShake(
                        level, player.m_20182_(), 4.0f, 0.1f, 30, 20);
            }
        } else {
            if (dist2D > 380) kill(player, level);
        }
    }

    // ------------------------------------------------------------------
    // Level load
    // ------------------------------------------------------------------

    /**
     * Called when a server level finishes loading.  For the Ethera Lands dimension it
     * configures the {@link EtheriaWorldUtils} seed and logs the computed reef-center
     * coordinates.
     */
    @SubscribeEvent
    public static void onLevelLoad(LevelEvent.Load event) {
        // Compares against EtheriaWorldUtils.ETHERA_LANDS, not LOCATION, so both must name the
        // same dimension.
        if (event.getLevel() instanceof ServerLevel level && level.m_46472_().equals(EtheriaWorldUtils.ETHERA_LANDS)) {
            // The seed is set before reefCenter is read.
            EtheriaWorldUtils.setSeed(level.m_7328_());

            double[] reef = EtheriaWorldUtils.reefCenter();
            // The int casts truncate toward zero, so -12.7 is logged as -12.
            LogUtils.getLogger().info("Etheria reef center: {} {}",
                    (int) reef[0],
                    (int) reef[1]);
        }
    }

    private static void kill(Player player, Level level) {
        // Float.MAX_VALUE damage exceeds any finite health. The guarded call runs only when the
        // player still passes the check afterwards.
        player.m_6469_(level.m_269111_().m_269425_(), Float.MAX_VALUE);
        if (player.m_6084_()) {
            player.m_6074_();
        }
    }
}
