/*
 * Runs a colonist that, on the server every 10 ticks, checks that its colony still exists, counts
 * down a hunger timer, walks home at night and sometimes plays a villager sound by day. Meals go
 * through tryEat, which takes one food item from the nearest container that findStore finds around
 * the home. The result sets the fed flag, which updateName turns into a "(hungry)" suffix on the
 * floating name. Name, personality, hunger timer, fed flag, colony id and home are all saved and
 * restored, and loading rebuilds the displayed name. Name and personality are rolled only in
 * setup; without it the citizen shows as "Citizen" with personality "Cheerful".
 */
package net.zenvoza.brokentrees.entity.custom;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.Container;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.zenvoza.brokentrees.colony.ColonyManager;

/**
 * One colonist of a colony: a wandering settler with a name, a personality and a hunger need.
 * It eats food from a nearby container on a slow timer (turning hungry if none is found),
 * walks home at night, and occasionally makes villager sounds during the day. Takes no fall
 * damage and is persistent.
 */
public class ColonyCitizenEntity extends PathfinderMob {

    /**
     * When null, the colony-existence check is skipped entirely, so such a citizen never despawns
     * through it.
     */
    private UUID colonyId = null;
    /**
     * Empty until setup or a load sets it; updateName shows "Citizen" while it stays empty.
     */
    private String citizenName = "";
    /** Personality rolled in setup. Index into {@link #PERSONALITIES}. */
    private int personality = 0;
    /**
     * When null, goHome does nothing and findStore searches around the citizen's own position.
     */
    private BlockPos homePos = null;
    /** Ticks until the colonist next needs to eat. */
    private int hungerTimer = 1200;
    /** Whether the most recent meal succeeded. False means the colonist is hungry. */
    private boolean fed = true;

    /**
     * Saved personality values are indices into this array, so reordering it changes what loaded
     * citizens report.
     */
    public static final String[] PERSONALITIES = {"Cheerful", "Hardworking", "Curious", "Grumpy", "Lazy"};
    private static final String[] CITIZEN_NAMES = {
            "Bjorn", "Astrid", "Cedric", "Mara", "Tobias", "Elsa", "Gunnar", "Rowan", "Ingrid", "Soren",
            "Wren", "Magnus", "Freya", "Aldric", "Nessa", "Dax", "Lena", "Otto", "Sif", "Halvar",
            "Petra", "Roald", "Yara", "Finn", "Greta", "Lars", "Maeve", "Osric", "Tilda", "Viggo"
    };

    public ColonyCitizenEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.setPersistenceRequired();
        this.setCanPickUpLoot(false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new FloatGoal(this));
        // Flee from hostile mobs.
        this.goalSelector.addGoal(2, new AvoidEntityGoal<>(this, Monster.class, 8.0F, 1.0, 1.2));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean causeFallDamage(float distance, float mult, DamageSource source) {
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.VILLAGER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.VILLAGER_DEATH;
    }

    /** Assigns colony and home, and rolls a name and personality. */
    public void setup(UUID colonyId, BlockPos home) {
        this.colonyId = colonyId;
        this.homePos = home != null ? home.immutable() : null;
        // Each citizen draws its name independently and uniformly, so two citizens of one colony
        // can share a name.
        this.citizenName = CITIZEN_NAMES[this.getRandom().nextInt(CITIZEN_NAMES.length)];
        this.personality = this.getRandom().nextInt(PERSONALITIES.length);
        this.setHealth(this.getMaxHealth());
        updateName();
    }

    public UUID getColonyId() {
        return this.colonyId;
    }

    public String getCitizenName() {
        return this.citizenName;
    }

    public String getPersonality() {
        // floorMod keeps any saved index in range, e.g. 7 maps to 2, "Curious", and -1 maps to 4,
        // "Lazy".
        return PERSONALITIES[Math.floorMod(this.personality, PERSONALITIES.length)];
    }

    public void setHome(BlockPos pos) {
        this.homePos = pos == null ? null : pos.immutable();
    }

    /**
     * Called after setup, after each meal attempt and after loading, so the label tracks the
     * current fed flag.
     */
    private void updateName() {
        String who = this.citizenName.isEmpty() ? "Citizen" : this.citizenName;
        String warn = this.fed ? "" : " (hungry)";
        this.setCustomName(Component.literal(who + warn).withStyle(ChatFormatting.WHITE));
        this.setCustomNameVisible(true);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (this.level().isClientSide) return;
        if (!(this.level() instanceof ServerLevel sl)) return;
        long t = sl.getGameTime();
        // One pass every 10 ticks; 200 and 220 are multiples of 10, so the checks on them below
        // are reached.
        if (t % 10 != 0) return;

        // A 25% roll per 200-tick check gives about 4 checks, or 800 ticks, before despawn on
        // average; the return also skips hunger and night logic for that pass.
        if (this.colonyId != null && t % 200 == 0 && !colonyExists(sl)) {
            // The colony no longer exists; occasionally despawn.
            if (this.getRandom().nextFloat() < 0.25f) this.discard();
            return;
        }

        // Hunger: the timer counts down every 200 ticks; when it runs out, try to eat food from
        // a nearby container and mark the citizen hungry if none was found.
        if (t % 200 == 0) {
            // Starting from 1200, six steps of 200 reach 0, so the first meal is tried roughly
            // 1200 ticks after spawn. Each reset to 2400 then spaces later meals 2400 ticks apart.
            this.hungerTimer -= 200;
            if (this.hungerTimer <= 0) {
                // fed turns false when no food is found and stays so until the next attempt 2400
                // ticks later.
                this.fed = tryEat(sl);
                this.hungerTimer = 2400;
                updateName();
            }
        }

        // At night the citizen is sent home on every pass and plays no ambient sound.
        if (isNight(sl)) {
            goHome();
        } else if (t % 220 == 0 && this.getRandom().nextFloat() < 0.4f) {
            sl.playSound(null, this.blockPosition(), SoundEvents.VILLAGER_AMBIENT, this.getSoundSource(), 0.35f, 0.9f + this.getRandom().nextFloat() * 0.2f);
        }
    }

    private boolean colonyExists(ServerLevel sl) {
        MinecraftServer server = sl.getServer();
        return server != null && ColonyManager.get(server).get(this.colonyId) != null;
    }

    private boolean isNight(ServerLevel sl) {
        // Time within the current day; 13000 through 22999 counts as night, e.g. day time 37000
        // gives 13000, which is night.
        long d = sl.getDayTime() % 24000L;
        return d >= 13000L && d < 23000L;
    }

    private void goHome() {
        if (this.homePos == null) return;
        // Squared distance above 6 means more than about 2.45 blocks away; closer than that, no
        // new path is set.
        if (this.blockPosition().distSqr(this.homePos) > 6.0) {
            this.getNavigation().moveTo(this.homePos.getX() + 0.5, this.homePos.getY(), this.homePos.getZ() + 0.5, 0.55);
        }
    }

    /**
     * Returns false when there is no container or no food. Otherwise it removes one item from the
     * first slot whose stack has the food component and marks the container changed.
     */
    private boolean tryEat(ServerLevel sl) {
        Container store = findStore(sl);
        if (store == null) return false;
        for (int i = 0; i < store.getContainerSize(); i++) {
            ItemStack s = store.getItem(i);
            if (!s.isEmpty() && s.has(DataComponents.FOOD)) {
                s.shrink(1);
                store.setChanged();
                return true;
            }
        }
        return false;
    }

    /** Nearest container around home, or around the citizen if it has no home. */
    private Container findStore(ServerLevel sl) {
        BlockPos around = this.homePos != null ? this.homePos : this.blockPosition();
        // The box is 17 × 9 × 17 (2,601 positions), radius 8 sideways and 4 up and down. The
        // container closest to the centre by squared distance wins, and ties keep the first found.
        int r = 8;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        Container best = null;
        double bestD = Double.MAX_VALUE;
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -4; dy <= 4; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    m.set(around.getX() + dx, around.getY() + dy, around.getZ() + dz);
                    BlockEntity be = sl.getBlockEntity(m);
                    if (be instanceof Container c) {
                        double d = m.distSqr(around);
                        if (d < bestD) {
                            bestD = d;
                            best = c;
                        }
                    }
                }
        return best;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Name, personality, hunger and fed are always written; colony and home only when set.
        if (this.colonyId != null) tag.putUUID("ColonyId", this.colonyId);
        tag.putString("CitizenName", this.citizenName);
        tag.putInt("Personality", this.personality);
        tag.putInt("Hunger", this.hungerTimer);
        tag.putBoolean("Fed", this.fed);
        if (this.homePos != null) {
            tag.putInt("HomeX", this.homePos.getX());
            tag.putInt("HomeY", this.homePos.getY());
            tag.putInt("HomeZ", this.homePos.getZ());
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.colonyId = tag.hasUUID("ColonyId") ? tag.getUUID("ColonyId") : null;
        // Missing keys give defaults: an empty name shows "Citizen", personality 0 is "Cheerful",
        // and hunger 1200 with fed true matches a fresh citizen.
        this.citizenName = tag.getString("CitizenName");
        this.personality = tag.getInt("Personality");
        this.hungerTimer = tag.contains("Hunger") ? tag.getInt("Hunger") : 1200;
        this.fed = !tag.contains("Fed") || tag.getBoolean("Fed");
        this.homePos = tag.contains("HomeX")
                ? new BlockPos(tag.getInt("HomeX"), tag.getInt("HomeY"), tag.getInt("HomeZ"))
                : null;
        // Recomputed here so the label matches the loaded name and hunger state.
        updateName();
    }
}
