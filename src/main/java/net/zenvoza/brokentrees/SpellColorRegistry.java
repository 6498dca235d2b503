/*
 * Resolves a display color for an Iron's Spellbooks entity on the client. colorForEntity first
 * handles small fireballs owned by the local player according to the active cast. Otherwise it
 * turns the entity type into a namespaced spell id through spellIdForEntity, which tries the exact
 * table and then suffix stripping checked by isKnownSpell. It then asks the owning or summoning
 * player's spellbook for that spell's per-spell color via SpellColors.getSpellColor. When no
 * player color is found it falls back to CastTracker and stores the spell id per entity in a weak
 * map guarded by its own lock; -1 means "no color" at every step.
 */
package net.zenvoza.brokentrees;

import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.entity.mobs.IMagicSummon;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;

/**
 * Maps Iron's projectile entity types to spell IDs, then resolves the
 * caster's color via the spellbook they hold.
 */
public final class SpellColorRegistry {
    /**
     * Everything here is static, so the class is never instantiated.
     */
    private SpellColorRegistry() {}

    public static Entity ACTIVE = null;

    // Spell ids learned per entity so later lookups still resolve the color.
    // Keyed weakly via the entity; cleared automatically when entity is GC'd.
    private static final Map<Entity, String> LEARNED_ENTITY_SPELLS = new WeakHashMap<>();

    // Map of Iron's projectile entity type path -> spell ID.
    private static final Map<String, String> ENTITY_TO_SPELL = new HashMap<>();

    static {
        // Keys are bare entity type paths and values become full ids, because map adds the
        // namespace; several entity types can share one spell, e.g. "small_magic_arrow" becomes
        // "irons_spellbooks:magic_arrow".
        map("magic_missile", "magic_missile");
        map("magic_arrow", "magic_arrow");
        map("magic_arrow_projectile", "magic_arrow");
        map("small_magic_arrow", "magic_arrow");
        map("firebolt", "firebolt");
        map("extended_evoker_fang", "fang_strike");
        map("fang_swirl", "fang_swirl");
        map("fire_field", "magma_bomb");
        // Entries in this table win over the suffix stripping in spellIdForEntity, so a path can
        // be mapped to a spell whose name differs from the path, as frost_field to snowball here.
        map("frost_field", "snowball");
        map("lightning_lance", "lightning_lance");

        // Fire spells
        map("firebolt_projectile", "firebolt");
        map("fireball", "fireball");
        map("magic_fireball", "fireball");
        map("small_fireball", "fireball");
        map("small_fireball_projectile", "fireball");
        map("fire_arrow", "fire_arrow");
        map("fire_breath_projectile", "fire_breath");
        map("dragon_breath_projectile", "dragon_breath");
        map("dragon_breath_pool", "dragon_breath");
        map("lightning_lance_projectile", "lightning_lance");

        // Lightning
        map("lightning_strike", "lightning_bolt");
        map("electrocute_projectile", "electrocute");
        map("chain_lightning", "chain_lightning");
        map("ball_lightning", "ball_lightning");

        // Ice spells
        map("ice_block_projectile", "ice_block");
        map("ice_block", "ice_block");
        map("icicle", "icicle");
        map("ice_spike", "ice_spikes");
        map("ice_tomb", "ice_tomb");
        map("cone_of_cold", "cone_of_cold");
        map("cone_of_cold_projectile", "cone_of_cold");
        map("snowball", "snowball");
        // frost_field was already entered above with the same id, so this put replaces the value
        // with an equal one and the table is unchanged.
        map("frost_field", "snowball");
        map("ray_of_frost", "ray_of_frost");

        // Poison / acid
        map("poison_arrow", "poison_arrow");
        map("poison_breath", "poison_breath");
        map("poison_cloud", "poison_cloud");
        map("poison_splash", "poison_splash");
        map("acid_orb", "acid_orb");

        // Blood
        map("blood_needle", "blood_needles");
        map("blood_slash", "blood_slash");
        map("devour_jaw", "devour");

        // Holy / evocation
        map("guiding_bolt", "guiding_bolt");
        map("spectral_hammer", "spectral_hammer");
        map("thunderstep_orb", "thunder_step");
        map("echoing_arrow", "echoing_strikes");
        map("echoing_strike", "echoing_strikes");
        map("echoing_sword", "echoing_strikes");

        // Ender/void
        map("arcane_shackle", "arcane_shackle");
        map("ender_chain", "arcane_shackle");
        map("black_hole", "black_hole");
        map("arrow_volley", "arrow_volley");

        // Fire entity specifics
        map("wither_skull", "wither_skull");
        map("creeper_head", "lob_creeper");
        map("fiery_dagger", "fiery_dagger");
        map("magma_ball", "magma_bomb");
        map("fire_bomb", "magma_bomb");
        // fire_field and fire_bomb repeat earlier entries with identical ids, so HashMap.put
        // leaves the result the same whichever entry runs last.
        map("fire_field", "magma_bomb");
        map("fire_bomb", "magma_bomb");
        map("wall_of_fire", "wall_of_fire");
        map("fire_eruption", "heat_surge");
        map("sunbeam", "sunbeam");

        map("wisp", "wisp");
        map("blizzard_aoe", "blizzard");
        map("blizzard", "blizzard");
        map("healing_aoe", "healing_circle");
        // The repeated healing_aoe key maps to the same id, so the table keeps one entry for it.
        map("healing_aoe", "healing_circle");

        // Earth/nature
        map("earthquake_aoe", "earthquake");
        map("stomp_aoe", "stomp");
        map("root", "root");
        map("firefly_swarm", "firefly_swarm");

        // Sound / void / misc
        map("sculk_tentacle", "sculk_tentacles");
        map("eldritch_blast", "eldritch_blast");
        // Without these two entries, suffix stripping would still reach the same ids by removing
        // "_visual_entity"; the exact entries just resolve them without the isKnownSpell check.
        map("ray_of_frost_visual_entity", "ray_of_frost");
        map("eldritch_blast_visual_entity", "eldritch_blast");

        // Teleport and other companions
        map("target_area", "target_area");
        // Exact-table values are returned without consulting isKnownSpell, so ids such as
        // target_area resolve here even though that list does not contain them.
        map("portal", "portal");
        map("comet", "starfall");
        map("spear", "throw");
        map("shield", "shield");

        // Summon weapons
        map("summoned_sword", "summon_swords");
        map("summoned_claymore", "summon_swords");
        map("summoned_rapier", "summon_swords");

        // Attack missile types
        map("fang_swirl", "fang_swirl");
        map("scapegoat", "scapegoat");
        map("gust", "gust");
        map("thrown_item", "throw");
    }

    /**
     * The namespace is added here rather than stored in the key because spellIdForEntity checks
     * the namespace separately and looks up only the path.
     */
    private static void map(String entityPath, String spellId) {
        // A repeated entityPath overwrites the earlier value, so the last call for a path decides
        // its spell.
        ENTITY_TO_SPELL.put(entityPath, "irons_spellbooks:" + spellId);
    }

    /**
     * Returns a 24-bit RGB value or -1, trying the steps in a fixed order: the small-fireball cast
     * check, then the projectile owner's book, then the summoner's book, then CastTracker. The
     * small-fireball test compares only the path, not the namespace, so any type whose path is
     * small_fireball qualifies.
     */
    public static int colorForEntity(Entity entity) {
        // Small fireballs owned by the local player take the color of an
        // active Blaze Storm cast, otherwise of an active Flaming Barrage cast.
        if (entity instanceof Projectile proj
                && proj.getOwner() instanceof Player owner
                && owner == Minecraft.getInstance().player
                && entity.getType() != null
                && "small_fireball".equals(EntityType.getKey(entity.getType()).getPath())) {
            // Blaze Storm is checked before Flaming Barrage, so Blaze Storm wins if both match.
            // Its result is returned even when it is -1, which skips all the table-based steps
            // below.
            if (CastTracker.isMatchingActiveSpell("irons_spellbooks:blaze_storm")) {
                return colorFromPlayer(owner, "irons_spellbooks:blaze_storm");
            }
            if (CastTracker.isMatchingActiveSpell("irons_spellbooks:flaming_barrage")) {
                return colorFromPlayer(owner, "irons_spellbooks:flaming_barrage");
            }
        }

        // Null covers entities outside the irons_spellbooks namespace and paths that neither the
        // table nor suffix stripping can resolve; such entities get no color at all.
        String spellId = spellIdForEntity(entity);
        if (spellId == null) return -1;
        // A) Owner-based lookup.
        if (entity instanceof Projectile proj
                && proj.getOwner() instanceof Player owner) {
            int c = colorFromPlayer(owner, spellId);
            // colorFromPlayer yields either a masked 0..0xFFFFFF value or -1, so the >= 0 test
            // separates a real color from a miss.
            if (c >= 0) return c;
        }
        // B) IMagicSummon summoner.
        if (entity instanceof IMagicSummon summon
                && summon.getSummoner() instanceof Player summoner) {
            // Summons that are not projectiles reach this step, and so do projectiles whose
            // owner's book had no entry for the spell.
            int c = colorFromPlayer(summoner, spellId);
            if (c >= 0) return c;
        }
        // C) Per-entity snapshot.
        synchronized (LEARNED_ENTITY_SPELLS) {
            // WeakHashMap is not thread-safe, so every read and write goes through this lock; a
            // stored id replaces the type-derived one before the CastTracker query.
            String learned = LEARNED_ENTITY_SPELLS.get(entity);
            if (learned != null) spellId = learned;
        }
        // D) CastTracker fallback; remembers the spell for this entity on success.
        int tracked = CastTracker.colorForSpellId(spellId);
        // The id is stored only when CastTracker returns a color, so entities that never resolved
        // leave no entry; weak keys drop entries once the entity is unreachable.
        if (tracked >= 0) {
            synchronized (LEARNED_ENTITY_SPELLS) {
                LEARNED_ENTITY_SPELLS.put(entity, spellId);
            }
            return tracked;
        }
        // Reached when neither the books nor CastTracker provide a color for the resolved spell.
        return -1;
    }

    /**
     * Reads the per-spell color from the player's spellbook stack; a missing or empty book gives
     * -1.
     */
    private static int colorFromPlayer(Player player, String spellId) {
        // Any Throwable from the library or component lookup is turned into -1, so a failed lookup
        // makes colorForEntity move on to its next step instead of propagating.
        try {
            ItemStack book = Utils.getPlayerSpellbookStack(player);
            if (book == null || book.isEmpty()) return -1;
            int c = SpellColors.getSpellColor(book, spellId);
            // Collapses any negative result to -1 so callers can rely on the single sentinel.
            if (c < 0) return -1;
            return c;
        } catch (Throwable t) {
            return -1;
        }
    }

    /**
     * Example: path "acid_orb" is found directly in the table. A path absent from the table, such
     * as "frostwave_entity", has "_entity" removed, and "irons_spellbooks:frostwave" is returned
     * because isKnownSpell lists it.
     */
    public static String spellIdForEntity(Entity entity) {
        ResourceLocation typeId = EntityType.getKey(entity.getType());
        if (typeId == null) return null;
        // Entities from other namespaces return null here, so only Iron's types are ever mapped.
        if (!"irons_spellbooks".equals(typeId.getNamespace())) return null;
        // Exact match first
        String match = ENTITY_TO_SPELL.get(typeId.getPath());
        if (match != null) return match;
        // Strip common suffixes and verify against the known spell list
        String path = typeId.getPath();
        // Suffixes are tried in array order and only one is removed at a time. A path ending in
        // "_visual_entity" matches that suffix first, and if that base is unknown it also matches
        // "_entity", leaving a base ending in "_visual".
        String[] suffixes = {"_projectile", "_visual_entity", "_aoe", "_entity", "_collider", "_pool", "_orb"};
        for (String sfx : suffixes) {
            if (path.endsWith(sfx)) {
                String base = path.substring(0, path.length() - sfx.length());
                String candidate = "irons_spellbooks:" + base;
                // A candidate is accepted only if it is on the known-spell list, so stripping a
                // suffix never invents an id.
                if (isKnownSpell(candidate)) return candidate;
            }
        }
        // Null when no exact entry exists and no stripped base is a known spell.
        return null;
    }

    /**
     * Used only for suffix-stripped candidates, so a spell missing from this switch can still
     * resolve through the exact table but not through suffix stripping.
     */
    private static boolean isKnownSpell(String id) {
        // Static list of known Iron's spell ids.
        return switch (id) {
            case "irons_spellbooks:abyssal_shroud",
                 "irons_spellbooks:acid_orb",
                 "irons_spellbooks:acupuncture",
                 "irons_spellbooks:angel_wings",
                 "irons_spellbooks:arcane_shackle",
                 "irons_spellbooks:arrow_volley",
                 "irons_spellbooks:ascension",
                 "irons_spellbooks:ball_lightning",
                 "irons_spellbooks:black_hole",
                 "irons_spellbooks:blaze_storm",
                 "irons_spellbooks:blessing_of_life",
                 "irons_spellbooks:blight",
                 "irons_spellbooks:blizzard",
                 "irons_spellbooks:blood_needles",
                 "irons_spellbooks:blood_slash",
                 "irons_spellbooks:blood_step",
                 "irons_spellbooks:burning_dash",
                 "irons_spellbooks:chain_creeper",
                 "irons_spellbooks:chain_lightning",
                 "irons_spellbooks:charge",
                 "irons_spellbooks:cleanse",
                 "irons_spellbooks:cloud_of_regeneration",
                 "irons_spellbooks:cone_of_cold",
                 "irons_spellbooks:counterspell",
                 "irons_spellbooks:divine_smite",
                 "irons_spellbooks:dragon_breath",
                 "irons_spellbooks:earthquake",
                 "irons_spellbooks:echoing_strikes",
                 "irons_spellbooks:eldritch_blast",
                 "irons_spellbooks:electrocute",
                 "irons_spellbooks:evasion",
                 "irons_spellbooks:fang_strike",
                 "irons_spellbooks:fang_swirl",
                 "irons_spellbooks:fang_ward",
                 "irons_spellbooks:fire_arrow",
                 "irons_spellbooks:fire_breath",
                 "irons_spellbooks:fireball",
                 "irons_spellbooks:firebolt",
                 "irons_spellbooks:firecracker",
                 "irons_spellbooks:firefly_swarm",
                 "irons_spellbooks:flaming_barrage",
                 "irons_spellbooks:flaming_strike",
                 "irons_spellbooks:fortify",
                 "irons_spellbooks:frost_step",
                 "irons_spellbooks:frostbite",
                 "irons_spellbooks:frostwave",
                 "irons_spellbooks:gluttony",
                 "irons_spellbooks:gravity_fissure",
                 "irons_spellbooks:greater_heal",
                 "irons_spellbooks:guiding_bolt",
                 "irons_spellbooks:gust",
                 "irons_spellbooks:haste",
                 "irons_spellbooks:heal",
                 "irons_spellbooks:healing_circle",
                 "irons_spellbooks:heartstop",
                 "irons_spellbooks:heat_surge",
                 "irons_spellbooks:ice_block",
                 "irons_spellbooks:ice_spikes",
                 "irons_spellbooks:ice_tomb",
                 "irons_spellbooks:icicle",
                 "irons_spellbooks:invisibility",
                 "irons_spellbooks:lightning_bolt",
                 "irons_spellbooks:lightning_lance",
                 "irons_spellbooks:lob_creeper",
                 "irons_spellbooks:magic_arrow",
                 "irons_spellbooks:magic_missile",
                 "irons_spellbooks:magma_bomb",
                 "irons_spellbooks:oakskin",
                 "irons_spellbooks:planar_sight",
                 "irons_spellbooks:pocket_dimension",
                 "irons_spellbooks:poison_arrow",
                 "irons_spellbooks:poison_breath",
                 "irons_spellbooks:poison_splash",
                 "irons_spellbooks:portal",
                 "irons_spellbooks:raise_dead",
                 "irons_spellbooks:raise_hell",
                 "irons_spellbooks:ray_of_frost",
                 "irons_spellbooks:ray_of_siphoning",
                 "irons_spellbooks:recall",
                 "irons_spellbooks:root",
                 "irons_spellbooks:sacrifice",
                 "irons_spellbooks:scapegoat",
                 "irons_spellbooks:sculk_tentacles",
                 "irons_spellbooks:shadow_slash",
                 "irons_spellbooks:shield",
                 "irons_spellbooks:shockwave",
                 "irons_spellbooks:slow",
                 "irons_spellbooks:snowball",
                 "irons_spellbooks:sonic_boom",
                 "irons_spellbooks:soulfire_ray",
                 "irons_spellbooks:spectral_hammer",
                 "irons_spellbooks:spider_aspect",
                 "irons_spellbooks:starfall",
                 "irons_spellbooks:stomp",
                 "irons_spellbooks:summon_ender_chest",
                 "irons_spellbooks:summon_horse",
                 "irons_spellbooks:summon_polar_bear",
                 "irons_spellbooks:summon_swords",
                 "irons_spellbooks:summon_vex",
                 "irons_spellbooks:sunbeam",
                 "irons_spellbooks:telekinesis",
                 "irons_spellbooks:teleport",
                 "irons_spellbooks:throw",
                 "irons_spellbooks:thunder_step",
                 "irons_spellbooks:thunderstorm",
                 "irons_spellbooks:touch_dig",
                 "irons_spellbooks:volt_strike",
                 "irons_spellbooks:wall_of_fire",
                 "irons_spellbooks:wisp",
                 "irons_spellbooks:wither_skull",
                 "irons_spellbooks:wololo" -> true;
            // Any other string gives false, including ids without the irons_spellbooks prefix.
            default -> false;
        };
    }
}
