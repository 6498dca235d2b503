/*
 * Declares each built-in spell as an anonymous Spell subclass and indexes them all by id in a
 * static map. Registration happens in the static block when the class is first used, so getSpell
 * can find any of these constants from then on. Most cast bodies here are empty; only Heal and
 * Disengage change the player.
 */
package net.zenvoza.brokentrees.rpg.spells;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class SpellRegistry {
    /**
     * This map must be declared before the spell constants and the static block, because static
     * initializers run in textual order and register needs it to exist.
     */
    private static final Map<String, Spell> spells = new HashMap<>();

    /**
     * Costs 50 mana with a 100-tick cooldown, and overrides range to 25 blocks.
     */
    public static final Spell FIREBALL = new Spell("fireball", "Fireball", 
        Spell.SpellType.DAMAGE, 50, 100, "Launch a fireball dealing AoE damage") {
        @Override
        public void cast(Player player, Level level) {}
        @Override
        public double getRange() { return 25.0; }
    };

    public static final Spell FROST_BOLT = new Spell("frost_bolt", "Frost Bolt",
        Spell.SpellType.DAMAGE, 30, 60, "Freeze enemies with icy projectile") {
        @Override
        public void cast(Player player, Level level) {}
    };

    public static final Spell HEAL = new Spell("heal", "Heal",
        Spell.SpellType.HEAL, 40, 80, "Restore health over time") {
        @Override
        public void cast(Player player, Level level) {
            // Restores 10 health points to the casting player right away.
            player.heal(10.0f);
        }
    };

    public static final Spell WHIRLWIND = new Spell("whirlwind", "Whirlwind",
        Spell.SpellType.DAMAGE, 20, 120, "Spin and hit all nearby enemies") {
        @Override
        public void cast(Player player, Level level) {}
        @Override
        public double getRange() { return 8.0; }
    };

    public static final Spell SHIELD_BASH = new Spell("shield_bash", "Shield Bash",
        Spell.SpellType.DAMAGE, 10, 60, "Stun enemies with shield") {
        @Override
        public void cast(Player player, Level level) {}
    };

    public static final Spell MULTI_SHOT = new Spell("multi_shot", "Multi Shot",
        Spell.SpellType.DAMAGE, 25, 80, "Fire multiple arrows at once") {
        @Override
        public void cast(Player player, Level level) {}
        @Override
        public double getRange() { return 30.0; }
    };

    public static final Spell DISENGAGE = new Spell("disengage", "Disengage",
        Spell.SpellType.UTILITY, 15, 60, "Jump backwards to escape") {
        @Override
        public void cast(Player player, Level level) {
            // Scales the look direction by -5, which pushes the player opposite to where they
            // face, including the vertical part of the look.
            player.setDeltaMovement(player.getViewVector(1.0f).scale(-5.0));
        }
    };

    public static final Spell BACKSTAB = new Spell("backstab", "Backstab",
        Spell.SpellType.DAMAGE, 20, 100, "Massive damage from behind") {
        @Override
        public void cast(Player player, Level level) {}
    };

    public static final Spell SHADOW_CLONE = new Spell("shadow_clone", "Shadow Clone",
        Spell.SpellType.UTILITY, 60, 200, "Create a decoy clone") {
        @Override
        public void cast(Player player, Level level) {}
    };

    static {
        register(FIREBALL);
        register(FROST_BOLT);
        register(HEAL);
        register(WHIRLWIND);
        register(SHIELD_BASH);
        register(MULTI_SHOT);
        register(DISENGAGE);
        register(BACKSTAB);
        register(SHADOW_CLONE);
    }

    public static void register(Spell spell) {
        // A spell with an id already present replaces the earlier entry.
        spells.put(spell.spellId, spell);
    }

    public static Spell getSpell(String spellId) {
        return spells.get(spellId);
    }

    public static Collection<Spell> all() {
        // Returns the map's live values view in HashMap order, which is not the order of
        // registration.
        return spells.values();
    }
}
