// Stand-in for Minecraft's CompoundTagArgument: an SNBT compound such as {Owner:[I;1,2,3,4],Name:"Ada"}.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;

/**
 * getExamples is not overridden, so it gives none; Minecraft's CompoundTagArgument lists sample
 * compounds.
 */
public class CompoundTagArgument implements ArgumentType<CompoundTag> {
    public static CompoundTagArgument compoundTag() { return new CompoundTagArgument(); }
    public static CompoundTag getCompoundTag(CommandContext<?> ctx, String name) { return ctx.getArgument(name, CompoundTag.class); }

    @Override public CompoundTag parse(StringReader reader) throws CommandSyntaxException {
        return new TagParser(reader).readStruct();
    }
}
