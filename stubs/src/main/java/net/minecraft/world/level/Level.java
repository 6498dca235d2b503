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
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Unlike Minecraft's Level, this stub has no chunks, weather or world border; blocks, block
 * entities, biomes and entities sit in plain maps.
 */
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
    /**
     * Minecraft judges day by sky darkness, which weather and fixed-time dimensions change; here
     * only the time counts, day while dayTime mod 24000 is under 12000.
     */
    public boolean isDay() { return dayTime % 24000 < 12000; }
    public boolean isNight() { return !isDay(); }

    // ---- blocks and block entities ----
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    /** The highest y at which each column (packed x, z) ever got a block other than air, for heightmaps. */
    private final Map<Long, Integer> columnTops = new HashMap<>();

    @Override public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos.immutable());
        if (s != null) return s;
        return pos.getY() < floorY ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    /**
     * Puts the state at the position, as the game's chunks do: the old state's onRemove (server side), the new
     * state's onPlace, then the block entity: a new one from the EntityBlock, or the old one kept with the new state.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored here, while Minecraft uses them to choose neighbour updates and
        // sends to clients.
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        blocks.put(pos, state);
        if (!state.isAir()) columnTops.merge(BlockPos.asLong(pos.getX(), 0, pos.getZ()), pos.getY(), Math::max);
        if (!isClientSide) old.onRemove(this, pos, state, false);
        else if (!old.is(state.getBlock()) && old.hasBlockEntity()) removeBlockEntity(pos);
        if (!getBlockState(pos).is(state.getBlock())) return false;
        if (!isClientSide) state.onPlace(this, pos, old, false);
        if (state.hasBlockEntity()) {
            BlockEntity be = blockEntities.get(pos);
            if (be != null && !be.getType().isValid(state)) {
                removeBlockEntity(pos);
                be = null;
            }
            if (be == null) {
                be = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                if (be != null) setBlockEntity(be);
            } else {
                be.setBlockState(state);
            }
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }
    /**
     * Always air here; Minecraft puts back the block of the fluid at the position, so a
     * waterlogged block leaves its water.
     */
    public boolean removeBlock(BlockPos pos, boolean moving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3); }
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) { return destroyBlock(pos, dropBlock, null); }

    /** Breaks the block, dropping what Block.getDrops gives when asked to. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock) Block.dropResources(state, this, pos, getBlockEntity(pos), breaker, ItemStack.EMPTY);
        // Always air here, where Minecraft leaves the fluid's block behind and also shows break
        // particles and sends a game event.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos.immutable()); }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        BlockEntity old = blockEntities.put(pos, blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos.immutable());
        if (be != null) be.setRemoved();
    }

    /** Runs the ticker that each block entity's block gives, as the game does once per level tick. */
    @SuppressWarnings("unchecked")
    protected void tickBlockEntities() {
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.isRemoved() || blockEntities.get(be.getBlockPos()) != be) continue;
            BlockState state = getBlockState(be.getBlockPos());
            if (!(state.getBlock() instanceof EntityBlock eb)) continue;
            BlockEntityTicker<BlockEntity> ticker = eb.getTicker(this, state, (BlockEntityType<BlockEntity>) be.getType());
            if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
        }
    }

    /** The block entity NeoForge capability at the position, from the providers registered for its type. */
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        BlockEntity be = getBlockEntity(pos);
        // Null without a block entity here, while NeoForge also asks providers registered for
        // blocks that carry none.
        return be == null ? null : capability.getCapability(be, context);
    }

    /** Capabilities are looked up afresh on each call here, so there is no cache to clear. */
    public void invalidateCapabilities(BlockPos pos) { }

    /** The y just above the highest block of the column that counts for the heightmap. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        int bottom = floorY == Integer.MIN_VALUE ? getMinBuildHeight() : floorY;
        Integer top = columnTops.get(BlockPos.asLong(x, 0, z));
        if (top != null) {
            for (int y = top; y >= bottom; y--) {
                BlockState s = blocks.get(new BlockPos(x, y, z));
                if (s != null && type.isOpaque().test(s)) return y + 1;
            }
        }
        return bottom;
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) { return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ()); }
    /**
     * Fixed at -64 in every dimension here; Minecraft takes it from the dimension type, which
     * gives 0 for the nether and the end.
     */
    public int getMinBuildHeight() { return -64; }
    /** Every position is loaded: the stand-in has no chunks. */
    public boolean isLoaded(BlockPos pos) { return true; }

    /** Follows the ray block by block (every block a full cube) and answers the first that the context stops at. */
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dx);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dy);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dz);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? x + 1 - from.x : from.x - x);
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? y + 1 - from.y : from.y - y);
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? z + 1 - from.z : from.z - z);
        Direction nearest = nearest(-dx, -dy, -dz);
        Direction face = nearest;
        double t = 0.0;
        while (t <= 1.0) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = getBlockState(pos);
            if (ctx.stopsAt(state) || ctx.stopsAt(state.getFluidState())) {
                return new BlockHitResult(new Vec3(from.x + dx * t, from.y + dy * t, from.z + dz * t), face, pos, t == 0.0);
            }
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                t = tMaxX; tMaxX += tDeltaX; x += stepX; face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (tMaxY <= tMaxZ) {
                t = tMaxY; tMaxY += tDeltaY; y += stepY; face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tMaxZ; tMaxZ += tDeltaZ; z += stepZ; face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        return BlockHitResult.miss(to, nearest, BlockPos.containing(to.x, to.y, to.z));
    }

    private static Direction nearest(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ax >= ay && ax >= az) return x >= 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return y >= 0 ? Direction.UP : Direction.DOWN;
        return z >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    // What the game does with these is sending, saving, neighbour updates and scheduled block ticks: none here.
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) { }
    public void blockEntityChanged(BlockPos pos) { }
    public void updateNeighborsAt(BlockPos pos, Block block) { }
    public void scheduleTick(BlockPos pos, Block block, int delay) { }

    /** True when no solid block overlaps the box. */
    public boolean noCollision(AABB box) { return noCollision(null, box); }

    public boolean noCollision(Entity entity, AABB box) {
        // Only solid blocks count here, each as a full cube; Minecraft's check also uses block
        // shapes, entities that collide hard, and the world border.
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
        // An entity with the same id replaces the earlier one here, while Minecraft's server
        // refuses an entity whose UUID it already holds.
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

    public Player getPlayerByUUID(java.util.UUID id) {
        for (Player p : players()) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public Player getNearestPlayer(Entity from, double maxDistance) {
        Player best = null;
        double bestD = Double.MAX_VALUE;
        for (Player p : players()) {
            double d = p.distanceToSqr(from);
            if ((maxDistance < 0 || d < maxDistance * maxDistance) && d < bestD && !p.isSpectator()) { best = p; bestD = d; }
        }
        return best;
    }

    /**
     * No-op here; Minecraft's server sends the event to clients tracking the entity, which pass it
     * to the entity's handleEntityEvent.
     */
    public void broadcastEntityEvent(Entity entity, byte event) { }

    // ---- what only looks or sounds: no-ops ----
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) { }
    public void playSound(Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) { }
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { }
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) { }
}
