/*
 * Holds one class's talent nodes and its pool of unspent talent points. The constructor fills a
 * map keyed by talent id from the class-specific builder, and each node looks up its prerequisites
 * back through getTalent. invest and refund move single points between the pool and a node's rank,
 * so the pool plus all invested ranks stays constant across those calls. save and load round-trip
 * the pool and each node's rank through NBT, matching saved entries to nodes by id.
 */
package net.zenvoza.brokentrees.rpg.talents;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.zenvoza.brokentrees.rpg.classes.PlayerClass;

/**
 * Talent Tree
 * Manages all talents for a specific class
 */
public class TalentTree {
    private final PlayerClass playerClass;
    private final Map<String, TalentNode> talents = new HashMap<>();
    /**
     * Unspent points. Only addPoints, invest, refund and load change it, and refund gives back
     * exactly the one point invest took.
     */
    private int availablePoints = 0;
    
    public TalentTree(PlayerClass playerClass) {
        this.playerClass = playerClass;
        initializeTalents();
    }
    
    /**
     * A class that matches none of the four branches, including null, leaves the map empty, so
     * every invest and refund on that tree returns false.
     */
    private void initializeTalents() {
        if (playerClass == PlayerClass.WARRIOR) {
            initWarriorTalents();
        } else if (playerClass == PlayerClass.MAGE) {
            initMageTalents();
        } else if (playerClass == PlayerClass.RANGER) {
            initRangerTalents();
        } else if (playerClass == PlayerClass.ROGUE) {
            initRogueTalents();
        }
    }
    
    /**
     * Row 0 nodes have no prerequisites, and the row 1 ability node lists warrior_strength as its
     * only requirement. With 2 points, warrior_strength must go from rank 0 to 1 before
     * warrior_whirlwind can take the second point.
     */
    private void initWarriorTalents() {
        // Tier 1: Core stats
        addTalent(new TalentNode("warrior_strength", "Mighty Blow", TalentNode.TalentType.STAT_STRENGTH, 0, 0, 5, "Increases physical damage"));
        addTalent(new TalentNode("warrior_armor", "Iron Skin", TalentNode.TalentType.DAMAGE_REDUCTION, 0, 1, 5, "Reduces damage taken"));
        addTalent(new TalentNode("warrior_health", "Toughness", TalentNode.TalentType.HEALTH, 0, 2, 5, "Increases maximum health"));
        
        // Tier 2: Abilities
        addTalent(new TalentNode("warrior_whirlwind", "Whirlwind Master", TalentNode.TalentType.ABILITY_UNLOCK, 1, 1, 1, "Unlocks Whirlwind ability", "warrior_strength"));
    }
    
    private void initMageTalents() {
        // Tier 1: Core stats
        addTalent(new TalentNode("mage_intelligence", "Arcane Mastery", TalentNode.TalentType.STAT_INTELLIGENCE, 0, 0, 5, "Increases spell power"));
        addTalent(new TalentNode("mage_mana_regen", "Mana Pool", TalentNode.TalentType.MANA_REGEN, 0, 1, 5, "Regenerate more mana"));
        addTalent(new TalentNode("mage_cooldown", "Spell Haste", TalentNode.TalentType.COOLDOWN_REDUCTION, 0, 2, 5, "Reduce spell cooldowns"));
        
        // Tier 2: Abilities
        addTalent(new TalentNode("mage_fireball", "Fireball Mastery", TalentNode.TalentType.ABILITY_UNLOCK, 1, 1, 1, "Unlocks Fireball", "mage_intelligence"));
    }
    
    private void initRangerTalents() {
        // Tier 1: Core stats
        addTalent(new TalentNode("ranger_dexterity", "Precise Aim", TalentNode.TalentType.STAT_DEXTERITY, 0, 0, 5, "Increases attack speed"));
        addTalent(new TalentNode("ranger_crit", "Deadly Precision", TalentNode.TalentType.CRIT_CHANCE, 0, 1, 5, "Increases critical strike chance"));
        
        // Tier 2: Abilities
        addTalent(new TalentNode("ranger_multishot", "Volley", TalentNode.TalentType.ABILITY_UNLOCK, 1, 1, 1, "Unlocks Multi Shot", "ranger_dexterity"));
    }
    
    private void initRogueTalents() {
        // Tier 1: Core stats
        addTalent(new TalentNode("rogue_dexterity", "Shadow Dance", TalentNode.TalentType.STAT_DEXTERITY, 0, 0, 5, "Increases agility"));
        addTalent(new TalentNode("rogue_crit", "Assassinate", TalentNode.TalentType.CRIT_CHANCE, 0, 1, 5, "Increases critical damage"));
        
        // Tier 2: Abilities
        addTalent(new TalentNode("rogue_backstab", "Backstab", TalentNode.TalentType.ABILITY_UNLOCK, 1, 1, 1, "Unlocks Backstab", "rogue_dexterity"));
    }
    
    /**
     * A talent whose id is already present replaces the earlier node in the map.
     */
    public void addTalent(TalentNode talent) {
        talents.put(talent.talentId, talent);
    }
    
    public TalentNode getTalent(String talentId) {
        return talents.get(talentId);
    }
    
    /**
     * Returns the map's live value view in no fixed order, so rank changes made through it are
     * seen by the tree.
     */
    public Collection<TalentNode> getAllTalents() {
        return talents.values();
    }
    
    /**
     * Invest a talent point
     */
    public boolean invest(String talentId) {
        TalentNode talent = getTalent(talentId);
        // canLearn already requires currentRank below maxRanks, so the boolean from talent.invest
        // can be ignored. For example, with 1 point and mage_intelligence at rank 1, mage_fireball
        // goes to rank 1 and the pool drops to 0. A second call then fails in canLearn because
        // maxRanks is 1.
        if (talent != null && talent.canLearn(this) && availablePoints > 0) {
            talent.invest();
            availablePoints--;
            return true;
        }
        return false;
    }
    
    /**
     * Refund a talent point
     */
    public boolean refund(String talentId) {
        TalentNode talent = getTalent(talentId);
        // The point comes back only when the node's rank actually dropped, so a refund at rank 0
        // leaves the pool unchanged.
        if (talent != null && talent.refund()) {
            availablePoints++;
            return true;
        }
        return false;
    }
    
    /**
     * Add talent points
     */
    public void addPoints(int points) {
        // Zero or negative input adds nothing; addPoints(-3) leaves the pool as it was.
        availablePoints += Math.max(0, points);
    }
    
    public int getAvailablePoints() {
        return availablePoints;
    }
    
    /**
     * Save to NBT
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("points", availablePoints);
        
        ListTag talentList = new ListTag();
        // Entries follow HashMap iteration order, which is why load matches them by id rather than
        // by position.
        for (TalentNode talent : talents.values()) {
            talentList.add(talent.save());
        }
        tag.put("talents", talentList);
        
        return tag;
    }
    
    /**
     * Load from NBT
     */
    public void load(CompoundTag tag) {
        // Ranks are restored only onto nodes the constructor already built for this class. Ids
        // with no matching node are skipped, and nodes with no saved entry keep their current
        // rank.
        availablePoints = tag.getInt("points");
        
        ListTag talentList = tag.getList("talents", 10); // 10 = CompoundTag type
        for (int i = 0; i < talentList.size(); i++) {
            CompoundTag talentTag = talentList.getCompound(i);
            String talentId = talentTag.getString("id");
            TalentNode talent = getTalent(talentId);
            if (talent != null) {
                talent.load(talentTag);
            }
        }
    }
}
