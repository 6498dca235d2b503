// Stand-in for Minecraft's EntityDataSerializer: plain, only what this project calls.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    default T copy(T value) { return value; }
}
