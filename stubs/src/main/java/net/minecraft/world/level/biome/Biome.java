// Stand-in for Minecraft's Biome: a data-driven entry; only its identity is used.
package net.minecraft.world.level.biome;

public class Biome {
}
