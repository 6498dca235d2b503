// Stand-in for Minecraft's AbstractArrow: flies under gravity and hurts the first entity it meets by its speed times its
// base damage; it is gone once it hits anything.
package net.minecraft.world.entity.projectile;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    private double baseDamage = 2.0;
    private ItemStack pickupItemStack;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
        this.pickupItemStack = ItemStack.EMPTY;
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level, ItemStack pickupItemStack, ItemStack firedFromWeapon) {
        this(type, level);
        this.pickupItemStack = pickupItemStack.copy();
        setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        setOwner(owner);
    }

    public void setBaseDamage(double damage) { baseDamage = damage; }

    @Override public void tick() {
        super.tick();
        if (isRemoved()) return;
        Vec3 motion = getDeltaMovement();
        Vec3 from = position(), to = from.add(motion);
        if (!level().isClientSide) {
            Entity hit = level().getEntities(this, getBoundingBox().expandTowards(motion).inflate(0.3), this::canHitEntity).stream()
                    .min(Comparator.comparingDouble(e -> e.distanceToSqr(from))).orElse(null);
            if (hit != null) {
                onHit(new EntityHitResult(hit));
            } else {
                BlockPos pos = BlockPos.containing(to.x, to.y, to.z);
                // A block hit removes the arrow here, unlike Minecraft, where arrows stick in the
                // block and can be picked up.
                if (level().getBlockState(pos).isSolid()) onHit(new BlockHitResult(to, Direction.UP, pos, false));
            }
            if (isRemoved()) return;
            // In this stub the 1200-tick limit counts from spawn, even in flight, unlike
            // Minecraft, which counts only time spent stuck in the ground.
            if (tickCount > 1200) discard();
        }
        // The stub keeps air drag in water too, unlike Minecraft, which slows arrows much more
        // there.
        setDeltaMovement(motion.scale(0.99).add(0, isNoGravity() ? 0 : -0.05, 0));
        setPos(to.x, to.y, to.z);
    }

    @Override protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        int damage = (int) Math.ceil(Math.min(getDeltaMovement().length() * baseDamage, Integer.MAX_VALUE));
        DamageSource source = getOwner() instanceof LivingEntity owner ? damageSources().mobProjectile(this, owner)
                : damageSources().source(net.minecraft.world.damagesource.DamageTypes.MOB_PROJECTILE, this);
        target.hurt(source, damage);
        discard();
    }

    @Override protected void onHitBlock(BlockHitResult result) { discard(); }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putDouble("damage", baseDamage);
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("damage")) baseDamage = tag.getDouble("damage");
    }
}
