// Stand-in for Iron's Spells' AbstractConeProjectile: plain, only what this project calls.
package io.redspace.ironsspellbooks.entity.spells;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/** The invisible cone in front of a caster that breath and electrocute spells hit with. */
public abstract class AbstractConeProjectile extends Projectile {
    protected AbstractConeProjectile(EntityType<? extends AbstractConeProjectile> type, Level level) {
        super(type, level);
    }
}
