package net.zenvoza.brokentrees.mixin;

import io.redspace.ironsspellbooks.entity.spells.AbstractConeProjectile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.zenvoza.brokentrees.CastTracker;
import net.zenvoza.brokentrees.SpellColorRegistry;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces client particles with dust particles in the active spell color, when one is known.
 * The original call is cancelled; a thread-local guard keeps the replacement from being recolored again.
 */
@Mixin(ClientLevel.class)
public class ClientLevelParticleMixin {

    /**
     * Per-thread flag, set only while this hook spawns its own replacement particle.
     */
    private static final ThreadLocal<Boolean> BROKENTREES_REPLACING = ThreadLocal.withInitial(() -> false);

    @Inject(
            method = "addParticle(Lnet/minecraft/core/particles/ParticleOptions;DDDDDD)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void brokentrees$colorMagicTrail(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz, CallbackInfo ci) {
        // The replacement addParticle call below re-enters this hook. Without this early return it
        // would replace itself forever.
        if (Boolean.TRUE.equals(BROKENTREES_REPLACING.get())) {
            return;
        }

        // Prefer the ACTIVE entity's color, then fall back to the current cast color.
        Entity active = SpellColorRegistry.ACTIVE;
        // A negative color from either source means none is known.
        int color = (active != null) ? SpellColorRegistry.colorForEntity(active) : -1;

        if (color < 0) {
            color = CastTracker.currentSpellColor();
        }
        if (color < 0) {
            return; // no color known anywhere -> leave vanilla behavior untouched
        }

        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f;
        float b = (color & 0xFF) / 255f;

        // Cone projectiles get larger, faster particles.
        float scale = (active instanceof AbstractConeProjectile) ? 1.5f : 1f;
        // Velocity is scaled only for cone projectiles: dx = 0.1 becomes 0.25.
        double speedMult = (active instanceof AbstractConeProjectile) ? 2.5 : 1.0;

        // The finally resets the flag even if the nested call throws; otherwise all later
        // particles on this thread would skip recoloring.
        BROKENTREES_REPLACING.set(true);
        try {
            ((ClientLevel) (Object) this).addParticle(
                    new DustParticleOptions(new Vector3f(r, g, b), scale),
                    x, y, z,
                    dx * speedMult, dy * speedMult, dz * speedMult
            );
        } finally {
            BROKENTREES_REPLACING.set(false);
        }

        // Cancelled only after a replacement was spawned. The early returns above let the original
        // particle through.
        ci.cancel();
    }
}
