// Stand-in for Minecraft's DamageTypes: the damage types that this project and the stand-in use, with their registry.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface DamageTypes {
    Registry<DamageType> REGISTRY = BuiltInRegistries.create(Registries.DAMAGE_TYPE, null);
    ResourceKey<DamageType> IN_FIRE = register("in_fire", "inFire");
    ResourceKey<DamageType> ON_FIRE = register("on_fire", "onFire");
    ResourceKey<DamageType> LAVA = register("lava", "lava");
    ResourceKey<DamageType> IN_WALL = register("in_wall", "inWall");
    ResourceKey<DamageType> CRAMMING = register("cramming", "cramming");
    ResourceKey<DamageType> DROWN = register("drown", "drown");
    ResourceKey<DamageType> FALL = register("fall", "fall");
    ResourceKey<DamageType> FREEZE = register("freeze", "freeze");
    ResourceKey<DamageType> FALLING_BLOCK = register("falling_block", "fallingBlock");
    ResourceKey<DamageType> FALLING_STALACTITE = register("falling_stalactite", "fallingStalactite");
    ResourceKey<DamageType> GENERIC = register("generic", "generic");
    ResourceKey<DamageType> GENERIC_KILL = register("generic_kill", "genericKill");
    ResourceKey<DamageType> MAGIC = register("magic", "magic");
    ResourceKey<DamageType> INDIRECT_MAGIC = register("indirect_magic", "indirectMagic");
    ResourceKey<DamageType> MOB_ATTACK = register("mob_attack", "mob");
    ResourceKey<DamageType> MOB_PROJECTILE = register("mob_projectile", "mob");
    ResourceKey<DamageType> PLAYER_ATTACK = register("player_attack", "player");
    ResourceKey<DamageType> SONIC_BOOM = register("sonic_boom", "sonic_boom");
    ResourceKey<DamageType> FELL_OUT_OF_WORLD = register("out_of_world", "outOfWorld");
    ResourceKey<DamageType> WITHER = register("wither", "wither");
    ResourceKey<DamageType> EXPLOSION = register("explosion", "explosion");

    private static ResourceKey<DamageType> register(String name, String msgId) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        // Every type gets 0.1 exhaustion and is registered when this interface loads; Minecraft
        // loads damage types from data packs, where some types, such as out_of_world, have 0
        // exhaustion.
        REGISTRY.register(id, new DamageType(msgId, 0.1f));
        return ResourceKey.create(Registries.DAMAGE_TYPE, id);
    }
}
