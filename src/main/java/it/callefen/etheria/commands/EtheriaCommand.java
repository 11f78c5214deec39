/*
 * Builds one server command tree rooted at the literal "etheria" and registers it with a Brigadier
 * dispatcher, with every subcommand behind the single requirement placed on the root. Each leaf
 * parses its arguments through Brigadier and then does its work in one of two ways. Enigma blocks,
 * kor-lunar level, spell levels, element and artifact stars are changed inside inline lambdas. The
 * xp modifier, xp, skill points and skill reset go to private helpers that edit one target's
 * EsoteraCapability. Several handlers call a sync manager after editing, and reload and enigma
 * changes are pushed to clients as S2CPacket messages.
 */
package it.callefen.etheria.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import it.callefen.esotera.capability.EsoteraCapability;
import it.callefen.esotera.leveling.data.MiniBranch;
import it.callefen.esotera.leveling.data.SkillData;
import it.callefen.esotera.leveling.data.SkillInfo;
import it.callefen.esotera.leveling.utils.SkillsUtils;
import it.callefen.ethecore.systems.animations.util.AnimationsLoader;
import it.callefen.ethecore.systems.geometry.util.GeometryLoader;
import it.callefen.etheria.artifacts.ArtifactStatsManager;
import it.callefen.etheria.capability.SyncCapabilityManager;
import it.callefen.etheria.handlers.ConfigCommandHandler;
import it.callefen.etheria.items.ArtifactItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.korlunar.KorLunarLevels;
import it.callefen.etheria.magic.spells.Spell;
import it.callefen.etheria.magic.spells.utils.SpellsUtils;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.S2CPacket;
import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.world.data.EnigmaBlocksData;

import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.command.EnumArgument;

/**
 * Holds no state: register builds the whole tree in one chained expression, and the private
 * statics below serve as its executors and suggestion sources.
 */
public class EtheriaCommand {
    /**
     * Each then attaches to whichever node its parentheses close into, so the nesting alone
     * decides the command path; moving one closing parenthesis would re-parent a whole subcommand.
     * Executors return 1 on success and the helpers return 0 when the target has no capability.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("etheria")
                        .requires(sender -> sender.m_6761_(2))
                        .then(Commands.m_82127_("reload")
                                .executes(c -> {
                                    // When p is null the lambda still returns 1 and nothing is
                                    // reloaded, so the loaders run only for a player source.
                                    ServerPlayer p = c.getSource().m_230896_();
                                    if(p == null) return 1;

                                    // The order is server-side reload first, then an empty-payload
                                    // packet with id 201 to every client, then a capability sync
                                    // for the invoking player only.
                                    GeometryLoader.init();
                                    AnimationsLoader.init();
                                    Networking.sendToClients(PacketDistributor.ALL.noArg(), new S2CPacket(new CompoundTag(), 201));
                                    SyncCapabilityManager.sync(p);

                                    return 1;
                                })
                        )
                        .then(ConfigCommandHandler.createConfigCommand())
                        .then(Commands.m_82127_("skills")
                                .then(Commands.m_82127_("xp")
                                        .then(Commands.m_82127_("modifier")
                                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                        .executes(ctx -> getModifier(ctx.getSource(), EntityArgument.m_91474_(ctx, "player")))
                                                        .then(Commands.m_82129_("value", FloatArgumentType.floatArg(0f, 1000f))
                                                                .executes(ctx -> setModifier(ctx.getSource(),
                                                                        EntityArgument.m_91474_(ctx, "player"),
                                                                        FloatArgumentType.getFloat(ctx, "value")))
                                                        )))
                                        .then(Commands.m_82127_("add")
                                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                        .then(Commands.m_82129_("branch", StringArgumentType.word())
                                                                .suggests((ctx, b) -> SharedSuggestionProvider.m_82981_(
                                                                        Arrays.stream(MiniBranch.values()).map(Enum::name), b))
                                                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                                                                        .executes(ctx -> addXp(ctx.getSource(),
                                                                                EntityArgument.m_91474_(ctx, "player"),
                                                                                StringArgumentType.getString(ctx, "branch"),
                                                                                IntegerArgumentType.getInteger(ctx, "amount"))))))))
                                .then(Commands.m_82127_("skill_points")
                                        .then(Commands.m_82127_("add")
                                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer())
                                                                .executes(ctx -> addPoints(ctx.getSource(),
                                                                        EntityArgument.m_91474_(ctx, "player"),
                                                                        IntegerArgumentType.getInteger(ctx, "amount"))))))
                                        .then(Commands.m_82127_("set")
                                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0))
                                                                .executes(ctx -> setPoints(ctx.getSource(),
                                                                        EntityArgument.m_91474_(ctx, "player"),
                                                                        IntegerArgumentType.getInteger(ctx, "amount")))))))
                                .then(Commands.m_82127_("reset")
                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                .executes(ctx -> respec(ctx.getSource(), EntityArgument.m_91474_(ctx, "player")))))
                        )
                        .then(Commands.m_82127_("enigma")
                                .then(Commands.m_82127_("add")
                                        .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                                                .then(Commands.m_82129_("stage", IntegerArgumentType.integer(1, 3)).executes(context -> {
                                                    // The stage argument is bounded to 1..3, so a stored
                                                    // stage can never equal the -1 that the remove
                                                    // branch uses as its removal marker on the same
                                                    // packet id.
                                                    BlockPos pos = BlockPosArgument.m_118242_(context, "pos");
                                                    int stage = IntegerArgumentType.getInteger(context, "stage");
                                                    ServerLevel level = context.getSource().m_81372_();

                                                    EnigmaBlocksData.get(level).addBlock(pos, stage);

                                                    // Add and remove build the payload with the same two
                                                    // keys and the same packet id; only the stage value
                                                    // differs between them.
                                                    CompoundTag data = new CompoundTag();
                                                    data.m_128356_("pos", pos.m_121878_());
                                                    data.m_128405_("stage", stage);

                                                    Networking.sendToAll(new S2CPacket(data, 2353));

                                                    return 1;
                                                }))))
                                .then(Commands.m_82127_("remove")
                                        .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_()).executes(context -> {
                                            BlockPos pos = BlockPosArgument.m_118242_(context, "pos");
                                            ServerLevel level = context.getSource().m_81372_();

                                            // A packet goes out only when removeBlock reports a
                                            // removal, so removing a position that was never added
                                            // sends nothing yet still returns 1.
                                            if (EnigmaBlocksData.get(level).removeBlock(pos)) {
                                                CompoundTag data = new CompoundTag();
                                                data.m_128356_("pos", pos.m_121878_());
                                                // stage -1 marks the block as removed for clients
                                                data.m_128405_("stage", -1);
                                                Networking.sendToAll(new S2CPacket(data, 2353));
                                            }

                                            return 1;
                                        })))
                        )
                        .then(Commands.m_82127_("kor-lunar")
                                .then(Commands.m_82127_("lvl")
                                        .then(Commands.m_82129_("players", EntityArgument.m_91470_())
                                                .then(Commands.m_82129_("action", EnumArgument.enumArgument(Action.class))
                                                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer())
                                                                .executes(context -> {
                                                                    int amount = IntegerArgumentType.getInteger(context, "amount");
                                                                    // The typed amount is capped from above before the
                                                                    // action runs, and the result of add or take is
                                                                    // kept within 0 and the maximum level.
                                                                    if (amount > KorLunarLevels.getMaxLevel()) {
                                                                        amount = KorLunarLevels.getMaxLevel();
                                                                    }
                                                                    Action action = context.getArgument("action", Action.class);
                                                                    // A failed player selector surfaces as a
                                                                    // command syntax error.
                                                                    Collection<ServerPlayer> players = EntityArgument.m_91477_(context, "players");

                                                                    // Worked case, assuming a maximum of 8: add 10 to a
                                                                    // level of 5 first caps the amount at 8, then 5 + 8
                                                                    // = 13 is clamped to 8; take 10 from 5 uses 8, and 5
                                                                    // - 8 = -3 becomes 0. The capability is looked up
                                                                    // again for each read and write.
                                                                    for (ServerPlayer player : players) {
                                                                        switch (action) {
                                                                            case set -> CapabilityRegistry.getCap(player).setKorLunar(amount);
                                                                            case add -> CapabilityRegistry.getCap(player).setKorLunar(Math.max(0, Math.min(KorLunarLevels.getMaxLevel(), CapabilityRegistry.getCap(player).getKorLunar() + amount)));
                                                                            case take -> CapabilityRegistry.getCap(player).setKorLunar(Math.max(0, Math.min(KorLunarLevels.getMaxLevel(), CapabilityRegistry.getCap(player).getKorLunar() - amount)));
                                                                        }
                                                                    }

                                                                    return 1;
                                                                })))))
                        )
                        .then(Commands.m_82127_("spells")
                                .then(Commands.m_82127_("lvl")
                                        .then(Commands.m_82129_("spell", StringArgumentType.string())
                                                .suggests((ctx, b) -> SharedSuggestionProvider.m_82967_(getSpells(), b))
                                                .then(Commands.m_82129_("players", EntityArgument.m_91470_())
                                                        .then(Commands.m_82129_("action", EnumArgument.enumArgument(Action.class))
                                                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer())
                                                                        .executes(context -> {
                                                                            // Unlike kor-lunar, the typed amount is not capped
                                                                            // first; the clamp applies to the resulting level.
                                                                            // With a maximum of 5 and level 3, add 4 gives 7 and
                                                                            // is stored as 5, while take 10 gives -7 and is
                                                                            // stored as 0.
                                                                            String spellId = StringArgumentType.getString(context, "spell");

                                                                            int amount = IntegerArgumentType.getInteger(context, "amount");
                                                                            Action action = context.getArgument("action", Action.class);
                                                                            Collection<ServerPlayer> players = EntityArgument.m_91477_(context, "players");

                                                                            for (ServerPlayer player : players) {
                                                                                // The spell is fetched per player, so each target's
                                                                                // own level is changed; putSpell writes the edited
                                                                                // spell back, and the sync after it sends the stored
                                                                                // result.
                                                                                Spell spell = SpellsUtils.getSpell(player, spellId);
                                                                                switch (action) {
                                                                                    case set -> spell.setLevel(amount);
                                                                                    case add -> spell.setLevel(spell.getLevel() + amount);
                                                                                    case take -> spell.setLevel(spell.getLevel() - amount);
                                                                                }
                                                                                // The comparison uses the value getMaxLvl returns,
                                                                                // and only the write-back casts it to int.
                                                                                if (spell.getLevel() > SpellsUtils.getMaxLvl(spellId)) {
                                                                                    spell.setLevel((int) SpellsUtils.getMaxLvl(spellId));
                                                                                }
                                                                                if(spell.getLevel() < 0) {
                                                                                    spell.setLevel(0);
                                                                                }
                                                                                SpellsUtils.putSpell(player, spell);
                                                                                SyncCapabilityManager.sync(player);
                                                                            }

                                                                            return 1;
                                                                        })))))))
                        .then(Commands.m_82127_("element")
                                .then(Commands.m_82129_("players", EntityArgument.m_91470_())
                                        .then(Commands.m_82129_("action", EnumArgument.enumArgument(GetSetAction.class))
                                                .then(Commands.m_82129_("element", StringArgumentType.string())
                                                        .suggests((ctx, b) -> SharedSuggestionProvider.m_82967_(getElementNames(), b))
                                                        .executes(context -> {
                                                            // The element word is passed through as typed: the
                                                            // suggestions list only two names, but Brigadier
                                                            // suggestions do not restrict input, so any string
                                                            // reaches setElement. The switch has one case
                                                            // because set is the only GetSetAction constant.
                                                            String element = StringArgumentType.getString(context, "element");

                                                            GetSetAction action = context.getArgument("action", GetSetAction.class);
                                                            Collection<ServerPlayer> players = EntityArgument.m_91477_(context, "players");
                                                            for (ServerPlayer player : players) {
                                                                switch (action) {
                                                                    case set -> ElementsUtils.setElement(player, element);
                                                                }
                                                            }

                                                            return 1;
                                                        })))))
        .then(Commands.m_82127_("artifacts")
                .then(Commands.m_82129_("players", EntityArgument.m_91470_())
                        .then(Commands.m_82127_("stars")
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer())
                                        .executes(context -> {
                                            // For each selected player, only the stack returned by
                                            // m_21205_ is examined, and it is edited only when its
                                            // item is an ArtifactItem; other players are skipped
                                            // without a message. The amount has no range check and
                                            // is written under key etheria$stars into the compound
                                            // returned by m_41784_. ArtifactStatsManager.init then
                                            // runs on that same stack, which is placed back into
                                            // the main hand.
                                            int amount = IntegerArgumentType.getInteger(context, "amount");
                                            Collection<ServerPlayer> players = EntityArgument.m_91477_(context, "players");
                                            for (ServerPlayer player : players) {
                                                ItemStack itemStack = player.m_21205_();
                                                if(itemStack.m_41720_() instanceof ArtifactItem) {
                                                    itemStack.m_41784_().m_128405_("etheria$stars", amount);
                                                    player.m_21008_(InteractionHand.MAIN_HAND, itemStack);
                                                    ArtifactStatsManager.init(itemStack);
                                                    player.m_21008_(InteractionHand.MAIN_HAND, itemStack);
                                                }
                                            }

                                            return 1;
                                        }))
                        ))));
    }

    /**
     * Only these two element names are offered as suggestions.
     */
    private static String[] getElementNames() {
        return Arrays.stream(
                new String[] {
                        Element.PYRO.name(),
                        Element.CRYO.name(),
                }
        ).toArray(String[]::new);
    }

    /**
     * The suggestion lambda calls this on every request, so the list always matches what
     * getStringSpells returns at that moment; the typed spell id is not validated against it.
     */
    private static String[] getSpells() {
        return SpellsUtils.getStringSpells().toArray(String[]::new);
    }
    /**
     * Reports the target's current xp modifier to the source. A missing capability returns 0 with
     * no message at all.
     */
    private static int getModifier(CommandSourceStack src, ServerPlayer target) {
        // The fully qualified name is required because the simple name CapabilityRegistry already
        // refers to the etheria registry imported above; the same reasoning applies to the esotera
        // SyncCapabilityManager used below.
        EsoteraCapability cap = it.callefen.esotera.registry.CapabilityRegistry.getCap(target);
        if (cap == null) return 0;
        src.m_288197_(() -> Component.m_237110_("command.esotera.xp.modifier.get", target.m_7755_().getString(), cap.getXpModifier()).m_130940_(ChatFormatting.GOLD), false);
        return 1;
    }

    /**
     * The float argument already limits value to 0..1000, so no range check is repeated here. The
     * target is synced before the confirmation is sent.
     */
    private static int setModifier(CommandSourceStack src, ServerPlayer target, float value) {
        EsoteraCapability cap = it.callefen.esotera.registry.CapabilityRegistry.getCap(target);
        if (cap == null) return 0;
        cap.setXpModifier(value);
        it.callefen.esotera.capability.SyncCapabilityManager.sync(target);
        src.m_288197_(() -> Component.m_237110_("command.esotera.xp.modifier.set", target.m_7755_().getString(), value).m_130940_(ChatFormatting.GOLD), true);
        return 1;
    }

    /**
     * The branch word is upper-cased with Locale.ROOT before valueOf, so a typed foo finds a
     * constant FOO regardless of the server's default locale; ROOT avoids locale-specific case
     * rules such as the Turkish dotted i. An unknown name reports an error and returns 0 instead
     * of letting the IllegalArgumentException escape. The amount is at least 1 from its argument
     * type.
     */
    private static int addXp(CommandSourceStack src, ServerPlayer target, String branchName, int amount) {
        MiniBranch branch;
        try {
            branch = MiniBranch.valueOf(branchName.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            src.m_81352_(Component.m_237110_("command.esotera.xp.unknown_branch", branchName));
            return 0;
        }
        SkillsUtils.addXp(target, branch, amount, false);
        src.m_288197_(() -> Component.m_237110_("command.esotera.xp.add", amount, branch.name(), target.m_7755_().getString()).m_130940_(ChatFormatting.GOLD), true);
        return 1;
    }

    /**
     * The amount argument has no bounds, so negatives subtract; the result is floored at 0, e.g. 3
     * points plus -5 stores 0. The message reports the new total rather than the delta.
     */
    private static int addPoints(CommandSourceStack src, ServerPlayer target, int amount) {
        EsoteraCapability cap = it.callefen.esotera.registry.CapabilityRegistry.getCap(target);
        if (cap == null) return 0;
        int updated = Math.max(0, cap.getSkillPoints() + amount);
        cap.setSkillPoints(updated);
        it.callefen.esotera.capability.SyncCapabilityManager.sync(target);
        src.m_288197_(() -> Component.m_237110_("command.esotera.skill_points.add", target.m_7755_().getString(), updated).m_130940_(ChatFormatting.GOLD), true);
        return 1;
    }

    /**
     * The amount argument has a minimum of 0, so it is stored directly with no extra check.
     */
    private static int setPoints(CommandSourceStack src, ServerPlayer target, int amount) {
        EsoteraCapability cap = it.callefen.esotera.registry.CapabilityRegistry.getCap(target);
        if (cap == null) return 0;
        cap.setSkillPoints(amount);
        it.callefen.esotera.capability.SyncCapabilityManager.sync(target);
        src.m_288197_(() -> Component.m_237110_("command.esotera.skill_points.set", target.m_7755_().getString(), amount).m_130940_(ChatFormatting.GOLD), true);
        return 1;
    }

    /**
     * Sums a refund over purchased skills only and resets each of them to unpurchased, inactive,
     * level 1 and spent 0. It then adds the whole refund to the current points in a single write,
     * so points already held are kept.
     */
    private static int respec(CommandSourceStack src, ServerPlayer target) {
        EsoteraCapability cap = it.callefen.esotera.registry.CapabilityRegistry.getCap(target);
        if (cap == null) return 0;
        int refund = 0;
        for (SkillData skill : cap.getSkills()) {
            // Unpurchased skills are skipped entirely, so their level and active flag are left
            // untouched.
            if (!skill.isPurchased()) continue;
            // A recorded spent value is refunded exactly as recorded; only when it is 0 or less is
            // the cost rebuilt from skill data.
            if (skill.getSpent() > 0) {
                refund += skill.getSpent();
            } else {
                SkillInfo info = SkillsUtils.getInfoSkillById(skill.getId());
                if (info != null) {
                    // Rebuilt cost is the base price plus one upgrade price per level above 1,
                    // with each price floored at 1. For example, reqPoints 3, reqUpPoints 2 and
                    // level 4 refund 3 + 3 * 2 = 9.
                    refund += Math.max(1, info.getReqPoints()) + Math.max(0, skill.getLvl() - 1) * Math.max(1, info.getReqUpPoints());
                } else {
                    // Without skill info the refund falls back to the level itself, at least 1.
                    refund += Math.max(1, skill.getLvl());
                }
            }
            skill.setPurchased(false);
            skill.setActive(false);
            skill.setLvl(1);
            skill.setSpent(0);
        }
        cap.setSkillPoints(cap.getSkillPoints() + refund);
        it.callefen.esotera.capability.SyncCapabilityManager.sync(target);
        // refund is reassigned inside the loop, so it is not effectively final; this copy lets the
        // message lambda capture it.
        int totalRefund = refund;
        src.m_288197_(() -> Component.m_237110_("command.esotera.respec", target.m_7755_().getString(), totalRefund).m_130940_(ChatFormatting.GOLD), true);
        return 1;
    }

    /**
     * Constant names are lower-case because EnumArgument matches typed input against the constant
     * names, so these are exactly the words a player types.
     */
    public enum Action {
        set,
        add,
        take,
    }

    public enum FullAction {
        set,
        add,
        take,
        get
    }

    /**
     * Having only set means the element branch accepts no other action word.
     */
    public enum GetSetAction {
        set
    }
}
