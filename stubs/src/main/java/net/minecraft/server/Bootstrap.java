// Stand-in for Minecraft's Bootstrap: fills the vanilla registries before the mods load.
package net.minecraft.server;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;

public class Bootstrap {
    private static boolean done;

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        for (Class<?> c : new Class<?>[] {net.minecraft.world.level.block.Blocks.class, net.minecraft.world.item.Items.class,
                EntityType.class, net.minecraft.world.effect.MobEffects.class, net.minecraft.world.entity.ai.attributes.Attributes.class,
                net.minecraft.sounds.SoundEvents.class, net.minecraft.core.particles.ParticleTypes.class,
                net.minecraft.world.item.CreativeModeTabs.class, net.minecraft.world.damagesource.DamageTypes.class,
                net.minecraft.tags.DamageTypeTags.class}) {
            try {
                Class.forName(c.getName(), true, c.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        DefaultAttributes.put(EntityType.PLAYER, Player.createAttributes().build());
    }
}
