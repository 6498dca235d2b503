// Stand-in for Minecraft's LootTable: reads data/<ns>/loot_table/<path>.json from the classpath and rolls its pools
// (item entries with weights, uniform or constant rolls and counts, random_chance conditions).
package net.minecraft.world.level.storage.loot;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    public static final ResourceKey<Registry<LootTable>> REGISTRY_KEY = ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("loot_table"));
    public static final LootTable EMPTY = new LootTable(new JsonArray());
    private final JsonArray pools;

    private LootTable(JsonArray pools) {
        this.pools = pools;
    }

    public static LootTable load(ResourceLocation id) {
        String path = "data/" + id.getNamespace() + "/loot_table/" + id.getPath() + ".json";
        try (InputStream in = LootTable.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return EMPTY;
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return new LootTable(root.has("pools") ? root.getAsJsonArray("pools") : new JsonArray());
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Cannot read loot table " + id, e);
        }
    }

    public List<ItemStack> getRandomItems(RandomSource random) {
        List<ItemStack> out = new ArrayList<>();
        for (JsonElement p : pools) {
            JsonObject pool = p.getAsJsonObject();
            if (!passes(pool, random)) continue;
            int rolls = number(pool.get("rolls"), random);
            for (int i = 0; i < rolls; i++) {
                JsonObject entry = pick(pool.getAsJsonArray("entries"), random);
                // Entries are weighed before their conditions are checked, so an entry that fails
                // its condition wastes the roll; Minecraft drops such entries first and weighs the
                // rest. Only minecraft:item entries yield items here, unlike Minecraft, where tag
                // and nested-table entries also give items.
                if (entry == null || !"minecraft:item".equals(entry.get("type").getAsString()) || !passes(entry, random)) continue;
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString()));
                int count = 1;
                if (entry.has("functions")) {
                    for (JsonElement f : entry.getAsJsonArray("functions")) {
                        JsonObject fn = f.getAsJsonObject();
                        // Functions other than set_count are ignored here, unlike Minecraft.
                        if ("minecraft:set_count".equals(fn.get("function").getAsString())) count = number(fn.get("count"), random);
                    }
                }
                if (count > 0) out.add(new ItemStack(item, count));
            }
        }
        return out;
    }

    private static JsonObject pick(JsonArray entries, RandomSource random) {
        if (entries == null || entries.isEmpty()) return null;
        int total = 0;
        for (JsonElement e : entries) total += weight(e.getAsJsonObject());
        int roll = random.nextInt(total);
        for (JsonElement e : entries) {
            roll -= weight(e.getAsJsonObject());
            if (roll < 0) return e.getAsJsonObject();
        }
        return null;
    }

    private static int weight(JsonObject entry) { return entry.has("weight") ? entry.get("weight").getAsInt() : 1; }

    private static boolean passes(JsonObject o, RandomSource random) {
        if (!o.has("conditions")) return true;
        for (JsonElement c : o.getAsJsonArray("conditions")) {
            JsonObject cond = c.getAsJsonObject();
            // Conditions other than random_chance count as passed here, where Minecraft tests
            // them.
            if ("minecraft:random_chance".equals(cond.get("condition").getAsString()) && random.nextFloat() >= cond.get("chance").getAsFloat()) return false;
        }
        return true;
    }

    private static int number(JsonElement e, RandomSource random) {
        if (e == null) return 1;
        if (e.isJsonPrimitive()) return e.getAsInt();
        JsonObject o = e.getAsJsonObject();
        int min = (int) o.get("min").getAsFloat(), max = (int) o.get("max").getAsFloat();
        return min + random.nextInt(max - min + 1);
    }
}
