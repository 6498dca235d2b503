// Stand-in for Minecraft's /fillbiome: fillbiome <x1> <y1> <z1> <x2> <y2> <z2> <biome>.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public class FillBiomeCommand {
    private static final String[] AXES = {"x1", "y1", "z1", "x2", "y2", "z2"};

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        RequiredArgumentBuilder<CommandSourceStack, ResourceLocation> biome = Commands.argument("biome", ResourceLocationArgument.id())
                .executes(FillBiomeCommand::fill);
        // Takes six plain integers, so relative coordinates and the game's replace filter are not
        // accepted.
        var node = Commands.argument(AXES[5], IntegerArgumentType.integer()).then(biome);
        for (int i = 4; i >= 0; i--) node = Commands.argument(AXES[i], IntegerArgumentType.integer()).then(node);
        dispatcher.register(Commands.literal("fillbiome").requires(s -> s.hasPermission(2)).then(node));
    }

    private static int fill(CommandContext<CommandSourceStack> c) {
        int[] v = new int[6];
        for (int i = 0; i < 6; i++) v[i] = IntegerArgumentType.getInteger(c, AXES[i]);
        ResourceLocation id = ResourceLocationArgument.getId(c, "biome");
        Registry<Biome> biomes = c.getSource().getLevel().registryAccess().registryOrThrow(Registries.BIOME);
        Holder<Biome> biome = biomes.getHolder(id).orElse(null);
        if (biome == null) {
            c.getSource().sendFailure(Component.literal("Unknown biome '" + id + "'"));
            return 0;
        }
        c.getSource().getLevel().fillBiome(new BlockPos(v[0], v[1], v[2]), new BlockPos(v[3], v[4], v[5]), biome);
        // The game reports how many biome entries changed and between which corners; this message
        // only names the biome.
        c.getSource().sendSuccess(() -> Component.literal("Biome set to " + id), true);
        return 1;
    }
}
