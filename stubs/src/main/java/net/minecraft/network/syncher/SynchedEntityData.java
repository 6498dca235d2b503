// Stand-in for Minecraft's SynchedEntityData: an entity's synchronised values. One process holds both sides, so nothing is sent.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final SyncedDataHolder owner;
    private final Map<Integer, Object> values;

    private SynchedEntityData(SyncedDataHolder owner, Map<Integer, Object> values) {
        this.owner = owner;
        this.values = values;
    }

    /** Every accessor gets its own id; the class only names its owner. */
    public static <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> owner, EntityDataSerializer<T> serializer) {
        // The game counts ids per entity class, starting from the superclass's count; this single
        // counter is shared by all classes and never restarts.
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.id())) throw new IllegalArgumentException("Unknown data item " + accessor.id());
        return (T) values.get(accessor.id());
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) { set(accessor, value, false); }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        if (!values.containsKey(accessor.id())) throw new IllegalArgumentException("Unknown data item " + accessor.id());
        if (force || !Objects.equals(values.get(accessor.id()), value)) {
            values.put(accessor.id(), value);
            owner.onSyncedDataUpdated(accessor);
        }
    }

    /**
     * Always false here, unlike the game, which reports whether any value has changed since the
     * data was last packed.
     */
    public boolean isDirty() { return false; }

    public static class Builder {
        private final SyncedDataHolder owner;
        private final Map<Integer, Object> values = new HashMap<>();

        public Builder(SyncedDataHolder owner) {
            this.owner = owner;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.putIfAbsent(accessor.id(), value) != null) throw new IllegalArgumentException("Duplicate id value for " + accessor.id());
            return this;
        }

        public SynchedEntityData build() { return new SynchedEntityData(owner, values); }
    }
}
