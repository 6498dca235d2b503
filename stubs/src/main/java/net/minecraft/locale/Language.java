// Stand-in for Minecraft's Language: the en_us lang files of every mod on the classpath.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.neoforged.fml.ModList;

public class Language {
    private static Language instance;
    private final Map<String, String> entries = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
            // Only each mod's en_us file is read; the chosen game language and resource packs play
            // no part.
            for (String modId : ModList.get().modIds()) instance.load("assets/" + modId + "/lang/en_us.json");
        }
        return instance;
    }

    private void load(String path) {
        try {
            Enumeration<URL> urls = Language.class.getClassLoader().getResources(path);
            while (urls.hasMoreElements()) {
                try (InputStreamReader r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : o.entrySet()) entries.put(e.getKey(), e.getValue().getAsString());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
    }

    public String getOrDefault(String key, String fallback) { return entries.getOrDefault(key, fallback); }
    public String getOrDefault(String key) { return getOrDefault(key, key); }
    public boolean has(String key) { return entries.containsKey(key); }
}
