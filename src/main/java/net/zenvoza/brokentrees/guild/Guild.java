/*
 * Defines string ids for four guilds and "none", with a membership test, display names and chat
 * colours, each chosen by matching the id.
 */
package net.zenvoza.brokentrees.guild;

import net.minecraft.ChatFormatting;

/** The four guilds plus the "none" default, identified by string ids. */
public final class Guild {
    private Guild() {}

    public static final String NONE = "none";
    public static final String MAGE = "mage";
    public static final String HUNTER = "hunter";
    public static final String MERCENARY = "mercenary";
    public static final String THIEVES = "thieves";

    /**
     * ALL leaves out NONE, so isGuild("none") is false; GuildBankData also indexes its balances by
     * position in this array, so reordering it would move the saved balances to other guilds.
     */
    public static final String[] ALL = { MAGE, HUNTER, MERCENARY, THIEVES };

    public static boolean isGuild(String s) {
        for (String g : ALL) if (g.equals(s)) return true;
        return false;
    }

    /** Display name for a guild id, e.g. "Mage Guild". */
    public static String display(String guild) {
        // A Java switch on a null String throws NullPointerException, and any unknown id,
        // including "none", falls through to the default.
        return switch (guild) {
            case MAGE -> "Mage Guild";
            case HUNTER -> "Hunter Guild";
            case MERCENARY -> "Mercenary Guild";
            case THIEVES -> "Thieves Guild";
            default -> "No Guild";
        };
    }

    public static ChatFormatting color(String guild) {
        return switch (guild) {
            case MAGE -> ChatFormatting.AQUA;
            case HUNTER -> ChatFormatting.GREEN;
            case MERCENARY -> ChatFormatting.GOLD;
            case THIEVES -> ChatFormatting.DARK_GRAY;
            default -> ChatFormatting.GRAY;
        };
    }
}
