/*
 * Registers the command "/brokentrees spellcolor <spell> <color>", which stores a hex color for a
 * spell id on the spellbook in the main hand. The command tree runs setColor, which checks the
 * held item, parses the color with parseColor and writes it through SpellColors. It returns 1 on
 * success and 0 after sending an error message.
 */
package net.zenvoza.brokentrees;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import io.redspace.ironsspellbooks.item.SpellBook;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = "brokentrees")
public final class SpellColorCommands {
    private SpellColorCommands() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    private static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.literal("brokentrees")
                .then(Commands.literal("spellcolor")
                        .then(Commands.argument("spell", StringArgumentType.string())
                                .then(Commands.argument("color", StringArgumentType.greedyString())
                                        .executes(ctx -> setColor(
                                                ctx.getSource().getPlayerOrException(),
                                                StringArgumentType.getString(ctx, "spell"),
                                                StringArgumentType.getString(ctx, "color")
                                        ))))));
    }

    private static int setColor(Player player, String spellId, String colorText) {
        ItemStack book = player.getMainHandItem();

        // This check runs before parsing, so a missing book is reported even when the color is
        // also invalid.
        if (!(book.getItem() instanceof SpellBook)) {
            player.sendSystemMessage(Component.literal("Hold an Iron's Spells spellbook in your main hand."));
            return 0;
        }

        Integer color = parseColor(colorText);

        if (color == null) {
            player.sendSystemMessage(Component.literal("Invalid color. Use #RRGGBB, for example #FF00FF."));
            return 0;
        }

        // An id without a namespace defaults to irons_spellbooks, so "fireball" becomes
        // "irons_spellbooks:fireball"; any id that contains a colon is kept exactly as typed.
        String id = spellId.contains(":") ? spellId : "irons_spellbooks:" + spellId;

        SpellColors.putSpellColor(book, id, color);
        player.setItemInHand(InteractionHand.MAIN_HAND, book);

        // %06X pads to six upper-case digits, so 255 prints as #0000FF.
        player.sendSystemMessage(Component.literal("Set " + id + " color to #" + String.format("%06X", color)));
        return 1;
    }

    /**
     * Trims whitespace, drops one leading #, and needs exactly six characters; anything else
     * returns null. For example, " #ff00ff " becomes "ff00ff" and then 16711935.
     */
    public static Integer parseColor(String text) {
        String s = text.trim();

        if (s.startsWith("#")) {
            s = s.substring(1);
        }

        if (s.length() != 6) {
            return null;
        }

        try {
            // parseInt also accepts a leading sign, so "-00001" has six characters and parses to
            // -1; the mask then turns it into 0xFFFFFF.
            return Integer.parseInt(s, 16) & 0xFFFFFF;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
