// Stand-in for Minecraft's ClientLevel: the client's view of the server level it plays in (one process holds both).
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    /**
     * Queries read this server level directly, unlike Minecraft's client-side copies.
     */
    private final ServerLevel source;

    public ClientLevel(ServerLevel source) {
        super(source.dimension(), true, 64);
        this.source = source;
    }

    public Iterable<Entity> entitiesForRendering() { return source.allEntities(); }
    @Override public Entity getEntity(int id) { return source.getEntity(id); }
    @Override public BlockState getBlockState(BlockPos pos) { return source.getBlockState(pos); }
    @Override public net.minecraft.world.level.block.entity.BlockEntity getBlockEntity(BlockPos pos) { return source.getBlockEntity(pos); }
    @Override public List<? extends Player> players() { return source.players(); }
    @Override public MinecraftServer getServer() { return null; }
    @Override public long getGameTime() { return source.getGameTime(); }
    @Override public net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> getBiome(BlockPos pos) { return source.getBiome(pos); }
    /**
     * Particles are dropped, unlike Minecraft, which spawns them through the level renderer.
     */
    @Override public void addParticle(net.minecraft.core.particles.ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) { }
}
