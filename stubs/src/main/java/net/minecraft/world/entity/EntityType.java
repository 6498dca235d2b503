// Stand-in for Minecraft's EntityType: a factory with the size and flags that its builder set.
package net.minecraft.world.entity;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    /**
     * canSummon() is true for the player type here, while vanilla marks the player type as not
     * summonable and not saved.
     */
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = register("player",
            Builder.<net.minecraft.world.entity.player.Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F).eyeHeight(1.62F));
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb",
            Builder.<ExperienceOrb>of(ExperienceOrb::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> ITEM = register("item",
            Builder.<net.minecraft.world.entity.item.ItemEntity>of(net.minecraft.world.entity.item.ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));

    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt",
            Builder.<LightningBolt>of(LightningBolt::new, MobCategory.MISC).sized(0.0F, 0.0F));
    public static final EntityType<net.minecraft.world.entity.projectile.Arrow> ARROW = register("arrow",
            Builder.<net.minecraft.world.entity.projectile.Arrow>of(net.minecraft.world.entity.projectile.Arrow::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<net.minecraft.world.entity.monster.Husk> HUSK = register("husk",
            Builder.<net.minecraft.world.entity.monster.Husk>of(net.minecraft.world.entity.monster.Husk::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<net.minecraft.world.entity.monster.Skeleton> SKELETON = register("skeleton",
            Builder.<net.minecraft.world.entity.monster.Skeleton>of(net.minecraft.world.entity.monster.Skeleton::new, MobCategory.MONSTER).sized(0.6F, 1.99F));
    public static final EntityType<net.minecraft.world.entity.monster.WitherSkeleton> WITHER_SKELETON = register("wither_skeleton",
            Builder.<net.minecraft.world.entity.monster.WitherSkeleton>of(net.minecraft.world.entity.monster.WitherSkeleton::new, MobCategory.MONSTER)
                    .sized(0.7F, 2.4F).fireImmune());
    public static final EntityType<net.minecraft.world.entity.monster.Silverfish> SILVERFISH = register("silverfish",
            Builder.<net.minecraft.world.entity.monster.Silverfish>of(net.minecraft.world.entity.monster.Silverfish::new, MobCategory.MONSTER).sized(0.4F, 0.3F));
    public static final EntityType<net.minecraft.world.entity.monster.Endermite> ENDERMITE = register("endermite",
            Builder.<net.minecraft.world.entity.monster.Endermite>of(net.minecraft.world.entity.monster.Endermite::new, MobCategory.MONSTER).sized(0.4F, 0.3F));
    public static final EntityType<net.minecraft.world.entity.monster.Vex> VEX = register("vex",
            Builder.<net.minecraft.world.entity.monster.Vex>of(net.minecraft.world.entity.monster.Vex::new, MobCategory.MONSTER).sized(0.4F, 0.8F).fireImmune());
    public static final EntityType<net.minecraft.world.entity.monster.Pillager> PILLAGER = register("pillager",
            Builder.<net.minecraft.world.entity.monster.Pillager>of(net.minecraft.world.entity.monster.Pillager::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<net.minecraft.world.entity.monster.Vindicator> VINDICATOR = register("vindicator",
            Builder.<net.minecraft.world.entity.monster.Vindicator>of(net.minecraft.world.entity.monster.Vindicator::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<net.minecraft.world.entity.monster.Evoker> EVOKER = register("evoker",
            Builder.<net.minecraft.world.entity.monster.Evoker>of(net.minecraft.world.entity.monster.Evoker::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<net.minecraft.world.entity.monster.Ravager> RAVAGER = register("ravager",
            Builder.<net.minecraft.world.entity.monster.Ravager>of(net.minecraft.world.entity.monster.Ravager::new, MobCategory.MONSTER).sized(1.95F, 2.2F));
    public static final EntityType<net.minecraft.world.entity.monster.Witch> WITCH = register("witch",
            Builder.<net.minecraft.world.entity.monster.Witch>of(net.minecraft.world.entity.monster.Witch::new, MobCategory.MONSTER).sized(0.6F, 1.95F));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final boolean canSummon;
    private String descriptionId;

    EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune, boolean canSummon) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        this.canSummon = canSummon;
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, name, builder.build(name));
    }

    public static ResourceLocation getKey(EntityType<?> type) { return BuiltInRegistries.ENTITY_TYPE.getKey(type); }
    public static Optional<EntityType<?>> byString(String id) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        return rl == null ? Optional.empty() : BuiltInRegistries.ENTITY_TYPE.getOptional(rl);
    }

    /** Makes the entity that a saved tag describes, by its "id". */
    public static Optional<Entity> create(CompoundTag tag, Level level) {
        // An exception thrown by load propagates from here, while vanilla catches it, logs it and
        // gives an empty Optional.
        return byString(tag.getString("id")).map(t -> t.create(level)).map(e -> { e.load(tag); return e; });
    }

    public T create(Level level) { return factory == null ? null : factory.create(this, level); }

    /** Creates the entity centred on the block, adds it to the level and returns it. */
    public T spawn(ServerLevel level, BlockPos pos, MobSpawnType reason) {
        T e = create(level);
        if (e == null) return null;
        e.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360F, 0);
        if (e instanceof Mob mob) mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), reason, null);
        // Returns null when the level refuses the entity, while vanilla returns the entity anyway;
        // vanilla also adds passengers and plays the mob's ambient sound.
        return level.addFreshEntity(e) ? e : null;
    }

    public EntityDimensions getDimensions() { return dimensions; }
    public float getWidth() { return dimensions.width(); }
    public float getHeight() { return dimensions.height(); }
    public boolean fireImmune() { return fireImmune; }
    public boolean canSummon() { return canSummon; }
    public String getDescriptionId() {
        if (descriptionId == null) descriptionId = getKey(this).toLanguageKey("entity");
        return descriptionId;
    }
    public Component getDescription() { return Component.translatable(getDescriptionId()); }
    public String toShortString() { return getKey(this).getPath(); }
    @Override public String toString() { return "EntityType{" + getKey(this) + "}"; }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private boolean fireImmune;
        private boolean canSummon = true;
        private boolean eyeSet;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        public static <T extends Entity> Builder<T> createNothing(MobCategory category) { return new Builder<>((t, l) -> null, category); }

        public Builder<T> sized(float w, float h) {
            dimensions = eyeSet ? new EntityDimensions(w, h, dimensions.eyeHeight(), false) : EntityDimensions.scalable(w, h);
            return this;
        }
        public Builder<T> eyeHeight(float eye) { dimensions = dimensions.withEyeHeight(eye); eyeSet = true; return this; }
        public Builder<T> fireImmune() { fireImmune = true; return this; }
        /**
         * Both ignore their argument and store nothing, whereas vanilla keeps the tracking range
         * and update interval on the type.
         */
        public Builder<T> clientTrackingRange(int r) { return this; }
        public Builder<T> updateInterval(int i) { return this; }
        public EntityType<T> build(String id) { return new EntityType<>(factory, category, dimensions, fireImmune, canSummon); }
    }
}
