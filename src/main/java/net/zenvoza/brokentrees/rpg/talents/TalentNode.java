package net.zenvoza.brokentrees.rpg.talents;

import net.minecraft.nbt.CompoundTag;

/**
 * Talent Node
 * Represents a single talent in the talent tree
 */
public class TalentNode {
    public final String talentId;
    public final String displayName;
    public final TalentType type;
    public final int row;
    public final int column;
    public final int maxRanks;
    public final String description;
    /**
     * A prerequisite counts as met once it has at least one rank; an id that the tree does not
     * contain blocks learning permanently.
     */
    public final String[] requirements; // talentIds that must be learned first
    
    public int currentRank = 0;
    
    public enum TalentType {
        STAT_STRENGTH,
        STAT_DEXTERITY,
        STAT_INTELLIGENCE,
        SPELL_POWER,
        CRIT_CHANCE,
        COOLDOWN_REDUCTION,
        MANA_REGEN,
        DAMAGE_REDUCTION,
        HEALTH,
        ABILITY_UNLOCK
    }
    
    public TalentNode(String talentId, String displayName, TalentType type, int row, int column, int maxRanks, String description, String... requirements) {
        this.talentId = talentId;
        this.displayName = displayName;
        this.type = type;
        this.row = row;
        this.column = column;
        this.maxRanks = maxRanks;
        this.description = description;
        this.requirements = requirements;
    }
    
    /**
     * Get the bonus granted by this talent (based on current rank)
     */
    public double getBonus() {
        // Linear in rank: a HEALTH node at rank 3 gives 3 * 5.0 = 15.0.
        return currentRank * getBonusPerRank();
    }
    
    /**
     * Get the bonus amount per rank
     */
    public double getBonusPerRank() {
        // This switch expression has no default, so a new TalentType fails to compile until it
        // gets a case here.
        return switch (type) {
            case STAT_STRENGTH -> 2.0;
            case STAT_DEXTERITY -> 1.0;
            case STAT_INTELLIGENCE -> 2.0;
            case SPELL_POWER -> 5.0;
            case CRIT_CHANCE -> 3.0;
            case COOLDOWN_REDUCTION -> 2.0;
            case MANA_REGEN -> 1.0;
            case DAMAGE_REDUCTION -> 2.0;
            case HEALTH -> 5.0;
            case ABILITY_UNLOCK -> 1.0;      // Unlocks an ability
        };
    }
    
    /**
     * Check if this talent can be learned (prerequisites met)
     */
    public boolean canLearn(TalentTree tree) {
        for (String req : requirements) {
            TalentNode reqNode = tree.getTalent(req);
            // Any missing or unranked prerequisite blocks learning, regardless of order.
            if (reqNode == null || reqNode.currentRank == 0) {
                return false;
            }
        }
        // Once at maxRanks this is false even when every prerequisite is met.
        return currentRank < maxRanks;
    }
    
    /**
     * Invest a talent point
     */
    public boolean invest() {
        if (currentRank < maxRanks) {
            currentRank++;
            return true;
        }
        return false;
    }
    
    /**
     * Refund a talent point
     */
    public boolean refund() {
        if (currentRank > 0) {
            currentRank--;
            return true;
        }
        return false;
    }
    
    /**
     * Save to NBT
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", talentId);
        // Only the id and rank are persisted; everything else comes from the constructor when the
        // tree is rebuilt.
        tag.putInt("rank", currentRank);
        return tag;
    }
    
    /**
     * Load from NBT
     */
    public void load(CompoundTag tag) {
        // A tag without "rank" reads as 0.
        currentRank = tag.getInt("rank");
    }
}
