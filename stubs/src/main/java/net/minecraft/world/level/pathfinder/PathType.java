// Stand-in for Minecraft's PathType: plain, only what this project calls (the stand-in does no path finding).
package net.minecraft.world.level.pathfinder;

public enum PathType { WATER, WATER_BORDER, LAVA }
