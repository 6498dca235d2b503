// Stand-in for NeoForge's ModList: the mods that the loader found.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return mods.containsKey(modId); }
    public List<String> modIds() { return new ArrayList<>(mods.keySet()); }
    public List<ModContainer> containers() { return new ArrayList<>(mods.values()); }
}
