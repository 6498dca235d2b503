/*
 * Declares the mod's entity types. Each one is built lazily by a supplier when the entity-type
 * registry event fires on the bus passed to register. Every entry sets a hitbox width and height
 * in blocks, a mob category and a client tracking range in chunks. Some also add fire immunity or
 * more frequent position syncing. The path given to register is passed to build as well, so the
 * two names match.
 */
package net.zenvoza.brokentrees.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.zenvoza.brokentrees.entity.custom.BloodBoltProjectile;
import net.zenvoza.brokentrees.entity.custom.BoneReaverEntity;
import net.zenvoza.brokentrees.entity.custom.CaravanTraderEntity;
import net.zenvoza.brokentrees.entity.custom.ColonyBuilderEntity;
import net.zenvoza.brokentrees.entity.custom.ColonyCitizenEntity;
import net.zenvoza.brokentrees.entity.custom.DreadKnightEntity;
import net.zenvoza.brokentrees.entity.custom.FallenAngelEntity;
import net.zenvoza.brokentrees.entity.custom.GuildFighterEntity;
import net.zenvoza.brokentrees.entity.custom.GuildMasterEntity;
import net.zenvoza.brokentrees.entity.custom.GuildWorkerEntity;
import net.zenvoza.brokentrees.entity.custom.PlayerFollowerEntity;
import net.zenvoza.brokentrees.entity.custom.RadiantSeraphEntity;
import net.zenvoza.brokentrees.entity.custom.RotheartEntity;
import net.zenvoza.brokentrees.entity.custom.RotheartHeartEntity;
import net.zenvoza.brokentrees.entity.custom.SeraphinaEntity;
import net.zenvoza.brokentrees.entity.custom.SkyWyrmEntity;
import net.zenvoza.brokentrees.entity.custom.SkyWyrmlingEntity;
import net.zenvoza.brokentrees.entity.custom.UmbraelEntity;
import net.zenvoza.brokentrees.entity.custom.ValkyrieEntity;
import net.zenvoza.brokentrees.entity.custom.VoidBoltProjectile;
import net.zenvoza.brokentrees.entity.custom.VoidmawEntity;
import net.zenvoza.brokentrees.entity.custom.WraithEntity;

public class ModEntities {
    /**
     * A single register collects every type below, and its namespace forms ids such as
     * brokentrees:sky_wyrm.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "brokentrees");

    /**
     * Uses a 3.5-block cube hitbox and takes no fire or lava damage; MONSTER puts it in the
     * hostile spawn category.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SkyWyrmEntity>> SKY_WYRM =
            ENTITY_TYPES.register("sky_wyrm", () -> EntityType.Builder.of(SkyWyrmEntity::new, MobCategory.MONSTER)
                    .sized(3.5F, 3.5F).fireImmune().clientTrackingRange(10).build("sky_wyrm"));

    /**
     * The small form uses a 1.1-block cube and, unlike the adult, can burn.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SkyWyrmlingEntity>> SKY_WYRMLING =
            ENTITY_TYPES.register("sky_wyrmling", () -> EntityType.Builder.of(SkyWyrmlingEntity::new, MobCategory.MONSTER)
                    .sized(1.1F, 1.1F).clientTrackingRange(10).build("sky_wyrmling"));

    /**
     * Projectiles go in MISC. updateInterval(2) sends position updates every 2 ticks so fast bolts
     * move smoothly on clients. The explicit type argument fixes the builder's generic type for
     * the constructor reference.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BloodBoltProjectile>> BLOOD_BOLT =
            ENTITY_TYPES.register("blood_bolt", () -> EntityType.Builder.<BloodBoltProjectile>of(BloodBoltProjectile::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).clientTrackingRange(8).updateInterval(2).build("blood_bolt"));

    /**
     * Its 0.35-block box is smaller than the blood bolt's, so it has to pass closer to a target to
     * register a hit.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<VoidBoltProjectile>> VOID_BOLT =
            ENTITY_TYPES.register("void_bolt", () -> EntityType.Builder.<VoidBoltProjectile>of(VoidBoltProjectile::new, MobCategory.MISC)
                    .sized(0.35F, 0.35F).clientTrackingRange(8).updateInterval(2).build("void_bolt"));

    /**
     * A tall 1.6 by 4.6 hitbox; its 12-chunk tracking range keeps it visible from farther away
     * than the 10 chunks used by the humanoid NPCs.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BoneReaverEntity>> BONE_REAVER =
            ENTITY_TYPES.register("bone_reaver", () -> EntityType.Builder.of(BoneReaverEntity::new, MobCategory.MONSTER)
                    .sized(1.6F, 4.6F).fireImmune().clientTrackingRange(12).build("bone_reaver"));

    /**
     * At 5.2 blocks this is the tallest box registered here, tracked to 16 chunks like the other
     * bosses.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RotheartEntity>> ROTHEART =
            ENTITY_TYPES.register("rotheart", () -> EntityType.Builder.of(RotheartEntity::new, MobCategory.MONSTER)
                    .sized(2.2F, 5.2F).clientTrackingRange(16).build("rotheart"));

    /**
     * The heart has its own 0.9-block type, separate from the 2.2 by 5.2 body.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RotheartHeartEntity>> ROTHEART_HEART =
            ENTITY_TYPES.register("rotheart_heart", () -> EntityType.Builder.of(RotheartHeartEntity::new, MobCategory.MONSTER)
                    .sized(0.9F, 0.9F).clientTrackingRange(16).build("rotheart_heart"));

    /**
     * Another tall boss box, 1.4 wide and 4.2 high, with the 16-chunk range.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<UmbraelEntity>> UMBRAEL =
            ENTITY_TYPES.register("umbrael", () -> EntityType.Builder.of(UmbraelEntity::new, MobCategory.MONSTER)
                    .sized(1.4F, 4.2F).clientTrackingRange(16).build("umbrael"));

    /**
     * Uses CREATURE rather than MONSTER, so any natural spawns of it count toward the passive-mob
     * cap.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WraithEntity>> WRAITH =
            ENTITY_TYPES.register("wraith", () -> EntityType.Builder.of(WraithEntity::new, MobCategory.CREATURE)
                    .sized(0.8F, 1.9F).clientTrackingRange(12).build("wraith"));

    /**
     * Uses MISC, a category natural spawning neither fills nor counts; the other humanoid NPCs
     * below use CREATURE. All of them share the villager-sized 0.6 by 1.95 box.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GuildMasterEntity>> GUILD_MASTER =
            ENTITY_TYPES.register("guild_master",
                    () -> EntityType.Builder.of(GuildMasterEntity::new, MobCategory.MISC)
                            .sized(0.6F, 1.95F)
                            .clientTrackingRange(10)
                            .build("guild_master"));

    /**
     * The fighter and worker entries differ only in their entity class; the builder settings are
     * identical.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GuildFighterEntity>> GUILD_FIGHTER =
            ENTITY_TYPES.register("guild_fighter",
                    () -> EntityType.Builder.of(GuildFighterEntity::new, MobCategory.CREATURE)
                            .sized(0.6F, 1.95F)
                            .clientTrackingRange(10)
                            .build("guild_fighter"));

    public static final DeferredHolder<EntityType<?>, EntityType<GuildWorkerEntity>> GUILD_WORKER =
            ENTITY_TYPES.register("guild_worker",
                    () -> EntityType.Builder.of(GuildWorkerEntity::new, MobCategory.CREATURE)
                            .sized(0.6F, 1.95F)
                            .clientTrackingRange(10)
                            .build("guild_worker"));

    /**
     * The colony and follower NPCs repeat the same settings, so changing the humanoid size means
     * editing each entry separately.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ColonyCitizenEntity>> COLONY_CITIZEN =
            ENTITY_TYPES.register("colony_citizen",
                    () -> EntityType.Builder.of(ColonyCitizenEntity::new, MobCategory.CREATURE)
                            .sized(0.6F, 1.95F)
                            .clientTrackingRange(10)
                            .build("colony_citizen"));

    public static final DeferredHolder<EntityType<?>, EntityType<PlayerFollowerEntity>> PLAYER_FOLLOWER =
            ENTITY_TYPES.register("player_follower",
                    () -> EntityType.Builder.of(PlayerFollowerEntity::new, MobCategory.CREATURE)
                            .sized(0.6F, 1.95F)
                            .clientTrackingRange(10)
                            .build("player_follower"));

    public static final DeferredHolder<EntityType<?>, EntityType<ColonyBuilderEntity>> COLONY_BUILDER =
            ENTITY_TYPES.register("colony_builder",
                    () -> EntityType.Builder.of(ColonyBuilderEntity::new, MobCategory.CREATURE)
                            .sized(0.6F, 1.95F)
                            .clientTrackingRange(10)
                            .build("colony_builder"));

    /**
     * Although the class extends WanderingTrader, it has its own type, so it uses these settings.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CaravanTraderEntity>> CARAVAN_TRADER =
            ENTITY_TYPES.register("caravan_trader",
                    () -> EntityType.Builder.of(CaravanTraderEntity::new, MobCategory.CREATURE)
                            .sized(0.6F, 1.95F)
                            .clientTrackingRange(10)
                            .build("caravan_trader"));

    /**
     * The GeckoLib bosses. Each id matches its renderer's model and texture path; the Fallen Angel's assets are
     * named "angel".
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FallenAngelEntity>> FALLEN_ANGEL =
            ENTITY_TYPES.register("angel", () -> EntityType.Builder.of(FallenAngelEntity::new, MobCategory.MONSTER)
                    .sized(1.4F, 3.2F).fireImmune().clientTrackingRange(16).build("angel"));

    /**
     * Of the bosses from the angel down, only the angel is fire immune, and all are tracked to 16
     * chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ValkyrieEntity>> VALKYRIE =
            ENTITY_TYPES.register("valkyrie", () -> EntityType.Builder.of(ValkyrieEntity::new, MobCategory.MONSTER)
                    .sized(1.0F, 2.6F).clientTrackingRange(16).build("valkyrie"));

    public static final DeferredHolder<EntityType<?>, EntityType<SeraphinaEntity>> SERAPHINA =
            ENTITY_TYPES.register("seraphina", () -> EntityType.Builder.of(SeraphinaEntity::new, MobCategory.MONSTER)
                    .sized(1.2F, 3.0F).clientTrackingRange(16).build("seraphina"));

    /**
     * Same 1.4 by 3.2 box as the angel, but without fire immunity.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RadiantSeraphEntity>> RADIANT_SERAPH =
            ENTITY_TYPES.register("radiant_seraph", () -> EntityType.Builder.of(RadiantSeraphEntity::new, MobCategory.MONSTER)
                    .sized(1.4F, 3.2F).clientTrackingRange(16).build("radiant_seraph"));

    /**
     * A squat 2.0 by 2.4 box, the widest of the later bosses.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<VoidmawEntity>> VOIDMAW =
            ENTITY_TYPES.register("voidmaw", () -> EntityType.Builder.of(VoidmawEntity::new, MobCategory.MONSTER)
                    .sized(2.0F, 2.4F).clientTrackingRange(16).build("voidmaw"));

    /**
     * Same 1.2 by 3.0 box as SERAPHINA.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DreadKnightEntity>> DREAD_KNIGHT =
            ENTITY_TYPES.register("dread_knight", () -> EntityType.Builder.of(DreadKnightEntity::new, MobCategory.MONSTER)
                    .sized(1.2F, 3.0F).clientTrackingRange(16).build("dread_knight"));

    /**
     * Must run during mod construction, before registries freeze, or none of these types will
     * exist.
     */
    public static void register(IEventBus eventBus) {
        ENTITY_TYPES.register(eventBus);
    }
}
