// Stand-in for Minecraft's MobEffectCategory: plain, only what this project calls.
package net.minecraft.world.effect;

public enum MobEffectCategory { BENEFICIAL, HARMFUL, NEUTRAL }
