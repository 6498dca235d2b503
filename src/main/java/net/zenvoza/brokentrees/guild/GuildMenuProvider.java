/*
 * Opens the guild board menu for a server player and streams a long, fixed-order sequence of
 * values into the menu-open buffer, which is sent with the open request. The values cover the
 * player's guild and attachments, world events, expeditions, workers, battles, kingdom and
 * conquest sites, wars, trade routes, alliances and sieges. Whatever reads this buffer must
 * consume the fields in exactly this order and shape, so any added, removed or reordered write
 * needs a matching read. createMenu builds the server-side menu from player attachments and
 * neutral defaults instead of these computed values.
 */
package net.zenvoza.brokentrees.guild;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.zenvoza.brokentrees.entity.custom.GuildWorkerEntity;

public class GuildMenuProvider implements MenuProvider {
    /**
     * Index of the board page to show; it is passed to GuildMenu and also written into the open
     * buffer.
     */
    private final int page;

    public GuildMenuProvider() {
        this(0);
    }

    public GuildMenuProvider(int page) {
        this.page = page;
    }

    @Override
    public net.minecraft.network.chat.Component getDisplayName() {
        return net.minecraft.network.chat.Component.literal("Guild Board");
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inv, Player p) {
        // Fills only player attachment values; every other argument is a zero, -1, "none", empty
        // or fixed-size default. The array sizes match the buffer sections in open: 8 region rows,
        // Guild.ALL.length per-guild rows, and Guild.ALL.length * 8 siege-target rows.
        return new GuildMenu(id, guildIdx(p), GuildManager.rep(p), p.getData(ModGuildAttachments.REWARDS_HISTORY), p.getData(ModGuildAttachments.QUEST_PROGRESS), GuildManager.tokens(p), this.page, 0, 0, 0, 0, -1, 0, 0, 0, 0L, 0, 0, 0, 0, new int[0], new long[0], new int[0], p.getData(ModGuildAttachments.QUEST), "none", "none", new String[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], -1, 0, 0, p.getData(ModGuildAttachments.COLONY_NAME), "", "", 0, 0, 0, 0L, 0, false, new String[8], new String[8], new String[8], new int[8], new String[Guild.ALL.length], new int[Guild.ALL.length], new int[Guild.ALL.length], new int[Guild.ALL.length], new boolean[Guild.ALL.length], new boolean[Guild.ALL.length * 8], new String[Guild.ALL.length * 8], new String[Guild.ALL.length * 8], new int[Guild.ALL.length * 8], new boolean[Guild.ALL.length * 8], new String[0], new String[0], new long[0], 0L, 0, new String[0], new String[0], new int[0], new int[0], new String[0], new String[0], new String[0], new String[0], false, -1, 0, 0, 0, 0, 0);
    }

    public static void open(ServerPlayer sp) {
        open(sp, 0);
    }

    public static void open(ServerPlayer sp, int page) {
        // The Kingdoms page (10) is disabled; refuse the open here so it can't be reached.
        if (page == 10) {
            sp.displayClientMessage(net.minecraft.network.chat.Component.literal("Kingdoms are currently unavailable."), false);
            return;
        }
        // The lambda writes the extra data in the order given below; each count-prefixed section
        // writes its count first, then that many rows.
        sp.openMenu(new GuildMenuProvider(page), buf -> {
            buf.writeInt(guildIdx(sp));
            buf.writeInt(GuildManager.rep(sp));
            buf.writeLong(sp.getData(ModGuildAttachments.REWARDS_HISTORY));
            buf.writeInt(sp.getData(ModGuildAttachments.QUEST_PROGRESS));
            buf.writeInt(GuildManager.tokens(sp));
            buf.writeInt(page);
            // Defenders are 0 for a player outside a guild, but the captain flag is still looked
            // up either way.
            int defenders = GuildManager.inGuild(sp) ? GuildGarrison.ownedCount(sp.serverLevel(), sp.getUUID(), sp) : 0;
            buf.writeInt(defenders);
            buf.writeInt(GuildGarrison.hasCaptain(sp.serverLevel(), sp.getUUID(), sp) ? 1 : 0);
            buf.writeInt(GuildCampaign.stageIndex(sp));
            buf.writeInt(GuildCampaign.stageProgress(sp));
            GuildEventData ed = GuildEventData.get(sp.getServer());
            buf.writeInt(ed.type());
            buf.writeInt(ed.progress());
            buf.writeInt(ed.goal());
            buf.writeInt(ed.contribution(sp.getUUID()));
            // Converts the event's end day to a tick at 24000 ticks per day: startDay 3 with a
            // 2-day duration gives 5 * 24000 = 120000. An inactive event sends 0.
            long endTick = ed.isActive() ? (ed.startDay() + GuildWorldEvents.durationDays()) * 24000L : 0L;
            buf.writeLong(endTick);
            buf.writeInt(sp.getData(ModGuildAttachments.ACHIEVEMENTS));
            // The bank balance is clamped to Integer.MAX_VALUE because it is written as an int.
            buf.writeInt((int)Math.min(Integer.MAX_VALUE, GuildManager.bankBalanceOf(sp)));
            buf.writeInt(GuildManager.hallLevel(sp));
            buf.writeInt(sp.getData(ModGuildAttachments.HALL_XP));
            List<GuildExpeditionData.Exp> exps = GuildExpeditionData.get(sp.getServer()).getAll(sp.getUUID());
            // Each expedition is written as an int type, a long end time and an int count.
            buf.writeInt(exps.size());
            for (GuildExpeditionData.Exp exp : exps) {
                buf.writeInt(exp.type);
                buf.writeLong(exp.endTime);
                buf.writeInt(exp.count());
            }
            buf.writeUtf(sp.getData(ModGuildAttachments.QUEST));
            String bountyId = "none";
            if (GuildManager.inGuild(sp)) {
                // The day index is day time divided by 24000, so the bounty changes once per
                // in-game day. "none" is sent if the player has no guild or no bounty exists.
                long day = sp.level().getDayTime() / 24000L;
                GuildQuests.Quest bq = GuildQuests.currentBounty(day, GuildManager.guild(sp));
                if (bq != null) {
                    bountyId = bq.id();
                }
            }
            buf.writeUtf(bountyId);
            String weeklyId = "none";
            if (GuildManager.inGuild(sp)) {
                // The week index is the day index divided by 7: day time 360000 gives day 15 and
                // week 2.
                long week = sp.level().getDayTime() / 24000L / 7L;
                GuildQuests.Quest wq = GuildQuests.currentWeekly(week, GuildManager.guild(sp));
                if (wq != null) {
                    weeklyId = wq.id();
                }
            }
            buf.writeUtf(weeklyId);
            // The five highest-rep snapshots are sent, or fewer if fewer exist.
            List<GuildLeaderboardData.Entry> top = GuildLeaderboardData.get(sp.getServer()).top(5);
            buf.writeInt(top.size());
            for (GuildLeaderboardData.Entry e : top) {
                buf.writeUtf(e.name);
                buf.writeInt(e.guild);
                buf.writeInt(e.rep);
            }
            // Collects the player's own living workers within 128 blocks of their bounding box. No
            // workers are collected if the player has no guild.
            List<GuildWorkerEntity> roster = GuildManager.inGuild(sp) ? sp.serverLevel().getEntitiesOfClass(GuildWorkerEntity.class, sp.getBoundingBox().inflate(128.0), a -> a.isAlive() && sp.getUUID().equals(a.getOwner())) : Collections.emptyList();
            // At most 40 workers are written: 55 found gives 40. Each row is job, then bound,
            // housed and fed as 0 or 1, then morale.
            int wn = Math.min(roster.size(), 40);
            buf.writeInt(wn);
            for (int i = 0; i < wn; ++i) {
                GuildWorkerEntity w = roster.get(i);
                buf.writeInt(w.getJob());
                buf.writeInt(w.isBound() ? 1 : 0);
                buf.writeInt(w.isHoused() ? 1 : 0);
                buf.writeInt(w.isFed() ? 1 : 0);
                buf.writeInt(w.getMorale());
            }
            GuildExpeditionData.Result res = GuildExpeditionData.get(sp.getServer()).result(sp.getUUID());
            // -1 alone marks no expedition result; otherwise the type is followed by eight more
            // ints, so the reader must branch on the first int.
            if (res == null) {
                buf.writeInt(-1);
            } else {
                buf.writeInt(res.type());
                buf.writeInt(res.total());
                buf.writeInt(res.returned());
                buf.writeInt(res.lost());
                buf.writeInt(res.wounded());
                buf.writeInt(res.tokens());
                buf.writeInt(res.rep());
                buf.writeInt(res.loot());
                buf.writeInt(res.verdict());
            }
            // With no battle, three ints are written: -1, 0 and 0. Otherwise the battle type and
            // counts of enemies and knights are sent. These counts include only UUIDs that resolve
            // to a living entity in the player's level, so unloaded or dead ones are skipped.
            GuildBattleData.Battle bt = GuildManager.inGuild(sp) ? GuildBattleData.get(sp.getServer()).get(sp.getUUID()) : null;
            if (bt == null) {
                buf.writeInt(-1);
                buf.writeInt(0);
                buf.writeInt(0);
            } else {
                int en = 0;
                int kn = 0;
                for (UUID id : bt.enemies) {
                    net.minecraft.world.entity.Entity entity = sp.serverLevel().getEntity(id);
                    if (!(entity instanceof net.minecraft.world.entity.LivingEntity le) || !le.isAlive()) continue;
                    ++en;
                }
                for (UUID id : bt.knights) {
                    net.minecraft.world.entity.Entity entity = sp.serverLevel().getEntity(id);
                    if (!(entity instanceof net.minecraft.world.entity.LivingEntity le) || !le.isAlive()) continue;
                    ++kn;
                }
                buf.writeInt(bt.type);
                buf.writeInt(en);
                buf.writeInt(kn);
            }
            buf.writeUtf(sp.getData(ModGuildAttachments.COLONY_NAME));
            // Without a guild the kingdom lookup uses the key "none".
            String kg = GuildManager.inGuild(sp) ? GuildManager.guild(sp) : "none";
            KingdomData.Kingdom kingdom = sp.getServer() != null ? KingdomData.get(sp.getServer()).get(kg) : null;
            // The placeholder block has the same shape as the kingdom block: two strings, three
            // ints, a long, an int, a boolean, then eight region rows.
            if (kingdom == null) {
                buf.writeUtf("");
                buf.writeUtf("");
                buf.writeInt(0);
                buf.writeInt(0);
                buf.writeInt(0);
                buf.writeLong(0L);
                buf.writeInt(0);
                buf.writeBoolean(false);
                for (int i = 0; i < 8; ++i) {
                    buf.writeUtf("Unknown");
                    buf.writeUtf("Neutral");
                    buf.writeUtf("--");
                    buf.writeInt(0);
                }
            } else {
                // This territory count includes damaged sites, unlike the per-guild and ally
                // counts further down, which skip them.
                int territory = 0;
                ConquestData cd = ConquestData.get(sp.getServer());
                for (ConquestData.SiteState site : cd.all().values()) {
                    if (!kg.equals(site.ownerGuild)) continue;
                    ++territory;
                }
                // A negative army marks an unset value. The army is rebuilt as the sum of garrison
                // and guard sizes over owned sites, then stored and marked dirty. Because that sum
                // is never negative, this runs once per kingdom.
                if (kingdom.army < 0) {
                    int legacyArmy = 0;
                    for (ConquestData.SiteState site : cd.all().values()) {
                        if (!kg.equals(site.ownerGuild)) continue;
                        legacyArmy += site.garrison.size() + site.guards.size();
                    }
                    kingdom.army = legacyArmy;
                    KingdomData.get(sp.getServer()).markDirty();
                }
                int army = kingdom.army;
                buf.writeUtf(kingdom.name);
                buf.writeUtf(kingdom.capitalSite);
                buf.writeInt(kingdom.level);
                buf.writeInt(territory);
                buf.writeInt(army);
                buf.writeLong(kingdom.treasury);
                // Income is clamped to int range before it is written.
                buf.writeInt((int)Math.min(Integer.MAX_VALUE, GuildKingdomEconomy.incomeFor(territory, kingdom.level)));
                buf.writeBoolean(kingdom.stasis);
                String[] names = new String[8];
                String[] statuses = new String[8];
                String[] coords = new String[8];
                int[] defenses = new int[8];
                for (int i = 0; i < 8; ++i) {
                    ConquestRegion r = ConquestRegion.at(i);
                    names[i] = r == null ? "Unknown" : r.name();
                    ConquestData.SiteState site = r == null ? null : cd.site(r.id());
                    // A site with no owner is shown as Neutral. Otherwise it is Yours or Enemy,
                    // with a "- Damaged" suffix when damaged.
                    if (site == null || site.ownerGuild == null || site.ownerGuild.isEmpty()) {
                        statuses[i] = "Neutral";
                    } else if (kg.equals(site.ownerGuild)) {
                        statuses[i] = site.damaged ? "Yours - Damaged" : "Yours";
                    } else {
                        statuses[i] = site.damaged ? "Enemy - Damaged" : "Enemy";
                    }
                    BlockPos pos = ConquestRegion.center(sp.serverLevel(), i);
                    coords[i] = "X " + pos.getX() + ", Z " + pos.getZ();
                    // The displayed defense is the tier plus 1, capped at 5: tier 0 shows 1 and
                    // tier 7 shows 5. A missing site shows 0.
                    defenses[i] = site == null ? 0 : Math.min(5, site.defenseTier + 1);
                    buf.writeUtf(names[i]);
                    buf.writeUtf(statuses[i]);
                    buf.writeUtf(coords[i]);
                    buf.writeInt(defenses[i]);
                }
            }
            // One summary row is written per guild in Guild.ALL: name, level, undamaged territory,
            // army and an at-war flag. A kingdom in stasis shows 0 level and 0 army.
            buf.writeInt(Guild.ALL.length);
            String ownGuild = GuildManager.inGuild(sp) ? GuildManager.guild(sp) : "";
            KingdomWarData warData = KingdomWarData.get(sp.getServer());
            KingdomData allKingdoms = KingdomData.get(sp.getServer());
            ConquestData allSites = ConquestData.get(sp.getServer());
            for (String targetGuild : Guild.ALL) {
                KingdomData.Kingdom target = allKingdoms.get(targetGuild);
                boolean targetStasis = target != null && target.stasis;
                // A guild without a kingdom falls back to its display name.
                buf.writeUtf(target == null ? Guild.display(targetGuild) : target.name);
                buf.writeInt(target == null || targetStasis ? 0 : target.level);
                int targetTerritory = 0;
                if (target != null) {
                    for (ConquestData.SiteState site : allSites.all().values()) {
                        if (!targetGuild.equals(site.ownerGuild) || site.damaged) continue;
                        ++targetTerritory;
                    }
                }
                buf.writeInt(targetTerritory);
                buf.writeInt(target == null || targetStasis ? 0 : Math.max(0, target.army));
                // The at-war flag is false for the player's own guild, for missing or stasis
                // kingdoms, and it is checked with "" as the own guild when the player has none.
                buf.writeBoolean(target != null && !targetStasis && !ownGuild.equals(targetGuild) && warData.atWar(ownGuild, targetGuild));
            }
            // Kingdom-siege targets per kingdom: owned, undamaged sites that are
            // not already under siege.
            for (String targetGuild : Guild.ALL) {
                // This writes Guild.ALL.length * 8 rows of five fields each. A site is a valid
                // target only if its kingdom exists and is not in stasis, and the site is owned by
                // that guild, has an owner, is undamaged and has no kingdom siege running. The
                // region id is sent only for valid targets.
                for (int i = 0; i < 8; ++i) {
                    ConquestRegion region = ConquestRegion.at(i);
                    ConquestData.SiteState site = region == null ? null : allSites.site(region.id());
                    boolean besieged = site != null && site.kingdomSiegeGuild != null && !site.kingdomSiegeGuild.isEmpty();
                    KingdomData.Kingdom targetKingdom = allKingdoms.get(targetGuild);
                    boolean valid = targetKingdom != null && !targetKingdom.stasis
                            && region != null && site != null && targetGuild.equals(site.ownerGuild)
                            && site.owner != null && !site.damaged && !besieged;
                    buf.writeBoolean(valid);
                    buf.writeUtf(valid ? region.id() : "");
                    buf.writeUtf(region == null ? "Unknown" : region.name());
                    buf.writeInt(site == null ? 0 : Math.min(5, site.defenseTier + 1));
                    buf.writeBoolean(besieged);
                }
            }
            // Trade routes are listed only when the player's own kingdom exists; each route is
            // written as source, destination and established tick.
            List<TradeRouteData.TradeRoute> tradeRoutes = kingdom != null
                    ? TradeRouteData.get(sp.getServer()).routesForGuild(ownGuild) : Collections.emptyList();
            buf.writeInt(tradeRoutes.size());
            for (TradeRouteData.TradeRoute tr : tradeRoutes) {
                buf.writeUtf(tr.srcSiteId());
                buf.writeUtf(tr.dstSiteId());
                buf.writeLong(tr.establishedTick());
            }
            buf.writeLong(kingdom != null ? kingdom.tradeRouteIncome : 0L);
            // The route cap comes from the kingdom level and is 0 without a kingdom.
            buf.writeInt(kingdom != null ? TradeRouteManager.routeCap(kingdom.level) : 0);
            KingdomAllianceData allianceData = KingdomAllianceData.get(sp.getServer());
            // Allies, incoming requests and sent requests are each filtered to guilds whose
            // kingdom exists and is not in stasis.
            java.util.List<String> allies     = allianceData.alliesOf(ownGuild).stream()
                    .filter(g -> { KingdomData.Kingdom k = allKingdoms.get(g); return k != null && !k.stasis; }).toList();
            java.util.List<String> pendingFor = allianceData.pendingFor(ownGuild).stream()
                    .filter(g -> { KingdomData.Kingdom k = allKingdoms.get(g); return k != null && !k.stasis; }).toList();
            java.util.List<String> sentBy     = allianceData.sentBy(ownGuild).stream()
                    .filter(g -> { KingdomData.Kingdom k = allKingdoms.get(g); return k != null && !k.stasis; }).toList();
            buf.writeInt(allies.size());
            for (String ally : allies) {
                KingdomData.Kingdom ak = allKingdoms.get(ally);
                buf.writeUtf(ally);
                // Names fall back to the guild id when no kingdom is found.
                buf.writeUtf(ak != null ? ak.name : ally);
                buf.writeInt(ak != null ? ak.level : 0);
                int allyTerritory = 0;
                if (ak != null) {
                    for (ConquestData.SiteState site : allSites.all().values()) {
                        // Ally territory skips damaged sites, matching the per-guild summary
                        // count.
                        if (!ally.equals(site.ownerGuild) || site.damaged) continue;
                        ++allyTerritory;
                    }
                }
                buf.writeInt(allyTerritory);
            }
            buf.writeInt(pendingFor.size());
            for (String from : pendingFor) {
                KingdomData.Kingdom fk = allKingdoms.get(from);
                buf.writeUtf(from);
                buf.writeUtf(fk != null ? fk.name : from);
            }
            buf.writeInt(sentBy.size());
            for (String to : sentBy) {
                KingdomData.Kingdom tk = allKingdoms.get(to);
                buf.writeUtf(to);
                buf.writeUtf(tk != null ? tk.name : to);
            }
            GuildSiegeData.Siege siege = GuildSiegeData.get(sp.getServer()).get(sp.getUUID());
            // A presence flag and six ints are always written, with defaults when there is no
            // siege, so this block has a fixed size.
            buf.writeBoolean(siege != null);
            buf.writeInt(siege == null ? -1 : siege.type);
            buf.writeInt(siege == null ? 0 : siege.stage);
            buf.writeInt(siege == null ? 0 : siege.x);
            buf.writeInt(siege == null ? 0 : siege.y);
            buf.writeInt(siege == null ? 0 : siege.z);
            buf.writeInt(siege == null ? 0 : siege.startKnights);
        });
    }

    /**
     * Returns the position of the player's guild in Guild.ALL, or -1 when the player has no guild
     * or the guild is not listed.
     */
    private static int guildIdx(Player p) {
        if (!GuildManager.inGuild(p)) {
            return -1;
        }
        String g = GuildManager.guild(p);
        for (int i = 0; i < Guild.ALL.length; ++i) {
            if (!Guild.ALL[i].equals(g)) continue;
            return i;
        }
        return -1;
    }
}
