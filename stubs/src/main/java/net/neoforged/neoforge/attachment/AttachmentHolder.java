// Stand-in for NeoForge's AttachmentHolder: the attached values of an entity (or other holder), saved to NBT where
// their type has a codec.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public abstract class AttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) { return (T) attachments.computeIfAbsent(type, t -> type.createDefault()); }
    public <T> T getData(Supplier<AttachmentType<T>> type) { return getData(type.get()); }
    public boolean hasData(AttachmentType<?> type) { return attachments.containsKey(type); }
    public <T> boolean hasData(Supplier<AttachmentType<T>> type) { return hasData(type.get()); }

    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T value) { return (T) attachments.put(type, value); }
    public <T> T setData(Supplier<AttachmentType<T>> type, T value) { return setData(type.get(), value); }

    @SuppressWarnings("unchecked")
    public <T> T removeData(AttachmentType<T> type) { return (T) attachments.remove(type); }
    public <T> T removeData(Supplier<AttachmentType<T>> type) { return removeData(type.get()); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected CompoundTag serializeAttachments() {
        // Always returns a tag, empty when nothing is saved; NeoForge returns null then.
        CompoundTag tag = new CompoundTag();
        attachments.forEach((type, value) -> {
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
            if (type.codec() != null && id != null) tag.put(id.toString(), ((com.mojang.serialization.Codec) type.codec()).encode(value));
        });
        return tag;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void deserializeAttachments(CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            AttachmentType type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(key));
            if (type != null && type.codec() != null) attachments.put(type, type.codec().decode(tag.get(key)));
        }
    }
}
