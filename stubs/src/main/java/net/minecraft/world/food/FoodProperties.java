// Stand-in for Minecraft's FoodProperties: plain, only what this project calls; its presence marks an item as food.
package net.minecraft.world.food;

public record FoodProperties(int nutrition, float saturation, boolean canAlwaysEat) {
}
