// Stand-in for Minecraft's /gamemode: gamemode <survival|creative>, for the player who types it.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;

public class GameModeCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        var gamemode = Commands.literal("gamemode").requires(s -> s.hasPermission(2));
        // Offers only survival and creative for oneself; the game adds adventure, spectator and a
        // targets argument.
        for (GameType type : new GameType[] {GameType.SURVIVAL, GameType.CREATIVE}) {
            gamemode.then(Commands.literal(type.getName()).executes(c -> {
                c.getSource().getPlayerOrException().setGameMode(type);
                String name = type.getName();
                c.getSource().sendSuccess(() -> Component.literal("Set own game mode to "
                        + Character.toUpperCase(name.charAt(0)) + name.substring(1) + " Mode"), true);
                return 1;
            }));
        }
        dispatcher.register(gamemode);
    }
}
