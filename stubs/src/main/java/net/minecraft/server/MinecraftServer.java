// Stand-in for Minecraft's integrated server: its levels, players, commands and tick.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final net.minecraft.world.scores.Scoreboard scoreboard = new net.minecraft.world.scores.Scoreboard();
    private int tickCount;
    /** Where what players (or the server) are told goes besides the players' own lists; the start prints it. */
    private BiConsumer<ServerPlayer, Component> messageListener = (p, m) -> { };

    /**
     * Starts with the overworld (a stone floor below y 64) and each dimension that the mods' data names
     * (data/<ns>/dimension/<name>.json; empty), then registers the commands.
     */
    public MinecraftServer() {
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, 64));
        for (net.minecraft.resources.ResourceLocation id : net.neoforged.fml.ModLoader.listData("dimension").keySet()) {
            ResourceKey<Level> key = ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION, id);
            levels.put(key, new ServerLevel(this, key, Integer.MIN_VALUE));
        }
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        net.neoforged.neoforge.common.VillagerTradingManager.loadTrades();
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    /**
     * Returns a snapshot list, where the game returns the live values view of its level map.
     */
    public Iterable<ServerLevel> getAllLevels() { return new ArrayList<>(levels.values()); }
    public PlayerList getPlayerList() { return playerList; }
    public net.minecraft.core.RegistryAccess registryAccess() { return net.minecraft.core.RegistryAccess.INSTANCE; }
    public net.minecraft.world.scores.Scoreboard getScoreboard() { return scoreboard; }
    public int getTickCount() { return tickCount; }
    public void setMessageListener(BiConsumer<ServerPlayer, Component> listener) { this.messageListener = listener; }
    public void onPlayerMessage(ServerPlayer player, Component message) { messageListener.accept(player, message); }

    public CommandSourceStack createCommandSourceStack() {
        // Sits at the origin, where the game places its server source at the overworld's shared
        // spawn position.
        return new CommandSourceStack(this, overworld(), null, Vec3.ZERO, 4);
    }

    /** Logs a player in at the world spawn as an operator and joins the client to it. */
    public ServerPlayer addPlayer(String name) {
        ServerPlayer p = new ServerPlayer(this, overworld(), new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
        p.moveTo(0.5, 64, 0.5, 0, 0);
        playerList.add(p);
        overworld().addFreshEntity(p);
        Minecraft.getInstance().connect(p);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        return p;
    }

    public void removePlayer(ServerPlayer p) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        p.serverLevel().removeEntity(p);
        playerList.remove(p);
    }

    /** Runs a command as the player, with operator permission. */
    public int runCommand(ServerPlayer player, String command) {
        CommandSourceStack src = new CommandSourceStack(this, player.serverLevel(), player, player.position(), 4);
        return commands.performPrefixedCommand(src, command);
    }

    private final java.util.Queue<Runnable> pendingTasks = new java.util.ArrayDeque<>();

    /** Runs the task on the server thread at the start of the next tick. */
    public void execute(Runnable task) { pendingTasks.add(task); }

    public void tickServer() {
        for (Runnable task; (task = pendingTasks.poll()) != null; ) task.run();
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : getAllLevels()) level.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        // Also ticks the client after the server, because one process holds both sides; the game's
        // server tick never ticks the client.
        Minecraft.getInstance().tick();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tickServer();
    }

    public List<ServerPlayer> players() { return playerList.getPlayers(); }
}
