/*
 * Registers named config suppliers and exposes a "config" command to construct, reset or apply
 * them, plus methods that push their JSON to clients. Keys are "<modId>_<configName>", for example
 * "etheria_skills", and each use builds a fresh config object from its supplier. Applying saves
 * the config, reloads it from its own JSON and sends that JSON to every online player. The sync
 * methods send the same payload to one player, and loadConfig applies received JSON to a new
 * instance.
 */
package it.callefen.etheria.handlers;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.tree.LiteralCommandNode;

import it.callefen.etheria.config.RitualsConfig;
import it.callefen.etheria.config.SkillsConfig;
import it.callefen.etheria.config.TrialsConfig;
import it.callefen.etheria.config.base.BaseConfig;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.S2CPacket;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

public class ConfigCommandHandler {
    /**
     * Maps each key to a supplier, not an instance, so every lookup calls the constructor again.
     */
    private static final Map<String, Supplier<BaseConfig<?>>> CONFIG_REGISTRY = new HashMap<>();
    /**
     * Each mod id maps to itself, so getModName returns its argument whether or not the id was
     * registered.
     */
    private static final Map<String, String> MOD_NAMES = new HashMap<>();

    /**
     * Suggests every registered key, not only the keys of a mod id typed before it.
     */
    private static final SuggestionProvider<CommandSourceStack> CONFIG_SUGGESTIONS = (context, builder) -> {
        for (String configKey : CONFIG_REGISTRY.keySet()) {
            builder.suggest(configKey);
        }
        return builder.buildFuture();
    };

    /**
     * Calling again with the same pair replaces the supplier, and the mod id entry is rewritten
     * unchanged.
     */
    public static void registerConfig(String modId, String configName, Supplier<BaseConfig<?>> constructor) {
        String key = modId + "_" + configName;
        CONFIG_REGISTRY.put(key, constructor);
        MOD_NAMES.put(modId, modId);
    }

    static {
        // The block follows the map fields in the source, so both maps already exist when
        // registerConfig runs. Placed above them, put would be called on a null map.
        registerConfig("etheria", "skills", SkillsConfig::new);
        registerConfig("etheria", "rituals", RitualsConfig::new);
        registerConfig("etheria", "trials", TrialsConfig::new);
    }

    public static String getModName(String modId) {
        return MOD_NAMES.getOrDefault(modId, modId);
    }

    /**
     * Builds two branches that end in the same handlers: "config mod <mod_id> <config> <action>"
     * and "config <config> <action>". mod_id is only suggested, never read, since
     * handleConfigCommand looks up the config argument alone. construct passes (false, false),
     * apply (true, false) and reset (false, true).
     */
    public static LiteralCommandNode<CommandSourceStack> createConfigCommand() {
        LiteralArgumentBuilder<CommandSourceStack> builder = Commands.m_82127_("config");

        builder.then(Commands.m_82127_("mod")
                .then(Commands.m_82129_("mod_id", StringArgumentType.string())
                        .suggests((context, suggestionsBuilder) -> {
                            for (String modId : MOD_NAMES.keySet()) {
                                suggestionsBuilder.suggest(modId);
                            }
                            return suggestionsBuilder.buildFuture();
                        })
                        .then(Commands.m_82129_("config", StringArgumentType.string())
                                .suggests(CONFIG_SUGGESTIONS)
                                .then(Commands.m_82127_("construct")
                                        .executes(context -> handleConfigCommand(context, false, false)))
                                .then(Commands.m_82127_("apply")
                                        .executes(context -> handleConfigCommand(context, true, false)))
                                .then(Commands.m_82127_("reset")
                                        .executes(context -> handleConfigCommand(context, false, true))))));

        builder.then(Commands.m_82129_("config", StringArgumentType.string())
                .suggests(CONFIG_SUGGESTIONS)
                .then(Commands.m_82127_("construct")
                        .executes(context -> handleConfigCommand(context, false, false)))
                .then(Commands.m_82127_("apply")
                        .executes(context -> handleConfigCommand(context, true, false)))
                .then(Commands.m_82127_("reset")
                        .executes(context -> handleConfigCommand(context, false, true))));

        return builder.build();
    }

    /**
     * Returns 0 with an error message for an unknown key and 1 otherwise. apply is checked before
     * reset, though no branch passes both.
     */
    private static int handleConfigCommand(CommandContext<CommandSourceStack> context, boolean apply, boolean reset) {
        String configKey = context.getArgument("config", String.class);
        Supplier<BaseConfig<?>> constructor = CONFIG_REGISTRY.get(configKey);
        if (constructor == null) {
            context.getSource().m_81352_(Component.m_237113_("Unknown config: " + configKey));
            return 0;
        }
        BaseConfig<?> config = constructor.get();

        // Saves, then reloads the server-side instance from the same JSON string that every online
        // player receives under packet id 111, as in handeSyncConfig.
        if (apply) {
            config.save();
            String json = config.getJson();

            config.loadFromJson(json);

            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                CompoundTag tag = new CompoundTag();
                tag.m_128359_("configKey", configKey);
                tag.m_128359_("json", json);
                Networking.sendToClient(player, new S2CPacket(tag, 111));
            }
        } else {
            // Both construct and reset land here; the boolean tells constructAndSave which of the
            // two was asked for.
            config.constructAndSave(reset);
        }

        return 1;
    }

    /**
     * Sends one packet per registered key, for example three for the etheria configs, in HashMap
     * iteration order.
     */
    public static void handeSyncAllConfigs(ServerPlayer player) {
        for (String configKey : CONFIG_REGISTRY.keySet()) {
            handeSyncConfig(player, configKey);
        }
    }

    /**
     * configKey must be registered; otherwise the supplier is null and get() throws
     * NullPointerException. The config is saved before its JSON is read, as in the apply branch.
     */
    public static void handeSyncConfig(ServerPlayer player, String configKey){
        Supplier<BaseConfig<?>> constructor = CONFIG_REGISTRY.get(configKey);
        BaseConfig<?> config = constructor.get();

        config.save();
        String json = config.getJson();

        CompoundTag tag = new CompoundTag();
        tag.m_128359_("configKey", configKey);
        tag.m_128359_("json", json);
        Networking.sendToClient(player, new S2CPacket(tag, 111));
    }

    /**
     * Same precondition on configKey. The JSON goes into a fresh instance from the supplier; no
     * instance is kept here.
     */
    public static void loadConfig(String configKey, String json){
        Supplier<BaseConfig<?>> constructor = CONFIG_REGISTRY.get(configKey);
        BaseConfig<?> config = constructor.get();
        config.loadFromJson(json);
    }
}
