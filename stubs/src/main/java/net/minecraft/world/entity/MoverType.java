// Stand-in for Minecraft's MoverType: plain, only what this project calls.
package net.minecraft.world.entity;

public enum MoverType { SELF, PLAYER, PISTON, SHULKER_BOX, SHULKER }
