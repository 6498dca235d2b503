// Stand-in for Minecraft's LevelEntityGetter: plain, only what this project calls.
package net.minecraft.world.level.entity;

/** The entities of a level. */
public interface LevelEntityGetter<T> {
    Iterable<T> getAll();
}
