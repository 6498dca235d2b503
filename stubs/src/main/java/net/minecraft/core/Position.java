// Stand-in for Minecraft's Position: plain, only what this project calls.
package net.minecraft.core;

public interface Position {
    double x();
    double y();
    double z();
}
