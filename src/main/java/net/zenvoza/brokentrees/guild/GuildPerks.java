/*
 * Pure rank-to-number formulas and description strings for the guild perks; the handler reads the
 * numbers, and describe turns the same formulas into text so shown values match applied ones. Rank
 * 4 unlocks capstones and rank ELITE the elite tier.
 */
package net.zenvoza.brokentrees.guild;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

public final class GuildPerks {
    private GuildPerks() {}

    /** 0.05 * (rank+1): +5% at rank 0 → +25% at rank 4. */
    public static double spellPower(int rank) { return 0.05 * (rank + 1); }
    /** 0.10 * (rank+1): +10% at rank 0 → +50% at rank 4. */
    public static double manaRegen(int rank) { return 0.10 * (rank + 1); }
    /** +1 damage per rank (1 at rank 0 → 5 at rank 4). */
    public static double mercAttack(int rank) { return rank + 1.0; }
    /** +1 damage per rank vs hostile entities. */
    public static int hunterBonus(int rank) { return rank + 1; }
    /** Haste amplifier 0-3 for Thieves. */
    public static int hasteAmp(int rank) { return Math.min(3, rank / 2); }

    public static String describe(String guild, int rank) {
        return switch (guild) {
            // Percentages are truncated by the int cast; a rank 2 mage reads "+15% Spell Power,
            // +30% Mana Regen".
            case "mage" -> "+" + (int)(spellPower(rank) * 100) + "% Spell Power, +" + (int)(manaRegen(rank) * 100) + "% Mana Regen";
            case "hunter" -> "+" + hunterBonus(rank) + " damage vs hostiles";
            case "mercenary" -> "+" + (int) mercAttack(rank) + " Attack Damage";
            // An amplifier of 0 is Haste I, so one is added; rank 5 gives amplifier 2, shown as
            // "Haste 3".
            case "thieves" -> "Haste " + (hasteAmp(rank) + 1) + " (faster mining)";
            default -> "None";
        };
    }

    /** Capstone description (Master rank 4). */
    public static String capstoneDesc(String guild) {
        return switch (guild) {
            case "mage" -> "Arcane Overflow — mana regen & cooldowns";
            case "hunter" -> "Hunter's Mark — nearby foes glow";
            case "mercenary" -> "Spoils of War — extra loot & XP";
            case "thieves" -> "Lightfingers — 35% to keep keys";
            default -> "";
        };
    }

    /**
     * Rank 6 gives hasteAmp min(3, 3) = 3, the Haste IV that the thieves elite text names.
     */
    public static final int ELITE = 6;
    public static boolean elite(int rank) { return rank >= ELITE; }

    public static String eliteDesc(String guild) {
        return switch (guild) {
            case "mage" -> "Ascendant Arcana — +30% spell power & cooldowns";
            case "hunter" -> "Apex Predator — +3 extra damage vs hostiles";
            case "mercenary" -> "Unbreaking Will — permanent Resistance";
            case "thieves" -> "Master Burglar — Haste IV & 55% to keep keys";
            default -> "";
        };
    }

    /** Thief Master perk (35%, 55% at Elite): chance to save a consumed key. */
    public static boolean masterThiefSavesKey(Player p, RandomSource rng) {
        // Requires thieves guild membership and rank 4 or higher; anyone else never saves a key.
        if (!GuildManager.inGuild(p) || !GuildManager.guild(p).equals("thieves") || GuildManager.rank(p) < 4) return false;
        float chance = elite(GuildManager.rank(p)) ? 0.55f : 0.35f;
        // nextFloat is uniform in [0, 1), so comparing below 0.35 succeeds 35% of the time.
        return rng.nextFloat() < chance;
    }
}
