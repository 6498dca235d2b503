// Stand-in for Minecraft's client: its level and player (a view of the integrated server's), options, font, window,
// the registered entity and block-entity renderers, and the HUD layers it draws.
package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    /** Filled by the loader from EntityRenderersEvent. */
    public final Map<ModelLayerLocation, LayerDefinition> layerDefinitions = new HashMap<>();
    public final Map<EntityType<?>, EntityRendererProvider<?>> rendererProviders = new HashMap<>();
    public final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    public final Map<net.minecraft.world.level.block.entity.BlockEntityType<?>, net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider<?>> blockEntityRendererProviders = new HashMap<>();
    public final Map<net.minecraft.world.level.block.entity.BlockEntityType<?>, net.minecraft.client.renderer.blockentity.BlockEntityRenderer<?>> blockEntityRenderers = new HashMap<>();
    private final net.minecraft.client.renderer.entity.EntityRenderDispatcher entityRenderDispatcher = new net.minecraft.client.renderer.entity.EntityRenderDispatcher();
    private final net.minecraft.client.renderer.entity.ItemRenderer itemRenderer = new net.minecraft.client.renderer.entity.ItemRenderer();
    private final net.minecraft.client.renderer.block.BlockRenderDispatcher blockRenderer = new net.minecraft.client.renderer.block.BlockRenderDispatcher();
    public final Options options = new Options();
    public final Font font = new Font();
    private final Window window = new Window();
    public ClientLevel level;
    public LocalPlayer player;
    public net.minecraft.client.gui.screens.Screen screen;
    /** The pointer, as the screens read it. */
    public final MouseHandler mouseHandler = new MouseHandler();
    /** The HUD layers in drawing order: the vanilla ones (drawing nothing here), then those that the mods register
     *  through RegisterGuiLayersEvent. */
    public final Map<ResourceLocation, net.minecraft.client.gui.LayeredDraw.Layer> guiLayers = vanillaGuiLayers();
    /** The client's actions that go to the server (menu button clicks). */
    public net.minecraft.client.multiplayer.MultiPlayerGameMode gameMode = new net.minecraft.client.multiplayer.MultiPlayerGameMode(this);
    private final net.minecraft.client.multiplayer.ClientPacketListener connection = new net.minecraft.client.multiplayer.ClientPacketListener(this);
    private final net.minecraft.client.gui.components.DebugScreenOverlay debugOverlay = new net.minecraft.client.gui.components.DebugScreenOverlay();
    private ServerPlayer serverPlayer;

    public static Minecraft getInstance() { return INSTANCE; }
    public Window getWindow() { return window; }
    /** Where what the server sends this client is handled (menus opening, syncing and closing). */
    public net.minecraft.client.multiplayer.ClientPacketListener getConnection() { return connection; }

    /** Builds every registered entity and block-entity renderer, baking the layers (the game's and the mods') that each asks for. */
    public void createRenderers() {
        renderers.clear();
        Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>(net.minecraft.client.model.geom.LayerDefinitions.createRoots());
        roots.putAll(layerDefinitions);
        EntityRendererProvider.Context ctx = new EntityRendererProvider.Context(new EntityModelSet(roots));
        rendererProviders.forEach((type, provider) -> renderers.put(type, provider.create(ctx)));
        blockEntityRenderers.clear();
        net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider.Context blockEntityCtx =
                new net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider.Context(blockRenderer, itemRenderer, font);
        blockEntityRendererProviders.forEach((type, provider) -> blockEntityRenderers.put(type, provider.create(blockEntityCtx)));
    }

    public net.minecraft.client.renderer.entity.EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }

    /** Joins the server's level as the given player. */
    public void connect(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
        level = new ClientLevel(serverPlayer.serverLevel());
        player = new LocalPlayer(level, serverPlayer);
    }

    /** Opens a screen (null closes the open one), laid out for the window. */
    public void setScreen(net.minecraft.client.gui.screens.Screen next) {
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** The use key: the player uses the item in a hand (the spellbook key mixin names this method). */
    public void startUseItem() {
        if (player == null) return;
        for (net.minecraft.world.InteractionHand hand : net.minecraft.world.InteractionHand.values()) {
            if (serverPlayer.getItemInHand(hand).isEmpty()) continue;
            net.minecraft.world.InteractionResult r = serverPlayer.gameMode.useItem(serverPlayer, serverPlayer.level(), serverPlayer.getItemInHand(hand), hand);
            if (r.consumesAction()) return;
        }
    }

    /** The client runs on the caller's thread here. */
    public void execute(Runnable task) { task.run(); }

    public net.minecraft.client.gui.components.DebugScreenOverlay getDebugOverlay() { return debugOverlay; }

    /** The integrated server's player that this client plays as. */
    public ServerPlayer serverPlayer() { return serverPlayer; }

    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (player != null) player.syncFromServer();
        if (screen != null) screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Draws the HUD: each layer in order, with its Pre and Post events; a cancelled Pre skips the layer. */
    public void renderGui(GuiGraphics graphics) {
        guiLayers.forEach((id, layer) -> {
            if (!NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(id, graphics)).isCanceled()) {
                layer.render(graphics, DeltaTracker.ONE);
                NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(id, graphics));
            }
        });
    }

    private static Map<ResourceLocation, net.minecraft.client.gui.LayeredDraw.Layer> vanillaGuiLayers() {
        Map<ResourceLocation, net.minecraft.client.gui.LayeredDraw.Layer> layers = new java.util.LinkedHashMap<>();
        for (ResourceLocation id : VanillaGuiLayers.ALL) layers.put(id, (graphics, delta) -> { });
        return layers;
    }
}
