/*
 * Base type for every castable ability. It holds a fixed id, name, category, mana cost, cooldown
 * in ticks and a description, while subclasses supply the effect through cast. Cast time and range
 * have defaults that subclasses may override.
 */
package net.zenvoza.brokentrees.rpg.spells;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class Spell {
    public final String spellId;
    public final String displayName;
    public final SpellType type;
    public final int manaCost;
    public final int cooldownTicks;
    public final String description;

    public enum SpellType {
        DAMAGE, HEAL, BUFF, DEBUFF, UTILITY
    }

    public Spell(String spellId, String displayName, SpellType type, int manaCost, int cooldownTicks, String description) {
        this.spellId = spellId;
        this.displayName = displayName;
        this.type = type;
        this.manaCost = manaCost;
        this.cooldownTicks = cooldownTicks;
        this.description = description;
    }

    /**
     * Subclasses supply the effect; mana and cooldown bookkeeping happen in RPGPlayerData, not
     * here.
     */
    public abstract void cast(Player player, Level level);

    /**
     * Defaults of zero cast time and 20 blocks of range hold unless a subclass overrides them.
     */
    public int getCastTime() { return 0; }
    public double getRange() { return 20.0; }

    /**
     * Writes only the id, so restoring a spell means looking that id up again.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", spellId);
        return tag;
    }
}
