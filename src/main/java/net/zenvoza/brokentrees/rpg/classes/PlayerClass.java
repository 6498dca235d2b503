/*
 * Fixes the four character classes the player can choose, each with a display name, an int color,
 * base strength, dexterity and intelligence, base health and mana, and a short description.
 * getStatMultiplier turns a base stat into a factor relative to 15.
 */
package net.zenvoza.brokentrees.rpg.classes;

public enum PlayerClass {
    WARRIOR("Warrior", 0xFF8B4513, 20, 10, 5, 100, 0,
        "Tank & melee damage. High HP and armor."),
    
    MAGE("Mage", 0xFF4169E1, 5, 10, 25, 60, 150,
        "Master of magic. High mana and spell power."),
    
    RANGER("Ranger", 0xFF228B22, 10, 20, 10, 80, 80,
        "Ranged attacker. High dexterity and speed."),
    
    ROGUE("Rogue", 0xFF2F4F4F, 12, 22, 8, 70, 70,
        "Stealth & burst damage. High crit chance.");

    public final String displayName;
    public final int color;
    public final int baseStrength;
    public final int baseDexterity;
    public final int baseIntelligence;
    public final int baseHealth;
    public final int baseMana;
    public final String description;

    PlayerClass(String displayName, int color, int str, int dex, int intel, int hp, int mana, String description) {
        this.displayName = displayName;
        this.color = color;
        this.baseStrength = str;
        this.baseDexterity = dex;
        this.baseIntelligence = intel;
        this.baseHealth = hp;
        this.baseMana = mana;
        this.description = description;
    }

    /**
     * Divides the class's base stat by 15.0, so 15 gives 1.0; for example, Warrior strength 20
     * gives about 1.33 and Mage strength 5 gives about 0.33.
     */
    public double getStatMultiplier(StatType type) {
        return switch (type) {
            case STRENGTH -> baseStrength / 15.0;
            case DEXTERITY -> baseDexterity / 15.0;
            case INTELLIGENCE -> baseIntelligence / 15.0;
            default -> 1.0;
        };
    }

    public enum StatType {
        STRENGTH, DEXTERITY, INTELLIGENCE
    }
}
