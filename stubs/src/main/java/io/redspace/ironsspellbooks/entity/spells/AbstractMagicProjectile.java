// Stand-in for Iron's Spells' AbstractMagicProjectile: plain, only what this project calls and its mixins name.
package io.redspace.ironsspellbooks.entity.spells;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** A spell projectile: on a hit it shows its impact particles where it hit, and on the server it is then removed. */
public abstract class AbstractMagicProjectile extends Projectile {
    protected AbstractMagicProjectile(EntityType<? extends AbstractMagicProjectile> type, Level level) {
        super(type, level);
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        Vec3 at = result.getLocation();
        impactParticles(at.x, at.y, at.z);
        if (!level().isClientSide) discard();
    }

    public abstract void impactParticles(double x, double y, double z);
}
