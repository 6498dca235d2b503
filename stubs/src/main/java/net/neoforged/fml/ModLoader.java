// Stand-in for NeoForge's mod loader: finds the mods by META-INF/neoforge.mods.toml, constructs each @Mod class on its
// mod bus, registers the @EventBusSubscriber classes by bus and side, and posts the registration and setup events.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Supplier;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static final String TOML = "META-INF/neoforge.mods.toml";
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([a-z0-9_]+)\"", Pattern.MULTILINE);
    /** The process holds the client and the integrated server. */
    public static final Dist DIST = Dist.CLIENT;
    private static boolean loaded;
    /** Every resource file of the mods, by its path inside the mod (e.g. data/brokentrees/enchantment/bulwark.json). */
    private static final java.util.Map<String, URL> RESOURCES = new java.util.TreeMap<>();

    private ModLoader() {
    }

    public static synchronized void loadMods() {
        if (loaded) return;
        loaded = true;
        Bootstrap.bootStrap();
        ClassLoader cl = ModLoader.class.getClassLoader();
        List<String> classes = new ArrayList<>();
        try {
            Enumeration<URL> tomls = cl.getResources(TOML);
            while (tomls.hasMoreElements()) {
                URL url = tomls.nextElement();
                String text;
                try (InputStream in = url.openStream()) {
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                for (String section : text.split("\\[\\[")) {
                    Matcher m = MOD_ID.matcher(section);
                    // Only the modId of each [[mods]] entry is read, by regex; NeoForge parses the
                    // whole TOML and orders mods by their dependencies.
                    if (section.startsWith("mods]]") && m.find()) ModList.get().mods.put(m.group(1), new ModContainer(m.group(1), BusBuilder.builder().build()));
                }
                classes.addAll(classesBeside(url));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot scan for mods", e);
        }
        List<Class<?>> found = new ArrayList<>();
        for (String name : classes) {
            try {
                found.add(Class.forName(name, false, cl));
            } catch (ClassNotFoundException | LinkageError e) {
                throw new IllegalStateException("Cannot load " + name, e);
            }
        }
        for (Class<?> c : found) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null) construct(c, container(mod.value()));
        }
        for (Class<?> c : found) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (sub == null || !List.of(sub.value()).contains(DIST)) continue;
            // An empty modid throws here, while NeoForge falls back to the mod that owns the
            // class.
            IEventBus bus = sub.bus() == EventBusSubscriber.Bus.MOD ? container(sub.modid()).getEventBus() : NeoForge.EVENT_BUS;
            bus.register(c);
        }
        List<ResourceLocation> order = new ArrayList<>(List.of(Registries.BLOCK.location(), Registries.ITEM.location()));
        for (ResourceLocation id : BuiltInRegistries.REGISTRY.keySet()) if (!order.contains(id)) order.add(id);
        for (ResourceLocation id : order) {
            Registry<?> registry = BuiltInRegistries.REGISTRY.get(id);
            postModBus(() -> new RegisterEvent(registry.key(), registry));
        }
        postModBus(EntityAttributeCreationEvent::new);
        postModBus(net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent::new);
        for (ResourceLocation id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
            CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id);
            postModBus(() -> new BuildCreativeModeTabContentsEvent(ResourceKey.create(Registries.CREATIVE_MODE_TAB, id), tab));
        }
        postModBus(net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent::new);
        // Setup events run here on this thread, one mod after another; NeoForge dispatches them to
        // mods in parallel.
        postModBus(FMLCommonSetupEvent::new);
        Minecraft mc = Minecraft.getInstance();
        postModBus(() -> new EntityRenderersEvent.RegisterLayerDefinitions(mc.layerDefinitions));
        postModBus(() -> new EntityRenderersEvent.RegisterRenderers(mc.rendererProviders, mc.blockEntityRendererProviders));
        postModBus(net.neoforged.neoforge.client.event.RegisterMenuScreensEvent::new);
        postModBus(() -> new net.neoforged.neoforge.client.event.RegisterGuiLayersEvent(mc.guiLayers));
        postModBus(FMLClientSetupEvent::new);
        mc.createRenderers();
        mezz.jei.library.JeiLoader.load(found);
    }

    /** Posts a fresh event on each mod's bus in turn. */
    public static void postModBus(Supplier<? extends Event> event) {
        for (ModContainer c : ModList.get().containers()) c.getEventBus().post(event.get());
    }

    private static ModContainer container(String modId) {
        ModContainer c = ModList.get().mods.get(modId);
        if (c == null) throw new IllegalStateException("No mod with id '" + modId + "' in " + TOML);
        return c;
    }

    private static void construct(Class<?> modClass, ModContainer container) {
        for (Constructor<?> ctor : modClass.getConstructors()) {
            Class<?>[] types = ctor.getParameterTypes();
            Object[] args = new Object[types.length];
            boolean ok = true;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == IEventBus.class) args[i] = container.getEventBus();
                else if (types[i] == ModContainer.class) args[i] = container;
                else if (types[i] == Dist.class) args[i] = DIST;
                else ok = false;
            }
            if (!ok) continue;
            try {
                container.instance = ctor.newInstance(args);
                return;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Failed to construct mod " + container.getModId(), e.getCause() != null ? e.getCause() : e);
            }
        }
        throw new IllegalStateException("No usable constructor on @Mod class " + modClass.getName());
    }

    /** The data files of one kind (a folder under data/<ns>/), by id: data/ns/folder/a/b.json is ns:a/b. */
    public static java.util.Map<ResourceLocation, URL> listData(String folder) {
        java.util.Map<ResourceLocation, URL> out = new java.util.LinkedHashMap<>();
        RESOURCES.forEach((path, url) -> {
            String[] parts = path.split("/", 3);
            if (parts.length == 3 && parts[0].equals("data") && parts[2].startsWith(folder + "/") && path.endsWith(".json")) {
                String id = parts[2].substring(folder.length() + 1, parts[2].length() - 5);
                out.put(ResourceLocation.fromNamespaceAndPath(parts[1], id), url);
            }
        });
        return out;
    }

    /** Every class in the directory or jar that holds the given mods.toml; its other files go to RESOURCES. */
    private static List<String> classesBeside(URL toml) throws IOException {
        List<String> names = new ArrayList<>();
        String base = toml.toString().substring(0, toml.toString().length() - TOML.length());
        if ("jar".equals(toml.getProtocol())) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                jar.stream().filter(e -> !e.isDirectory()).forEach(e -> names.add(e.getName()));
            }
        } else {
            Path root;
            try {
                root = Paths.get(toml.toURI()).getParent().getParent();
            } catch (java.net.URISyntaxException e) {
                throw new IOException(e);
            }
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(Files::isRegularFile).forEach(p -> names.add(root.relativize(p).toString().replace(java.io.File.separatorChar, '/')));
            }
        }
        List<String> out = new ArrayList<>();
        for (String n : names) {
            if (n.endsWith(".class")) {
                if (!n.contains("-")) out.add(n.substring(0, n.length() - 6).replace('/', '.'));
            } else {
                RESOURCES.put(n, new URL(base + n));
            }
        }
        return out;
    }
}
