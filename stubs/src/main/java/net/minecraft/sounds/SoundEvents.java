// Stand-in for Minecraft's SoundEvents: the sounds that this project names, each registered under its vanilla id.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Holds only the sounds listed here, while the game's SoundEvents declares every vanilla sound, so
 * any other vanilla field is missing. As in the game, each sound is added to the sound registry
 * when this class is first initialized, under the minecraft namespace as a variable-range event.
 */
public final class SoundEvents {
    public static final SoundEvent ALLAY_AMBIENT_WITHOUT_ITEM = register("allay_ambient_without_item");
    public static final SoundEvent AMETHYST_BLOCK_CHIME = register("amethyst_block_chime");
    public static final SoundEvent ANVIL_LAND = register("anvil_land");
    public static final SoundEvent ANVIL_USE = register("anvil_use");
    public static final SoundEvent BEACON_ACTIVATE = register("beacon_activate");
    public static final SoundEvent BEACON_AMBIENT = register("beacon_ambient");
    public static final SoundEvent BEACON_POWER_SELECT = register("beacon_power_select");
    public static final SoundEvent BONE_MEAL_USE = register("bone_meal_use");
    public static final SoundEvent DRAGON_FIREBALL_EXPLODE = register("dragon_fireball_explode");
    public static final SoundEvent ELDER_GUARDIAN_CURSE = register("elder_guardian_curse");
    public static final SoundEvent ENDERMAN_TELEPORT = register("enderman_teleport");
    public static final SoundEvent ENDER_CHEST_OPEN = register("ender_chest_open");
    public static final SoundEvent ENDER_DRAGON_AMBIENT = register("ender_dragon_ambient");
    public static final SoundEvent ENDER_DRAGON_DEATH = register("ender_dragon_death");
    public static final SoundEvent ENDER_DRAGON_FLAP = register("ender_dragon_flap");
    public static final SoundEvent ENDER_DRAGON_GROWL = register("ender_dragon_growl");
    public static final SoundEvent ENDER_DRAGON_HURT = register("ender_dragon_hurt");
    public static final SoundEvent EVOKER_CAST_SPELL = register("evoker_cast_spell");
    public static final SoundEvent EVOKER_DEATH = register("evoker_death");
    public static final SoundEvent EVOKER_PREPARE_ATTACK = register("evoker_prepare_attack");
    public static final SoundEvent EVOKER_PREPARE_SUMMON = register("evoker_prepare_summon");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = register("experience_orb_pickup");
    public static final SoundEvent FIRECHARGE_USE = register("firecharge_use");
    public static final SoundEvent GLASS_BREAK = register("glass_break");
    public static final SoundEvent ILLUSIONER_CAST_SPELL = register("illusioner_cast_spell");
    public static final SoundEvent IRON_DOOR_OPEN = register("iron_door_open");
    public static final SoundEvent IRON_GOLEM_REPAIR = register("iron_golem_repair");
    public static final SoundEvent LIGHTNING_BOLT_IMPACT = register("lightning_bolt_impact");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = register("lightning_bolt_thunder");
    public static final SoundEvent PHANTOM_AMBIENT = register("phantom_ambient");
    public static final SoundEvent PHANTOM_BITE = register("phantom_bite");
    public static final SoundEvent PHANTOM_DEATH = register("phantom_death");
    public static final SoundEvent PHANTOM_HURT = register("phantom_hurt");
    public static final SoundEvent PHANTOM_SWOOP = register("phantom_swoop");
    public static final SoundEvent PLAYER_ATTACK_CRIT = register("player_attack_crit");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = register("player_attack_sweep");
    public static final SoundEvent PLAYER_DEATH = register("player_death");
    public static final SoundEvent PLAYER_HURT = register("player_hurt");
    public static final SoundEvent PLAYER_LEVELUP = register("player_levelup");
    public static final SoundEvent PORTAL_TRIGGER = register("portal_trigger");
    public static final SoundEvent RAVAGER_ROAR = register("ravager_roar");
    public static final SoundEvent RESPAWN_ANCHOR_SET_SPAWN = register("respawn_anchor_set_spawn");
    public static final SoundEvent SCULK_BLOCK_BREAK = register("sculk_block_break");
    public static final SoundEvent SCULK_BLOCK_SPREAD = register("sculk_block_spread");
    public static final SoundEvent SCULK_CATALYST_BLOOM = register("sculk_catalyst_bloom");
    public static final SoundEvent SCULK_CLICKING = register("sculk_clicking");
    public static final SoundEvent SCULK_SHRIEKER_SHRIEK = register("sculk_shrieker_shriek");
    public static final SoundEvent SHIELD_BLOCK = register("shield_block");
    public static final SoundEvent SHULKER_SHOOT = register("shulker_shoot");
    public static final SoundEvent SILVERFISH_HURT = register("silverfish_hurt");
    public static final SoundEvent SKELETON_SHOOT = register("skeleton_shoot");
    public static final SoundEvent SNIFFER_SNIFFING = register("sniffer_sniffing");
    public static final SoundEvent STONE_BREAK = register("stone_break");
    public static final SoundEvent STONE_PLACE = register("stone_place");
    public static final SoundEvent VEX_HURT = register("vex_hurt");
    public static final SoundEvent VILLAGER_AMBIENT = register("villager_ambient");
    public static final SoundEvent VILLAGER_DEATH = register("villager_death");
    public static final SoundEvent VILLAGER_HURT = register("villager_hurt");
    public static final SoundEvent VILLAGER_WORK_CLERIC = register("villager_work_cleric");
    public static final SoundEvent WARDEN_AMBIENT = register("warden_ambient");
    public static final SoundEvent WARDEN_ATTACK_IMPACT = register("warden_attack_impact");
    public static final SoundEvent WARDEN_DEATH = register("warden_death");
    public static final SoundEvent WARDEN_EMERGE = register("warden_emerge");
    public static final SoundEvent WARDEN_HURT = register("warden_hurt");
    public static final SoundEvent WARDEN_NEARBY_CLOSEST = register("warden_nearby_closest");
    public static final SoundEvent WARDEN_ROAR = register("warden_roar");
    public static final SoundEvent WARDEN_SONIC_BOOM = register("warden_sonic_boom");
    public static final SoundEvent WARDEN_SONIC_CHARGE = register("warden_sonic_charge");
    public static final SoundEvent WITHER_HURT = register("wither_hurt");
    public static final SoundEvent WITHER_SHOOT = register("wither_shoot");
    public static final SoundEvent WITHER_SKELETON_AMBIENT = register("wither_skeleton_ambient");
    public static final SoundEvent WITHER_SKELETON_DEATH = register("wither_skeleton_death");
    public static final SoundEvent WITHER_SKELETON_HURT = register("wither_skeleton_hurt");
    public static final SoundEvent WITHER_SKELETON_STEP = register("wither_skeleton_step");
    public static final SoundEvent WITHER_SPAWN = register("wither_spawn");
    public static final SoundEvent WOOD_BREAK = register("wood_break");
    public static final SoundEvent WOOD_PLACE = register("wood_place");
    public static final SoundEvent GENERIC_HURT = register("generic_hurt");
    public static final SoundEvent GENERIC_DEATH = register("generic_death");
    public static final Holder.Reference<SoundEvent> SOUL_ESCAPE = registerHolder("soul_escape");
    public static final Holder.Reference<SoundEvent> TRIDENT_THROW = registerHolder("trident_throw");
    public static final Holder.Reference<SoundEvent> GENERIC_EXPLODE = registerHolder("generic_explode");
    public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_NETHERITE = registerHolder("armor_equip_netherite");
    public static final Holder.Reference<SoundEvent> RAID_HORN = registerHolder("raid_horn");
    public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_GENERIC = registerHolder("armor_equip_generic");

    private SoundEvents() {
    }

    private static SoundEvent register(String name) {
        return Registry.register(BuiltInRegistries.SOUND_EVENT, ResourceLocation.withDefaultNamespace(name), SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(name)));
    }

    private static Holder.Reference<SoundEvent> registerHolder(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return BuiltInRegistries.SOUND_EVENT.register(id, SoundEvent.createVariableRangeEvent(id));
    }
}
