// Stand-in for NeoForge's BlockCapability: a capability that blocks expose, with the providers registered per block entity type.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BlockCapability<T, C> {
    private final ResourceLocation name;
    private final Class<T> typeClass;
    private final Map<BlockEntityType<?>, List<ICapabilityProvider<BlockEntity, C, T>>> providers = new HashMap<>();

    private BlockCapability(ResourceLocation name, Class<T> typeClass) {
        this.name = name;
        this.typeClass = typeClass;
    }

    /**
     * Each call builds a new capability here, so two calls with one name give separate
     * capabilities with separate providers; NeoForge hands back the one already made for that
     * name.
     */
    public static <T> BlockCapability<T, Direction> createSided(ResourceLocation name, Class<T> typeClass) { return new BlockCapability<>(name, typeClass); }

    public ResourceLocation name() { return name; }

    @SuppressWarnings("unchecked")
    <BE extends BlockEntity> void register(BlockEntityType<BE> type, ICapabilityProvider<? super BE, C, T> provider) {
        providers.computeIfAbsent(type, k -> new ArrayList<>()).add((ICapabilityProvider<BlockEntity, C, T>) provider);
    }

    /** The first non-null answer of the providers registered for the block entity's type. */
    public T getCapability(BlockEntity blockEntity, C context) {
        for (ICapabilityProvider<BlockEntity, C, T> p : providers.getOrDefault(blockEntity.getType(), List.of())) {
            T t = p.getCapability(blockEntity, context);
            if (t != null) return t;
        }
        return null;
    }
}
