// Stand-in for Minecraft 1.20.1: net.minecraft.commands.arguments.coordinates.BlockPosArgument (block position argument "x y z", each absolute or ~relative).
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class BlockPosArgument implements ArgumentType<Coordinates> {
    public static final SimpleCommandExceptionType ERROR_OUT_OF_WORLD = new SimpleCommandExceptionType(new LiteralMessage("That position is out of this world!"));
    public static final SimpleCommandExceptionType ERROR_OUT_OF_BOUNDS = new SimpleCommandExceptionType(new LiteralMessage("That position is outside the allowed boundaries"));

    /** blockPos */
    public static BlockPosArgument m_118239_() {
        return new BlockPosArgument();
    }

    /**
     * getLoadedBlockPos: the position, relative parts taken from the source's position; fails when
     * it lies outside the level's build height or beyond 30 000 000 blocks horizontally.
     */
    public static BlockPos m_118242_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        BlockPos pos = getBlockPos(context, name);
        ServerLevel level = context.getSource().m_81372_();
        // Unlike Minecraft, no check is made that the position's chunk is loaded.
        if (level != null && (pos.m_123342_() < level.m_141937_() || pos.m_123342_() >= level.m_151558_())) {
            throw ERROR_OUT_OF_WORLD.create();
        }
        return pos;
    }

    /** Only checks the horizontal world border. */
    public static BlockPos getBlockPos(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        BlockPos pos = context.getArgument(name, Coordinates.class).getBlockPos(context.getSource());
        // Minecraft's getBlockPos makes no bounds check; this stub adds the horizontal one.
        if (Math.abs(pos.m_123341_()) > 30_000_000 || Math.abs(pos.m_123343_()) > 30_000_000) {
            throw ERROR_OUT_OF_BOUNDS.create();
        }
        return pos;
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        // Local ^ coordinates are refused, whereas Minecraft accepts them here.
        return WorldCoordinates.parseInt(reader);
    }
}
