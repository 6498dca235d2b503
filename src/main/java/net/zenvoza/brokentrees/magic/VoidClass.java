/*
 * Fixed set of playable classes, each carrying a lookup id, display name, mana cap, health bonus
 * and description, with byId mapping a stored id back to its constant.
 */
package net.zenvoza.brokentrees.magic;

/** The four Void classes a player can specialise in. */
public enum VoidClass {
    VOID_KNIGHT("void_knight", "Void Knight", 80, 10, "A bulwark against the dark. Guards allies and shackles foes."),
    VOID_MAGE("void_mage", "Void Mage", 140, 0, "Bends raw un-light into bolts, novas and rifts."),
    VOID_STALKER("void_stalker", "Void Stalker", 100, 2, "Steps through the Void and strikes unseen."),
    VOID_REAPER("void_reaper", "Void Reaper", 110, 4, "Harvests souls, healing from every wound inflicted.");

    /**
     * The key that byId matches exactly, case-sensitive.
     */
    private final String id;
    private final String name;
    private final int maxMana;
    private final int healthBonus;
    private final String description;

    VoidClass(String id, String name, int maxMana, int healthBonus, String description) {
        this.id = id;
        this.name = name;
        this.maxMana = maxMana;
        this.healthBonus = healthBonus;
        this.description = description;
    }

    public String id() {
        return id;
    }

    public String displayName() {
        return name;
    }

    public int maxMana() {
        return maxMana;
    }

    public int healthBonus() {
        return healthBonus;
    }

    public String description() {
        return description;
    }

    /**
     * Scans the constants for an exact id match; null, empty or unknown ids give null, so
     * "void_mage" returns VOID_MAGE but "Void Mage" returns null.
     */
    public static VoidClass byId(String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        for (VoidClass c : values()) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }
}
