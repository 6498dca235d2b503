// Stand-in for Minecraft's ServerLevel: the server's side of a dimension; ticks its entities and posts their tick events.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final net.minecraft.world.level.storage.DimensionDataStorage dataStorage = new net.minecraft.world.level.storage.DimensionDataStorage();
    private final List<ServerPlayer> players = new ArrayList<>();
    private boolean raining;
    private boolean thundering;
    private int clearWeatherTime;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, int floorY) {
        super(dimension, false, floorY);
        this.server = server;
    }

    @Override public MinecraftServer getServer() { return server; }
    /** Where players join and respawn. */
    public BlockPos getSharedSpawnPos() { return new BlockPos(0, 64, 0); }
    /** This level's SavedData (the project keeps its own in the overworld's). */
    public net.minecraft.world.level.storage.DimensionDataStorage getDataStorage() { return dataStorage; }
    @Override public ServerLevel getLevel() { return this; }
    @Override public List<ServerPlayer> players() { return new ArrayList<>(players); }
    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) { return players().stream().filter(filter).toList(); }
    /**
     * This is always Normal here; in Minecraft the result also depends on the world's difficulty,
     * the day time and how long the chunk has been inhabited.
     */
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) { return new DifficultyInstance(Difficulty.NORMAL); }

    public Entity getEntity(UUID id) {
        for (Entity e : allEntities()) if (e.getUUID().equals(id)) return e;
        return null;
    }

    public net.minecraft.world.level.entity.LevelEntityGetter<Entity> getEntities() { return this::allEntities; }

    /** The live entities that the test picks out and the filter accepts. */
    public <T extends Entity> List<? extends T> getEntities(net.minecraft.world.level.entity.EntityTypeTest<Entity, T> test, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            T t = test.tryCast(e);
            if (t != null && !e.isRemoved() && filter.test(t)) out.add(t);
        }
        return out;
    }

    /**
     * The weatherTime argument is dropped here; Minecraft's version stores it as both the rain
     * time and the thunder time.
     */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.clearWeatherTime = clearTime;
        this.raining = raining;
        this.thundering = thundering;
    }


    /** Particles are only drawn: nothing is sent; the count asked for is returned. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Minecraft's version instead returns how many players the particles were sent to.
        return count;
    }

    @Override public boolean addFreshEntity(Entity entity) {
        if (!super.addFreshEntity(entity)) return false;
        if (entity instanceof ServerPlayer sp && !players.contains(sp)) {
            players.add(sp);
            for (Entity e : allEntities()) if (e != sp) e.startSeenByPlayer(sp);
        } else {
            for (ServerPlayer p : players()) entity.startSeenByPlayer(p);
        }
        return true;
    }

    /** Takes an entity out of this level, as removal or a change of dimension does. */
    public void removeEntity(Entity entity) {
        if (entities.remove(entity.getId()) == null) return;
        if (entity instanceof ServerPlayer sp) {
            players.remove(sp);
            for (Entity e : allEntities()) e.stopSeenByPlayer(sp);
        } else {
            for (ServerPlayer p : players()) entity.stopSeenByPlayer(p);
        }
        entity.onRemovedFromLevel();
    }

    public void tick() {
        gameTime++;
        dayTime++;
        if (clearWeatherTime > 0) clearWeatherTime--;
        for (Entity e : allEntities()) {
            if (e.isRemoved()) continue;
            boolean player = e instanceof ServerPlayer;
            if (player) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre((ServerPlayer) e));
            else if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(e)).isCanceled()) continue;
            e.doTick();
            if (player) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post((ServerPlayer) e));
            else NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(e));
        }
        for (Entity e : allEntities()) if (e.isRemoved()) removeEntity(e);
        tickBlockEntities();
    }
}
