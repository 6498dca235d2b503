/*
 * Recolours the particles spawned by a server-side Sonic Boom cast. The HEAD hook stores the
 * caster in a thread-local. The ModifyArg hook on the MagicManager.spawnParticles call inside
 * onCast reads that caster and swaps the particle-options argument for dust in the colour saved on
 * the player's spellbook. The RETURN hook clears the caster. The swap only sees a caster between
 * the HEAD and RETURN hooks of the same cast.
 */
package net.zenvoza.brokentrees.mixin;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.spells.eldritch.SonicBoomSpell;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.zenvoza.brokentrees.SpellColors;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Server half: we grab the caster in onCast HEAD, then swap the particles spawned through
// MagicManager.spawnParticles for dust in the caster's spellbook color, and clear the caster on RETURN.
@Mixin(SonicBoomSpell.class)
public class SonicBoomServerColorMixin {

    /**
     * Holds one caster per thread, so a cast on one thread never reads another thread's caster.
     */
    private static final ThreadLocal<LivingEntity> BROKENTREES_CASTER = new ThreadLocal<>();

    @Inject(method = "onCast", at = @At("HEAD"))
    private void brokentrees$captureCaster(Level world, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData, CallbackInfo ci) {
        BROKENTREES_CASTER.set(entity);
    }

    @ModifyArg(method = "onCast", index = 1, at = @At(value = "INVOKE", target = "Lio/redspace/ironsspellbooks/capabilities/magic/MagicManager;spawnParticles(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/particles/ParticleOptions;DDDIDDDDZ)V"))
    private ParticleOptions brokentrees$colorSonicBoom(ParticleOptions original) {
        try {
            LivingEntity entity = BROKENTREES_CASTER.get();
            // Mobs keep the original particles, and so does a thread with no captured caster
            // (get() gives null).
            if (!(entity instanceof Player player)) {
                return original;
            }
            // The spellbook comes from the player rather than a hand, so the colour follows the
            // book in use.
            ItemStack book = Utils.getPlayerSpellbookStack(player);
            if (book == null || book.isEmpty()) {
                return original;
            }
            int color = SpellColors.getSpellColor(book, "irons_spellbooks:sonic_boom");
            if (color < 0) {
                return original;
            }
            float r = ((color >> 16) & 0xFF) / 255f;
            float g = ((color >> 8) & 0xFF) / 255f;
            float b = (color & 0xFF) / 255f;
            // Dust scale 1.4 matches the ring drawn by the client-side shockwave hook.
            return new DustParticleOptions(new Vector3f(r, g, b), 1.4f);
        } catch (Throwable t) {
            // Any failure falls back to the original particle, so the cast itself is never broken
            // by the recolouring.
            return original;
        }
    }

    @Inject(method = "onCast", at = @At("RETURN"))
    private void brokentrees$clearCaster(Level world, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData, CallbackInfo ci) {
        // remove() drops the thread's entry, so the entity is not held once the cast is done.
        BROKENTREES_CASTER.remove();
    }
}
