/*
 * Runs the conquest loop on every 20th server tick: for each region it pays tribute to owned,
 * undamaged sites, places the outpost core and raises defenders when a player comes within 80
 * blocks of the region center, removes the neutral garrison when no player is within 140 blocks,
 * and watches any raid in progress. Neutral sites are held by a vanilla illager garrison tracked
 * in SiteState.garrison, and owned sites by GuildFighterEntity guards tracked in SiteState.guards.
 * Player commands (parley, raid, upgradeDefense, locate), the core block hooks (onCoreUsed,
 * onCoreBroken) and the death event all change the same ConquestData site records and then call
 * setDirty so the change is saved. A neutral site is captured when its garrison is gone while a
 * player stands in range. A raid ends when the guard list empties, which leaves the site damaged,
 * without income or activation, until its owner pays for repair at the core.
 */
package net.zenvoza.brokentrees.guild;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.zenvoza.brokentrees.block.ModBlocks;
import net.zenvoza.brokentrees.block.entity.OutpostCoreBlockEntity;
import net.zenvoza.brokentrees.entity.ModEntities;
import net.zenvoza.brokentrees.entity.custom.GuildFighterEntity;

/**
 * World conquest manager. Once per second it checks how close players are to each
 * conquest site: activation places the core and raises the garrison, capture
 * occurs when the garrison falls, and owned sites pay periodic tribute.
 */
@EventBusSubscriber(modid = "brokentrees")
public final class ConquestManager {
    // Activation within 80 blocks horizontally
    private static final double ACT_SQ = 80 * 80;
    // De-spawn garrison when the nearest player walks this much further out (hysteresis)
    private static final double DEACT_SQ = 140 * 140;
    /**
     * 6000 ticks, which is five minutes of game time at 20 ticks per second; it is measured
     * against the overworld game time held in nextIncome.
     */
    private static final int INCOME_CYCLE = 20 * 60 * 5; // 5 minutes
    /**
     * GARRISON_MAX caps the illager count computed in spawnGarrison, so no region spawns more than
     * 18 garrison mobs however high its knights plus difficulty sum.
     */
    private static final int GARRISON_MIN = 3, GARRISON_MAX = 18;
    /**
     * Used by atWar as a true 3D block distance from a site's core, not the horizontal distance
     * used for activation.
     */
    public static final double BATTLE_RADIUS = 80;
    /**
     * Base protection window of 24000 ticks after a successful raid; completeRaid passes it
     * through ConquestSpecialties.raidProtectionTicks, which decides the final length.
     */
    private static final int RAID_COOLDOWN = 20 * 60 * 20; // 20 minutes

    /**
     * Holds only static state and handlers, so no instance is ever made.
     */
    private ConquestManager() {}

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // The modulo gate makes all per-site work, including aura refreshes and raid checks, run
        // at one-second resolution.
        if (server == null || server.getTickCount() % 20 != 0) return; // once per second
        // Only the overworld is scanned, so players in other dimensions never activate, hold or
        // capture a site.
        ServerLevel level = server.overworld();
        ConquestData data = ConquestData.get(server);
        // nextIncome and raidCooldownUntil are stored in this clock, so they stay valid across
        // restarts as long as overworld time is kept.
        long now = level.getGameTime();
        List<ServerPlayer> players = level.players();

        // The array index i is also the key for the region center, so REGIONS order and centerXZ
        // must agree.
        for (int i = 0; i < ConquestRegion.REGIONS.length; i++) {
            ConquestRegion r = ConquestRegion.REGIONS[i];
            // site() can return null for a region nobody has visited yet; such a region skips
            // income and raid checks until getOrCreate makes its record below.
            ConquestData.SiteState s = data.site(r.id());

            // Income and fortress aura for owned sites
            if (s != null && s.owner != null && !s.damaged) {
                // A zero nextIncome means no payment is scheduled, for example right after
                // completeRaid resets it, so the first pass only schedules one cycle ahead instead
                // of paying at once.
                if (s.nextIncome == 0) {
                    s.nextIncome = now + INCOME_CYCLE;
                    data.setDirty();
                } else if (now >= s.nextIncome) {
                    // The region's base income goes through ConquestSpecialties, and the bonus
                    // label below is chosen by comparing the result with the base, e.g. base 40
                    // returning 50 adds the Saltmarsh note.
                    int tribute = ConquestSpecialties.tributeTokens(server, s.owner, r.income());
                    GuildManager.addTokensIfOnline(server, s.owner, tribute);
                    GuildManager.addRepIfOnline(server, s.owner, r.rep());
                    // An empty suffix when the tribute equals or is below the base keeps the
                    // message unchanged for sites without the bonus.
                    String tradeBonus = tribute > r.income() ? " (Saltmarsh trade bonus)" : "";
                    msgIfOnline(server, s.owner,
                            r.name() + " tribute: +" + tribute + " tokens, +" + r.rep() + " rep." + tradeBonus,
                            ChatFormatting.AQUA);
                    // The next payment counts from now, not from the old due time, so a late
                    // payment shifts the schedule: due at 1000 but paid at 1019 makes the next due
                    // at 7019, and missed cycles are never paid in arrears.
                    s.nextIncome = now + INCOME_CYCLE;
                    data.setDirty();
                }
                // Aura effects last 40 ticks and this runs every 20, so a tier 3+ materialized
                // site keeps its allies continuously buffed; a site whose core was removed or not
                // yet placed gives no aura.
                if (s.defenseTier >= 3 && s.corePos != null && s.materialized) {
                    applyFortressAura(level, s);
                }
            }

            int[] xz = ConquestRegion.centerXZ(level, i);
            ServerPlayer near = nearest(players, xz);
            // With no player in the overworld the distance becomes Double.MAX_VALUE, which fails
            // activation and passes the 140-block test, so a materialized site then loses its
            // garrison.
            double bestSq = near == null ? Double.MAX_VALUE : horizSq(near, xz);

            // Between 80 and 140 blocks neither branch runs, so a player pacing around the
            // activation edge does not respawn the garrison each second.
            if (bestSq <= ACT_SQ) {
                // getOrCreate is the only place the tick makes a record, and only when a player is
                // actually in range; damaged sites are left alone until repaired.
                if (s == null) s = data.getOrCreate(r.id());
                if (s == null || !s.damaged) activate(level, data, s, r, i, near, now);
            } else if (s != null && s.materialized && bestSq > DEACT_SQ) {
                // Only the neutral garrison is despawned here; owned-site guards in s.guards stay
                // in the world, and clearing materialized makes the next activation re-place the
                // core and rebuild garrison or walls.
                despawnGarrison(level, s);
                s.materialized = false;
                data.setDirty();
            }

            // Watch active raids: complete when defenders fall, abort if raider logs off
            if (s != null && s.raidAttacker != null && !s.damaged) {
                // If the raid leader is not online the raid is dropped by clearing raidAttacker;
                // the guards stay, and raidParticipants is reset the next time a raid starts.
                if (server.getPlayerList().getPlayer(s.raidAttacker) == null) {
                    s.raidAttacker = null;
                    data.setDirty();
                } else {
                    // Guards are pruned only while a raid runs. A guard that cannot be found counts
                    // as fallen only while the core's chunk is loaded, so guards that unloaded with
                    // it still hold the site.
                    BlockPos core = s.corePos;
                    s.guards.removeIf(id -> {
                        Entity e = level.getEntity(id);
                        // When corePos is null a missing guard always counts as fallen, since
                        // there is no chunk to test.
                        return e == null ? core == null || level.isLoaded(core) : !e.isAlive();
                    });
                    // completeRaid runs on the first second the pruned list is empty, and it
                    // clears raidAttacker so this branch cannot fire twice.
                    if (s.guards.isEmpty()) {
                        completeRaid(server, data, s, r, now);
                    }
                }
            }
        }
    }

    /**
     * Called every second while a player is within 80 blocks of a non-damaged site; it re-checks
     * the core block each time, so a core destroyed by other means is replaced on the next pass.
     */
    private static void activate(ServerLevel level, ConquestData data, ConquestData.SiteState s,
                                 ConquestRegion r, int index, ServerPlayer near, long now) {
        // Read before any change so the spawn-or-build step below runs once per transition to
        // materialized, not every second.
        boolean wasMaterialized = s.materialized;
        // Materialize the core block: restore it, or drop one fresh on the land floor
        if (s.corePos == null || !level.getBlockState(s.corePos).is(ModBlocks.OUTPOST_CORE.get())) {
            int[] xz = ConquestRegion.centerXZ(level, index);
            BlockPos c = landSurface(level, xz[0], xz[1]);
            level.setBlockAndUpdate(c, ModBlocks.OUTPOST_CORE.get().defaultBlockState());
            // Stamping the region id on the block entity ties the placed core to this site record.
            if (level.getBlockEntity(c) instanceof OutpostCoreBlockEntity be) {
                be.setSiteId(r.id());
            }
            s.corePos = c;
            data.setDirty();
        }
        // Neutral sites get a fresh garrison, while owned sites only rebuild their walls from the
        // stored defense tier; owned-site guards are not spawned here.
        if (!wasMaterialized) {
            s.materialized = true;
            if (s.neutral()) {
                // Despawning first removes any loaded leftovers from an earlier activation so the
                // garrison list does not grow with each visit.
                despawnGarrison(level, s);
                spawnGarrison(level, s, r);
            } else if (s.corePos != null) {
                OutpostFortificationBuilder.build(level, s.corePos, s.defenseTier, s.damaged);
            }
            data.setDirty();
        }
        // Garrison falls to anyone who reaches it while the site is neutral
        if (s.neutral() && !s.garrison.isEmpty()) {
            // Unlike raid pruning, a garrison member that cannot be found counts as dead here, so
            // mobs whose chunk unloaded drop off the list.
            s.garrison.removeIf(id -> {
                Entity e = level.getEntity(id);
                return e == null || !e.isAlive();
            });
            // Capture goes to the player nearest the center at that second, not to whoever killed
            // the last defender.
            if (s.garrison.isEmpty() && near != null) {
                capture(level.getServer(), data, s, r, near, now);
            } else {
                // Marked dirty on every pass with a non-empty garrison so any removals made by the
                // prune above are saved.
                data.setDirty(); // persist garrison shrinking
            }
        }
    }

    /**
     * Requires s.corePos to be set, which activate and parley guarantee by calling this only after
     * the core exists and the site is materialized.
     */
    private static void spawnGarrison(ServerLevel level, ConquestData.SiteState s, ConquestRegion r) {
        // A diplomatic accord removes two mobs from the garrison count.
        int accordReduction = s.diplomaticAccord ? 2 : 0;
        // Count is minKnights plus difficulty minus the accord reduction, clamped to 1..18; e.g.
        // minKnights 3, difficulty 4 with an accord gives 3 + 4 - 2 = 5 mobs.
        int count = Math.max(1, Math.min(GARRISON_MAX,
                r.minKnights() + r.difficulty() - accordReduction));
        RandomSource rng = level.getRandom();
        for (int j = 0; j < count; j++) {
            EntityType<?> type = pick(r.difficulty(), j);
            // A type that does not create a Mob is skipped, so the list can end up shorter than
            // count.
            if (type.create(level) instanceof Mob m) {
                // (nextDouble - 0.5) * 12 spans -6..6, so each mob lands within about six blocks
                // of the core on each axis before landSurface adjusts it.
                int gx = s.corePos.getX() + (int) Math.round((rng.nextDouble() - 0.5) * 12);
                int gz = s.corePos.getZ() + (int) Math.round((rng.nextDouble() - 0.5) * 12);
                BlockPos gp = landSurface(level, gx, gz);
                m.moveTo(gp.getX() + 0.5, gp.getY(), gp.getZ() + 0.5, rng.nextFloat() * 360f, 0f);
                buffDefender(m, r.difficulty());
                // Persistence keeps the garrison from despawning naturally, so only despawnList or
                // death removes these ids' entities.
                m.setPersistenceRequired();
                level.addFreshEntity(m);
                // The UUID is what activate prunes and despawnGarrison discards, so an untracked
                // mob would never count toward capture.
                s.garrison.add(m.getUUID());
            }
        }
    }

    /**
     * Picks a mob type by slot j; e.g. difficulty 6 gives ravager, evoker, ravager, pillager,
     * vindicator, pillager, ravager, while difficulty 4 or 5 gives ravager, pillager, vindicator,
     * evoker, vindicator.
     */
    private static EntityType<?> pick(int difficulty, int j) {
        if (difficulty >= 6) {
            if (j == 0) return EntityType.RAVAGER; // heavy unit
            if (j == 1) return EntityType.EVOKER; // caster pressures groups
            if (j % 4 == 2) return EntityType.RAVAGER;
            return (j % 2 == 0) ? EntityType.VINDICATOR : EntityType.PILLAGER;
        }
        if (difficulty >= 4) {
            if (j == 0) return EntityType.RAVAGER;
            if (j == 3) return EntityType.EVOKER;
            return (j % 2 == 0) ? EntityType.VINDICATOR : EntityType.PILLAGER;
        }
        // Difficulty 2 or 3 alternates pillager and vindicator starting with pillager; difficulty
        // 0 or 1 is all pillagers.
        if (difficulty >= 2) return (j % 2 == 0) ? EntityType.PILLAGER : EntityType.VINDICATOR;
        return EntityType.PILLAGER;
    }

    /** Hardens a garrison defender: strength, resistance and health scale with site difficulty. */
    private static void buffDefender(Mob m, int difficulty) {
        // Amplifiers are zero-based, so even difficulty 0 or 1 yields amplifier 0, which is
        // Strength I; every garrison mob gets strength.
        int str = Math.min(3, difficulty / 2);          // difficulty 3 -> 1, 6 -> 3, cap 3
        int res = difficulty >= 3 ? Math.min(2, difficulty / 3) : 0; // difficulty 3 -> 1, cap 2
        // Health Boost adds 4 max health per level, so difficulty 4 gives amplifier 2, level III,
        // for 12 extra health.
        int hp = Math.min(4, difficulty / 2);           // health boost level, cap 4
        // A duration of -1 makes the effect infinite; ambient true and visible false hide the
        // particle swirl.
        m.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, -1, str, true, false));
        if (res > 0) {
            m.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, -1, res, true, false));
        }
        if (hp > 0) {
            m.addEffect(new MobEffectInstance(MobEffects.HEALTH_BOOST, -1, hp, true, false));
            // Raising max health does not heal, so health is set afterward or the mob would start
            // with empty extra hearts.
            m.setHealth(m.getMaxHealth()); // fill out the extra hearts
        }
        if (difficulty >= 5) {
            m.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, -1, 0, true, false));
        }
    }

    /**
     * Touches only the neutral garrison list; owned-site guards need a separate despawnList call
     * on s.guards.
     */
    private static void despawnGarrison(ServerLevel level, ConquestData.SiteState s) {
        despawnList(level, s.garrison);
    }

    private static void despawnList(ServerLevel level, List<UUID> ids) {
        // Ids whose entity is not loaded are kept, so those entities can be discarded once loaded.
        ids.removeIf(id -> {
            Entity e = level.getEntity(id);
            if (e != null) e.discard();
            // Returning whether the entity was found removes discarded ids and keeps unloaded ones
            // in the list.
            return e != null;
        });
    }

    /** Spawns guards for a site whose owner may be offline, using the guild stored on the site. */
    private static void spawnGuardsForOwner(ServerLevel level, ConquestData.SiteState s, ConquestRegion r, Player owner, BlockPos anchor) {
        if (owner != null) {
            spawnGuards(level, s, r, owner, anchor);
            return;
        }
        // The old guards are cleared before the anchor and owner checks, so a null anchor leaves
        // the site with no loaded guards.
        despawnList(level, s.guards);
        if (anchor == null || s.owner == null) return;

        // A null or blank stored guild is passed on as "none".
        String guild = s.ownerGuild != null && !s.ownerGuild.isBlank() ? s.ownerGuild : "none";
        int defense = Math.max(0, Math.min(4, s.defenseTier));
        // Tier is difficulty/2 plus defense/2 clamped to 0..3; e.g. difficulty 5 with defense 3
        // gives 2 + 1 = 3, and difficulty 1 with defense 1 gives 0.
        int tier = Math.max(0, Math.min(3, r.difficulty() / 2 + defense / 2));
        // Only the specialty scale applies here; the online path also multiplies by
        // GuildGarrison.powerScale, which needs a Player.
        double scale = ConquestSpecialties.guardPowerScale(level.getServer(), s.owner);
        spawnTieredGuards(level, s, guild, s.owner, tier, defense, anchor, scale);
    }

    /** Replaces the site's guards with a fresh company anchored at the given position. */
    private static void spawnGuards(ServerLevel level, ConquestData.SiteState s, ConquestRegion r, Player owner, BlockPos anchor) {
        // Every call replaces the whole company, so upgrades, repairs and captures never stack a
        // second set of guards.
        despawnList(level, s.guards);
        if (anchor == null) return;

        String guild = GuildManager.guild(owner);
        int defense = Math.max(0, Math.min(4, s.defenseTier));
        // Base tier scales with region difficulty, then scale with defense upgrades
        int tier = Math.max(0, Math.min(3, r.difficulty() / 2 + defense / 2));
        // The two power factors multiply, e.g. 1.1 from the guild and 1.2 from a specialty give
        // 1.32.
        double scale = GuildGarrison.powerScale(owner)
                * ConquestSpecialties.guardPowerScale(level.getServer(), owner.getUUID());
        spawnTieredGuards(level, s, guild, owner.getUUID(), tier, defense, anchor, scale);
    }

    /**
     * Company size by defense tier: 0 gives 2 melee, 1 gives 1 marksman and 2 melee, 2 gives 2
     * shields and 2 marksmen, 3 gives 3 shields, 2 marksmen and a captain, 4 gives 4 shields, 3
     * marksmen and a captain.
     */
    private static void spawnTieredGuards(ServerLevel level, ConquestData.SiteState s, String guild, UUID owner,
                                          int tier, int defense, BlockPos anchor, double scale) {
        // Guard composition by defense tier
        int numShield = defense >= 3 ? (defense == 4 ? 4 : 3) : (defense >= 2 ? 2 : 0);
        int numMarksman = defense >= 4 ? 3 : (defense >= 2 ? 2 : (defense >= 1 ? 1 : 0));
        int numMelee = defense < 2 ? 2 : 0;
        boolean hasCaptain = defense >= 3;

        // Build role list: 0=melee, 1=shield, 2=marksman, 3=captain
        List<Integer> roles = new ArrayList<>();
        // Roles are queued shields first, then marksmen, melee and finally the captain, and
        // fighters spawn in that order.
        for (int i = 0; i < numShield; i++) roles.add(1);
        for (int i = 0; i < numMarksman; i++) roles.add(2);
        for (int i = 0; i < numMelee; i++) roles.add(0);
        if (hasCaptain) roles.add(3);

        RandomSource rng = level.getRandom();
        for (int role : roles) {
            GuildFighterEntity f = ModEntities.GUILD_FIGHTER.get().create(level);
            // A failed create skips that role, so the company can be smaller than the table above.
            if (f == null) continue;
            // Marksmen spread further out (2-7 blocks), others stay close to the anchor (2-5)
            double angle = rng.nextDouble() * Math.PI * 2;
            // nextDouble is in [0,1), so marksmen land 2 to just under 7 blocks out and others 2
            // to just under 5, before rounding and the landSurface search move them.
            double dist = 2.0 + rng.nextDouble() * (role == 2 ? 5.0 : 3.0);
            int gx = anchor.getX() + (int) Math.round(Math.cos(angle) * dist);
            int gz = anchor.getZ() + (int) Math.round(Math.sin(angle) * dist);
            BlockPos gp = landSurface(level, gx, gz);
            f.moveTo(gp.getX() + 0.5, gp.getY(), gp.getZ() + 0.5, rng.nextFloat() * 360f, 0f);
            // The anchor passed here is what the fighter is told to hold, and the role number
            // follows the 0..3 mapping above.
            f.setupOutpostDefender(guild, owner, tier, anchor, scale, role);
            f.setStance(true); // defenders spawn fortified on their anchor
            f.setPersistenceRequired();
            level.addFreshEntity(f);
            // Tracked UUIDs are what the raid watcher prunes; a raid completes only when this list
            // empties.
            s.guards.add(f.getUUID());
        }
    }

    /** Applies a fortress aura (resistance + regeneration) to guards and nearby allied players. */
    private static void applyFortressAura(ServerLevel level, ConquestData.SiteState s) {
        // Measured from the core block's center with a 3D radius of 32 blocks.
        if (s.corePos == null) return;
        double radiusSq = 32 * 32;
        String ownerGuild = s.ownerGuild == null ? "none" : s.ownerGuild;
        // Apply to allied players in range
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(s.corePos.getX() + 0.5, s.corePos.getY() + 0.5,
                    s.corePos.getZ() + 0.5) <= radiusSq) {
                // The owner always counts as an ally; other players count only if they are in a
                // guild whose name equals the stored owner guild.
                boolean isAlly = player.getUUID().equals(s.owner);
                if (!isAlly && GuildManager.inGuild(player)) {
                    isAlly = ownerGuild.equals(GuildManager.guild(player));
                }
                if (isAlly) {
                    player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE,
                            40, s.defenseTier >= 4 ? 1 : 0, true, false));
                    player.addEffect(new MobEffectInstance(MobEffects.REGENERATION,
                            40, 0, true, false));
                }
            }
        }
        // Apply to guards
        for (UUID guardId : s.guards) {
            Entity e = level.getEntity(guardId);
            if (e instanceof LivingEntity le && le.isAlive()) {
                le.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE,
                        40, s.defenseTier >= 4 ? 1 : 0, true, false));
                le.addEffect(new MobEffectInstance(MobEffects.REGENERATION,
                        40, 0, true, false));
            }
        }
    }

    /** Lazily creates the outpost guards for an owned region that has none when a kingdom battle needs them. */
    public static void ensureKingdomBattleDefenders(ServerLevel level, ConquestData.SiteState s, ConquestRegion r) {
        // Does nothing if any live guard is already tracked. When no core has been placed, the
        // region center anchors the guards.
        if (s == null || r == null || s.owner == null) return;
        // Missing guards count as dead here, so guards whose chunk is unloaded are replaced by a
        // new company.
        s.guards.removeIf(id -> {
            Entity e = level.getEntity(id);
            return e == null || !e.isAlive();
        });
        if (!s.guards.isEmpty()) return;
        ServerPlayer owner = level.getServer().getPlayerList().getPlayer(s.owner);
        if (owner != null) {
            // With no core placed yet, the region center from indexOf(r.id()) anchors the guards.
            spawnGuards(level, s, r, owner, s.corePos != null ? s.corePos
                    : ConquestRegion.center(level, ConquestRegion.indexOf(r.id())));
        } else {
            // Passing a null owner sends it down the stored-fields path so offline owners still
            // get defenders.
            spawnGuardsForOwner(level, s, r, null, s.corePos != null ? s.corePos
                    : ConquestRegion.center(level, ConquestRegion.indexOf(r.id())));
        }
    }

    /** Ground level: the surface block that has solid floor beneath it and isn't open water. */
    private static BlockPos landSurface(ServerLevel level, int cx, int cz) {
        // Probes 37 columns: the center, then 3x3 grids at offsets of 3, 6, 9 and 12 blocks,
        // because the step equals the radius; the center column is probed again on each ring.
        for (int rad = 0; rad <= 12; rad += 3) {
            for (int dx = -rad; dx <= rad; dx += Math.max(1, rad)) {
                for (int dz = -rad; dz <= rad; dz += Math.max(1, rad)) {
                    int x = cx + dx, z = cz + dz;
                    // This heightmap returns the first free y above blocks that block motion or
                    // hold fluid, ignoring leaves, so y - 1 is the topmost such block.
                    int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                    BlockPos ground = new BlockPos(x, y - 1, z);
                    BlockState st = level.getBlockState(ground);
                    // A water or lava top is skipped, so on an ocean column the search moves
                    // outward until it finds dry ground.
                    if (st.getFluidState().isEmpty() && !st.isAir()) {
                        return new BlockPos(x, y, z);
                    }
                }
            }
        }
        // If all 37 probes hit fluid, the center column's top is used anyway, which can put the
        // result on water.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, cx, cz);
        return new BlockPos(cx, y, cz);
    }

    /**
     * Callers only pass a site whose garrison is empty; the list is cleared without despawning
     * because nothing live is left in it.
     */
    private static void capture(MinecraftServer server, ConquestData data, ConquestData.SiteState s,
                                ConquestRegion r, ServerPlayer p, long now) {
        s.owner = p.getUUID();
        s.ownerName = name(p);
        // The guild is stored on the site so offline guard respawns and raid guild checks still
        // know it.
        s.ownerGuild = GuildManager.inGuild(p) ? GuildManager.guild(p) : "none";
        s.garrison.clear();
        s.nextIncome = now + INCOME_CYCLE;
        // Guards anchor at corePos, which activate set before calling here.
        spawnGuards(p.serverLevel(), s, r, p, s.corePos);
        OutpostFortificationBuilder.build(p.serverLevel(), s.corePos, s.defenseTier, false);
        // The accord bonus needs both a finished quest and the capturer being the sponsor; e.g.
        // income 40 and rep 10 pay 120 tokens and 10 rep on top of the capture.
        if (s.diplomaticAccord && s.rulerQuestComplete && p.getUUID().equals(s.accordSponsor)) {
            int bonusTokens = r.income() * 3;
            int bonusRep = r.rep();
            GuildManager.addTokens(p, bonusTokens);
            GuildManager.addRep(p, bonusRep);
            GuildManager.msg(p, r.ruler() + " honors your accord: +" + bonusTokens + " tokens, +" + bonusRep + " rep.",
                    ChatFormatting.AQUA);
        } else if (s.diplomaticAccord && p.getUUID().equals(s.accordSponsor)) {
            GuildManager.msg(p, r.ruler() + " remembers the unfinished request. The realm is yours, but its diplomatic reward is forfeit.",
                    ChatFormatting.YELLOW);
        }
        // The accord is cleared on every capture, whoever captures, so it never carries over to
        // the site's next neutral period.
        s.diplomaticAccord = false;
        data.setDirty();
        GuildManager.msg(p, "You have captured " + r.name() + "! Knight guards rally to hold it.", ChatFormatting.GOLD);
        // These lines only send text to the capturer about the region's specialty.
        if ("greenwood".equals(r.id())) {
            GuildManager.msg(p, "Greenwood specialty active: your lumberjacks now cut 3 logs per work cycle.", ChatFormatting.GREEN);
        }
        if ("ironhills".equals(r.id())) {
            GuildManager.msg(p, "Iron Hills specialty active: defense upgrades cost 25% less.", ChatFormatting.GREEN);
        }
        if ("saltmarsh".equals(r.id())) {
            GuildManager.msg(p, "Saltmarsh specialty active: all healthy outposts pay 25% more tribute.", ChatFormatting.GREEN);
        }
        if ("ashfields".equals(r.id())) {
            GuildManager.msg(p, "Ash Fields specialty active: your outpost guards gain 20% power.", ChatFormatting.GREEN);
        }
        if ("frostpeak".equals(r.id())) {
            GuildManager.msg(p, "Frostpeak specialty active: your kingdom armies gain 15% power.", ChatFormatting.GREEN);
        }
        if ("duskmoor".equals(r.id())) {
            GuildManager.msg(p, "Duskmoor specialty active: raids gain 25% extra rewards and halve protection time.", ChatFormatting.GREEN);
        }
        if ("blackmarch".equals(r.id())) {
            GuildManager.msg(p, "Black March specialty active: virtual army marches take 30% less time.", ChatFormatting.GREEN);
        }
        if ("dragonspire".equals(r.id())) {
            GuildManager.msg(p, "Dragonspire specialty active: your sieges gain an elite Dragon Knight captain.", ChatFormatting.GREEN);
        }
        // The server-wide broadcast goes to every online player, the capturer included.
        server.getPlayerList().broadcastSystemMessage(
                Component.literal(name(p) + " has captured " + r.name() + "!").withStyle(ChatFormatting.GOLD), false);
    }

    public static void parley(Player player, int index) {
        // Quietly does nothing for client players or an out-of-range index, so callers need not
        // validate.
        if (!(player instanceof ServerPlayer sp) || sp.getServer() == null || index < 0 || index >= ConquestRegion.REGIONS.length) {
            return;
        }
        ConquestRegion r = ConquestRegion.REGIONS[index];
        ConquestData data = ConquestData.get(sp.getServer());
        // getOrCreate lets a player parley with a region nobody has visited yet.
        ConquestData.SiteState s = data.getOrCreate(r.id());
        // Checks run before spendTokens so a refused parley never costs tokens.
        if (!s.neutral()) {
            GuildManager.msg(sp, r.name() + " already answers to another ruler.", ChatFormatting.RED);
            return;
        }
        if (s.diplomaticAccord) {
            GuildManager.msg(sp, r.ruler() + " has already made an accord with another claimant.", ChatFormatting.YELLOW);
            return;
        }
        if (!GuildManager.inGuild(sp)) {
            GuildManager.msg(sp, "Join a guild before speaking for a realm.", ChatFormatting.RED);
            return;
        }
        // Tokens are charged only when every other check passed, and a failed charge leaves the
        // site unchanged.
        if (!GuildManager.spendTokens(sp, r.parleyCost())) {
            GuildManager.msg(sp, r.ruler() + " requests " + r.parleyCost() + " guild tokens in tribute.", ChatFormatting.RED);
            return;
        }
        s.diplomaticAccord = true;
        s.accordSponsor = sp.getUUID();
        // Quest progress restarts at zero for the new sponsor.
        s.rulerQuestProgress = 0;
        s.rulerQuestComplete = false;
        // A loaded garrison is rebuilt at once so the accord's two-mob reduction applies now, e.g.
        // a garrison of 7 becomes 5; an unmaterialized site gets the smaller count on its next
        // activation.
        if (s.materialized) {
            despawnGarrison(sp.getServer().overworld(), s);
            spawnGarrison(sp.getServer().overworld(), s, r);
        }
        data.setDirty();
        GuildManager.msg(sp, "You secured an accord with " + r.ruler() + ". Request: " + r.questText()
                + ". Complete it before capture for the diplomatic reward.", ChatFormatting.AQUA);
    }

    @SubscribeEvent
    public static void onRulerQuestKill(LivingDeathEvent event) {
        // getEntity is the entity credited with the kill, so a player's arrow counts but
        // environmental deaths do not.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player) || player.getServer() == null) return;
        // The killed type becomes its registry key in namespace:path form, which is matched
        // exactly against questTarget.
        String killed = BuiltInRegistries.ENTITY_TYPE.getKey(event.getEntity().getType()).toString();
        ConquestData data = ConquestData.get(player.getServer());
        boolean changed = false;
        for (ConquestRegion r : ConquestRegion.REGIONS) {
            ConquestData.SiteState s = data.site(r.id());
            // Only neutral sites with an open kill-type accord sponsored by this player advance;
            // one kill can advance several regions that share a target.
            if (s == null || !s.neutral() || !s.diplomaticAccord || s.rulerQuestComplete
                    || !player.getUUID().equals(s.accordSponsor) || !"kill".equals(r.questType())
                    || !r.questTarget().equals(killed)) {
                continue;
            }
            // Progress is capped at the goal, so extra kills never push the count past it.
            s.rulerQuestProgress = Math.min(r.questGoal(), s.rulerQuestProgress + 1);
            changed = true;
            if (s.rulerQuestProgress >= r.questGoal()) {
                s.rulerQuestComplete = true;
                GuildManager.msg(player, r.ruler() + "'s request is complete. Claim the realm to receive the diplomatic reward.",
                        ChatFormatting.GREEN);
            } else {
                GuildManager.msg(player, r.ruler() + "'s request: " + s.rulerQuestProgress + "/" + r.questGoal() + ".",
                        ChatFormatting.GRAY);
            }
        }
        // Saving only when some site changed avoids marking data dirty on every mob death.
        if (changed) {
            data.setDirty();
        }
    }

    // ——— Raids ———

    /**
     * Points the player at an owned outpost they want to raid. The raid itself
     * starts when they right-click its core, see {@link #onCoreUsed}.
     */
    public static void raid(Player player, int index) {
        // Same silent guard as parley for client players and bad indices.
        if (!(player instanceof ServerPlayer sp) || sp.getServer() == null || index < 0 || index >= ConquestRegion.REGIONS.length) {
            return;
        }
        ConquestRegion r = ConquestRegion.REGIONS[index];
        ConquestData data = ConquestData.get(sp.getServer());
        ConquestData.SiteState s = data.site(r.id());
        // Unowned and damaged sites are refused before the core check, and nothing here changes
        // site state.
        if (s == null || s.owner == null || s.damaged) {
            GuildManager.msg(sp, "This outpost cannot be raided right now.", ChatFormatting.GRAY);
            return;
        }
        if (s.corePos == null) {
            GuildManager.msg(sp, "Locate the outpost first.", ChatFormatting.YELLOW);
            return;
        }
        // The player must walk to the core and right-click it to start.
        sp.connection.send(new ClientboundSetTitleTextPacket(
                Component.literal("Raid at " + r.name())));
        // Only sends the title and chat prompt; the raid starts in onCoreUsed when a non-owner
        // uses the core.
        GuildManager.msg(sp, "⚔ Go to the outpost core and right-click it to start the raid.", ChatFormatting.GOLD);
    }

    /** Spend guild tokens to upgrade an outpost's defense tier (level up). */
    public static void upgradeDefense(Player player, int index) {
        // Same silent guard for client players and bad indices.
        if (!(player instanceof ServerPlayer sp) || sp.getServer() == null || index < 0 || index >= ConquestRegion.REGIONS.length) {
            return;
        }
        ConquestRegion r = ConquestRegion.REGIONS[index];
        ConquestData data = ConquestData.get(sp.getServer());
        ConquestData.SiteState s = data.site(r.id());
        if (s == null || s.owner == null || !sp.getUUID().equals(s.owner)) {
            GuildManager.msg(sp, "You can only upgrade your own outpost.", ChatFormatting.RED);
            return;
        }
        if (s.damaged) {
            GuildManager.msg(sp, "Repair the outpost before upgrading its defenses.", ChatFormatting.RED);
            return;
        }
        // Tiers run 0..4 and are shown to players as level tier+1 of 5.
        if (s.defenseTier >= 4) {
            GuildManager.msg(sp, "This outpost already has maximum defenses.", ChatFormatting.GRAY);
            return;
        }
        int next = s.defenseTier + 1;
        int[] costs = {500, 1000, 1750, 3000};
        // The cost table is indexed by the current tier, which is 0..3 here after the max check;
        // e.g. tier 2 costs 1750 before any discount and moves to tier 3, shown as level 4/5.
        int baseCost = costs[s.defenseTier];
        int cost = ConquestSpecialties.defenseUpgradeCost(sp, baseCost);
        // Tokens are spent before the tier changes, so a failed payment leaves the site untouched.
        if (!GuildManager.spendTokens(sp, cost)) {
            GuildManager.msg(sp, "Need " + cost + " guild tokens to upgrade defenses.", ChatFormatting.RED);
            return;
        }
        s.defenseTier = next;
        // With a core placed the guards are replaced with the new tier's larger company; without
        // one only the tier is saved, and guards follow later.
        if (s.corePos != null) {
            ServerLevel level = sp.getServer().overworld();
            spawnGuards(level, s, r, sp, s.corePos);
            OutpostFortificationBuilder.build(level, s.corePos, s.defenseTier, false);
        }
        data.setDirty();
        // The discount label is chosen by comparing the final cost with the base price.
        String forgeBonus = cost < baseCost ? " (Iron Hills discount)" : "";
        GuildManager.msg(sp, "🛡 Upgraded " + r.name() + " defenses to level " + (next + 1) + "/5 for "
                + cost + " tokens" + forgeBonus + ". Guards reinforced!", ChatFormatting.GREEN);
    }

    /** Block-entity hook: a site's outpost core was used (right-clicked). */
    public static void onCoreUsed(Level level, BlockPos pos, String siteId, Player player) {
        // Runs only on the server for a server player; the client side of the click does nothing.
        if (level.isClientSide || !(player instanceof ServerPlayer sp)) return;
        if (level.getServer() == null || siteId == null || siteId.isEmpty()) return;

        MinecraftServer server = level.getServer();
        ConquestData data = ConquestData.get(server);
        ConquestData.SiteState s = data.site(siteId);
        ConquestRegion r = ConquestRegion.byId(siteId);
        // Unowned sites, unknown ids and missing records fall here; only the accord sponsor with
        // an open quest gets the ruler's request, and handleRulerRequest returns at once when r is
        // null.
        if (s == null || r == null || s.owner == null) {
            // An accord sponsor may deliver the ruler's requested items by using the core.
            if (s != null && s.diplomaticAccord && sp.getUUID().equals(s.accordSponsor) && !s.rulerQuestComplete) {
                handleRulerRequest(sp, s, r);
                return;
            }
            GuildManager.msg(sp, "This outpost is neutral. Defeat its garrison and capture it.", ChatFormatting.GRAY);
            return;
        }

        // A damaged site can only be repaired; it cannot be raided again until fixed.
        if (s.damaged) {
            // Destroyed outpost: only the owner can repair it (pay tokens to restart guards and income).
            if (!sp.getUUID().equals(s.owner)) {
                GuildManager.msg(sp, "This outpost is already destroyed and awaiting repair.", ChatFormatting.RED);
                return;
            }
            long now = server.overworld().getGameTime();
            // Repair price grows with region difficulty, see repairCost.
            int cost = repairCost(r);
            if (!GuildManager.spendTokens(sp, cost)) {
                GuildManager.msg(sp, "Repair costs " + cost + " guild tokens.", ChatFormatting.RED);
                return;
            }
            // Clearing damaged reopens income and activation; nextIncome is set a full cycle ahead
            // so repair does not pay instantly.
            s.damaged = false;
            s.raidAttacker = null;
            s.raidParticipants.clear();
            s.nextIncome = now + INCOME_CYCLE;
            // Guards anchor at the clicked core position while walls are built around the stored
            // corePos.
            spawnGuards((ServerLevel) level, s, r, sp, pos);
            OutpostFortificationBuilder.build((ServerLevel) level, s.corePos, s.defenseTier, false);
            data.setDirty();
            GuildManager.msg(sp, "Repaired " + r.name() + " for " + cost + " tokens. Your guards are back.",
                    ChatFormatting.GREEN);
            server.getPlayerList().broadcastSystemMessage(
                    Component.literal(name(sp) + " repaired " + r.name() + ".").withStyle(ChatFormatting.GREEN), false);
            return;
        }

        // The owner's own click does nothing once the site is healthy.
        if (sp.getUUID().equals(s.owner)) {
            // Owner clicking their own core: no action
            GuildManager.msg(sp, "This is your outpost.", ChatFormatting.GRAY);
            return;
        }

        // Active outpost: start a raid if eligible
        ServerPlayer owner = server.getPlayerList().getPlayer(s.owner);
        // An online owner's current guild wins over the stored one, so a guild change is seen at
        // once; an offline owner falls back to the stored guild or "none".
        String ownerGuild = owner != null ? (GuildManager.inGuild(owner) ? GuildManager.guild(owner) : "none")
                : (s.ownerGuild != null ? s.ownerGuild : "none");
        String playerGuild = GuildManager.inGuild(sp) ? GuildManager.guild(sp) : "none";
        // Players without a guild are never treated as the owner's guild, even when the owner also
        // has none.
        if (!"none".equals(playerGuild) && playerGuild.equals(ownerGuild)) {
            GuildManager.msg(sp, "This outpost belongs to your guild.", ChatFormatting.GRAY);
            return;
        }

        // If a raid is already underway, allow same-guild players to join
        if (s.raidAttacker != null) {
            ServerPlayer leader = server.getPlayerList().getPlayer(s.raidAttacker);
            String leaderGuild = leader != null && GuildManager.inGuild(leader) ? GuildManager.guild(leader) : "none";
            if (!"none".equals(playerGuild) && playerGuild.equals(leaderGuild) && !s.raidParticipants.contains(sp.getUUID())) {
                s.raidParticipants.add(sp.getUUID());
                // A new participant is made the target of all live guards, the same as the leader
                // when the raid started.
                targetRaidDefenders((ServerLevel) level, s, sp);
                data.setDirty();
                GuildManager.msg(sp, "⚔ You joined your guild's raid at " + r.name() + "!", ChatFormatting.GOLD);
                if (leader != null && leader != sp) {
                    GuildManager.msg(leader, "⚔ " + name(sp) + " joined your guild's raid.", ChatFormatting.YELLOW);
                }
            } else if (s.raidParticipants.contains(sp.getUUID())) {
                GuildManager.msg(sp, "You are already part of this raid.", ChatFormatting.GRAY);
            } else {
                GuildManager.msg(sp, "This outpost is already being raided by another guild.", ChatFormatting.RED);
            }
            return;
        }

        long now = server.overworld().getGameTime();
        // Cooldown is shown in whole seconds rounded up: 21 ticks left gives (21 + 19) / 20 = 2
        // seconds.
        if (now < s.raidCooldownUntil) {
            long left = (s.raidCooldownUntil - now + 19) / 20;
            GuildManager.msg(sp, "This outpost is protected for another " + left + " seconds.", ChatFormatting.YELLOW);
            return;
        }

        // Start the raid immediately
        s.raidAttacker = sp.getUUID();
        // Participants restart with just the new leader so an earlier aborted raid's list is not
        // reused.
        s.raidParticipants.clear();
        s.raidParticipants.add(sp.getUUID());
        // Ensure defenders exist; inactive outposts restore their guards on demand.
        s.guards.removeIf(id -> {
            Entity e = ((ServerLevel) level).getEntity(id);
            return e == null || !e.isAlive();
        });
        // spawnGuardsForOwner uses the clicked core as anchor and handles an offline owner.
        if (s.guards.isEmpty()) spawnGuardsForOwner((ServerLevel) level, s, r, owner, pos);
        // If spawning produced no guards the raid is cancelled, because an empty list would
        // complete the raid on the next tick with nothing fought.
        if (s.guards.isEmpty()) {
            s.raidAttacker = null;
            data.setDirty();
            GuildManager.msg(sp, "The outpost has no active defenders. Wait for its garrison to return, then start the raid.", ChatFormatting.YELLOW);
            return;
        }
        // Target all live guards at the raider
        targetRaidDefenders((ServerLevel) level, s, sp);
        data.setDirty();
        GuildManager.msg(sp, "\u2694 Raid started at " + r.name() + "! Defeat all defenders. The outpost will not be captured.", ChatFormatting.GOLD);
        if (owner != null) {
            GuildManager.msg(owner, "\u26a0 " + name(sp) + " is raiding your " + r.name() + "! Defend it!", ChatFormatting.RED);
        } else {
            GuildManager.msg(sp, "The owner is offline. The outpost will still defend itself.", ChatFormatting.YELLOW);
        }
    }

    /**
     * Kill quests only report progress here; delivery quests consume items when the full amount is
     * carried.
     */
    private static void handleRulerRequest(ServerPlayer player, ConquestData.SiteState s, ConquestRegion r) {
        if (r == null) return;
        if ("kill".equals(r.questType())) {
            GuildManager.msg(player, r.ruler() + " asks: " + r.questText()
                    + " (" + s.rulerQuestProgress + "/" + r.questGoal() + ")", ChatFormatting.AQUA);
            return;
        }
        // The quest target is read as an item id; an unparseable id ends the request silently.
        ResourceLocation id = ResourceLocation.tryParse(r.questTarget());
        Item needed = id == null ? null : BuiltInRegistries.ITEM.get(id);
        if (needed == null) return;
        int held = 0;
        // Only the main inventory list is counted and used, so items in armor or offhand slots are
        // not counted.
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(needed)) held += stack.getCount();
        }
        // Counting first means nothing is taken unless the whole amount is present.
        if (held < r.questGoal()) {
            GuildManager.msg(player, r.ruler() + " asks: " + r.questText()
                    + " (bring " + r.questGoal() + ", carrying " + held + ")", ChatFormatting.AQUA);
            return;
        }
        int left = r.questGoal();
        // Takes from stacks in inventory order; e.g. goal 10 with stacks of 6 and 8 takes all 6
        // and then 4 from the second.
        for (ItemStack stack : player.getInventory().items) {
            if (left <= 0) break;
            if (!stack.is(needed)) continue;
            int take = Math.min(left, stack.getCount());
            stack.shrink(take);
            left -= take;
        }
        // Progress is set straight to the goal so a delivery quest reads as complete like a kill
        // quest.
        s.rulerQuestProgress = r.questGoal();
        s.rulerQuestComplete = true;
        ConquestData.get(player.getServer()).setDirty();
        GuildManager.msg(player, r.ruler() + " accepts your delivery. Claim the realm to receive the diplomatic reward.",
                ChatFormatting.GREEN);
    }

    /** Set all live garrison guards to attack the given raider. */
    private static void targetRaidDefenders(ServerLevel level, ConquestData.SiteState s, ServerPlayer raider) {
        // Only GuildFighterEntity guards are retargeted, and entities that are not loaded are
        // skipped.
        for (UUID id : s.guards) {
            Entity e = level.getEntity(id);
            if (e instanceof GuildFighterEntity fighter && fighter.isAlive()) {
                fighter.setTarget(raider);
            }
        }
    }

    /** Called when all defenders are dead: steal tokens, mark site damaged, despawn guards. */
    private static void completeRaid(MinecraftServer server, ConquestData data, ConquestData.SiteState s,
                                     ConquestRegion r, long now) {
        // The tick loop calls this only while the leader is online, but the null check keeps a
        // repeat call harmless.
        UUID attackerId = s.raidAttacker;
        if (attackerId == null) return;
        ServerPlayer attacker = server.getPlayerList().getPlayer(attackerId);
        ServerPlayer owner = s.owner == null ? null : server.getPlayerList().getPlayer(s.owner);

        int stolen = 0;
        if (owner != null) {
            int available = GuildManager.tokens(owner);
            // Steals a fifth of the owner's tokens, at least 25 and at most 1000, then never more
            // than they hold: 60 gives 25, 10 gives 10, and 8000 gives 1000.
            stolen = Math.min(1000, Math.max(25, available / 5));
            stolen = Math.min(stolen, available);
            // An offline owner loses nothing, yet raidRewardTokens may still return a reward from
            // a stolen value of zero.
            if (stolen > 0) GuildManager.spendTokens(owner, stolen);
        }
        // Track and distribute loot among participants (same-guild tracking)
        int reward = ConquestSpecialties.raidRewardTokens(server, attackerId, stolen);
        List<ServerPlayer> participants = new ArrayList<>();
        for (UUID id : s.raidParticipants) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            // Only online participants share loot, and the contains check drops duplicates.
            if (p != null && !participants.contains(p)) participants.add(p);
        }
        // If no participant is online, the leader is the sole recipient.
        if (participants.isEmpty() && attacker != null) participants.add(attacker);
        if (reward > 0 && !participants.isEmpty()) {
            // Integer split with the remainder to the first listed player: 100 tokens among 3
            // gives 34, 33 and 33.
            int each = reward / participants.size();
            int remainder = reward % participants.size();
            for (int i = 0; i < participants.size(); i++) {
                GuildManager.addTokens(participants.get(i), each + (i == 0 ? remainder : 0));
            }
        }

        ServerLevel level = server.overworld();
        // Guards are despawned only after the loot step, and the stored list keeps any that are
        // not loaded.
        despawnList(level, s.guards);
        s.damaged = true;
        s.raidAttacker = null;
        s.raidParticipants.clear();
        // The protection window starts at completion time and is read by onCoreUsed to refuse new
        // raids.
        s.raidCooldownUntil = now + ConquestSpecialties.raidProtectionTicks(server, attackerId, RAID_COOLDOWN);
        // Zero marks income unscheduled; the income branch already skips damaged sites, and repair
        // sets a fresh schedule.
        s.nextIncome = 0; // no income until repaired
        if (s.corePos != null) {
            // The damaged flag passed to the builder gives the walls their ruined form.
            OutpostFortificationBuilder.build(level, s.corePos, s.defenseTier, true);
        }
        data.setDirty();

        // Announce to all raid participants
        if (participants.size() > 1) {
            for (ServerPlayer p : participants) {
                GuildManager.msg(p, "\u2694 Raid successful! Your guild claimed " + reward + " guild tokens from " + r.name()
                        + (reward > stolen ? " (Duskmoor spy bonus)" : "") + ". The outpost is destroyed.", ChatFormatting.GOLD);
            }
        } else if (attacker != null) {
            GuildManager.msg(attacker, "\u2694 Raid successful! You claimed " + reward + " guild tokens from " + r.name()
                    + (reward > stolen ? " (Duskmoor spy bonus)" : "") + ". The outpost is destroyed and cannot generate income until repaired.", ChatFormatting.GOLD);
        }
        // Only an online owner hears about the loss, and only then are their online guildmates
        // told.
        if (owner != null) {
            GuildManager.msg(owner, "\uD83D\uDCA5 " + r.name() + " was destroyed by a raid! Repair it by right-clicking the outpost core. Stolen: " + stolen + " tokens.", ChatFormatting.RED);
            // Notify the entire owning guild so they know which outpost needs repair
            String ownerGuild = GuildManager.guild(owner);
            if (!"none".equals(ownerGuild)) {
                for (ServerPlayer member : server.getPlayerList().getPlayers()) {
                    if (ownerGuild.equals(GuildManager.guild(member)) && !member.getUUID().equals(owner.getUUID())) {
                        GuildManager.msg(member, "\u26A0 Your guild outpost " + r.name() + " was destroyed! Check the War Map and repair it at the outpost core.", ChatFormatting.RED);
                    }
                }
            }
        }
        // The broadcast still names the raiders when the leader has left the server.
        String attackerName = attacker != null ? name(attacker) : "Raiders";
        server.getPlayerList().broadcastSystemMessage(
                Component.literal(attackerName + " raided " + r.name() + " and destroyed the outpost!")
                        .withStyle(ChatFormatting.RED), false);
    }

    private static int repairCost(ConquestRegion r) {
        // Linear in difficulty: difficulty 4 costs 250 + 400 = 650 tokens.
        return 250 + r.difficulty() * 100;
    }

    /**
     * A conquest outpost's core block was broken: if the owner broke it they abandon
     * the site, otherwise the breaker seizes it and fresh guards rise.
     */
    public static void onCoreBroken(Level level, BlockPos pos, String siteId, Player player) {
        if (level.getServer() == null || siteId == null || siteId.isEmpty()) return;
        MinecraftServer server = level.getServer();
        ConquestData data = ConquestData.get(server);
        ConquestData.SiteState s = data.site(siteId);
        // An unknown site or region id leaves the world and data untouched.
        if (s == null) return;
        ConquestRegion r = ConquestRegion.byId(siteId);
        if (r == null) return;
        // Falls back to the overworld when the hook fires from a non-server level.
        ServerLevel sl = level instanceof ServerLevel serverLevel ? serverLevel : server.overworld();

        UUID breaker = player.getUUID();
        // The owner breaking their own core abandons the site. The defense tier stays on the
        // record.
        if (!s.neutral() && breaker.equals(s.owner)) {
            // Owner self-breaking their own core: clean release of the site
            despawnList(sl, s.guards);
            s.owner = null;
            s.damaged = false;
            s.raidAttacker = null;
            s.ownerName = "";
            s.ownerGuild = "none";
            s.materialized = false;
            s.corePos = null;
            s.garrison.clear();
            // Walls are cleared around the broken core position, since corePos has already been
            // set to null above.
            OutpostFortificationBuilder.clearFortifications(sl, pos);
            GuildManager.msg(player, "You abandoned " + r.name() + ".", ChatFormatting.YELLOW);
        } else {
            // Outsider smashed the core: they now hold the land, fresh guards rise
            despawnGarrison(sl, s);
            despawnList(sl, s.guards);
            s.owner = breaker;
            s.ownerName = player.getName().getString();
            s.ownerGuild = GuildManager.guild(player);
            // Income starts one full cycle after the seizure.
            s.nextIncome = sl.getGameTime() + INCOME_CYCLE;
            // Guards and walls use the broken block's position as anchor because corePos is
            // cleared right after.
            spawnGuards(sl, s, r, player, pos);
            OutpostFortificationBuilder.build(sl, pos, s.defenseTier, false);
            // The core is gone; it is placed again when the site next materializes
            s.materialized = false;
            // With materialized false and no core, the next player within range makes activate
            // place a new core at the region center and rebuild walls for the owner.
            s.corePos = null;
            GuildManager.msg(player, "You smashed the core and seized " + r.name() + "! Your guards take the walls.",
                    ChatFormatting.GOLD);
            server.getPlayerList().broadcastSystemMessage(
                    Component.literal(player.getName().getString() + " has captured " + r.name() + "!")
                            .withStyle(ChatFormatting.GOLD), false);
        }
        // One save covers both branches.
        data.setDirty();
    }

    /** Hands the player a lodestone war compass aimed at a site. */
    public static void locate(Player player, int index) {
        if (!(player instanceof ServerPlayer sp) || sp.getServer() == null) return;
        // ConquestRegion.at does the index lookup here, and a null result ends the call quietly.
        ConquestRegion r = ConquestRegion.at(index);
        if (r == null) return;
        ServerLevel ow = sp.getServer().overworld();
        ConquestData.SiteState s = ConquestData.get(sp.getServer()).site(r.id());
        // Points at the placed core when one exists, else at the region center.
        BlockPos target = (s != null && s.corePos != null) ? s.corePos : ConquestRegion.center(ow, index);
        ItemStack compass = new ItemStack(Items.COMPASS);
        compass.set(DataComponents.LODESTONE_TRACKER,
                new LodestoneTracker(Optional.of(GlobalPos.of(Level.OVERWORLD, target)), false));
        compass.set(DataComponents.CUSTOM_NAME,
                Component.literal(r.name() + " War Compass").withStyle(ChatFormatting.AQUA));
        // A full inventory drops the compass at the player's feet instead of losing it.
        if (!player.getInventory().add(compass)) player.drop(compass, false);
        int[] xz = ConquestRegion.centerXZ(ow, index);
        // The reported distance is horizontal to the region center, truncated to whole blocks,
        // even when the compass points at a core elsewhere.
        int dist = (int) Math.sqrt(horizSq(sp, xz));
        GuildManager.msg(player, "A War Compass to " + r.name() + " (X " + xz[0] + ", Z " + xz[1] + ", " + dist
                + "m) is in your pack.", ChatFormatting.AQUA);
    }

    /** True if any conquest site's core lies within the battle radius of this position. */
    public static boolean atWar(ServerLevel level, BlockPos pos) {
        if (level.getServer() == null) return false;
        // Any site with a placed core counts, owned or neutral, and the first match returns.
        for (ConquestData.SiteState s : ConquestData.get(level.getServer()).all().values()) {
            // closerThan is a strict 3D test, so a point exactly 80 blocks away is not at war.
            if (s.corePos != null && s.corePos.closerThan(pos, BATTLE_RADIUS)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ties keep the first player in list order; an empty list returns null.
     */
    private static ServerPlayer nearest(List<ServerPlayer> players, int[] xz) {
        ServerPlayer best = null;
        double bestSq = Double.MAX_VALUE;
        for (ServerPlayer p : players) {
            double d = horizSq(p, xz);
            if (d < bestSq) { bestSq = d; best = p; }
        }
        return best;
    }

    private static double horizSq(Player p, int[] xz) {
        // Distance is measured to the center of the block column, hence the 0.5 offsets.
        double dx = p.getX() - (xz[0] + 0.5);
        double dz = p.getZ() - (xz[1] + 0.5);
        return dx * dx + dz * dz;
    }

    private static String name(ServerPlayer sp) {
        // Uses the login profile name rather than a display name.
        return sp.getGameProfile().getName();
    }

    private static void msgIfOnline(MinecraftServer server, UUID id, String text, ChatFormatting c) {
        // A null owner id or an offline player means no message is sent.
        if (id == null) return;
        ServerPlayer p = server.getPlayerList().getPlayer(id);
        if (p != null) GuildManager.msg(p, text, c);
    }
}
