// Stand-in for Minecraft's DamageType: plain, only what this project calls.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
}
