// Stand-in for Minecraft's EntityArgument: a player named by @s, @p or their name.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<String> {
    private static final SimpleCommandExceptionType NO_PLAYER = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));

    public static EntityArgument player() { return new EntityArgument(); }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        String selector = ctx.getArgument(name, String.class);
        CommandSourceStack src = ctx.getSource();
        ServerPlayer p = switch (selector) {
            case "@s" -> src.getPlayer();
            // Falls back to the first listed player, whereas Minecraft's @p picks the player
            // nearest the source's position.
            case "@p" -> src.getPlayer() != null ? src.getPlayer() : src.getServer().getPlayerList().getPlayers().stream().findFirst().orElse(null);
            default -> src.getServer().getPlayerList().getPlayerByName(selector);
        };
        if (p == null) throw NO_PLAYER.create();
        return p;
    }

    @Override public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        return reader.getString().substring(start, reader.getCursor());
    }
}
