// Stand-in for Minecraft's Enchantment: a data-driven entry, read from data/<ns>/enchantment/<name>.json.
package net.minecraft.world.item.enchantment;

import com.google.gson.JsonObject;

import net.minecraft.network.chat.Component;

public class Enchantment {
    private final Component description;
    private final int maxLevel;

    public Enchantment(Component description, int maxLevel) {
        this.description = description;
        this.maxLevel = maxLevel;
    }

    /**
     * Unlike Minecraft, other description forms read as empty text, and a missing max_level gives
     * 1, not an error.
     */
    public static Enchantment fromJson(JsonObject json) {
        JsonObject d = json.has("description") && json.get("description").isJsonObject() ? json.getAsJsonObject("description") : null;
        Component desc = d != null && d.has("translate") ? Component.translatable(d.get("translate").getAsString())
                : Component.literal(json.has("description") && json.get("description").isJsonPrimitive() ? json.get("description").getAsString() : "");
        return new Enchantment(desc, json.has("max_level") ? json.get("max_level").getAsInt() : 1);
    }

    public Component description() { return description; }
    public int getMaxLevel() { return maxLevel; }
}
