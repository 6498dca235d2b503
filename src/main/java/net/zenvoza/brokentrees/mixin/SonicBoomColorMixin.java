/*
 * Replaces the client-side Sonic Boom shockwave with a flat ring of coloured dust. The colour
 * comes first from CastTracker's Sonic Boom colour, then from a spellbook held in either hand. If
 * both give a negative value the hook returns without cancelling, and the default shockwave runs.
 * When a colour is found, the ring is drawn at the shockwave's centre and radius, and the original
 * handler is cancelled.
 */
package net.zenvoza.brokentrees.mixin;

import io.redspace.ironsspellbooks.player.ClientSpellCastHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.zenvoza.brokentrees.CastTracker;
import net.zenvoza.brokentrees.SpellColors;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Recolours the Sonic Boom shockwave ring: when a colour is known we cancel the default particles
// and draw a dust ring at the same position in the configured color.
@Mixin(ClientSpellCastHelper.class)
public class SonicBoomColorMixin {

    @Inject(method = "handleClientboundShockwaveParticle", at = @At("HEAD"), cancellable = true)
    private static void brokentrees$colorShockwave(Vec3 center, float radius, ParticleType<?> particleType, CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        // Without a local player there is no level to draw into, so the default handler runs.
        if (player == null) {
            return;
        }
        int color = CastTracker.colorForSpellId("irons_spellbooks:sonic_boom");
        if (color < 0) {
            color = colorFromHeldSpellbook(player);
        }
        if (color < 0) {
            return; // no color anywhere -> keep the default shockwave
        }
        Level level = player.level();
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f;
        float b = (color & 0xFF) / 255f;
        ParticleOptions dust = new DustParticleOptions(new Vector3f(r, g, b), 1.4f);
        // Particle count grows at 12 per block of radius, with a floor of 8. Radius 0.5 gives 6,
        // raised to 8; radius 2.55 gives 30.6, truncated to 30.
        int count = Math.max(8, (int) (radius * 12f));
        for (int i = 0; i < count; i++) {
            // Spaces the particles evenly around the circle at the centre's height, with zero
            // velocity so the ring stays put.
            double angle = 2 * Math.PI * i / count;
            double x = center.x + Math.cos(angle) * radius;
            double z = center.z + Math.sin(angle) * radius;
            level.addParticle(dust, x, center.y, z, 0, 0, 0);
        }
        // Cancels only after drawing, so the default shockwave is never drawn on top of the dust
        // ring.
        ci.cancel();
    }

    // Falls back to the Sonic Boom color stored on a held spellbook, main hand first.
    private static int colorFromHeldSpellbook(Player player) {
        // Empty hands are skipped, and a main-hand colour wins even when the off hand has one too.
        ItemStack main = player.getMainHandItem();
        if (!main.isEmpty()) {
            int c = SpellColors.getSpellColor(main, "irons_spellbooks:sonic_boom");
            if (c >= 0) {
                return c;
            }
        }
        ItemStack off = player.getOffhandItem();
        if (!off.isEmpty()) {
            int c = SpellColors.getSpellColor(off, "irons_spellbooks:sonic_boom");
            if (c >= 0) {
                return c;
            }
        }
        // -1 is the same "no colour" value the caller tests with color < 0.
        return -1;
    }
}
