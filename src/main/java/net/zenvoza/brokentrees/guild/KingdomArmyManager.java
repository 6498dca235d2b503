/*
 * Runs a kingdom army through three forms kept in KingdomData and ConquestData. The first form is
 * fighters spawned at the capital and marching to a site. The second is a count of traveling units
 * with an arrival tick. The third is a live battle whose attacker UUIDs are stored on the site.
 * Once a second the tick folds unwatched marchers into the count, starts sieges for marchers
 * standing at their target, spawns counted armies whose arrival has passed and whose site has a
 * player nearby, and then settles any battle where one side has no units left.
 */
package net.zenvoza.brokentrees.guild;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.zenvoza.brokentrees.entity.ModEntities;
import net.zenvoza.brokentrees.entity.custom.GuildFighterEntity;

/**
 * Kingdom mobilization. Marching knights that no guild member is watching are
 * converted into an abstract march; once a player is within 128 blocks of the
 * target site after the arrival tick, the army materializes around the outpost
 * and the siege is fought as normal Minecraft combat.
 */
@EventBusSubscriber(modid = "brokentrees")
public final class KingdomArmyManager {
    /**
     * Kept squared so it can be compared with distanceToSqr without a square root; nearestPlayer
     * only returns players inside this 128-block radius.
     */
    private static final double MATERIALIZE_RADIUS_SQ = 128.0 * 128.0;
    // Players within this radius keep physical marchers and battles active.
    private static final double PHYSICAL_KEEP_RADIUS_SQ = 160.0 * 160.0;

    private KingdomArmyManager() {}

    /**
     * Spawns count fighters on a ring around the capital site's centre, always in the overworld
     * whatever dimension p is in. It returns how many were created, which can be below count
     * because a failed create is skipped. Tier is the kingdom level minus one, clamped to 0..3.
     * Scale grows by 0.1 per level above 1, so level 4 gives tier 3 and scale 1.3 before the
     * specialty multiplier.
     */
    public static int spawnPhysicalMarchers(ServerPlayer p, KingdomData.Kingdom kingdom, String targetSite, BlockPos target, int count) {
        ServerLevel level = p.getServer().overworld();
        BlockPos from = ConquestRegion.center(level, ConquestRegion.indexOf(kingdom.capitalSite));
        int tier = Math.min(3, Math.max(0, kingdom.level - 1));
        double scale = (1.0 + Math.max(0, kingdom.level - 1) * 0.1) * ConquestSpecialties.armyPowerScale(p.getServer(), p.getUUID());
        int spawned = 0;
        for (int i = 0; i < count; i++) {
            GuildFighterEntity f = ModEntities.GUILD_FIGHTER.get().create(level);
            if (f == null) continue;
            // Angles split the full circle evenly, and Math.max avoids a division by zero when
            // count is 0. With count 4 the fighters stand at 0, 90, 180 and 270 degrees.
            double a = i * (Math.PI * 2.0 / Math.max(1, count));
            // Even indices stand 3 blocks out and odd ones 4.4, so neighbouring fighters are not
            // on the same radius.
            double r = 3.0 + (i % 2) * 1.4;
            BlockPos pos = BlockPos.containing(from.getX() + Math.cos(a) * r, from.getY(), from.getZ() + Math.sin(a) * r);
            f.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, p.getYRot(), 0);
            f.setupGuildFighter(kingdom.guild, p.getUUID(), tier, from, scale);
            f.setKingdomArmy(true);
            f.setKingdomMarchTarget(target, targetSite);
            level.addFreshEntity(f);
            spawned++;
        }
        return spawned;
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Limits the army logic to every 20th server tick, about once a second at the normal rate.
        if (server == null || server.getTickCount() % 20 != 0) return;
        tick(server);
    }

    /**
     * Conversion runs before the kingdom loop so a group folded into the count this pass is seen
     * there. Physical arrivals are processed before materializing, so a siege started this pass
     * makes the already-under-siege check below recall a second army.
     */
    private static void tick(MinecraftServer server) {
        KingdomData data = KingdomData.get(server);
        ConquestData conquest = ConquestData.get(server);
        ServerLevel overworld = server.overworld();
        long now = overworld.getGameTime();
        boolean dirty = false;

        // Physical marchers become an abstract march as soon as no member of
        // their guild is near them.
        convertUnwatchedMarchers(server, data, now);
        processPhysicalArrivals(server, conquest);

        for (KingdomData.Kingdom kingdom : data.all()) {
            // Skips kingdoms in stasis and kingdoms with nothing traveling; the travel fields stay
            // set until clearTravel resets them.
            if (kingdom.stasis || kingdom.travelingArmy <= 0 || kingdom.travelTargetSite == null || kingdom.travelTargetSite.isEmpty()) continue;
            ConquestRegion region = ConquestRegion.byId(kingdom.travelTargetSite);
            ConquestData.SiteState site = region == null ? null : conquest.site(region.id());
            // The march is cancelled when the region is unknown, the site has no owner, the site
            // is damaged, or this guild already owns it. The units return to the home army, capped
            // at the level's army cap, so any units above the cap are dropped.
            if (region == null || site == null || site.owner == null || site.damaged || kingdom.guild.equals(site.ownerGuild)) {
                notifyGuild(server, kingdom.guild, "\u26a0 Your marching army has no valid enemy target and returned home.", ChatFormatting.YELLOW);
                kingdom.army = Math.min(GuildManager.kingdomArmyCap(kingdom.level), kingdom.army + kingdom.travelingArmy);
                clearTravel(kingdom);
                dirty = true;
                continue;
            }
            // Before the arrival tick nothing happens. After it, the army waits with no time limit
            // until nearestPlayer finds someone within 128 blocks.
            if (now < kingdom.travelArrivalTick) continue;
            ServerPlayer near = nearestPlayer(server, region, site);
            if (near == null) continue; // wait until a player is near the target
            // A site holds at most one kingdom siege at a time.
            if (site.kingdomSiegeGuild != null && !site.kingdomSiegeGuild.isEmpty()) {
                notifyGuild(server, kingdom.guild, "\u2694 " + region.name() + " is already under siege.", ChatFormatting.RED);
                kingdom.army += kingdom.travelingArmy; // recall rather than destroy units
                clearTravel(kingdom);
                dirty = true;
                continue;
            }
            // materializeBattle sets travelingArmy to 0, so later passes skip this kingdom even
            // though its target and arrival tick are still set.
            materializeBattle(server, kingdom, region, site, near);
            dirty = true;
        }

        // Every site with an active siege is checked, including ones started earlier in this pass.
        for (ConquestRegion region : ConquestRegion.REGIONS) {
            ConquestData.SiteState s = conquest.site(region.id());
            if (s != null && s.kingdomSiegeGuild != null && !s.kingdomSiegeGuild.isEmpty()) {
                boolean changed = resolveBattleIfFinished(server, conquest, region, s);
                dirty |= changed;
            }
        }
        if (dirty) { data.markDirty(); conquest.setDirty(); }
    }

    /**
     * Spawns the traveling army as live fighters around the site core, or the region centre when
     * the core is unknown, and records each fighter's UUID as an attacker. Defenders are ensured
     * before the attacker list is reset and the siege guild and start tick are recorded.
     */
    private static void materializeBattle(MinecraftServer server, KingdomData.Kingdom kingdom, ConquestRegion region, ConquestData.SiteState site, ServerPlayer near) {
        ServerLevel level = server.overworld();
        BlockPos target = site.corePos != null ? site.corePos : ConquestRegion.center(level, ConquestRegion.indexOf(region.id()));
        ConquestManager.ensureKingdomBattleDefenders(level, site, region);
        int count = kingdom.travelingArmy;
        site.kingdomSiegeGuild = kingdom.guild;
        site.kingdomSiegeStarted = level.getGameTime();
        site.kingdomAttackers.clear();
        int tier = Math.min(3, Math.max(0, kingdom.level - 1));
        double scale = (1.0 + Math.max(0, kingdom.level - 1) * 0.1) * ConquestSpecialties.armyPowerScale(server, kingdom.travelCommander);
        for (int i = 0; i < count; i++) {
            GuildFighterEntity f = ModEntities.GUILD_FIGHTER.get().create(level);
            if (f == null) continue;
            double a = i * (Math.PI * 2.0 / Math.max(1, count));
            // Index mod 3 picks one of three rings at 5, 6.5 and 8 blocks; for example index 4
            // lands on the 6.5-block ring.
            double r = 5.0 + (i % 3) * 1.5;
            BlockPos spawn = BlockPos.containing(target.getX() + Math.cos(a) * r, target.getY(), target.getZ() + Math.sin(a) * r);
            f.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, (float) Math.toDegrees(a), 0);
            f.setupGuildFighter(kingdom.guild, kingdom.travelCommander, tier, target, scale);
            f.setKingdomArmy(true);
            f.setStance(false);
            f.setKingdomMarchTarget(target, region.id());
            f.clearKingdomMarch();
            level.addFreshEntity(f);
            site.kingdomAttackers.add(f.getUUID());
        }
        // The captain is added after the loop, so it joins kingdomAttackers without being counted
        // in travelingArmy.
        spawnDragonKnightCaptain(server, site, kingdom.guild, kingdom.travelCommander, target, scale);
        // Zeroing the count stops the tick loop from spawning this army a second time.
        kingdom.travelingArmy = 0;
        notifyGuild(server, kingdom.guild, "\u2694 Your army has arrived at " + region.name() + "! The siege is now a real Minecraft battle.", ChatFormatting.GOLD);
        notifyGuild(server, site.ownerGuild, "\ud83d\udee1 " + region.name() + " is under attack by " + Guild.display(kingdom.guild) + "! Defend your outpost.", ChatFormatting.RED);
    }

    /**
     * Returns true only when it ends a siege, which tells the caller to mark the data dirty.
     * Nothing is checked unless an overworld player is within 160 blocks of the target. Attackers
     * and guards that are dead, or not found by level.getEntity, are dropped from their lists. The
     * siege ends once either list is empty.
     */
    private static boolean resolveBattleIfFinished(MinecraftServer server, ConquestData data, ConquestRegion region, ConquestData.SiteState site) {
        ServerLevel level = server.overworld();
        BlockPos target = site.corePos != null ? site.corePos : ConquestRegion.center(level, ConquestRegion.indexOf(region.id()));
        boolean watched = false;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (p.level() == level && p.distanceToSqr(target.getX() + 0.5, target.getY(), target.getZ() + 0.5) <= PHYSICAL_KEEP_RADIUS_SQ) { watched = true; break; }
        }
        // If nobody is watching, freeze the physical battlefield.
        if (!watched) return false;
        site.kingdomAttackers.removeIf(id -> { Entity e = level.getEntity(id); return e == null || !e.isAlive(); });
        site.guards.removeIf(id -> { Entity e = level.getEntity(id); return e == null || !e.isAlive(); });
        // Both sides still have units, so the battle continues.
        if (!site.kingdomAttackers.isEmpty() && !site.guards.isEmpty()) return false;
        String attackerGuild = site.kingdomSiegeGuild;
        KingdomData.Kingdom attacker = KingdomData.get(server).get(attackerGuild);
        int survivors = site.kingdomAttackers.size();
        int lost = 0;
        if (attacker != null) {
            lost = Math.max(0, attacker.army - Math.max(0, attacker.army - survivors));
        }
        // An empty attacker list counts as a defeat even when the guards are gone too. The
        // attackers win only when some survive and no guard is left.
        if (site.kingdomAttackers.isEmpty()) {
            notifyGuild(server, attackerGuild, "\u2694 Your army was defeated at " + region.name() + ".", ChatFormatting.RED);
        } else {
            UUID oldOwner = site.owner;
            // The new owner is the owner UUID of the first surviving attacker that resolves to a
            // GuildFighterEntity with a non-null owner, falling back to the old owner.
            site.owner = site.kingdomAttackers.stream().map(level::getEntity).filter(e -> e instanceof GuildFighterEntity)
                    .map(e -> ((GuildFighterEntity) e).getOwner()).filter(u -> u != null).findFirst().orElse(oldOwner);
            String oldOwnerGuild = site.ownerGuild;
            site.ownerGuild = attackerGuild;
            site.ownerName = Guild.display(attackerGuild);
            site.damaged = false;
            // Income resumes 6000 ticks later, five minutes of game time at 20 ticks per second.
            site.nextIncome = level.getGameTime() + 6000L;
            despawnByIds(level, site.guards);
            // Fortifications are rebuilt only when the core position is known.
            if (site.corePos != null) OutpostFortificationBuilder.build(level, site.corePos, site.defenseTier, false);
            notifyGuild(server, attackerGuild, "\ud83d\udc51 Victory! " + Guild.display(attackerGuild) + " captured " + region.name() + " with " + survivors + " knight" + (survivors == 1 ? "" : "s") + " remaining.", ChatFormatting.GOLD);
            // The previous owner is told only when online, and only when the guild actually
            // changed.
            if (oldOwner != null && !attackerGuild.equals(oldOwnerGuild)) notifyOwner(server, oldOwner, "\ud83d\udca5 Your outpost " + region.name() + " fell to " + Guild.display(attackerGuild) + ".", ChatFormatting.RED);
        }
        // An empty kingdomSiegeGuild is what the other methods test to see that no siege is
        // active.
        site.kingdomAttackers.clear();
        site.kingdomSiegeGuild = "";
        site.kingdomSiegeStarted = 0L;
        return true;
    }

    /**
     * Starts a siege when live marching fighters bound for a region stand within 6 blocks of its
     * target in the overworld. Sites with no owner, damaged sites and sites already under siege
     * are skipped. The guild of the first fighter found decides the siege. If that guild is not at
     * war with the owner, every arrived fighter has its march cleared and no siege starts.
     */
    private static void processPhysicalArrivals(MinecraftServer server, ConquestData conquest) {
        ServerLevel level = server.overworld();
        for (ConquestRegion region : ConquestRegion.REGIONS) {
            ConquestData.SiteState site = conquest.site(region.id());
            if (site == null || site.owner == null || site.damaged || (site.kingdomSiegeGuild != null && !site.kingdomSiegeGuild.isEmpty())) continue;
            List<GuildFighterEntity> arrived = new ArrayList<>();
            BlockPos target = site.corePos != null ? site.corePos : ConquestRegion.center(level, ConquestRegion.indexOf(region.id()));
            for (ServerLevel sl : server.getAllLevels()) {
                // Only arrivals in the overworld count.
                if (sl != level) continue;
                // The box is the target block grown by 6 on each side; the 36.0 test below cuts it
                // down to a 6-block sphere around the block centre.
                AABB arrivalBox = new AABB(target).inflate(6.0);
            arrived.addAll(sl.getEntitiesOfClass(GuildFighterEntity.class,
                        arrivalBox,
                        fighter -> fighter.isAlive() && fighter.isKingdomArmy() && fighter.isKingdomMarching()
                        && region.id().equals(fighter.getKingdomMarchSite()) && fighter.distanceToSqr(target.getX() + 0.5, target.getY(), target.getZ() + 0.5) <= 36.0));
            }
            if (arrived.isEmpty()) continue;
            GuildFighterEntity first = arrived.get(0);
            String guild = first.getGuild();
            if (!KingdomWarData.get(server).atWar(guild, site.ownerGuild)) { for (GuildFighterEntity f : arrived) f.clearKingdomMarch(); continue; }
            site.kingdomSiegeGuild = guild; site.kingdomSiegeStarted = level.getGameTime(); site.kingdomAttackers.clear();
            // Every fighter that passed the filter joins the attackers under the first fighter's
            // guild.
            for (GuildFighterEntity f : arrived) { f.clearKingdomMarch(); f.setStance(false); site.kingdomAttackers.add(f.getUUID()); }
            // The army scale here is a fixed 1.15, and the captain method multiplies it by 1.15
            // again, giving about 1.32.
            spawnDragonKnightCaptain(server, site, guild, first.getOwner(), target, 1.15);
            ConquestManager.ensureKingdomBattleDefenders(level, site, region);
            notifyGuild(server, guild, "\u2694 Your physical army reached " + region.name() + "! The siege has begun.", ChatFormatting.GOLD);
            notifyGuild(server, site.ownerGuild, "\ud83d\udee1 Enemy knights have reached " + region.name() + "!", ChatFormatting.RED);
            conquest.setDirty();
        }
    }

    /**
     * For each kingdom, collects its live marching fighters from every loaded level. When no
     * online member of that guild is within 160 blocks of any of them in the same level, it
     * removes them and stores their count, target site, commander and arrival tick on the kingdom.
     * The first fighter found stands for the whole group: its target, site, owner and distance are
     * used.
     */
    private static void convertUnwatchedMarchers(MinecraftServer server, KingdomData data, long now) {
        for (KingdomData.Kingdom kingdom : data.all()) {
            List<GuildFighterEntity> marching = new ArrayList<>();
            // Check every loaded level.
            for (ServerLevel level : server.getAllLevels()) {
                // The box spans the full world width and a wide height range, so the filter tests
                // every loaded fighter in the level.
                marching.addAll(level.getEntitiesOfClass(GuildFighterEntity.class,
                        new AABB(-30_000_000, -2048, -30_000_000, 30_000_000, 4096, 30_000_000),
                        fighter -> fighter.isAlive() && fighter.isKingdomArmy() && fighter.isKingdomMarching()
                        && kingdom.guild.equals(fighter.getGuild())));
            }
            if (marching.isEmpty()) continue;
            boolean watched = false;
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                if (!kingdom.guild.equals(GuildManager.guild(p))) continue;
                for (GuildFighterEntity f : marching) if (p.level() == f.level() && p.distanceToSqr(f) <= PHYSICAL_KEEP_RADIUS_SQ) { watched = true; break; }
                if (watched) break;
            }
            if (watched) continue; // watched marchers stay physical

            GuildFighterEntity sample = marching.get(0);
            BlockPos target = sample.getKingdomMarchTarget();
            String siteId = sample.getKingdomMarchSite();
            // Without a target the group stays physical.
            if (target == null || siteId == null || siteId.isEmpty()) continue;
            double distance = sample.distanceToSqr(target.getX() + 0.5, target.getY(), target.getZ() + 0.5);
            // Any travel already recorded for this kingdom is overwritten.
            kingdom.travelingArmy = marching.size();
            kingdom.travelTargetSite = siteId;
            // Travel time from straight-line distance at about 8 blocks per second.
            long baseTicks = Math.max(100L, (long) (Math.sqrt(distance) / 8.0 * 20.0));
            // A marcher 800 blocks away gives 800 / 8 * 20 = 2000 base ticks, and anything under
            // 40 blocks gets the 100-tick floor; the specialty call then turns the base into the
            // final delay.
            kingdom.travelArrivalTick = now + ConquestSpecialties.armyTravelTicks(server, sample.getOwner(), baseTicks);
            kingdom.travelCommander = sample.getOwner();
            for (GuildFighterEntity f : marching) f.discard();
            data.markDirty();
        }
    }

    /**
     * Returns the closest overworld player within 128 blocks of the target, or null. Starting
     * bestSq at the radius means only players inside it can be chosen. Because the comparison is
     * <=, a tie goes to the later player in the list.
     */
    private static ServerPlayer nearestPlayer(MinecraftServer server, ConquestRegion region, ConquestData.SiteState site) {
        BlockPos target = site.corePos != null ? site.corePos : ConquestRegion.center(server.overworld(), ConquestRegion.indexOf(region.id()));
        ServerPlayer best = null; double bestSq = MATERIALIZE_RADIUS_SQ;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (p.level() != server.overworld()) continue;
            double d = p.distanceToSqr(target.getX() + 0.5, target.getY(), target.getZ() + 0.5);
            if (d <= bestSq) { bestSq = d; best = p; }
        }
        return best;
    }

    /**
     * Resets every travel field; the tick loop treats an empty target site or a zero count as no
     * travel.
     */
    private static void clearTravel(KingdomData.Kingdom k) { k.travelingArmy = 0; k.travelTargetSite = ""; k.travelArrivalTick = 0L; k.travelCommander = null; }
    // Ids whose entity is not loaded are kept, so those entities can be discarded once loaded.
    private static void despawnByIds(ServerLevel level, List<UUID> ids) { ids.removeIf(id -> { Entity e = level.getEntity(id); if (e != null) e.discard(); return e != null; }); }

    /**
     * Adds one captain at the target, offset by one block on X and Z, only when the commander has
     * the dragon knight specialty. Its scale is the army scale times 1.15. Its UUID joins the
     * attackers, so the defenders must also kill it to win.
     */
    private static void spawnDragonKnightCaptain(MinecraftServer server, ConquestData.SiteState site, String guild, UUID commander, BlockPos target, double armyScale) {
        if (!ConquestSpecialties.dragonKnightCommand(server, commander)) return;
        ServerLevel level = server.overworld();
        GuildFighterEntity captain = ModEntities.GUILD_FIGHTER.get().create(level);
        if (captain == null) return;
        captain.moveTo(target.getX() + 1.5, target.getY(), target.getZ() + 1.5, 0, 0);
        captain.setupCaptain(guild, commander, target, armyScale * 1.15);
        captain.setKingdomArmy(true); captain.setStance(false);
        captain.setKingdomMarchTarget(target, site.siteId); captain.clearKingdomMarch();
        level.addFreshEntity(captain);
        site.kingdomAttackers.add(captain.getUUID());
        notifyGuild(server, guild, "\ud83d\udc09 Dragonspire sends a Dragon Knight captain to lead the siege!", ChatFormatting.LIGHT_PURPLE);
    }

    /**
     * Messages every online member of the guild; a null or empty guild id sends nothing, which
     * covers sites with no owner guild.
     */
    private static void notifyGuild(MinecraftServer server, String guild, String message, ChatFormatting color) {
        if (guild == null || guild.isEmpty()) return;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) if (GuildManager.inGuild(p) && guild.equals(GuildManager.guild(p))) GuildManager.msg(p, message, color);
    }
    /**
     * Reaches the owner only when that player is online.
     */
    private static void notifyOwner(MinecraftServer server, UUID owner, String message, ChatFormatting color) { ServerPlayer p = server.getPlayerList().getPlayer(owner); if (p != null) GuildManager.msg(p, message, color); }
}
