/*
 * Around each impactParticles call made from onHit, this publishes the projectile in
 * SpellColorRegistry.ACTIVE so particle code, such as the ClientLevel addParticle hook, can look
 * up its spell color, then clears it again.
 */
package net.zenvoza.brokentrees.mixin;

import io.redspace.ironsspellbooks.entity.spells.AbstractMagicProjectile;

import net.zenvoza.brokentrees.SpellColorRegistry;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Marks the projectile as ACTIVE while it spawns its impact particles, so they get its spell color. */
@Mixin(AbstractMagicProjectile.class)
public class AbstractMagicProjectileImpactMixin {

    @Redirect(
            method = "onHit",
            at = @At(
                    value = "INVOKE",
                    target = "Lio/redspace/ironsspellbooks/entity/spells/AbstractMagicProjectile;impactParticles(DDD)V"
            )
    )
    private void brokentrees$wrapImpact(AbstractMagicProjectile self, double x, double y, double z) {
        SpellColorRegistry.ACTIVE = self;
        try {
            self.impactParticles(x, y, z);
        } finally {
            // This runs even if impactParticles throws, so ACTIVE does not outlive the call and
            // later particles are not tinted.
            SpellColorRegistry.ACTIVE = null;
        }
    }
}
