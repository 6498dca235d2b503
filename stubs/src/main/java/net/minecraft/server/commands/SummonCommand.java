// Stand-in for Minecraft's /summon: summon <entity> [x y z [nbt]], at the source's position when no position is given;
// the SNBT compound is loaded into the new entity through its own load, and a mob given one is not initialised.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.CompoundTagArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.Vec3;

public class SummonCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("summon").requires(s -> s.hasPermission(2))
                .then(Commands.argument("entity", ResourceLocationArgument.id())
                        .executes(c -> summon(c.getSource(), ResourceLocationArgument.getId(c, "entity"), c.getSource().getPosition(), new CompoundTag()))
                        .then(Commands.argument("x", IntegerArgumentType.integer()).then(Commands.argument("y", IntegerArgumentType.integer())
                                .then(Commands.argument("z", IntegerArgumentType.integer())
                                        .executes(c -> summon(c.getSource(), ResourceLocationArgument.getId(c, "entity"), at(c), new CompoundTag()))
                                        .then(Commands.argument("nbt", CompoundTagArgument.compoundTag()).executes(c -> summon(c.getSource(),
                                                ResourceLocationArgument.getId(c, "entity"), at(c), CompoundTagArgument.getCompoundTag(c, "nbt")))))))));
    }

    /**
     * Coordinates here must be whole numbers, and x and z are centred in the block; Minecraft's
     * /summon also takes decimals and relative ~ or local ^ coordinates.
     */
    private static Vec3 at(CommandContext<CommandSourceStack> c) {
        return new Vec3(IntegerArgumentType.getInteger(c, "x") + 0.5, IntegerArgumentType.getInteger(c, "y"), IntegerArgumentType.getInteger(c, "z") + 0.5);
    }

    private static int summon(CommandSourceStack source, ResourceLocation id, Vec3 pos, CompoundTag nbt) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(id);
        Entity e = type == null || !type.canSummon() ? null : type.create(source.getLevel());
        if (e == null) {
            source.sendFailure(Component.literal("Unable to summon entity '" + id + "'"));
            return 0;
        }
        // Only this one entity loads the tag; Minecraft's /summon loads it recursively, so
        // passengers listed in the tag are spawned as well.
        if (!nbt.isEmpty()) e.load(nbt);
        e.moveTo(pos.x, pos.y, pos.z, source.getLevel().getRandom().nextFloat() * 360F, 0);
        if (nbt.isEmpty() && e instanceof Mob mob) mob.finalizeSpawn(source.getLevel(), source.getLevel().getCurrentDifficultyAt(e.blockPosition()), MobSpawnType.COMMAND, null);
        if (!source.getLevel().addFreshEntity(e)) {
            source.sendFailure(Component.literal("Unable to summon entity '" + id + "'"));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("Summoned new ").append(e.getDisplayName()), true);
        return 1;
    }
}
