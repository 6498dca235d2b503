// Stand-in for Minecraft's LivingEntity: attributes, health, damage and death with their events, effects, equipment and plain movement.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    public int deathTime;
    public int hurtTime;
    protected boolean dead;
    protected float lastHurt;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;
    public boolean swinging;
    private int swingTime;
    public float yBodyRot;
    public float yHeadRot;
    protected float xxa, yya, zza;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        setHealth(getMaxHealth());
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS).add(Attributes.STEP_HEIGHT).add(Attributes.GRAVITY).add(Attributes.JUMP_STRENGTH).add(Attributes.SCALE);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { builder.define(DATA_HEALTH_ID, 1.0F); }

    // ---- attributes ----
    public AttributeMap getAttributes() { return attributes; }
    public AttributeInstance getAttribute(Holder<Attribute> a) { return attributes.getInstance(a); }
    public double getAttributeValue(Holder<Attribute> a) { return attributes.getValue(a); }

    // ---- health ----
    public float getHealth() { return entityData.get(DATA_HEALTH_ID); }
    public void setHealth(float h) { entityData.set(DATA_HEALTH_ID, Math.max(0, Math.min(getMaxHealth(), h))); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    /**
     * Posts no heal event, unlike NeoForge, whose heal posts LivingHealEvent and may change or
     * cancel the amount.
     */
    public void heal(float amount) { if (getHealth() > 0) setHealth(getHealth() + amount); }
    public boolean isDeadOrDying() { return getHealth() <= 0; }
    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0; }
    @Override public boolean isPickable() { return !isRemoved(); }

    // ---- damage and death ----
    @Override public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) return false;
        if (source.is(DamageTypeTags.IS_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled()) return false;
        amount = incoming.getAmount();
        if (invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtTime = 10;
        }
        // Unlike Minecraft, a hit here plays no hurt sound, raises no shield block and gives no
        // knockback from the attacker.
        if (source.getEntity() instanceof LivingEntity attacker) {
            setLastHurtByMob(attacker);
            if (attacker instanceof Player p) { lastHurtByPlayer = p; lastHurtByPlayerTime = 100; }
        }
        if (isDeadOrDying()) die(source);
        return true;
    }

    /**
     * Armor, resistance and absorption take nothing from the amount here, unlike Minecraft, which
     * applies them before health falls.
     */
    protected void actuallyHurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return;
        LivingDamageEvent.Pre pre = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, amount));
        float dmg = Math.max(0, pre.getNewDamage());
        if (dmg > 0) setHealth(getHealth() - dmg);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, amount, dmg));
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        if (level() instanceof ServerLevel sl) dropAllDeathLoot(sl, source);
    }

    /**
     * Only the loot table drops here; Minecraft also drops equipment and experience, honors the
     * mob loot rule and posts a drops event.
     */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        ResourceKey<LootTable> table = getLootTable();
        for (ItemStack stack : LootTable.load(table.location()).getRandomItems(random)) spawnAtLocation(stack);
    }

    public ResourceKey<LootTable> getLootTable() {
        ResourceLocation id = EntityType.getKey(getType());
        return ResourceKey.create(LootTable.REGISTRY_KEY, id.withPath("entities/" + id.getPath()));
    }

    public ItemEntity spawnAtLocation(net.minecraft.world.level.ItemLike item) { return spawnAtLocation(new ItemStack(item)); }

    public ItemEntity spawnAtLocation(ItemStack stack) {
        if (stack.isEmpty()) return null;
        // The item goes half a block up with no pickup delay set; Minecraft's default offset is
        // zero, and it sets the default pickup delay.
        ItemEntity item = new ItemEntity(level(), getX(), getY() + 0.5, getZ(), stack);
        level().addFreshEntity(item);
        return item;
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide && !isRemoved()) remove(RemovalReason.KILLED);
    }

    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }
    public void setLastHurtByMob(LivingEntity e) { lastHurtByMob = e; lastHurtByMobTimestamp = tickCount; }
    public LivingEntity getLastHurtMob() { return lastHurtMob; }
    public void setLastHurtMob(Entity e) { if (e instanceof LivingEntity le) { lastHurtMob = le; lastHurtMobTimestamp = tickCount; } }
    public int getLastHurtMobTimestamp() { return lastHurtMobTimestamp; }

    public void knockback(double strength, double x, double z) {
        // Posts no knockback event, unlike NeoForge, which lets LivingKnockBackEvent cancel or
        // change the strength first.
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0) return;
        hurtMarked = true;
        Vec3 old = getDeltaMovement();
        Vec3 push = new Vec3(x, 0, z).normalize().scale(strength);
        setDeltaMovement(old.x / 2 - push.x, onGround() ? Math.min(0.4, old.y / 2 + strength) : old.y, old.z / 2 - push.z);
    }

    public boolean canAttack(LivingEntity target) { return !(target instanceof Player p && (p.isCreative() || p.isSpectator())) && target.isAlive(); }
    public boolean doHurtTarget(Entity target) { setLastHurtMob(target); return false; }
    public void swing(InteractionHand hand) { swinging = true; swingTime = 0; }
    public void swing(InteractionHand hand, boolean updateSelf) { swing(hand); }
    /**
     * Always false here; Minecraft gives true while a shield is held up.
     */
    public boolean isBlocking() { return false; }

    /** The hand whose item is being used (held up), if any; using has no effect of its own here. */
    private InteractionHand usedItemHand;
    public void startUsingItem(InteractionHand hand) { if (!getItemInHand(hand).isEmpty()) usedItemHand = hand; }
    public boolean isUsingItem() { return usedItemHand != null; }
    public void stopUsingItem() { usedItemHand = null; }

    // ---- effects ----
    public boolean canBeAffected(MobEffectInstance effect) { return true; }
    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }

    public boolean addEffect(MobEffectInstance effect, Entity source) {
        // No effect events are posted, unlike NeoForge, which posts MobEffectEvent Applicable and
        // Added.
        if (!canBeAffected(effect)) return false;
        MobEffectInstance old = activeEffects.get(key(effect.getEffect()));
        if (old == null) {
            activeEffects.put(key(effect.getEffect()), effect);
            effect.getEffect().value().addAttributeModifiers(this, effect.getAmplifier());
            effect.getEffect().value().onEffectStarted(this, effect.getAmplifier());
            effect.getEffect().value().onEffectAdded(this, effect.getAmplifier());
            return true;
        }
        if (old.update(effect)) {
            old.getEffect().value().addAttributeModifiers(this, old.getAmplifier());
            return true;
        }
        return false;
    }

    private Holder<MobEffect> key(Holder<MobEffect> h) {
        for (Holder<MobEffect> k : activeEffects.keySet()) if (k.value() == h.value()) return k;
        return h;
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(key(effect)); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(key(effect)); }
    public Collection<MobEffectInstance> getActiveEffects() { return new ArrayList<>(activeEffects.values()); }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = activeEffects.remove(key(effect));
        if (removed != null) removed.getEffect().value().removeAttributeModifiers(this);
        return removed != null;
    }

    public boolean removeAllEffects() {
        boolean any = !activeEffects.isEmpty();
        for (Holder<MobEffect> h : new ArrayList<>(activeEffects.keySet())) removeEffect(h);
        return any;
    }

    protected void tickEffects() {
        for (Holder<MobEffect> h : new ArrayList<>(activeEffects.keySet())) {
            MobEffectInstance inst = activeEffects.get(h);
            if (inst != null && !inst.tick(this)) removeEffect(h);
        }
    }

    // ---- equipment ----
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }
    public Iterable<ItemStack> getArmorSlots() {
        List<ItemStack> out = new ArrayList<>();
        for (EquipmentSlot s : new EquipmentSlot[] {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD}) out.add(getItemBySlot(s));
        return out;
    }

    /** The equipment modifiers put on at the last refresh (attribute and modifier id), taken off at the next. */
    private final List<Map.Entry<Holder<Attribute>, ResourceLocation>> equipmentModifiers = new ArrayList<>();

    /** Puts on the attribute modifiers of what is held and worn, each in the slots that its item names, in place of the last ones. */
    protected void refreshEquipmentModifiers() {
        for (Map.Entry<Holder<Attribute>, ResourceLocation> e : equipmentModifiers) {
            AttributeInstance inst = getAttribute(e.getKey());
            if (inst != null) inst.removeModifier(e.getValue());
        }
        equipmentModifiers.clear();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            getItemBySlot(slot).getAttributeModifiers().forEach(slot, (attribute, modifier) -> {
                AttributeInstance inst = getAttribute(attribute);
                if (inst == null || inst.hasModifier(modifier.id())) return;
                inst.addTransientModifier(modifier);
                equipmentModifiers.add(Map.entry(attribute, modifier.id()));
            });
        }
    }

    // ---- sight ----
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition(), to = other.getEyePosition();
        double dist = from.distanceTo(to);
        if (dist > 128) return false;
        // Samples the line every half block and stops at any solid block state; Minecraft
        // ray-casts against block shapes instead.
        for (double d = 0.5; d < dist; d += 0.5) {
            Vec3 p = from.lerp(to, d / dist);
            if (level().getBlockState(BlockPos.containing(p.x, p.y, p.z)).isSolid()) return false;
        }
        return true;
    }

    // ---- ticking ----
    @Override public void baseTick() {
        super.baseTick();
        if (!level().isClientSide) refreshEquipmentModifiers();
        if (invulnerableTime > 0) invulnerableTime--;
        if (hurtTime > 0) hurtTime--;
        if (swinging && ++swingTime >= 6) swinging = false;
        if (lastHurtByPlayerTime > 0 && --lastHurtByPlayerTime == 0) lastHurtByPlayer = null;
        if (isDeadOrDying()) tickDeath();
        if (!level().isClientSide) tickEffects();
    }

    @Override public void tick() {
        super.tick();
        if (!isRemoved()) aiStep();
    }

    public void aiStep() {
        if (!isDeadOrDying() && !level().isClientSide) serverAiStep();
        travel(new Vec3(xxa, yya, zza));
    }

    protected void serverAiStep() { }

    /**
     * Ignores the input vector and block friction and moves only by current motion, unlike
     * Minecraft, which steers by input and movement speed.
     */
    public void travel(Vec3 input) {
        move(MoverType.SELF, getDeltaMovement());
        Vec3 v = getDeltaMovement();
        double friction = onGround() ? 0.546 : 0.91;
        double dy = isNoGravity() ? v.y * 0.91 : (onGround() ? 0 : (v.y - getAttributeValue(Attributes.GRAVITY)) * 0.98);
        setDeltaMovement(v.x * friction, dy, v.z * friction);
    }


    // ---- sounds (no-op) ----
    protected SoundEvent getHurtSound(DamageSource source) { return null; }
    /**
     * Null here, where Minecraft returns the generic death sound; getHurtSound likewise gives null
     * in place of the generic hurt sound.
     */
    protected SoundEvent getDeathSound() { return null; }
    protected float getSoundVolume() { return 1.0F; }
    public float getVoicePitch() { return 1.0F; }

    // ---- NBT ----
    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        // Only health and death time are saved; Minecraft also saves attributes, active effects,
        // hurt time and absorption.
        tag.putFloat("Health", getHealth());
        tag.putShort("DeathTime", (short) deathTime);
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
        deathTime = tag.getShort("DeathTime");
    }
}
