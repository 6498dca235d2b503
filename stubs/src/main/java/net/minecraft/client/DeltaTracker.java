// Stand-in for Minecraft's DeltaTracker: plain, only what this project calls.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = new DeltaTracker() { };
}
