/*
 * Declares the three entity types in the "eldritch" namespace on a deferred register, so each
 * holder is only usable once ENTITIES has been registered and registration has run. The boss and
 * the minion are monsters, while the bolt is in the misc category; all three are immune to fire.
 */
package com.example.eldritch.registry;

import com.example.eldritch.entity.NyxarothEntity;
import com.example.eldritch.entity.VoidBoltEntity;
import com.example.eldritch.entity.VoidSpawnEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "eldritch");

    /**
     * The hitbox is 2.6 wide and 4.6 tall with eyes at 3.4; updateInterval(1) sends its position
     * every tick, and it is tracked within 10 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<NyxarothEntity>> NYXAROTH =
            ENTITIES.register("nyxaroth", () -> EntityType.Builder.of(NyxarothEntity::new, MobCategory.MONSTER)
                    .sized(2.6f, 4.6f)
                    .eyeHeight(3.4f)
                    .fireImmune()
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .build("nyxaroth"));

    public static final DeferredHolder<EntityType<?>, EntityType<VoidSpawnEntity>> VOID_SPAWN =
            ENTITIES.register("void_spawn", () -> EntityType.Builder.of(VoidSpawnEntity::new, MobCategory.MONSTER)
                    .sized(0.8f, 0.9f)
                    .eyeHeight(0.65f)
                    .fireImmune()
                    .clientTrackingRange(8)
                    .build("void_spawn"));

    /**
     * The explicit <VoidBoltEntity> witness fixes the builder's type for the constructor
     * reference. The bolt sends updates every 2 ticks and is tracked within 6 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<VoidBoltEntity>> VOID_BOLT =
            ENTITIES.register("void_bolt", () -> EntityType.Builder.<VoidBoltEntity>of(VoidBoltEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .fireImmune()
                    .clientTrackingRange(6)
                    .updateInterval(2)
                    .build("void_bolt"));

    private ModEntities() {
    }
}
