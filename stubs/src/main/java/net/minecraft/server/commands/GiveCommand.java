// Stand-in for Minecraft's /give: give <player> <item> [count].
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class GiveCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("give").requires(s -> s.hasPermission(2))
                .then(Commands.argument("targets", EntityArgument.player())
                        .then(Commands.argument("item", ResourceLocationArgument.id())
                                .executes(c -> give(c.getSource(), EntityArgument.getPlayer(c, "targets"), ResourceLocationArgument.getId(c, "item"), 1))
                                .then(Commands.argument("count", IntegerArgumentType.integer(1))
                                        .executes(c -> give(c.getSource(), EntityArgument.getPlayer(c, "targets"),
                                                ResourceLocationArgument.getId(c, "item"), IntegerArgumentType.getInteger(c, "count")))))));
    }

    private static int give(CommandSourceStack source, ServerPlayer player, ResourceLocation id, int count) throws CommandSyntaxException {
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            source.sendFailure(Component.literal("Unknown item '" + id + "'"));
            return 0;
        }
        Item item = BuiltInRegistries.ITEM.get(id);
        // One stack holds the whole count, where the game splits the count into full stacks and
        // caps it at 100 stacks.
        ItemStack stack = new ItemStack(item, count);
        Component name = stack.getHoverName();
        if (!player.getInventory().add(stack)) player.spawnAtLocation(stack);
        source.sendSuccess(() -> Component.literal("Gave " + count + " [" + name.getString() + "] to " + player.getName().getString()), true);
        return count;
    }
}
