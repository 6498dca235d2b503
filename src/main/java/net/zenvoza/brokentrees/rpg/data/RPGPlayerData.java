/*
 * Holds one player's RPG progress: chosen class, talent tree, level and experience, health and
 * mana, learned spells, and when each spell was last cast. setClass builds the talent tree and
 * starting stats, the spell methods check and apply mana and cooldowns against SpellRegistry, and
 * addExperience levels the player up. save and load convert all of this to and from NBT.
 */
package net.zenvoza.brokentrees.rpg.data;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.zenvoza.brokentrees.rpg.classes.PlayerClass;
import net.zenvoza.brokentrees.rpg.spells.Spell;
import net.zenvoza.brokentrees.rpg.spells.SpellRegistry;
import net.zenvoza.brokentrees.rpg.talents.TalentTree;

public class RPGPlayerData {
    private PlayerClass playerClass;
    private TalentTree talentTree;
    /**
     * Maps a spell id to the game time of its last cast; ids with no entry have never been cast
     * and are off cooldown.
     */
    private final Map<String, Long> spellCooldowns = new HashMap<>();
    /**
     * The values are always 1, so only the keys matter and the map acts as a set of learned ids.
     */
    private final Map<String, Integer> learnedSpells = new HashMap<>();

    public int level = 1;
    public long experience = 0;
    public int currentHealth;
    public int maxHealth;
    public int currentMana;
    public int maxMana;

    public RPGPlayerData() {
        this.playerClass = null;  // Will be set when class is chosen
        this.talentTree = null;
    }

    /**
     * Calling this replaces the talent tree with a fresh one and refills health and mana.
     */
    public void setClass(PlayerClass playerClass) {
        this.playerClass = playerClass;
        this.talentTree = new TalentTree(playerClass);
        // Scales with the current level; for example, a Mage at level 3 gets 60 + 2*5 = 70 health
        // and 150 + 2*3 = 156 mana.
        this.maxHealth = playerClass.baseHealth + (level - 1) * 5;
        this.currentHealth = maxHealth;
        this.maxMana = playerClass.baseMana + (level - 1) * 3;
        this.currentMana = maxMana;
        learnStartingSpells();
    }

    private void learnStartingSpells() {
        if (playerClass == PlayerClass.WARRIOR) {
            learnSpell("whirlwind");
            learnSpell("shield_bash");
        } else if (playerClass == PlayerClass.MAGE) {
            learnSpell("fireball");
            learnSpell("heal");
        } else if (playerClass == PlayerClass.RANGER) {
            learnSpell("multi_shot");
            learnSpell("disengage");
        } else if (playerClass == PlayerClass.ROGUE) {
            learnSpell("backstab");
        }
    }

    public boolean hasClass() {
        return playerClass != null;
    }

    public PlayerClass getPlayerClass() {
        return playerClass;
    }

    public TalentTree getTalentTree() {
        return talentTree;
    }

    public void learnSpell(String spellId) {
        Spell spell = SpellRegistry.getSpell(spellId);
        // Ids not found in SpellRegistry and ids already learned are ignored, so a repeated call
        // changes nothing.
        if (spell != null && !learnedSpells.containsKey(spellId)) {
            learnedSpells.put(spellId, 1);
        }
    }

    public boolean hasSpell(String spellId) {
        return learnedSpells.containsKey(spellId);
    }

    public Collection<String> getLearnedSpells() {
        return learnedSpells.keySet();
    }

    public boolean canCastSpell(String spellId, long gameTime) {
        Spell spell = SpellRegistry.getSpell(spellId);
        if (spell == null || !hasSpell(spellId)) return false;

        if (currentMana < spell.manaCost) return false;

        Long lastCastTime = spellCooldowns.get(spellId);
        // With a 100-tick cooldown and a cast at tick 500, tick 599 gives 99 < 100 and is refused,
        // while tick 600 is allowed.
        if (lastCastTime != null && gameTime - lastCastTime < spell.cooldownTicks) {
            return false;
        }

        return true;
    }

    /**
     * Does no mana, learned or cooldown check of its own; canCastSpell does those checks.
     */
    public void castSpell(String spellId, long gameTime) {
        Spell spell = SpellRegistry.getSpell(spellId);
        if (spell == null) return;

        currentMana -= spell.manaCost;
        spellCooldowns.put(spellId, gameTime);
    }

    public long getSpellCooldown(String spellId, long gameTime) {
        Spell spell = SpellRegistry.getSpell(spellId);
        if (spell == null) return 0;

        Long lastCastTime = spellCooldowns.get(spellId);
        if (lastCastTime == null) return 0;

        // For example, with a 100-tick cooldown, a cast at tick 500 and a query at tick 530, 100 -
        // 30 leaves 70; once the cooldown is over, max clamps the result to 0.
        long cooldownRemaining = spell.cooldownTicks - (gameTime - lastCastTime);
        return Math.max(0, cooldownRemaining);
    }

    public void addExperience(long xp) {
        this.experience += xp;
        
        // Each level needs level*100 XP. Adding 250 at level 1 spends 100 to reach level 2, then
        // 150 is less than 200, so 150 carries over.
        long xpNeeded = level * 100L;
        while (experience >= xpNeeded) {
            experience -= xpNeeded;
            levelUp();
            xpNeeded = level * 100L;
        }
    }

    private void levelUp() {
        level++;
        // Each level adds 5 max health and 3 max mana, which matches the per-level terms in
        // setClass.
        maxHealth += 5;
        currentHealth = maxHealth;
        maxMana += 3;
        currentMana = maxMana;
        
        // Award talent points every level
        if (talentTree != null) {
            talentTree.addPoints(1);
        }
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        if (playerClass != null) {
            // Talents are written only with a class, because talentTree is null until setClass
            // runs.
            tag.putString("class", playerClass.name());
            tag.put("talents", talentTree.save());
        }
        tag.putInt("level", level);
        tag.putLong("experience", experience);
        tag.putInt("health", currentHealth);
        tag.putInt("maxHealth", maxHealth);
        tag.putInt("mana", currentMana);
        tag.putInt("maxMana", maxMana);

        ListTag spellList = new ListTag();
        for (String spellId : learnedSpells.keySet()) {
            CompoundTag spellTag = new CompoundTag();
            spellTag.putString("spell", spellId);
            spellList.add(spellTag);
        }
        tag.put("spells", spellList);

        return tag;
    }

    public void load(CompoundTag tag) {
        if (tag.contains("class")) {
            // valueOf throws IllegalArgumentException if the saved name matches no current
            // constant.
            PlayerClass playerClass = PlayerClass.valueOf(tag.getString("class"));
            // setClass computes stats and learns starting spells from the default level. The reads
            // below then overwrite level, health and mana with the saved values, so they must come
            // after it.
            setClass(playerClass);
            if (tag.contains("talents")) {
                // Loading the saved talents after setClass keeps them from being replaced by its
                // fresh tree.
                talentTree.load(tag.getCompound("talents"));
            }
        }
        // CompoundTag getters return 0 for missing keys, so loading an empty tag leaves level at
        // 0.
        level = tag.getInt("level");
        experience = tag.getLong("experience");
        currentHealth = tag.getInt("health");
        maxHealth = tag.getInt("maxHealth");
        currentMana = tag.getInt("mana");
        maxMana = tag.getInt("maxMana");

        // Type 10 is the NBT compound tag id. Saved ids are added to whatever is already learned,
        // without a SpellRegistry check.
        ListTag spellList = tag.getList("spells", 10);
        for (int i = 0; i < spellList.size(); i++) {
            String spellId = spellList.getCompound(i).getString("spell");
            learnedSpells.put(spellId, 1);
        }
    }
}
