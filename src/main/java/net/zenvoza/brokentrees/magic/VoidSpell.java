package net.zenvoza.brokentrees.magic;

import java.util.ArrayList;
import java.util.List;

/**
 * Spells of the Void classes. Each spell belongs to exactly one {@link VoidClass} and carries
 * its mana cost, cooldown, damage and range.
 */
public enum VoidSpell {
    // Void Knight
    VOID_GUARD("void_guard", "Void Guard", VoidClass.VOID_KNIGHT, 20, 200, 0, 0),
    /**
     * Constant order matters: next() follows declaration order, and forClass, firstOfClass and
     * nextInClass keep it within each class.
     */
    VOID_SLAM("void_slam", "Void Slam", VoidClass.VOID_KNIGHT, 22, 80, 18, 4),
    VOID_CHAINS("void_chains", "Void Chains", VoidClass.VOID_KNIGHT, 16, 120, 6, 8),

    // Void Mage
    VOID_BOLT("void_bolt", "Void Bolt", VoidClass.VOID_MAGE, 12, 10, 20, 30),
    VOID_NOVA("void_nova", "Void Nova", VoidClass.VOID_MAGE, 24, 25, 35, 5),
    VOID_RIFT("void_rift", "Void Rift", VoidClass.VOID_MAGE, 30, 100, 20, 20),

    // Void Stalker
    VOID_STEP("void_step", "Void Step", VoidClass.VOID_STALKER, 18, 20, 0, 8),
    VOID_VOLLEY("void_volley", "Void Volley", VoidClass.VOID_STALKER, 20, 30, 6, 30),
    VOID_CLOAK("void_cloak", "Void Cloak", VoidClass.VOID_STALKER, 22, 200, 0, 0),

    // Void Reaper
    VOID_SIPHON("void_siphon", "Void Siphon", VoidClass.VOID_REAPER, 18, 100, 10, 5),
    VOID_BLINK("void_blink", "Void Blink", VoidClass.VOID_REAPER, 20, 60, 16, 16),
    VOID_WAVE("void_wave", "Void Wave", VoidClass.VOID_REAPER, 26, 120, 14, 20);

    private final String id;
    private final String name;
    private final VoidClass requiredClass;
    private final int manaCost;
    private final int cooldownTicks;
    private final int damage;
    private final int range;

    VoidSpell(String id, String name, VoidClass requiredClass, int manaCost, int cooldownTicks,
              int damage, int range) {
        this.id = id;
        this.name = name;
        this.requiredClass = requiredClass;
        this.manaCost = manaCost;
        this.cooldownTicks = cooldownTicks;
        this.damage = damage;
        this.range = range;
    }

    public String id() { return id; }
    public String displayName() { return name; }
    public VoidClass requiredClass() { return requiredClass; }
    public int manaCost() { return manaCost; }
    public int cooldownTicks() { return cooldownTicks; }
    public int damage() { return damage; }
    public int range() { return range; }

    /**
     * Linear scan. An unknown or null id falls back to VOID_BOLT, so this never returns null.
     */
    public static VoidSpell byId(String id) {
        for (VoidSpell s : values()) {
            if (s.id.equals(id)) return s;
        }
        return VOID_BOLT;
    }

    /** All spells belonging to one Void class, in declaration order. */
    public static List<VoidSpell> forClass(VoidClass cls) {
        // A new list on every call, so callers may change it without touching other results.
        List<VoidSpell> result = new ArrayList<>();
        // A null class gives an empty list, which makes firstOfClass(null) return VOID_BOLT.
        if (cls == null) return result;
        for (VoidSpell s : values()) {
            if (s.requiredClass == cls) result.add(s);
        }
        return result;
    }

    /** The first spell for a class, or VOID_BOLT if the class has none. */
    public static VoidSpell firstOfClass(VoidClass cls) {
        List<VoidSpell> spells = forClass(cls);
        return spells.isEmpty() ? VOID_BOLT : spells.get(0);
    }

    /** Cycles to the next spell with no class filter. */
    public VoidSpell next() {
        VoidSpell[] all = values();
        // Crosses class boundaries and wraps: VOID_CHAINS.next() is VOID_BOLT, and VOID_WAVE
        // (ordinal 11 of 12) gives (11 + 1) % 12 = 0, VOID_GUARD.
        return all[(ordinal() + 1) % all.length];
    }

    /** Cycles to the next spell within the same Void class. */
    public VoidSpell nextInClass() {
        List<VoidSpell> spells = forClass(requiredClass);
        // Wraps within the class: VOID_CHAINS is index 2 of 3, so (2 + 1) % 3 = 0 gives
        // VOID_GUARD.
        int idx = spells.indexOf(this);
        if (idx < 0 || spells.isEmpty()) return this;
        return spells.get((idx + 1) % spells.size());
    }
}
