package net.zenvoza.brokentrees.entity.custom;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.zenvoza.brokentrees.entity.ModEntities;
import net.zenvoza.brokentrees.guild.ConquestData;
import net.zenvoza.brokentrees.guild.ConquestManager;
import net.zenvoza.brokentrees.guild.ConquestRegion;
import net.zenvoza.brokentrees.guild.Guild;
import net.zenvoza.brokentrees.guild.GuildGarrison;
import net.zenvoza.brokentrees.guild.GuildManager;
import net.zenvoza.brokentrees.guild.KingdomData;
import net.zenvoza.brokentrees.guild.KingdomWarData;
import net.zenvoza.brokentrees.item.ModItems;
import net.zenvoza.brokentrees.item.custom.AscendantBlightfangItem;
import net.zenvoza.brokentrees.item.custom.AscendantEldritchSpellbookItem;
import net.zenvoza.brokentrees.item.custom.AscendedInfernalAxeItem;
import net.zenvoza.brokentrees.item.custom.BlackOpalArmorItem;
import net.zenvoza.brokentrees.item.custom.BlackOpalAxeItem;
import net.zenvoza.brokentrees.item.custom.BlackOpalSwordItem;
import net.zenvoza.brokentrees.item.custom.BlightfangItem;
import net.zenvoza.brokentrees.item.custom.InfernalAxeItem;
import net.zenvoza.brokentrees.item.custom.UmbralArmorItem;

/**
 * A player-owned guild knight built on a Husk that neither burns in the sun nor converts in water.
 * It can FOLLOW its owner or GUARD its post, be promoted up to Royal Guard or have its trait
 * rerolled with the Knight Commission, and be handed gear to equip. Outposts post it as a
 * Shieldbearer, Marksman or Captain; it can also serve as a medic.
 * Stats scale with tier, guild and trait: mages cast spells, hunters shoot arrows,
 * other guilds melee with a shield raised.
 */
public class GuildFighterEntity extends Husk implements RangedAttackMob {

    /** Outpost defender role. */
    public static final int ROLE_MELEE = 0;       // regular knight
    public static final int ROLE_SHIELDBEARER = 1; // heavy melee with shield
    public static final int ROLE_MARKSMAN = 2;    // ranged archer
    public static final int ROLE_CAPTAIN = 3;     // tanky commander, rallies allies

    private static final EntityDataAccessor<Integer> DATA_GUILD =
            SynchedEntityData.defineId(GuildFighterEntity.class, EntityDataSerializers.INT);
    /** Healer: heals the owner and nearby allied fighters. No combat. */
    private static final EntityDataAccessor<Boolean> DATA_MEDIC =
            SynchedEntityData.defineId(GuildFighterEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * This value is also the reach of the captain's aura box.
     */
    private static final int GUARD_RADIUS = 16;

    private UUID ownerUUID = null;
    /** Guard mode restricts it to [guardPos]; otherwise (default) it follows the owner. */
    private boolean guarding = false;
    private BlockPos guardPos = BlockPos.ZERO;
    private int tier = 0;   // 0 Recruit … 3 Royal Guard
    /** Outpost defender role: {@link #ROLE_MELEE}=0, {@link #ROLE_SHIELDBEARER}, {@link #ROLE_MARKSMAN}, {@link #ROLE_CAPTAIN}. */
    private int outpostRole = 0;
    private boolean captain = false;  // commander: tankier, rallies nearby allies
    private int mageCastCount = 0;    // mages alternate chain lightning and blood bolts
    /** Formation this knight holds around its owner (0 none, 1 line, 2 wedge, 3 wide ring, 4 tight ring). */
    private int formation = 0;
    private int formSlot = 0;          // slot index within the formation, for ordered placement
    /** Rolled stat trait for ordinary knights: 0 none, 1 Brave, 2 Swift, 3 Tough, 4 Berserker, 5 Vigilant. */
    private int trait = 0;
    /**
     * The dismiss confirmation window is not saved, so it resets on reload.
     */
    private long dismissArmTick = 0;  // gametime until which a shift-click confirms dismissal
    /** True while this knight belongs to a kingdom army (counted in {@link KingdomData}). */
    private boolean kingdomArmy = false;
    /** True while marching to {@link #kingdomMarchTarget}. */
    private boolean kingdomMarching = false;
    private BlockPos kingdomMarchTarget = BlockPos.ZERO;
    private String kingdomMarchSite = "";

    public GuildFighterEntity(EntityType<? extends Husk> type, Level level) {
        super(type, level);
        // Fighters never despawn and never pick up loot.
        setPersistenceRequired();
        setCanPickUpLoot(false);
    }

    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
        // The base values are Zombie's, and applyStats overwrites health, damage and speed.
        return Zombie.createAttributes();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // A fresh fighter reads as Guild.ALL[0] until setup runs.
        builder.define(DATA_GUILD, 0);
        builder.define(DATA_MEDIC, false);
    }

    /**
     * Targeting: retaliate against attackers; fight another owner's fighter only in a kingdom
     * battle (army against guard) while the guilds are at war or contest the same siege site,
     * within 80 blocks; otherwise hunt hostile monsters.
     */
    @Override
    protected void registerGoals() {
        // Retaliate against whatever hurts it.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));

        // 2. Kingdom battle — enemy fighter of a guild at war
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<GuildFighterEntity>(
                this, GuildFighterEntity.class, 10, true, false,
                e -> {
                    if (!(e instanceof GuildFighterEntity gf) || !gf.isAlive()) return false;
                    // Unowned fighters are never picked as kingdom-battle targets.
                    if (gf.getOwner() == null) return false;
                    // Fighters with the same owner are never kingdom enemies, even across guilds.
                    if (ownerUUID != null && ownerUUID.equals(gf.getOwner())) return false;
                    // && binds tighter than ||, so this requires one side to be army and the other
                    // guarding, in either order. Two armies or two guards never fight.
                    if (!(kingdomArmy && gf.isGuarding() || isGuarding() && gf.isKingdomArmy())) return false;
                    if (!(level() instanceof ServerLevel sl)) return false;
                    if (sl.getServer() == null) return false;
                    if (KingdomWarData.get(sl.getServer()).atWar(getGuild(), gf.getGuild())
                            || isActiveKingdomBattleEnemy(this, gf, sl)) {
                        // The 80-block cap applies to both the war case and the siege case.
                        return distanceToSqr(gf) <= 80.0 * 80.0;
                    }
                    return false;
                }));

        // 3. Hostile monsters, except other fighters, creepers and owned mobs.
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<Monster>(
                this, Monster.class, 10, true, false,
                e -> !(e instanceof GuildFighterEntity) && !(e instanceof net.minecraft.world.entity.monster.Creeper)
                     && !(e instanceof OwnableEntity o && o.getOwnerUUID() != null)));

        rebuildGoalSelector();
    }

    /**
     * Builds the fighter's movement/behaviour goals, keyed by its role: a MEDIC keeps away
     * from monsters; marksmen and hunters shoot bows; mages cast from range; everyone else
     * melees. Safe to re-call.
     */
    private void rebuildGoalSelector() {
        // Every goal is cleared first, so repeated calls never stack duplicate goals.
        goalSelector.removeAllGoals(g -> true);
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(2, new KingdomMarchGoal(this));
        String guild = getGuild();
        if (isMedic()) {
            goalSelector.addGoal(2, new AvoidEntityGoal<>(this, Monster.class, 6.0f, 1.0, 1.25));
        } else if ((outpostRole == ROLE_MARKSMAN || guild.equals("hunter"))
                && getMainHandItem().getItem() instanceof BowItem) {
            // The vanilla bow goal only runs while the fighter holds a bow.
            goalSelector.addGoal(2, new RangedBowAttackGoal<>(this, 1.0, 20, 18.0f));
        } else if (guild.equals("mage")) {
            // Mages cast — they keep their distance instead of closing to melee.
            goalSelector.addGoal(2, new RangedAttackGoal(this, 1.0, 30, 16.0f));
        } else {
            goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, true));
        }
        // This pulls a guard back inside its GUARD_RADIUS restriction.
        goalSelector.addGoal(3, new MoveTowardsRestrictionGoal(this, 1.0));
        goalSelector.addGoal(4, new FollowOwnerGoal(this, 1.15));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.5));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    private LivingEntity findKingdomBattleEnemy() {
        if (!(level() instanceof ServerLevel sl) || sl.getServer() == null) return null;
        return level().getEntitiesOfClass(GuildFighterEntity.class, getBoundingBox().inflate(24.0),
                gf -> gf != this && gf.isAlive() && gf.getGuild() != null && !gf.getGuild().equals(getGuild())
                        && (kingdomArmy && gf.isGuarding() || isGuarding() && gf.isKingdomArmy())
                        && isActiveKingdomBattleEnemy(this, gf, sl))
                .stream()
                .min((a, b) -> Double.compare(distanceToSqr(a), distanceToSqr(b)))
                .orElse(null);
    }

    private boolean isRangedFighter() {
        return outpostRole == ROLE_MARKSMAN || getGuild().equals("mage") || getGuild().equals("hunter");
    }

    private static boolean isRanged(String guild) {
        return guild.equals("mage") || guild.equals("hunter");
    }

    @Override protected boolean convertsInWater() { return false; }
    @Override protected boolean isSunSensitive() { return false; }
    @Override public boolean causeFallDamage(float d, float m, DamageSource s) { return false; }
    /** No Husk rasp; it sounds like a player when hurt or killed, so it reads as a knight, not a zombie. */
    @Override protected SoundEvent getAmbientSound() { return null; }
    @Override protected SoundEvent getHurtSound(DamageSource s) { return SoundEvents.PLAYER_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.PLAYER_DEATH; }

    @Override
    public void aiStep() {
        super.aiStep();
        if (level().isClientSide) return;
        // The nameplate is refreshed every 30 ticks so the HP readout stays current.
        if (tickCount % 30 == 0) updateName();
        String guild = getGuild();

        // Kingdom battle: lock onto the nearest enemy fighter and attack it directly —
        // ranged fighters shoot, melee fighters swing when close.
        LivingEntity target = getTarget();
        // A kingdom enemy within 24 blocks overrides the current target on every tick, and the
        // attacks here run on top of the normal attack goals.
        LivingEntity kingdomEnemy = findKingdomBattleEnemy();
        if (kingdomEnemy != null) {
            setTarget(kingdomEnemy);
            target = kingdomEnemy;
            getNavigation().moveTo(kingdomEnemy, 1.15);
            double d2 = distanceToSqr(kingdomEnemy);
            if (isRangedFighter()) {
                // Ranged fighters fire every 30 ticks within 24 blocks. Melee fighters strike
                // every 10 ticks within 3.6 blocks, lowering the shield first.
                if (tickCount % 30 == 0 && d2 <= 24.0 * 24.0) performRangedAttack(kingdomEnemy, 1.0f);
            } else if (d2 <= 3.6 * 3.6 && tickCount % 10 == 0) {
                if (isUsingItem()) stopUsingItem();
                swing(InteractionHand.MAIN_HAND, true);
                doHurtTarget(kingdomEnemy);
            }
        }
        // A melee fighter with a shield raises it while engaged (not in kingdom battles or
        // mid-swing) and lowers it once the fight ends.
        if (!isRangedFighter()) {
            boolean kingdomCombat = target instanceof GuildFighterEntity gf
                    && (kingdomArmy && gf.isGuarding() || isGuarding() && gf.isKingdomArmy())
                    && level() instanceof ServerLevel sl
                    && isActiveKingdomBattleEnemy(this, gf, sl);
            // The shield stays down mid-swing and in kingdom battles, where the strikes above run
            // on their own timer.
            boolean shouldBlock = !kingdomCombat && getOffhandItem().is(Items.SHIELD)
                    && target != null && target.isAlive() && !swinging;
            if (shouldBlock) {
                if (!isUsingItem()) startUsingItem(InteractionHand.OFF_HAND);
            } else if (isUsingItem()) {
                stopUsingItem();
            }
        }
        // THIEVES get a short Speed burst while fighting.
        if (guild.equals("thieves") && target != null && target.isAlive() && tickCount % 40 == 0) {
            // A 60-tick effect reapplied every 40 ticks keeps the buff unbroken while fighting.
            addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 60, 0, true, false));
        }
        // BERSERKER trait: under 40% HP in a fight it gains Strength and Speed.
        if (trait == 4 && target != null && tickCount % 40 == 0
                && getHealth() < getMaxHealth() * 0.4f) {
            addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 60, 0, true, false));
            addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 60, 0, true, false));
        }
        // COMMANDER aura: sounds a war horn in combat, buffs nearby allied fighters, glows,
        // and strengthens the owner when close.
        if (captain && tickCount % 40 == 0) {
            LivingEntity tgt = getTarget();
            // This check inside the 40-tick pulse makes the horn sound on every second pulse.
            if (tgt != null && tgt.isAlive() && tickCount % 80 == 0) {
                playSound(SoundEvents.RAID_HORN.value(), 1.5f, 1.0f);
            }
            // The aura reaches the same-owner fighters inside a 16-block box. A fighter without an
            // owner buffs nobody.
            for (GuildFighterEntity ally : level().getEntitiesOfClass(GuildFighterEntity.class,
                    getBoundingBox().inflate(GUARD_RADIUS),
                    f -> f != this && f.isAlive() && ownerUUID != null
                            && ownerUUID.equals(f.getOwner()))) {
                ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 80, 0, true, false));
                ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 80, 0, true, false));
                ally.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 60, 0, true, false));
            }
            addEffect(new MobEffectInstance(MobEffects.GLOWING, 60, 0, true, false));
            // The owner, if close, also gets Strength from the captain.
            Player o = getOwnerPlayer();
            // Strength only reaches the owner within 16 blocks, measured as a sphere.
            if (o != null && distanceToSqr(o) < 16 * 16) {
                o.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 80, 0, true, false));
            }
        }
        // MEDIC: tops up the owner when close.
        if (isMedic() && tickCount % 40 == 0) {
            Player o = getOwnerPlayer();
            if (o != null && distanceToSqr(o) < 14 * 14) {
                o.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 80, 0, true, false));
                // The instant 2 HP only applies when the owner is hurt. Regeneration is renewed
                // regardless.
                if (o.getHealth() < o.getMaxHealth()) o.heal(2f);
            }
            // It also mends nearby fighters of the same owner.
            for (GuildFighterEntity ally : level().getEntitiesOfClass(GuildFighterEntity.class,
                    getBoundingBox().inflate(10.0),
                    f -> f != this && f.isAlive() && ownerUUID != null
                            && ownerUUID.equals(f.getOwner()))) {
                ally.heal(3.0f);
                ally.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 80, 0, true, false));
            }
            // Heart particles so it reads as a healer.
            if (level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.HEART, getX(), getY() + 1.6, getZ(), 3, 0.4, 0.3, 0.4, 0.0);
            }
        }
        // In formation and idle: hold this slot around the owner. Throttled, and only moves
        // when out of place.
        if (!isMedic() && !guarding && formation > 0 && getTarget() == null && tickCount % 6 == 0) {
            Player o = getOwnerPlayer();
            if (o != null && distanceToSqr(o) < 16 * 16) {
                moveToFormationSlot(o);
            }
        }
    }

    /** A medic is an owner-bound support unit, not a fighter. */
    public boolean isMedic() {
        return entityData.get(DATA_MEDIC);
    }

    public void setFormation(int f, int slot) {
        this.formation = f;
        this.formSlot = slot;
        // A formation takes over positioning, so it ends guarding.
        if (f > 0) { guarding = false; clearRestriction(); }
        updateName();
    }

    /** Steers toward this soldier's slot around the owner, oriented to the owner's facing. */
    private void moveToFormationSlot(Player owner) {
        double[] off = formationOffset(formation, formSlot);
        double yaw = Math.toRadians(owner.getYRot());
        // Owner's facing vector (forward) and right vector, world XZ.
        double fx = -Math.sin(yaw);
        double fz = Math.cos(yaw);
        double rx = -fz;
        double rz = fx;
        // The offset's right component moves along the owner's right vector and the back component
        // moves against the facing. At yaw 0 the owner faces +Z and right is -X, so offset {1.4,
        // 0.6} lands at (ownerX - 1.4, ownerZ - 0.6).
        double wx = owner.getX() + rx * off[0] - fx * off[1];
        double wz = owner.getZ() + rz * off[0] - fz * off[1];
        // The threshold is a squared distance, so the knight only re-paths once it is more than
        // about 1.26 blocks from its slot.
        if (distanceToSqr(wx, getY(), wz) > 1.6) {
            getNavigation().moveTo(wx, owner.getY(), wz, 1.15);
        }
    }

    /** Slot {@code slot}'s {right, back} offset per formation. */
    private static double[] formationOffset(int f, int slot) {
        // Slots pair up outward on alternating sides. Slot 0 gives pair 1 on the right, slot 1
        // gives pair 1 on the left, slot 3 gives pair 2 on the left. In the line formation slot 3
        // is {-2.8, 0.6}, and in the wedge slot 2 is {2.4, 2.4}.
        int pair = slot / 2 + 1;
        int sign = (slot % 2 == 0) ? 1 : -1;
        return switch (f) {
            case 1 -> new double[]{pair * 1.4 * sign, 0.6};
            case 2 -> new double[]{pair * 1.2 * sign, pair * 1.2};
            case 3 -> {
                // The ring formations have eight 45° positions. Slot 2 sits directly behind the
                // owner, slot 6 directly ahead, and slot 8 lands on slot 0's spot again.
                double a = slot * (Math.PI / 4);
                yield new double[]{3.0 * Math.cos(a), 3.0 * Math.sin(a)};
            }
            case 4 -> {
                double a = slot * (Math.PI / 4);
                yield new double[]{1.8 * Math.cos(a), 1.8 * Math.sin(a)};
            }
            default -> new double[]{0, 1.5};
        };
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hit = super.doHurtTarget(target);
        if (hit && !level().isClientSide) {
            String guild = getGuild();
            // The bonus is ATK × (gear power − 1). A Black Opal sword with four Black Opal pieces
            // gives 1.75, so 75% of ATK is added.
            double atk = getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE);
            // Strong gear (see gearPower) adds a bonus strike on top of this hit.
            double gp = gearPower();
            if (gp > 1.0 && target instanceof LivingEntity gle) {
                gle.invulnerableTime = 0;
                gle.hurt(damageSources().mobAttack(this), (float) (atk * (gp - 1.0)));
            }
            if (guild.equals("mercenary")) {
                // Mercenaries heal 30% of ATK per landed hit, e.g. 2.7 HP at ATK 9.
                heal((float) (atk * 0.3));                       // lifesteal while swinging
            } else if (guild.equals("thieves") && target instanceof LivingEntity le
                    && getRandom().nextFloat() < 0.3f) {
                le.invulnerableTime = 0;
                le.hurt(damageSources().mobAttack(this), (float) (atk * 0.75)); // Backstab crit
                level().playSound(null, blockPosition(),
                        SoundEvents.PLAYER_ATTACK_CRIT, getSoundSource(), 1f, 1.2f);
            }
        }
        return hit;
    }

    /** Mages alternate chain lightning and a homing blood bolt (8 × spell power);
     *  everyone else fires an arrow at 60% of ATK. */
    @Override
    public void performRangedAttack(LivingEntity target, float velocity) {
        if (level().isClientSide) return;
        double atk = getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE);
        String guild = getGuild();
        if (guild.equals("mage")) {
            double sp = mageSpellPower();
            // Odd casts: chain lightning. Even casts: a homing blood bolt plus a Slowness hex.
            // Both scale with spell power.
            if ((mageCastCount++ & 1) == 1) {
                castChainLightning(target, atk * sp);
            } else {
                BloodBoltProjectile bolt = ModEntities.BLOOD_BOLT.get().create(level());
                if (bolt != null) {
                    bolt.setOwner(this);
                    bolt.setHomingTarget(target);
                    // Bolt damage scales only with spell power, not ATK. A plain spellbook gives
                    // 1.4, so the bolt deals 11.2.
                    bolt.setDamage((float) (8.0 * sp));
                    Vec3 origin = position().add(0, getEyeHeight() * 0.9, 0)
                            .add(getViewVector(1f).scale(0.6));
                    bolt.moveTo(origin.x, origin.y, origin.z, 0f, 0f);
                    Vec3 dir = target.getEyePosition().subtract(origin).normalize();
                    bolt.setDeltaMovement(dir.scale(0.9));
                    level().addFreshEntity(bolt);
                }
                // Slowness on the target, stronger at high spell power.
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, sp >= 1.8 ? 2 : 1));
                playSound(SoundEvents.EVOKER_CAST_SPELL, 1f, 1.2f);
            }
            return;
        }
        // Hunters and Marksmen loose real arrows.
        Arrow arrow = new Arrow(level(), this, new ItemStack(Items.ARROW),
                getMainHandItem().getItem() instanceof BowItem ? getMainHandItem() : null);
        double dx = target.getX() - getX();
        // The arrow aims at a third of the target's height. Adding 20% of the horizontal distance
        // to dy lifts the arc against gravity.
        double dy = target.getY(1.0 / 3.0) - arrow.getY();
        double dz = target.getZ() - getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        arrow.shoot(dx, dy + dist * 0.2, dz, 1.6f, 6.0f);
        // With ATK 15 an arrow's base damage is 9, before Power enchantments and velocity.
        arrow.setBaseDamage(atk * 0.6);
        // Pitch varies between about 0.83 and 1.25 per shot.
        playSound(SoundEvents.SKELETON_SHOOT, 1f, 1.0f / (getRandom().nextFloat() * 0.4f + 0.8f));
        level().addFreshEntity(arrow);
    }

    /**
     * Chain lightning: strikes {@code first} for 90% of {@code atk}, then arcs up to three
     * times to the nearest unstruck monster within 6 blocks of the last, each jump dealing
     * 65% of the previous. Monsters only; other fighters and creepers are skipped.
     */
    private void castChainLightning(LivingEntity first, double atk) {
        if (!(level() instanceof ServerLevel sl)) return;
        playSound(SoundEvents.EVOKER_CAST_SPELL, 1f, 1.6f);
        HashSet<Integer> struck = new HashSet<>();
        LivingEntity current = first;
        // Each strike keeps 65% of the previous one. With atk 10 the four strikes deal 9, 5.85,
        // 3.80 and about 2.47.
        double dmg = atk * 0.9;
        // The loop makes at most four strikes, the first target plus three jumps. It stops early
        // once no fresh monster is in reach.
        for (int jump = 0; jump < 4 && current != null; jump++) {
            // IDs are recorded before searching, so neither the current victim nor any earlier one
            // can be picked again.
            struck.add(current.getId());
            // Visual arc — a harmless bolt strike on the victim.
            LightningBolt vis = EntityType.LIGHTNING_BOLT.create(sl);
            if (vis != null) {
                vis.moveTo(Vec3.atBottomCenterOf(current.blockPosition()));
                vis.setVisualOnly(true);
                // With no cause set, no player is credited for the bolt. Being visual only, it
                // adds no fire or damage beyond the hurt call below.
                vis.setCause(null);
                sl.addFreshEntity(vis);
            }
            current.hurt(damageSources().indirectMagic(this, this), (float) dmg);
            dmg *= 0.65;
            LivingEntity cur = current;
            LivingEntity next = null;
            // The search box is a cube, and starting best at 6² also rejects its corners, limiting
            // jumps to a 6-block sphere around the last victim.
            double best = 6.0 * 6.0;
            for (Monster m : sl.getEntitiesOfClass(Monster.class, cur.getBoundingBox().inflate(6.0),
                    mm -> mm.isAlive() && !struck.contains(mm.getId())
                            && !(mm instanceof GuildFighterEntity) && !(mm instanceof Creeper))) {
                double d = m.distanceToSqr(cur);
                if (d < best) {
                    best = d;
                    next = m;
                }
            }
            current = next;
        }
    }

    // -------- setup / leveling --------

    public void setupGuildFighter(String guild, UUID owner, int tier, BlockPos banner, double scale) {
        // The guild must be set first, because applyStats, equipKnight and rebuildGoalSelector all
        // read getGuild.
        entityData.set(DATA_GUILD, idx(guild));
        this.ownerUUID = owner;
        // With no banner, the post defaults to where the fighter stands now. setup always leaves
        // it following.
        this.guardPos = banner == null ? blockPosition() : banner.immutable();
        this.guarding = false;
        clearRestriction();
        setBaby(false);
        this.tier = tier;
        // The trait is rolled before applyStats so its multipliers apply. setHealth follows so the
        // knight starts at its new maximum.
        this.trait = 1 + getRandom().nextInt(5);   // every recruit rolls a random trait (1–5)
        applyStats(scale);
        setHealth(getMaxHealth());
        equipKnight(tier);
        // Rebuild goals for the guild's combat style (bow, spells or melee).
        rebuildGoalSelector();
        updateName();
    }

    /** Health / strength for tier × guild × trait, scaled by {@code scale}. */
    private void applyStats(double scale) {
        // Example: a tier 2 mercenary with Tough at scale 1 gets 120 × 1.4 × 1.35 = 226.8 HP, 15
        // ATK, and speed 0.25 × 0.95 = 0.2375. Speed ignores scale.
        double[] b = tierBase(tier), gm = guildMul(getGuild()), tm = traitMods(trait);
        setBase(Attributes.MAX_HEALTH, b[0] * gm[0] * scale * tm[0]);
        setBase(Attributes.ATTACK_DAMAGE, b[1] * gm[1] * scale * tm[1]);
        setBase(Attributes.MOVEMENT_SPEED, gm[2] * tm[2]);
    }

    /** [hp, dmg] at the recruit's tier. */
    private static double[] tierBase(int tier) {
        return switch (tier) {
            case 1 -> new double[]{60, 9};   // Veteran
            case 2 -> new double[]{120, 15}; // Champion
            case 3 -> new double[]{200, 22}; // Royal Guard
            default -> new double[]{30, 5};  // Recruit
        };
    }

    /** [hp×, dmg×, base speed] by guild. */
    private static double[] guildMul(String guild) {
        return switch (guild) {
            case "mage" -> new double[]{0.8, 1.3, 0.28};
            case "mercenary" -> new double[]{1.4, 1.0, 0.25};
            case "thieves" -> new double[]{0.7, 1.2, 0.34};
            case "hunter" -> new double[]{0.9, 1.1, 0.32};
            default -> new double[]{1.0, 1.0, 0.27};
        };
    }

    /** Can this recruit be promoted a tier (not captains, medics, or already Royal Guard)? */
    public boolean canPromote() {
        return !captain && !isMedic() && tier < 3;
    }

    /** Promote one tier — re-applies its stats and heals so the gain reads. */
    public void doPromote(double scale) {
        if (!canPromote()) return;
        tier++;
        applyStats(scale);
        setHealth(getMaxHealth());
        updateName();
    }

    /** Reroll this recruit's trait. Never works on captains/medics. */
    public void doReroll(double scale) {
        if (captain || isMedic()) return;
        trait = 1 + getRandom().nextInt(5);
        applyStats(scale);
        setHealth(getMaxHealth());
        updateName();
    }

    /** Dismiss and hand back player-equipped gear instead of vanishing it with the entity. */
    public void dismissReturningGear(Player player) {
        returnLoadout(player);
        discard();
    }

    /** This recruit's rolled trait id (0 = none). */
    public int getTrait() {
        return trait;
    }

    /** Display name for a trait id. */
    public static String traitName(int t) {
        return switch (t) {
            case 1 -> "Brave";
            case 2 -> "Swift";
            case 3 -> "Tough";
            case 4 -> "Berserker";
            case 5 -> "Vigilant";
            default -> "";
        };
    }

    /** Per-trait [hp×, atk×, speed×]. */
    private static double[] traitMods(int t) {
        return switch (t) {
            case 1 -> new double[]{1.05, 1.12, 1.0};   // Brave: a bit stronger
            case 2 -> new double[]{1.0, 1.05, 1.20};   // Swift: quick
            case 3 -> new double[]{1.35, 1.0, 0.95};   // Tough: much more health, a little slower
            case 4 -> new double[]{0.85, 1.30, 1.05};  // Berserker: frail, hits hard
            case 5 -> new double[]{1.15, 1.05, 1.08};  // Vigilant: a dependable all-rounder
            default -> new double[]{1.0, 1.0, 1.0};
        };
    }

    /** Shared nameplate readout: role, HP, ATK, speed and stance. */
    public String statLine() {
        // An outpost defender's role outranks its tier (a tier-1 Marksman still reads "Marksman").
        String role = isMedic() ? "Medic"
                : captain ? "Commander"
                : outpostRole == ROLE_SHIELDBEARER ? "Shieldbearer"
                : outpostRole == ROLE_MARKSMAN ? "Marksman"
                : tierName(tier);
        // The trait suffix is hidden for captains and medics, whose trait is 0 anyway.
        String tr = (trait > 0 && !captain && !isMedic()) ? " (" + traitName(trait) + ")" : "";
        // HP rounds up, so a living knight at 0.3 HP shows 1 rather than 0.
        int hp = (int) Math.ceil(getHealth());
        int maxHp = Math.round(getMaxHealth());
        int atk = (int) Math.round(getAttributeValue(Attributes.ATTACK_DAMAGE));
        double spd = getAttributeValue(Attributes.MOVEMENT_SPEED);
        // Locale.ROOT keeps a dot as the decimal separator whatever the server locale.
        return Guild.display(getGuild()) + " " + role + tr + " — " + hp + "/" + maxHp + " HP · " + atk
                + " ATK · spd " + String.format(java.util.Locale.ROOT, "%.2f", spd) + " · "
                + (guarding ? "Guard" : "Follow");
    }

    private void equipKnight(int tier) {
        String guild = getGuild();
        // Mages get a spellbook and hunters a bow at every tier. Other guilds get stone, iron,
        // diamond or netherite swords by tier.
        Item weapon = guild.equals("hunter") ? Items.BOW
                : (guild.equals("mage") ? ModItems.ELDRITCH_SPELLBOOK.get()
                : tier >= 3 ? Items.NETHERITE_SWORD
                : tier == 2 ? Items.DIAMOND_SWORD
                : tier == 1 ? Items.IRON_SWORD : Items.STONE_SWORD);
        ItemStack wep = new ItemStack(weapon);
        if (guild.equals("hunter")) {
            // Hunters are bowmen: a Power bow scaled with rank, plus Unbreaking.
            enchant(wep, Enchantments.POWER, tier + 1);
            enchant(wep, Enchantments.UNBREAKING, 3);
        } else if (!guild.equals("mage")) {
            // Mages' spellbooks get no enchants; melee swords scale with tier.
            enchant(wep, Enchantments.SHARPNESS, tier + 1);
            if (tier >= 2) enchant(wep, Enchantments.KNOCKBACK, 1);
            enchant(wep, Enchantments.UNBREAKING, 3);
        }
        setItemSlot(EquipmentSlot.MAINHAND, wep);
        // Every guild gets a shield, including hunters and mages.
        setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));

        Item[] armor;
        if (tier >= 3) {
            armor = new Item[]{Items.NETHERITE_HELMET, Items.NETHERITE_CHESTPLATE, Items.NETHERITE_LEGGINGS, Items.NETHERITE_BOOTS};
        } else if (tier >= 2) {
            armor = new Item[]{Items.DIAMOND_HELMET, Items.DIAMOND_CHESTPLATE, Items.DIAMOND_LEGGINGS, Items.DIAMOND_BOOTS};
        } else if (tier == 1) {
            armor = new Item[]{Items.IRON_HELMET, Items.IRON_CHESTPLATE, Items.IRON_LEGGINGS, Items.IRON_BOOTS};
        } else {
            // Recruits wear only a helmet and chestplate.
            armor = new Item[]{Items.IRON_HELMET, Items.IRON_CHESTPLATE, null, null};
        }
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        // Protection is tier + 1 capped at 4, e.g. tier 3 gives Protection IV.
        int prot = Math.min(4, tier + 1);
        for (int i = 0; i < 4; i++) {
            if (armor[i] == null) continue;
            ItemStack piece = new ItemStack(armor[i]);
            enchant(piece, Enchantments.PROTECTION, prot);
            enchant(piece, Enchantments.UNBREAKING, 3);
            setItemSlot(slots[i], piece);
        }

        // Keep their kit — they don't drop it on death.
        for (EquipmentSlot slot : EquipmentSlot.values()) setDropChance(slot, 0f);
    }

    private void enchant(ItemStack stack, net.minecraft.resources.ResourceKey<net.minecraft.world.item.enchantment.Enchantment> key, int lvl) {
        var reg = level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        // Both lookups throw if the enchantment is not in the registry.
        stack.enchant(reg.getOrThrow(key), lvl);
    }

    private void setBase(net.minecraft.core.Holder<Attribute> attr, double v) {
        AttributeInstance inst = getAttribute(attr);
        // A missing attribute is skipped silently.
        if (inst != null) inst.setBaseValue(v);
    }

    /**
     * Math.floorMod keeps any stored index inside Guild.ALL, so a stale or negative saved index
     * still maps to a guild instead of throwing. With five guilds, -1 becomes 4 and 7 becomes 2.
     */
    public String getGuild() { return Guild.ALL[Math.floorMod(entityData.get(DATA_GUILD), Guild.ALL.length)]; }
    public UUID getOwner() { return ownerUUID; }

    public Player getOwnerPlayer() {
        // Only players in this fighter's level are found. An owner in another dimension reads as
        // null, which stops following, auras and healing.
        return ownerUUID == null ? null : level().getPlayerByUUID(ownerUUID);
    }

    /** Keep a kingdom's army count honest when one of its kingdom fighters falls. */
    @Override
    public void die(DamageSource source) {
        if (!level().isClientSide && kingdomArmy && ownerUUID != null && level() instanceof ServerLevel sl
                && sl.getServer() != null) {
            String guild = getGuild();
            KingdomData.Kingdom k = KingdomData.get(sl.getServer()).get(guild);
            // The army count is only decremented while positive, so it never goes below zero.
            if (k != null && k.army > 0) {
                k.army--;
                KingdomData.get(sl.getServer()).markDirty();
            }
        }
        super.die(source);
    }

    /**
     * Owned mobs and friendly fire never hurt it. Players and other fighters only hurt it
     * during a conquest war at its position or in an active kingdom battle; anything else
     * deals damage normally.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The order matters. Owned mobs, the owner's fighters and the owner himself are refused
        // before anything else. Non-player, non-fighter sources, including damage with no attacker
        // such as fire or drowning, then take normal damage.
        Entity attacker = source.getEntity();
        // Never accept damage from owned mobs (tamed pets, summons).
        if (attacker instanceof OwnableEntity o && o.getOwnerUUID() != null) return false;
        // Never accept friendly fire from our own side: fellow fighters of the same owner or the owner.
        if (ownerUUID != null && attacker instanceof GuildFighterEntity gf && ownerUUID.equals(gf.getOwner())) return false;
        if (ownerUUID != null && attacker instanceof Player p && ownerUUID.equals(p.getUUID())) return false;
        // Anything that isn't a fighter or player deals damage normally.
        if (!(attacker instanceof GuildFighterEntity) && !(attacker instanceof Player)) return super.hurt(source, amount);
        if (level() instanceof ServerLevel sl) {
            // A conquest war at this position opens it to fighters and players.
            if (ConquestManager.atWar(sl, blockPosition())) return super.hurt(source, amount);
            // Unlike targeting, damage during a guild war needs no siege site and no 80-block
            // limit. Only the army-against-guard pairing is required.
            if (attacker instanceof GuildFighterEntity gf
                    && (kingdomArmy && gf.isGuarding() || isGuarding() && gf.isKingdomArmy())
                    && (KingdomWarData.get(sl.getServer()).atWar(getGuild(), gf.getGuild())
                    || isActiveKingdomBattleEnemy(this, gf, sl))) {
                return super.hurt(source, amount);
            }
        }
        // A player or fighter outside a conquest war or kingdom battle deals no damage at all.
        return false;
    }

    /**
     * Two fighters are siege enemies only if they are in different guilds and hold opposite roles.
     * At some region the siege guild must be the army side and the site owner the guard side, with
     * both fighters within 80 blocks of the site core, or of the region centre when no core is
     * set.
     */
    private static boolean isActiveKingdomBattleEnemy(GuildFighterEntity a, GuildFighterEntity b, ServerLevel level) {
        if (a == null || b == null || a.getGuild().equals(b.getGuild())) return false;
        boolean opposingRoles = a.isKingdomArmy() && b.isGuarding() || a.isGuarding() && b.isKingdomArmy();
        if (!opposingRoles) return false;
        net.minecraft.server.MinecraftServer server = level.getServer();
        if (server == null) return false;
        ConquestData conquest = ConquestData.get(server);
        for (ConquestRegion region : ConquestRegion.REGIONS) {
            ConquestData.SiteState site = conquest.site(region.id());
            // Sites without an active siege or without an owner guild are skipped.
            if (site == null || site.kingdomSiegeGuild == null || site.kingdomSiegeGuild.isEmpty()
                    || site.ownerGuild == null) {
                continue;
            }
            boolean attackerDefenderPair = (a.isKingdomArmy()
                    && site.kingdomSiegeGuild.equals(a.getGuild())
                    && b.isGuarding() && site.ownerGuild.equals(b.getGuild()))
                    || (b.isKingdomArmy() && site.kingdomSiegeGuild.equals(b.getGuild())
                    && a.isGuarding() && site.ownerGuild.equals(a.getGuild()));
            if (attackerDefenderPair) {
                BlockPos target = site.corePos != null ? site.corePos
                        : ConquestRegion.center(level, ConquestRegion.indexOf(region.id()));
                if (a.distanceToSqr(target.getX() + 0.5, target.getY(), target.getZ() + 0.5) <= 80 * 80
                        && b.distanceToSqr(target.getX() + 0.5, target.getY(), target.getZ() + 0.5) <= 80 * 80) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True when this knight belongs to a kingdom army. */
    public boolean isKingdomArmy() { return kingdomArmy; }
    public void setKingdomArmy(boolean kingdomArmy) { this.kingdomArmy = kingdomArmy; }
    public boolean isKingdomMarching() { return kingdomMarching; }
    public BlockPos getKingdomMarchTarget() { return kingdomMarchTarget; }
    public String getKingdomMarchSite() { return kingdomMarchSite; }

    public void setKingdomMarchTarget(BlockPos target, String siteId) {
        kingdomMarchTarget = target == null ? BlockPos.ZERO : target.immutable();
        kingdomMarchSite = siteId == null ? "" : siteId;
        // ZERO is the "no target" sentinel, so a march target exactly at the origin never starts a
        // march.
        kingdomMarching = target != null && !kingdomMarchTarget.equals(BlockPos.ZERO);
        if (kingdomMarching) {
            // Marching switches the fighter to follow stance and lifts any guard restriction, so
            // the march path is not clipped to the post.
            setStance(false);
            clearRestriction();
        }
        updateName();
    }

    public void clearKingdomMarch() {
        kingdomMarching = false;
        kingdomMarchTarget = BlockPos.ZERO;
        kingdomMarchSite = "";
    }

    public boolean isGuarding() { return guarding; }

    static class KingdomMarchGoal extends Goal {
        private final GuildFighterEntity mob;
        private int recalc;

        KingdomMarchGoal(GuildFighterEntity mob) {
            this.mob = mob;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return mob.isKingdomMarching() && !mob.getKingdomMarchTarget().equals(BlockPos.ZERO);
        }

        @Override
        public boolean canContinueToUse() {
            // The march ends within 6 blocks of the target.
            return canUse() && mob.distanceToSqr(mob.getKingdomMarchTarget().getX() + 0.5,
                    mob.getKingdomMarchTarget().getY(), mob.getKingdomMarchTarget().getZ() + 0.5) > 6.0 * 6.0;
        }

        @Override
        public void tick() {
            // recalc starts at 0, so the first tick paths at once. After that the path is
            // refreshed every 20 ticks.
            if (--recalc > 0) return;
            recalc = 20;
            BlockPos target = mob.getKingdomMarchTarget();
            mob.getNavigation().moveTo(target.getX() + 0.5, target.getY(), target.getZ() + 0.5, 1.15);
        }
    }
    public boolean isCaptain() { return captain; }
    public int getTier() { return tier; }

    // -------- medic --------

    /** A medic: bound to its owner, heals, and never fights. */
    public void setupMedic(String guild, UUID owner, BlockPos anchor, double scale) {
        // The medic reuses tier 1 setup, keeping its iron armour at drop chance 0, then overrides
        // hands, stats and trait.
        setupGuildFighter(guild, owner, 1, anchor, scale);
        trait = 0;   // traits are for fighting knights, not medics
        entityData.set(DATA_MEDIC, true);
        targetSelector.removeAllGoals(g -> true);   // never acquires a target — pure support
        setBase(Attributes.MAX_HEALTH, 120.0 * scale);
        setBase(Attributes.ATTACK_DAMAGE, 1.0);
        setBase(Attributes.MOVEMENT_SPEED, 0.30);
        setHealth(getMaxHealth());
        // The Totem of Undying is its only item: one saved death. Never dropped (drop chance 0).
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.TOTEM_OF_UNDYING));
        setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        setDropChance(EquipmentSlot.MAINHAND, 0f);
        // This second rebuild is needed because the one inside setupGuildFighter ran before
        // DATA_MEDIC was set, and so chose a combat goal.
        rebuildGoalSelector();   // swap off the melee goal — it never fights
        updateName();
    }

    // -------- captain --------

    /** A Captain: a Royal Guard repurposed as a tanky commander that rallies nearby allies. */
    public void setupCaptain(String guild, UUID owner, BlockPos banner, double scale) {
        // The trait and stats rolled inside setupGuildFighter are overwritten here, so a captain's
        // roll leaves no trace.
        setupGuildFighter(guild, owner, 3, banner, scale);   // tier 3 → Royal Guard gear
        this.captain = true;
        this.trait = 0;     // the commander has its aura instead of a rolled trait
        // Tanky, hard-hitting, with a fixed speed.
        setBase(Attributes.MAX_HEALTH, 300.0 * scale);
        setBase(Attributes.ATTACK_DAMAGE, 28.0 * scale);
        setBase(Attributes.MOVEMENT_SPEED, 0.30);
        setHealth(getMaxHealth());
        updateName();
    }

    // -------- outpost defenders --------

    /** Post a knight at an outpost: role-specific gear + stats. */
    public void setupOutpostDefender(String guild, UUID owner, int tier, BlockPos anchor, double scale, int role) {
        // The role must be set before setup, because the rebuilt goals and stat line read it. For
        // ROLE_CAPTAIN the tier argument is ignored and tier 3 is used.
        this.outpostRole = role;
        if (role == ROLE_CAPTAIN) {   // role 3 == ROLE_CAPTAIN → repurposed Royal Guard (commander)
            setupCaptain(guild, owner, anchor, scale);
        } else {
            setupGuildFighter(guild, owner, tier, anchor, scale);
        }
        if (role == ROLE_SHIELDBEARER) {
            // HEAVY melee: a sword + shield, high armour, knockback resistance and health.
            setItemSlot(EquipmentSlot.MAINHAND,
                    new ItemStack(tier >= 2 ? Items.DIAMOND_SWORD : Items.IRON_SWORD));
            setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
            setBase(Attributes.KNOCKBACK_RESISTANCE, 0.85);
            // Example at tier 2: 18 armour and (140 + 80) × scale = 220 × scale HP.
            setBase(Attributes.ARMOR, 12.0 + tier * 3.0);
            setBase(Attributes.MAX_HEALTH, (140.0 + tier * 40.0) * scale);
            setHealth(getMaxHealth());
        } else if (role == ROLE_MARKSMAN) {
            // RANGED: a Power + Punch bow and a stack of arrows.
            ItemStack bow = new ItemStack(Items.BOW);
            // A Marksman's Power runs one level above a hunter's at the same tier, e.g. Power 4 at
            // tier 2.
            enchant(bow, Enchantments.POWER, tier + 2);
            enchant(bow, Enchantments.PUNCH, 1);           // keeps the nearest from crowding in
            setItemSlot(EquipmentSlot.MAINHAND, bow);
            // Arrows replace the default shield, so Marksmen never raise one.
            setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.ARROW, 64));  // pre-stocked quiver
            setBase(Attributes.MAX_HEALTH, (80.0 + tier * 25.0) * scale);      // squishy — keep them back
            setHealth(getMaxHealth());
        }
        rebuildGoalSelector();   // swap the default melee goal for the role's (Shieldbearer stays melee)
        updateName();
    }

    /** Guard holds its post within GUARD_RADIUS; follow stays at its owner's side. */
    public void setStance(boolean guard) {
        this.guarding = guard;
        if (guard) {
            // BlockPos.ZERO means no post has been set, so the current position becomes the post.
            BlockPos home = (guardPos == null || guardPos.equals(BlockPos.ZERO))
                    ? blockPosition() : guardPos;
            guardPos = home;
            restrictTo(home, GUARD_RADIUS);
            getNavigation().moveTo(home.getX() + 0.5, home.getY(), home.getZ() + 0.5, 1.0);
        } else {
            clearRestriction();
            getNavigation().stop();
        }
        updateName();
    }

    private void updateName() {
        // Captains and medics get a bold name.
        setCustomName(captain || isMedic()
                ? Component.literal(statLine())
                        .withStyle(Guild.color(getGuild()), ChatFormatting.BOLD)
                : Component.literal(statLine()).withStyle(Guild.color(getGuild())));
        setCustomNameVisible(false);
    }

    // -------- interaction: promote/reroll · dismiss · equip gear · stance --------

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Client interactions always report success, and the logic below runs only on the server.
        if (level().isClientSide) return InteractionResult.sidedSuccess(true);
        // Anyone other than the owner gets the default Husk interaction.
        if (!player.getUUID().equals(ownerUUID)) return super.mobInteract(player, hand);

        ItemStack held = player.getItemInHand(hand);
        // Knight Commission: promote the knight, or reroll its trait when sneaking.
        if (held.is(ModItems.KNIGHT_COMMISSION.get())) {
            if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
                if (player.isShiftKeyDown()) GuildGarrison.rerollKnight(sp, this);
                else GuildGarrison.promoteKnight(sp, this);
            }
            return InteractionResult.sidedSuccess(false);
        }
        // Shift-click with an empty hand: dismiss, returning player-equipped gear.
        // Two-click confirmation (within 3s) so a stray shift-interact never kills a knight.
        if (player.isShiftKeyDown() && held.isEmpty()) {
            long now = level().getGameTime();
            // The first sneak-click arms for 60 ticks (3 s). A second click inside that window
            // dismisses the knight.
            if (now > dismissArmTick) {
                dismissArmTick = now + 60;
                GuildManager.msg(player, "Sneak-click again within 3s to dismiss this knight.", ChatFormatting.YELLOW);
            } else {
                String what = isMedic() ? "Medic" : captain ? "Commander" : tierName(tier);
                dismissReturningGear(player);
                GuildManager.msg(player, "Dismissed your " + what + " (gear returned).", ChatFormatting.GRAY);
            }
            return InteractionResult.sidedSuccess(false);
        }
        // A weapon, tool, shield, spellbook or armour piece in hand equips the matching slot.
        if (!held.isEmpty()) {
            EquipmentSlot slot = loadoutSlot(held);
            if (slot == null) {
                GuildManager.msg(player, "Hand me a weapon, tool, shield, spellbook or armor to equip.", ChatFormatting.GRAY);
                return InteractionResult.sidedSuccess(false);
            }
            // Only return the replaced piece if it was PLAYER gear (drop chance > 0);
            // the knight's own starting gear is simply replaced.
            boolean oldWasPlayerGear = getEquipmentDropChance(slot) > 0f;
            // Only one item is equipped, and the stack in the player's hand shrinks by one.
            ItemStack toEquip = held.copy();
            toEquip.setCount(1);
            ItemStack old = getItemBySlot(slot).copy();
            setItemSlot(slot, toEquip);
            setDropChance(slot, 1f);   // marks it as player gear: always dropped and returned on dismissal
            if (slot == EquipmentSlot.MAINHAND) rebuildGoalSelector();
            held.shrink(1);
            // If the inventory is full, the returned piece drops at the player's feet.
            if (oldWasPlayerGear && !old.isEmpty() && !player.getInventory().add(old)) player.drop(old, false);
            String msg = "Equipped " + toEquip.getHoverName().getString() + " to your knight.";
            if (getGuild().equals("mage")) {
                msg += " Spell power: " + Math.round(mageSpellPower() * 100) + "%.";
            } else {
                double gp = gearPower();
                if (gp > 1.0) msg += " Power: " + Math.round(gp * 100) + "%.";
            }
            GuildManager.msg(player, msg, ChatFormatting.GREEN);
            return InteractionResult.sidedSuccess(false);
        }
        // Empty hand: toggle FOLLOW ⇄ GUARD.
        setStance(!guarding);
        GuildManager.msg(player, guarding ? "Knight now guarding the hall." : "Knight now following you.", ChatFormatting.YELLOW);
        return InteractionResult.sidedSuccess(false);
    }

    /** Which equipment slot a held item loads: shields → offhand, armour → its slot, weapons/tools/spellbooks → main hand. */
    private EquipmentSlot loadoutSlot(ItemStack stack) {
        net.minecraft.world.item.Item it = stack.getItem();
        // Shields are checked first. Anything not matched returns null and equips nothing.
        if (it instanceof ShieldItem) return EquipmentSlot.OFFHAND;
        if (it instanceof ArmorItem armor) return armor.getEquipmentSlot();
        if (it instanceof SwordItem || it instanceof AxeItem || it instanceof BowItem
                || it instanceof CrossbowItem || it instanceof DiggerItem
                || it instanceof io.redspace.ironsspellbooks.item.SpellBook) return EquipmentSlot.MAINHAND;
        return null;
    }

    /** Return every player-equipped piece to the owner. */
    private void returnLoadout(Player player) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Only slots marked as player gear (drop chance above 0) are returned. Starting kit
            // vanishes with the knight.
            if (getEquipmentDropChance(slot) <= 0f) continue;   // not player-equipped
            ItemStack s = getItemBySlot(slot).copy();
            if (!s.isEmpty() && !player.getInventory().add(s)) player.drop(s, false);
            // The slot is emptied after copying, so the same piece cannot be handed back twice.
            setItemSlot(slot, ItemStack.EMPTY);
        }
    }

    /**
     * Spell power multiplier from what the knight wields: +0.9 for an Ascendant Eldritch
     * spellbook, +0.4 for any other spellbook, and +0.12 per Umbral armour piece.
     */
    public double mageSpellPower() {
        double power = 1.0;
        net.minecraft.world.item.Item main = getMainHandItem().getItem();
        // Example: an Ascendant spellbook with four Umbral pieces gives 1.0 + 0.9 + 0.48 = 2.38.
        if (main instanceof AscendantEldritchSpellbookItem) power += 0.9;
        else if (main instanceof io.redspace.ironsspellbooks.item.SpellBook) power += 0.4;
        // Every Umbral armour piece focuses the caster a touch.
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            if (getItemBySlot(slot).getItem() instanceof UmbralArmorItem) power += 0.12;
        }
        return power;
    }

    /**
     * Damage multiplier from a fighter's gear: Ascendant Blightfang / Infernal axe +1.0,
     * regular Blightfang / Infernal axe +0.6, Black Opal sword / axe +0.35, and +0.1 per
     * Black Opal armour piece.
     */
    public double gearPower() {
        double power = 1.0;
        net.minecraft.world.item.Item w = getMainHandItem().getItem();
        // Only the highest matching weapon bonus counts. Armour adds up to +0.4, so the maximum is
        // 2.4.
        if (w instanceof AscendantBlightfangItem || w instanceof AscendedInfernalAxeItem) power += 1.0;
        else if (w instanceof BlightfangItem || w instanceof InfernalAxeItem) power += 0.6;
        else if (w instanceof BlackOpalSwordItem || w instanceof BlackOpalAxeItem) power += 0.35;
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            if (getItemBySlot(slot).getItem() instanceof BlackOpalArmorItem) power += 0.1;
        }
        return power;
    }

    // -------- naming --------

    public static String tierName(int tier) {
        return switch (tier) { case 1 -> "Veteran"; case 2 -> "Champion"; case 3 -> "Royal Guard"; default -> "Recruit"; };
    }

    /**
     * Unknown guild names fall back to index 0, the same guild an unset DATA_GUILD reads as.
     */
    private static int idx(String g) {
        for (int i = 0; i < Guild.ALL.length; i++) if (Guild.ALL[i].equals(g)) return i;
        return 0;
    }

    // -------- persistence --------

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("GuildIdx", entityData.get(DATA_GUILD));
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
        tag.putBoolean("Guarding", guarding);
        tag.putBoolean("Captain", captain);
        tag.putBoolean("Medic", isMedic());
        tag.putInt("OutpostRole", outpostRole);
        tag.putBoolean("KingdomArmy", kingdomArmy);
        tag.putBoolean("KingdomMarching", kingdomMarching);
        tag.putInt("MarchX", kingdomMarchTarget.getX());
        tag.putInt("MarchY", kingdomMarchTarget.getY());
        tag.putInt("MarchZ", kingdomMarchTarget.getZ());
        tag.putString("MarchSite", kingdomMarchSite);
        tag.putInt("Formation", formation);
        tag.putInt("FormSlot", formSlot);
        tag.putInt("Trait", trait);
        tag.putInt("Tier", tier);
        tag.putInt("GuardX", guardPos.getX());
        tag.putInt("GuardY", guardPos.getY());
        tag.putInt("GuardZ", guardPos.getZ());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Missing keys read as 0 or false. An old tag therefore loads as guild 0, tier 0,
        // following, with no march.
        entityData.set(DATA_GUILD, tag.getInt("GuildIdx"));
        ownerUUID = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        guardPos = new BlockPos(tag.getInt("GuardX"), tag.getInt("GuardY"), tag.getInt("GuardZ"));
        guarding = tag.getBoolean("Guarding");
        captain = tag.getBoolean("Captain");
        outpostRole = tag.getInt("OutpostRole");
        // The medic flag must be restored before the two lines below, which both branch on it.
        entityData.set(DATA_MEDIC, tag.getBoolean("Medic"));
        kingdomArmy = tag.getBoolean("KingdomArmy");
        kingdomMarching = tag.getBoolean("KingdomMarching");
        kingdomMarchTarget = new BlockPos(tag.getInt("MarchX"), tag.getInt("MarchY"), tag.getInt("MarchZ"));
        kingdomMarchSite = tag.contains("MarchSite") ? tag.getString("MarchSite") : "";
        formation = tag.getInt("Formation");
        formSlot = tag.getInt("FormSlot");
        trait = tag.getInt("Trait");
        tier = tag.getInt("Tier");
        // A restored medic must be target-less (the setup-time removal isn't replayed on load).
        if (isMedic()) targetSelector.removeAllGoals(g -> true);
        rebuildGoalSelector();
        // The guard restriction is rebuilt from guardPos here. A ZERO post is treated as unset, as
        // in setStance.
        if (guarding && !guardPos.equals(BlockPos.ZERO)) restrictTo(guardPos, GUARD_RADIUS);
        updateName();
    }

    /** Follows the owner when not guarding: pathfinds to them, and teleports when it
     *  falls more than 32 blocks behind. */
    static class FollowOwnerGoal extends Goal {
        private final GuildFighterEntity mob;
        private final double speed;
        private Player owner;
        private int recalc;
        FollowOwnerGoal(GuildFighterEntity mob, double speed) {
            this.mob = mob;
            this.speed = speed;
            setFlags(java.util.EnumSet.of(Goal.Flag.MOVE));
        }
        @Override
        public boolean canUse() {
            // Passengers and guards never follow.
            if (mob.isGuarding() || mob.isPassenger()) return false;
            Player o = mob.getOwnerPlayer();
            if (o == null || o.isSpectator()) return false;
            // Having any target blocks following, so fights take priority over keeping up.
            if (mob.getTarget() != null) return false;        // mid-fight — let it swing
            // The fighter only starts following beyond 12 blocks and keeps going until it is
            // within 7 blocks. The gap stops it from starting and stopping at a single distance.
            if (mob.distanceToSqr(o) < 12 * 12) return false; // already close — HOLD, don't mill about
            owner = o;
            return true;
        }
        @Override
        public boolean canContinueToUse() {
            return owner != null && !mob.isGuarding() && !mob.isPassenger()
                    && mob.getTarget() == null && !mob.getNavigation().isDone()
                    && mob.distanceToSqr(owner) > 7 * 7;
        }
        @Override public void start() { recalc = 0; }
        @Override public void stop() { owner = null; mob.getNavigation().stop(); }
        @Override
        public void tick() {
            if (owner == null) return;
            mob.getLookControl().setLookAt(owner, 10.0f, mob.getMaxHeadXRot());
            if (--recalc > 0) return;
            // The path is refreshed every 10 ticks, while the look direction updates every tick.
            recalc = 10;
            // Beyond 32 blocks the fighter teleports onto the owner's exact position instead of
            // pathing.
            if (mob.distanceToSqr(owner) > 32 * 32) {
                mob.moveTo(owner.getX(), owner.getY(), owner.getZ(), mob.getYRot(), mob.getXRot());
                mob.getNavigation().stop();
            } else {
                mob.getNavigation().moveTo(owner, speed);
            }
        }
    }
}
