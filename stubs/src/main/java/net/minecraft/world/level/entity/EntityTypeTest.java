// Stand-in for Minecraft's EntityTypeTest: plain, only what this project calls.
package net.minecraft.world.level.entity;

/** Picks out the entities of one class (ServerLevel.getEntities). */
public interface EntityTypeTest<B, T extends B> {
    T tryCast(B entity);

    static <B, T extends B> EntityTypeTest<B, T> forClass(Class<T> type) {
        return entity -> type.isInstance(entity) ? type.cast(entity) : null;
    }
}
