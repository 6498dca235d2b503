// Stand-in for Minecraft's Level: the entities and blocks of one dimension, its time and random, and entity queries.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final DamageSources damageSources = new DamageSources();
    /** Blocks below this height are stone where nothing else was set (the overworld's floor); other dimensions are empty. */
    private final int floorY;
    protected long gameTime;
    protected long dayTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, int floorY) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.floorY = floorY;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    @Override public boolean isClientSide() { return isClientSide; }
    @Override public RandomSource getRandom() { return random; }
    public abstract MinecraftServer getServer();
    public DamageSources damageSources() { return damageSources; }
    public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long t) { dayTime = t; }
    public boolean isDay() { return dayTime % 24000 < 12000; }
    public boolean isNight() { return !isDay(); }

    // ---- blocks ----
    @Override public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos.immutable());
        if (s != null) return s;
        return pos.getY() < floorY ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        blocks.put(pos.immutable(), state);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }
    public boolean removeBlock(BlockPos pos, boolean moving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3); }
    public boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }

    /** True when no solid block overlaps the box. */
    public boolean noCollision(Entity entity, AABB box) {
        BlockPos a = BlockPos.containing(box.minX, box.minY, box.minZ), b = BlockPos.containing(box.maxX - 1.0E-7, box.maxY - 1.0E-7, box.maxZ - 1.0E-7);
        for (BlockPos p : BlockPos.betweenClosed(a, b)) if (getBlockState(p).isSolid()) return false;
        return true;
    }

    // ---- biomes: 4x4x4 cells, plains where nothing else was filled ----
    protected final Map<BlockPos, Holder<net.minecraft.world.level.biome.Biome>> biomes = new HashMap<>();

    public net.minecraft.core.RegistryAccess registryAccess() { return net.minecraft.core.RegistryAccess.INSTANCE; }

    public Holder<net.minecraft.world.level.biome.Biome> getBiome(BlockPos pos) {
        Holder<net.minecraft.world.level.biome.Biome> b = biomes.get(new BlockPos(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2));
        if (b != null) return b;
        return registryAccess().registryOrThrow(Registries.BIOME).getHolderOrThrow(
                ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("plains")));
    }

    /** Sets the biome of every cell that the box touches, as /fillbiome does. */
    public void fillBiome(BlockPos from, BlockPos to, Holder<net.minecraft.world.level.biome.Biome> biome) {
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(from.getX() >> 2, from.getY() >> 2, from.getZ() >> 2),
                new BlockPos(to.getX() >> 2, to.getY() >> 2, to.getZ() >> 2))) biomes.put(p, biome);
    }

    // ---- entities ----
    public boolean addFreshEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entity.setLevel(this);
        entities.put(entity.getId(), entity);
        entity.onAddedToLevel();
        return true;
    }

    public Entity getEntity(int id) { return entities.get(id); }
    public Collection<Entity> allEntities() { return new ArrayList<>(entities.values()); }
    public abstract List<? extends Player> players();

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        return getEntitiesOfClass(Entity.class, box, e -> e != except && filter.test(e));
    }

    public List<Entity> getEntities(Entity except, AABB box) { return getEntities(except, box, e -> true); }

    public Player getNearestPlayer(Entity from, double maxDistance) {
        Player best = null;
        double bestD = Double.MAX_VALUE;
        for (Player p : players()) {
            double d = p.distanceToSqr(from);
            if ((maxDistance < 0 || d < maxDistance * maxDistance) && d < bestD && !p.isSpectator()) { best = p; bestD = d; }
        }
        return best;
    }

    public void broadcastEntityEvent(Entity entity, byte event) { }

    // ---- what only looks or sounds: no-ops ----
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) { }
    public void playSound(Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) { }
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { }
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) { }
}
