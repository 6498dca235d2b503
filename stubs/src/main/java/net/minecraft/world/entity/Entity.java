// Stand-in for Minecraft's Entity: position, motion, bounding box, synched and persistent data, NBT, ticking and removal.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity extends net.neoforged.neoforge.attachment.AttachmentHolder implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private float yRot;
    private float xRot;
    public double xo, yo, zo;
    public float yRotO, xRotO;
    private boolean onGround;
    private boolean noGravity;
    private boolean invulnerable;
    public boolean hurtMarked;
    public boolean hasImpulse;
    /** Moves straight through blocks (no ground check). */
    public boolean noPhysics;
    private boolean customNameVisible;
    public int tickCount;
    public int invulnerableTime;
    private int remainingFireTicks;
    private RemovalReason removalReason;
    private Component customName;
    private CompoundTag persistentData;
    private final Set<String> tags = new HashSet<>();
    public float fallDistance;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0, 0, 0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);
    protected abstract void readAdditionalSaveData(CompoundTag tag);
    protected abstract void addAdditionalSaveData(CompoundTag tag);
    @Override public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) { }

    // ---- identity ----
    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID id) { this.uuid = id; }
    public String getStringUUID() { return uuid.toString(); }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }
    public RandomSource getRandom() { return random; }
    public DamageSources damageSources() { return level.damageSources(); }
    public String getScoreboardName() { return getStringUUID(); }
    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.add(tag); }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- names ----
    public Component getName() { return customName != null ? customName : getTypeName(); }
    protected Component getTypeName() { return type.getDescription(); }
    public Component getDisplayName() { return getName().copy(); }
    public boolean hasCustomName() { return customName != null; }
    public void setCustomName(Component name) { this.customName = name; }
    public void setCustomNameVisible(boolean v) { customNameVisible = v; }
    public void sendSystemMessage(Component message) { }

    // ---- position and motion ----
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public double getY(double scale) { return position.y + getBbHeight() * scale; }
    public double getX(double scale) { return position.x + getBbWidth() * scale; }
    public double getZ(double scale) { return position.z + getBbWidth() * scale; }
    public Vec3 position() { return position; }
    public BlockPos blockPosition() { return BlockPos.containing(position.x, position.y, position.z); }
    public int getBlockY() { return Mth.floor(position.y); }
    public double getEyeY() { return position.y + getEyeHeight(); }
    public float getEyeHeight() { return type.getDimensions().eyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }
    /**
     * Ignores partialTick and returns the current eye position, whereas vanilla interpolates
     * between the previous and current positions for that fraction of a tick.
     */
    public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }
    public float getBbWidth() { return type.getDimensions().width(); }
    public float getBbHeight() { return type.getDimensions().height(); }
    public AABB getBoundingBox() { return bb; }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        float w = getBbWidth() / 2;
        bb = new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
    }

    public void setPos(Vec3 v) { setPos(v.x, v.y, v.z); }
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xo = x; yo = y; zo = z;
        setYRot(yRot);
        setXRot(xRot);
    }
    public void moveTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }
    public void moveTo(Vec3 v) { moveTo(v.x, v.y, v.z); }
    public void teleportTo(double x, double y, double z) { moveTo(x, y, z); }
    /**
     * Always moves to the exact point and returns true; vanilla's version searches downward for
     * ground the entity can stand on and may refuse and return false.
     */
    public boolean randomTeleport(double x, double y, double z, boolean particles) { teleportTo(x, y, z); return true; }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }
    public void push(double x, double y, double z) { setDeltaMovement(deltaMovement.add(x, y, z)); }
    public void push(Vec3 v) { push(v.x, v.y, v.z); }
    /**
     * Does nothing here, whereas vanilla pushes the two entities apart when their boxes overlap.
     */
    public void push(Entity other) { }

    public float getYRot() { return yRot; }
    /** The horizontal direction the entity faces. */
    public net.minecraft.core.Direction getDirection() { return net.minecraft.core.Direction.fromYRot(getYRot()); }
    public void setYRot(float r) { yRot = r; }
    public float getXRot() { return xRot; }
    public void setXRot(float r) { xRot = r; }
    public Vec3 getLookAngle() { return calculateViewVector(xRot, yRot); }
    /**
     * Ignores partialTick like getEyePosition, where vanilla interpolates the rotation.
     */
    public Vec3 getViewVector(float partialTick) { return getLookAngle(); }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float x = xRot * Mth.DEG_TO_RAD, y = -yRot * Mth.DEG_TO_RAD;
        float cy = Mth.cos(y), sy = Mth.sin(y), cx = Mth.cos(x), sx = Mth.sin(x);
        return new Vec3(sy * cx, -sx, cy * cx);
    }

    private boolean shiftKeyDown;
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean v) { shiftKeyDown = v; }
    /** The stand-in has no sprinting and no riding. */
    public boolean isSprinting() { return false; }
    public boolean isPassenger() { return false; }
    public boolean onGround() { return onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean v) { noGravity = v; }
    /**
     * Tests only the one block at blockPosition(), where vanilla tracks water contact over the
     * whole bounding box during the tick.
     */
    public boolean isInWater() { return level != null && level.getBlockState(blockPosition()).getFluidState().is(net.minecraft.world.level.material.Fluids.WATER); }
    public boolean isInLava() { return level != null && level.getBlockState(blockPosition()).getFluidState().is(net.minecraft.world.level.material.Fluids.LAVA); }

    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }
    public double distanceToSqr(Vec3 v) { return position.distanceToSqr(v); }
    public double distanceToSqr(Entity e) { return distanceToSqr(e.position()); }
    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }
    public boolean closerThan(Entity e, double d) { return distanceToSqr(e) < d * d; }

    /** Moves by the given amount, stopping on the top of a solid block when falling. */
    public void move(MoverType type, Vec3 delta) {
        // There is no collision with block shapes: horizontal moves and rising pass through
        // blocks, unlike vanilla, which clips the motion on every axis.
        double nx = getX() + delta.x, ny = getY() + delta.y, nz = getZ() + delta.z;
        boolean ground = false;
        if (delta.y <= 0 && level != null && !noPhysics) {
            BlockPos below = BlockPos.containing(nx, ny - 1.0E-4, nz);
            if (level.getBlockState(below).isSolid()) {
                ny = below.getY() + 1;
                ground = true;
            }
        }
        if (ground && delta.y < 0) setDeltaMovement(deltaMovement.x, 0, deltaMovement.z);
        onGround = ground;
        setPos(nx, ny, nz);
    }

    // ---- lifecycle ----
    public void tick() { baseTick(); }

    public void baseTick() {
        if (remainingFireTicks > 0) {
            if (fireImmune()) remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            else {
                if (remainingFireTicks % 20 == 0) hurt(damageSources().onFire(), 1.0F);
                remainingFireTicks--;
            }
        }
        if (invulnerableTime > 0 && !(this instanceof LivingEntity)) invulnerableTime--;
    }

    /** One tick as the level runs it. */
    public void doTick() {
        xo = getX(); yo = getY(); zo = getZ(); yRotO = yRot; xRotO = xRot;
        tickCount++;
        tick();
    }

    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }
    public RemovalReason getRemovalReason() { return removalReason; }
    public void remove(RemovalReason reason) { setRemoved(reason); }
    /**
     * Only records the first reason; vanilla also ejects passengers and informs the level's entity
     * callback.
     */
    public void setRemoved(RemovalReason reason) { if (removalReason == null) removalReason = reason; }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill() { remove(RemovalReason.KILLED); }
    public void onAddedToLevel() { }
    public void onRemovedFromLevel() { }

    /** Takes the entity out of its level and puts it into the transition's level at its position and motion. */
    public Entity changeDimension(net.minecraft.world.level.portal.DimensionTransition transition) {
        // Moves this same instance and returns it without marking it removed, whereas vanilla
        // creates a fresh entity of the type in the new level, copies this one into it and removes
        // the old one.
        if (!(level instanceof net.minecraft.server.level.ServerLevel from) || isRemoved()) return null;
        from.removeEntity(this);
        setLevel(transition.newLevel());
        moveTo(transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), transition.xRot());
        setDeltaMovement(transition.speed());
        transition.newLevel().addFreshEntity(this);
        transition.postDimensionTransition().onTransition(this);
        return this;
    }

    /** A player uses (right-clicks) this entity. */
    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    public void startSeenByPlayer(ServerPlayer player) { }
    public void stopSeenByPlayer(ServerPlayer player) { }

    // ---- combat ----
    public boolean hurt(DamageSource source, float amount) { return false; }
    /**
     * Lacks vanilla's creative-player exception to invulnerability and its fall-damage-immune type
     * check.
     */
    public boolean isInvulnerableTo(DamageSource source) {
        return isRemoved() || invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)
                || fireImmune() && source.is(net.minecraft.tags.DamageTypeTags.IS_FIRE);
    }
    public boolean fireImmune() { return type.fireImmune(); }
    public int getRemainingFireTicks() { return remainingFireTicks; }
    public void setRemainingFireTicks(int t) { remainingFireTicks = t; }
    public void igniteForSeconds(float seconds) { setRemainingFireTicks(Math.max(remainingFireTicks, (int) (seconds * 20))); }
    public void clearFire() { remainingFireTicks = 0; }
    public boolean isAlliedTo(Entity other) { return false; }
    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    public boolean isPushedByFluid() { return true; }
    protected void doPush(Entity e) { }
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) { return false; }
    public boolean isSpectator() { return false; }
    public void handleEntityEvent(byte id) { }
    /** Hooks for fall damage and step sounds; the stand-in tracks no falls and plays no sounds. */
    protected void checkFallDamage(double y, boolean onGround, net.minecraft.world.level.block.state.BlockState state, BlockPos pos) { }
    protected void playStepSound(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) { }

    // ---- sound (no-op) ----
    public void playSound(SoundEvent sound, float volume, float pitch) { }
    public void playSound(SoundEvent sound) { }
    public net.minecraft.sounds.SoundSource getSoundSource() { return net.minecraft.sounds.SoundSource.NEUTRAL; }

    // ---- NBT ----
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Writes no Tags list, FallDistance or air supply, all of which vanilla saves, so addTag
        // values are lost across a save and load.
        tag.put("Pos", doubles(getX(), getY(), getZ()));
        tag.put("Motion", doubles(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        ListTag rot = new ListTag();
        rot.add(FloatTag.valueOf(yRot));
        rot.add(FloatTag.valueOf(xRot));
        tag.put("Rotation", rot);
        tag.putBoolean("OnGround", onGround);
        tag.putShort("Fire", (short) remainingFireTicks);
        tag.putUUID("UUID", uuid);
        // Stores only the plain text of the name, and load reads it back as a literal, losing
        // style and translation, whereas vanilla writes the whole component as JSON.
        if (customName != null) tag.putString("CustomName", customName.getString());
        if (customNameVisible) tag.putBoolean("CustomNameVisible", true);
        if (noGravity) tag.putBoolean("NoGravity", true);
        if (invulnerable) tag.putBoolean("Invulnerable", true);
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        CompoundTag attached = serializeAttachments();
        if (!attached.isEmpty()) tag.put("neoforge:attachments", attached);
        addAdditionalSaveData(tag);
        return tag;
    }

    public boolean save(CompoundTag tag) {
        // Refuses any removed entity, where vanilla still saves one whose reason allows saving,
        // such as UNLOADED_TO_CHUNK.
        if (isRemoved()) return false;
        tag.putString("id", EntityType.getKey(type).toString());
        saveWithoutId(tag);
        return true;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        ListTag motion = tag.getList("Motion", Tag.TAG_DOUBLE);
        ListTag rot = tag.getList("Rotation", Tag.TAG_FLOAT);
        if (pos.size() == 3) moveTo(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        if (motion.size() == 3) setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        if (rot.size() == 2) { setYRot(rot.getFloat(0)); setXRot(rot.getFloat(1)); }
        onGround = tag.getBoolean("OnGround");
        remainingFireTicks = tag.getShort("Fire");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        if (tag.contains("CustomName")) customName = Component.literal(tag.getString("CustomName"));
        customNameVisible = tag.getBoolean("CustomNameVisible");
        noGravity = tag.getBoolean("NoGravity");
        invulnerable = tag.getBoolean("Invulnerable");
        if (tag.contains("NeoForgeData")) persistentData = tag.getCompound("NeoForgeData").copy();
        deserializeAttachments(tag.getCompound("neoforge:attachments"));
        readAdditionalSaveData(tag);
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(DoubleTag.valueOf(v));
        return list;
    }


    @Override public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + String.format("%.2f", getX())
                + ", y=" + String.format("%.2f", getY()) + ", z=" + String.format("%.2f", getZ()) + "]";
    }

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

    }
}
