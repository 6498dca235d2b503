// Stand-in for Minecraft's DamageSource: plain, only what this project calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity causingEntity;
    private final Entity directEntity;
    private final Vec3 damageSourcePosition;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity, Vec3 pos) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.damageSourcePosition = pos;
    }

    public DamageSource(Holder<DamageType> type, Entity entity) { this(type, entity, entity); }
    public DamageSource(Holder<DamageType> type) { this(type, null, null); }

    public Entity getEntity() { return causingEntity; }
    public Entity getDirectEntity() { return directEntity; }
    public Holder<DamageType> typeHolder() { return type; }
    public DamageType type() { return type.value(); }
    public String getMsgId() { return type.value().msgId(); }
    public boolean is(ResourceKey<DamageType> key) { return type.is(key); }
    public boolean is(TagKey<DamageType> tag) { return type.is(tag); }
    public Vec3 getSourcePosition() {
        return damageSourcePosition != null ? damageSourcePosition : directEntity != null ? directEntity.position() : null;
    }

    /**
     * Minecraft uses the plain key with the killer's name whenever there is an entity, and uses
     * ".player" only for the kill-credit case without one; this stub instead adds ".player"
     * whenever a causing entity is set.
     */
    public Component getLocalizedDeathMessage(LivingEntity killed) {
        String key = "death.attack." + getMsgId();
        return causingEntity == null ? Component.translatable(key, killed.getDisplayName())
                : Component.translatable(key + ".player", killed.getDisplayName(), causingEntity.getDisplayName());
    }

    @Override public String toString() { return "DamageSource (" + getMsgId() + ")"; }
}
