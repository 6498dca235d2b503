// Stand-in for Minecraft's Bootstrap: fills the vanilla registries before the mods load.
package net.minecraft.server;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;

/**
 * Runs each listed vanilla and mod class's static setup once, then puts default attributes in by
 * hand. The game's bootstrap fills only its own registries, keeps default attributes in a fixed
 * table, and lets mods extend that table through an event.
 */
public class Bootstrap {
    private static boolean done;

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        for (Class<?> c : new Class<?>[] {net.minecraft.world.level.block.Blocks.class, net.minecraft.world.item.Items.class,
                EntityType.class, net.minecraft.world.effect.MobEffects.class, net.minecraft.world.entity.ai.attributes.Attributes.class,
                net.minecraft.sounds.SoundEvents.class, net.minecraft.core.particles.ParticleTypes.class,
                net.minecraft.world.item.CreativeModeTabs.class, net.minecraft.world.damagesource.DamageTypes.class,
                net.minecraft.tags.DamageTypeTags.class, net.minecraft.core.component.DataComponents.class,
                net.neoforged.neoforge.registries.NeoForgeRegistries.class, io.redspace.ironsspellbooks.api.registry.SpellRegistry.class,
                io.redspace.ironsspellbooks.api.registry.AttributeRegistry.class, io.redspace.ironsspellbooks.registries.ComponentRegistry.class,
                io.redspace.ironsspellbooks.registries.BlockRegistry.class, io.redspace.ironsspellbooks.registries.ItemRegistry.class,
                io.redspace.ironsspellbooks.registries.EntityRegistry.class}) {
            try {
                Class.forName(c.getName(), true, c.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // Iron's Spells adds its attributes to players.
        DefaultAttributes.put(EntityType.PLAYER, Player.createAttributes().add(AttributeRegistry.MAX_MANA).add(AttributeRegistry.MANA_REGEN)
                .add(AttributeRegistry.COOLDOWN_REDUCTION).add(AttributeRegistry.SPELL_POWER).add(AttributeRegistry.ELDRITCH_SPELL_POWER).build());
        // The vanilla mobs that the project spawns.
        DefaultAttributes.put(EntityType.HUSK, net.minecraft.world.entity.monster.Zombie.createAttributes().build());
        DefaultAttributes.put(EntityType.SKELETON, net.minecraft.world.entity.monster.Skeleton.createAttributes().build());
        DefaultAttributes.put(EntityType.WITHER_SKELETON, net.minecraft.world.entity.monster.WitherSkeleton.createAttributes().build());
        DefaultAttributes.put(EntityType.SILVERFISH, net.minecraft.world.entity.monster.Silverfish.createAttributes().build());
        DefaultAttributes.put(EntityType.ENDERMITE, net.minecraft.world.entity.monster.Endermite.createAttributes().build());
        DefaultAttributes.put(EntityType.VEX, net.minecraft.world.entity.monster.Vex.createAttributes().build());
        DefaultAttributes.put(EntityType.PILLAGER, net.minecraft.world.entity.monster.Pillager.createAttributes().build());
        DefaultAttributes.put(EntityType.VINDICATOR, net.minecraft.world.entity.monster.Vindicator.createAttributes().build());
        DefaultAttributes.put(EntityType.EVOKER, net.minecraft.world.entity.monster.Evoker.createAttributes().build());
        DefaultAttributes.put(EntityType.RAVAGER, net.minecraft.world.entity.monster.Ravager.createAttributes().build());
        DefaultAttributes.put(EntityType.WITCH, net.minecraft.world.entity.monster.Witch.createAttributes().build());
    }
}
