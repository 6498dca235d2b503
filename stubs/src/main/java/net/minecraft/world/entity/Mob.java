// Stand-in for Minecraft's Mob: goals and targets, navigation, move and look controls, melee attacks and spawn finishing.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;

public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected MoveControl moveControl;
    protected LookControl lookControl;
    protected PathNavigation navigation;
    protected int xpReward;
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean noAi;
    private boolean canPickUpLoot;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private final Map<PathType, Float> pathfindingMalus = new EnumMap<>(PathType.class);

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.moveControl = new MoveControl(this);
        this.lookControl = new LookControl(this);
        this.navigation = createNavigation(level);
        if (level != null && !level.isClientSide) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_KNOCKBACK);
    }

    protected void registerGoals() { }
    protected PathNavigation createNavigation(Level level) { return new GroundPathNavigation(this, level); }

    public PathNavigation getNavigation() { return navigation; }
    public MoveControl getMoveControl() { return moveControl; }
    public LookControl getLookControl() { return lookControl; }
    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
    public void setNoAi(boolean v) { noAi = v; }
    public void setPersistenceRequired() { persistenceRequired = true; }
    public boolean removeWhenFarAway(double distance) { return true; }
    public int getMaxHeadXRot() { return 40; }
    public void setBaby(boolean baby) { }
    public void setCanPickUpLoot(boolean v) { canPickUpLoot = v; }
    public void setPathfindingMalus(PathType type, float malus) { pathfindingMalus.put(type, malus); }

    /** The chance that the item in the slot drops when the mob dies (vanilla's default is 0.085). */
    public float getEquipmentDropChance(EquipmentSlot slot) { return dropChances.getOrDefault(slot, 0.085F); }
    public void setDropChance(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }

    @Override protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        super.dropAllDeathLoot(level, source);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            // The chance is not raised by looting, and there is no vanishing-curse skip or random
            // damage on the dropped item, unlike Minecraft.
            if (!stack.isEmpty() && random.nextFloat() < getEquipmentDropChance(slot)) {
                spawnAtLocation(stack);
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    @Override public InteractionResult interact(Player player, InteractionHand hand) { return mobInteract(player, hand); }
    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData data) {
        // Returns the data untouched; Minecraft also gives a random follow-range bonus and may
        // make the mob left-handed.
        return data;
    }

    @Override protected void serverAiStep() {
        if (noAi) return;
        // No sensing or jump-control tick here, unlike Minecraft, though the other steps keep its
        // order.
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        customServerAiStep();
        moveControl.tick();
        lookControl.tick();
    }

    protected void customServerAiStep() { }
    protected net.minecraft.sounds.SoundEvent getAmbientSound() { return null; }

    /** A melee hit with the mob's attack damage and knockback. */
    @Override public boolean doHurtTarget(Entity target) {
        // Enchantment damage bonuses and fire aspect are left out, unlike Minecraft's melee hit.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        boolean hit = target.hurt(damageSources().mobAttack(this), damage);
        if (hit) {
            double kb = getAttributes().hasAttribute(Attributes.ATTACK_KNOCKBACK) ? getAttributeValue(Attributes.ATTACK_KNOCKBACK) : 0;
            if (kb > 0 && target instanceof LivingEntity le) {
                le.knockback(kb * 0.5, Math.sin(getYRot() * Math.PI / 180), -Math.cos(getYRot() * Math.PI / 180));
            }
            setLastHurtMob(target);
        }
        return hit;
    }

    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        double reach = getBbWidth() * 2.0F * getBbWidth() * 2.0F + target.getBbWidth();
        return distanceToSqr(target.getX(), target.getY(), target.getZ()) <= Math.max(reach, 2.0 * 2.0);
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        // Equipment and the loot-pickup flag are not saved here, unlike Minecraft's Mob.
        super.addAdditionalSaveData(tag);
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        if (noAi) tag.putBoolean("NoAI", true);
        CompoundTag chances = new CompoundTag();
        dropChances.forEach((slot, chance) -> chances.putFloat(slot.getName(), chance));
        tag.put("DropChances", chances);
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        persistenceRequired = tag.getBoolean("PersistenceRequired");
        noAi = tag.getBoolean("NoAI");
        CompoundTag chances = tag.getCompound("DropChances");
        for (EquipmentSlot slot : EquipmentSlot.values()) if (chances.contains(slot.getName())) dropChances.put(slot, chances.getFloat(slot.getName()));
    }
}
