/*
 * Defines the guild menu's state snapshot and dispatches its button clicks on the server. The
 * server builds the menu from a long list of values. The client rebuilds the same fields by
 * reading the network buffer in a fixed order, so the writer and the reading constructor must
 * agree field by field. Most state is held in parallel arrays, where entries at the same index
 * across a group describe one item. clickMenuButton maps numeric button ids onto guild, bank,
 * garrison, expedition, trade, kingdom and alliance actions. It then opens the menu again on a
 * chosen page or leaves the action to close or refresh it.
 */
package net.zenvoza.brokentrees.guild;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.zenvoza.brokentrees.entity.custom.GuildWorkerEntity;

/**
 * Guild container menu. The client rebuilds its state snapshot from the
 * additional data buffer; button clicks are handled server-side by
 * {@link #clickMenuButton(Player, int)} using numeric button ids.
 */
public class GuildMenu extends AbstractContainerMenu {

    public final int guildIdx;
    public final int rep;
    public final int activeProgress;
    public final int tokens;
    public final int page;
    public final int defenderCount;
    public final int captainOwned;
    public final long claimed;
    public final int campaignStage;
    public final int campaignProgress;
    public final int eventType;
    public final int eventProgress;
    public final int eventGoal;
    public final int eventContribution;
    public final long eventEndTick;
    public final int achievementMask;
    public final int bankBalance;
    public final int hallLevel;
    public final int hallXp;
    /**
     * Expedition arrays are parallel, and entry i of types, ends and knights together form one
     * expedition. On the client they always have the same length, the count read from the buffer.
     */
    public final int[] expTypes;
    public final long[] expEnds;
    public final int[] expKnights;
    public final String activeQuest;
    public final String bountyId;
    public final String weeklyBountyId;
    /**
     * Leaderboard rows as parallel arrays: name, guild index and reputation share an index.
     */
    public final String[] lbNames;
    public final int[] lbGuild;
    public final int[] lbRep;
    /**
     * Per-worker parallel arrays sharing one index per worker. The buffer order is job, bound,
     * housed, fed, morale, which differs from the order declared here.
     */
    public final int[] workerJobs;
    public final int[] workerBound;
    public final int[] workerMorale;
    public final int[] workerHoused;
    public final int[] workerFed;
    public final int[] expResult;   // 9 values, or empty when there is no result
    public final int battleType;
    public final int battleEnemies;
    public final int battleKnights;
    public final String colonyName;
    public String kingdomName;
    public String kingdomCapital;
    public int kingdomLevel;
    public int kingdomTerritory;
    public int kingdomArmy;
    public long kingdomTreasury;
    public int kingdomIncome;
    public final boolean kingdomStasis;
    /**
     * Territory arrays have exactly 8 entries on the client because the reading constructor reads
     * a fixed 8 with no count prefix.
     */
    public final String[] kingdomTerritoryNames;
    public final String[] kingdomTerritoryStatus;
    public final String[] kingdomTerritoryCoords;
    public final int[] kingdomTerritoryDefense;
    /**
     * War rows as parallel arrays of length nw, the war count read from the buffer. Row i also
     * owns 8 target-site slots in the kingdomTargetSite arrays.
     */
    public final String[] kingdomWarNames;
    public final int[] kingdomWarLevels;
    public final int[] kingdomWarTerritories;
    public final int[] kingdomWarArmies;
    public final boolean[] kingdomWarActive;
    /**
     * Target-site arrays hold 8 slots per war row, so their length is warCount * 8. Look entries
     * up through targetSiteIndex.
     */
    public final boolean[] kingdomTargetSiteValid;
    public final String[] kingdomTargetSiteId;
    public final String[] kingdomTargetSiteName;
    public final int[] kingdomTargetSiteDefense;
    public final boolean[] kingdomTargetSiteBesieged;
    /**
     * Trade-route source, destination and tick arrays are parallel, one entry per route.
     */
    public final String[] tradeRouteSrc;
    public final String[] tradeRouteDst;
    public final long[] tradeRouteTicks;
    public final long tradeRouteTotalIncome;
    public final int tradeRouteCap;

    /**
     * Flattens a (war row, region) pair into the target-site arrays, which use 8 regions per row.
     * Example: row 2, region 3 gives 2 * 8 + 3 = 19. The result is only in range for rows below
     * the war count and regions 0..7, and no bounds check is made here.
     */
    public int targetSiteIndex(int targetGuildIdx, int regionIdx) {
        return targetGuildIdx * 8 + regionIdx;
    }
    /**
     * Alliance arrays. clickMenuButton resolves accept ids (1000+i) against pendingFromGuilds and
     * break ids (1100+i) against allyGuilds, so those indexes refer to this snapshot, not to live
     * state.
     */
    public final String[] allyGuilds;
    public final String[] allyNames;
    public final int[] allyLevels;
    public final int[] allyTerritories;
    public final String[] pendingFromGuilds;
    public final String[] pendingFromNames;
    public final String[] sentToGuilds;
    public final String[] sentToNames;
    /**
     * Siege fields are read unconditionally. When siegeActive is false the other values are still
     * present but carry whatever the writer sent.
     */
    public final boolean siegeActive;
    public final int siegeType;
    public final int siegeStage;
    public final int siegeX;
    public final int siegeY;
    public final int siegeZ;
    public final int siegeKnights;

    /** Client constructor: rebuild the menu from the synced additional data. */
    public GuildMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        // Every read below must match the writer's order and types exactly. One misplaced read
        // shifts every later field and can throw when a length or string is read from the wrong
        // bytes.
        super(ModMenus.GUILD_MENU.get(), id);
        this.guildIdx = buf.readInt();
        this.rep = buf.readInt();
        // claimed is read third, as a long, even though it is declared after other fields.
        this.claimed = buf.readLong();
        this.activeProgress = buf.readInt();
        this.tokens = buf.readInt();
        this.page = buf.readInt();
        this.defenderCount = buf.readInt();
        this.captainOwned = buf.readInt();
        this.campaignStage = buf.readInt();
        this.campaignProgress = buf.readInt();
        this.eventType = buf.readInt();
        this.eventProgress = buf.readInt();
        this.eventGoal = buf.readInt();
        this.eventContribution = buf.readInt();
        this.eventEndTick = buf.readLong();
        this.achievementMask = buf.readInt();
        this.bankBalance = buf.readInt();
        this.hallLevel = buf.readInt();
        this.hallXp = buf.readInt();
        // Each expedition is sent as an int type, a long end tick and an int knight count, in that
        // order, after a count prefix.
        int nExp = buf.readInt();
        int[] et = new int[nExp]; long[] ee = new long[nExp]; int[] ek = new int[nExp];
        for (int i = 0; i < nExp; i++) { et[i] = buf.readInt(); ee[i] = buf.readLong(); ek[i] = buf.readInt(); }
        this.expTypes = et; this.expEnds = ee; this.expKnights = ek;
        this.activeQuest = buf.readUtf();
        this.bountyId = buf.readUtf();
        this.weeklyBountyId = buf.readUtf();
        // The leaderboard is sent as a count followed by (name, guild index, reputation) per row.
        int n = buf.readInt();
        String[] nm = new String[n]; int[] gd = new int[n]; int[] rp = new int[n];
        for (int i = 0; i < n; i++) { nm[i] = buf.readUtf(); gd[i] = buf.readInt(); rp[i] = buf.readInt(); }
        this.lbNames = nm; this.lbGuild = gd; this.lbRep = rp;
        int wc = buf.readInt();
        int[] wj = new int[wc]; int[] wb = new int[wc]; int[] wm = new int[wc];
        int[] wh = new int[wc]; int[] wf = new int[wc];
        // Housed and fed are read before morale, matching the writer's order rather than the array
        // declaration order.
        for (int i = 0; i < wc; i++) { wj[i] = buf.readInt(); wb[i] = buf.readInt(); wh[i] = buf.readInt(); wf[i] = buf.readInt(); wm[i] = buf.readInt(); }
        this.workerJobs = wj; this.workerBound = wb; this.workerHoused = wh;
        this.workerFed = wf; this.workerMorale = wm;
        // A negative first value marks "no result", and then nothing more is read. Otherwise 8
        // more ints follow. Example: rtype 2 produces a 9-element array starting with 2, while
        // rtype -1 produces an empty array and the next read is battleType.
        int rtype = buf.readInt();
        this.expResult = rtype < 0 ? new int[0] : new int[] {
                rtype, buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(),
                buf.readInt(), buf.readInt(), buf.readInt() };
        this.battleType = buf.readInt();
        this.battleEnemies = buf.readInt();
        this.battleKnights = buf.readInt();
        this.colonyName = buf.readUtf();
        this.kingdomName = buf.readUtf();
        this.kingdomCapital = buf.readUtf();
        this.kingdomLevel = buf.readInt();
        this.kingdomTerritory = buf.readInt();
        this.kingdomArmy = buf.readInt();
        this.kingdomTreasury = buf.readLong();
        this.kingdomIncome = buf.readInt();
        this.kingdomStasis = buf.readBoolean();
        // Exactly 8 territories, each as name, status, coordinates and defense, with no count
        // prefix, so the writer must always send 8.
        this.kingdomTerritoryNames = new String[8];
        this.kingdomTerritoryStatus = new String[8];
        this.kingdomTerritoryCoords = new String[8];
        this.kingdomTerritoryDefense = new int[8];
        for (int i = 0; i < 8; i++) {
            this.kingdomTerritoryNames[i] = buf.readUtf();
            this.kingdomTerritoryStatus[i] = buf.readUtf();
            this.kingdomTerritoryCoords[i] = buf.readUtf();
            this.kingdomTerritoryDefense[i] = buf.readInt();
        }
        // The war count is prefixed. Each war is read as name, level, territories, army, active
        // flag.
        int nw = buf.readInt();
        this.kingdomWarNames = new String[nw];
        this.kingdomWarLevels = new int[nw];
        this.kingdomWarTerritories = new int[nw];
        this.kingdomWarArmies = new int[nw];
        this.kingdomWarActive = new boolean[nw];
        for (int i = 0; i < nw; i++) {
            this.kingdomWarNames[i] = buf.readUtf();
            this.kingdomWarLevels[i] = buf.readInt();
            this.kingdomWarTerritories[i] = buf.readInt();
            this.kingdomWarArmies[i] = buf.readInt();
            this.kingdomWarActive[i] = buf.readBoolean();
        }
        // Target sites have no count of their own. Their number is derived as warCount * 8, so a
        // writer with 3 wars must send 24 site records, each a valid flag, id, name, defense and
        // besieged flag.
        int nts = nw * 8;
        this.kingdomTargetSiteValid = new boolean[nts];
        this.kingdomTargetSiteId = new String[nts];
        this.kingdomTargetSiteName = new String[nts];
        this.kingdomTargetSiteDefense = new int[nts];
        this.kingdomTargetSiteBesieged = new boolean[nts];
        for (int i = 0; i < nts; i++) {
            this.kingdomTargetSiteValid[i] = buf.readBoolean();
            this.kingdomTargetSiteId[i] = buf.readUtf();
            this.kingdomTargetSiteName[i] = buf.readUtf();
            this.kingdomTargetSiteDefense[i] = buf.readInt();
            this.kingdomTargetSiteBesieged[i] = buf.readBoolean();
        }
        // Each route is source, destination and an elapsed-ticks long. Total income and the route
        // cap follow the list.
        int nRoutes = buf.readInt();
        this.tradeRouteSrc = new String[nRoutes];
        this.tradeRouteDst = new String[nRoutes];
        this.tradeRouteTicks = new long[nRoutes];
        for (int i = 0; i < nRoutes; i++) {
            this.tradeRouteSrc[i] = buf.readUtf();
            this.tradeRouteDst[i] = buf.readUtf();
            this.tradeRouteTicks[i] = buf.readLong();
        }
        this.tradeRouteTotalIncome = buf.readLong();
        this.tradeRouteCap = buf.readInt();
        // Allies are sent as guild id, display name, level and territory count after a count
        // prefix. Pending and sent invitations follow, each as id/name pairs.
        int nAllies = buf.readInt();
        this.allyGuilds = new String[nAllies];
        this.allyNames = new String[nAllies];
        this.allyLevels = new int[nAllies];
        this.allyTerritories = new int[nAllies];
        for (int i = 0; i < nAllies; i++) {
            this.allyGuilds[i] = buf.readUtf();
            this.allyNames[i] = buf.readUtf();
            this.allyLevels[i] = buf.readInt();
            this.allyTerritories[i] = buf.readInt();
        }
        int nPending = buf.readInt();
        this.pendingFromGuilds = new String[nPending];
        this.pendingFromNames = new String[nPending];
        for (int i = 0; i < nPending; i++) {
            this.pendingFromGuilds[i] = buf.readUtf();
            this.pendingFromNames[i] = buf.readUtf();
        }
        int nSent = buf.readInt();
        this.sentToGuilds = new String[nSent];
        this.sentToNames = new String[nSent];
        for (int i = 0; i < nSent; i++) {
            this.sentToGuilds[i] = buf.readUtf();
            this.sentToNames[i] = buf.readUtf();
        }
        // The siege block is last: active flag, type, stage, x/y/z position and knight count.
        this.siegeActive = buf.readBoolean();
        this.siegeType = buf.readInt();
        this.siegeStage = buf.readInt();
        this.siegeX = buf.readInt();
        this.siegeY = buf.readInt();
        this.siegeZ = buf.readInt();
        this.siegeKnights = buf.readInt();
    }

    /** Server constructor: holds a snapshot of the player's guild state. */
    public GuildMenu(int id, int guildIdx, int rep, long claimed, int activeProgress,
                     int tokens, int page, int defenderCount, int captainOwned,
                     int campaignStage, int campaignProgress, int eventType, int eventProgress,
                     int eventGoal, int eventContribution, long eventEndTick,
                     int achievementMask, int bankBalance, int hallLevel, int hallXp,
                     int[] expTypes, long[] expEnds, int[] expKnights,
                     String activeQuest, String bountyId, String weeklyBountyId,
                     String[] lbNames, int[] lbGuild, int[] lbRep,
                     int[] workerJobs, int[] workerBound,
                     int[] workerHoused, int[] workerFed, int[] workerMorale,
                     int[] expResult, int battleType, int battleEnemies, int battleKnights,
                     String colonyName, String kingdomName, String kingdomCapital,
                     int kingdomLevel, int kingdomTerritory, int kingdomArmy,
                     long kingdomTreasury, int kingdomIncome, boolean kingdomStasis,
                     String[] kingdomTerritoryNames, String[] kingdomTerritoryStatus,
                     String[] kingdomTerritoryCoords, int[] kingdomTerritoryDefense,
                     String[] kingdomWarNames, int[] kingdomWarLevels,
                     int[] kingdomWarTerritories, int[] kingdomWarArmies, boolean[] kingdomWarActive,
                     boolean[] kingdomTargetSiteValid, String[] kingdomTargetSiteId,
                     String[] kingdomTargetSiteName, int[] kingdomTargetSiteDefense,
                     boolean[] kingdomTargetSiteBesieged,
                     String[] tradeRouteSrc, String[] tradeRouteDst, long[] tradeRouteTicks,
                     long tradeRouteTotalIncome, int tradeRouteCap,
                     String[] allyGuilds, String[] allyNames, int[] allyLevels, int[] allyTerritories,
                     String[] pendingFromGuilds, String[] pendingFromNames,
                     String[] sentToGuilds, String[] sentToNames,
                     boolean siegeActive, int siegeType, int siegeStage,
                     int siegeX, int siegeY, int siegeZ, int siegeKnights) {
        // Assigns every field directly from the arguments with no buffer involved. Arrays are
        // stored by reference, not copied. The lengths a caller passes must obey the same pairings
        // the client expects, such as 8 territories and warCount * 8 target sites.
        super(ModMenus.GUILD_MENU.get(), id);
        this.guildIdx = guildIdx; this.rep = rep; this.claimed = claimed;
        this.activeProgress = activeProgress; this.tokens = tokens; this.page = page;
        this.defenderCount = defenderCount; this.captainOwned = captainOwned;
        this.campaignStage = campaignStage; this.campaignProgress = campaignProgress;
        this.eventType = eventType; this.eventProgress = eventProgress;
        this.eventGoal = eventGoal; this.eventContribution = eventContribution;
        this.eventEndTick = eventEndTick; this.achievementMask = achievementMask;
        this.bankBalance = bankBalance; this.hallLevel = hallLevel; this.hallXp = hallXp;
        this.expTypes = expTypes; this.expEnds = expEnds; this.expKnights = expKnights;
        this.activeQuest = activeQuest; this.bountyId = bountyId; this.weeklyBountyId = weeklyBountyId;
        this.lbNames = lbNames; this.lbGuild = lbGuild; this.lbRep = lbRep;
        this.workerJobs = workerJobs; this.workerBound = workerBound;
        this.workerHoused = workerHoused; this.workerFed = workerFed; this.workerMorale = workerMorale;
        this.expResult = expResult; this.battleType = battleType;
        this.battleEnemies = battleEnemies; this.battleKnights = battleKnights;
        this.colonyName = colonyName;
        this.kingdomName = kingdomName; this.kingdomCapital = kingdomCapital;
        this.kingdomLevel = kingdomLevel; this.kingdomTerritory = kingdomTerritory;
        this.kingdomArmy = kingdomArmy; this.kingdomTreasury = kingdomTreasury;
        this.kingdomIncome = kingdomIncome; this.kingdomStasis = kingdomStasis;
        this.kingdomTerritoryNames = kingdomTerritoryNames;
        this.kingdomTerritoryStatus = kingdomTerritoryStatus;
        this.kingdomTerritoryCoords = kingdomTerritoryCoords;
        this.kingdomTerritoryDefense = kingdomTerritoryDefense;
        this.kingdomWarNames = kingdomWarNames;
        this.kingdomWarLevels = kingdomWarLevels;
        this.kingdomWarTerritories = kingdomWarTerritories;
        this.kingdomWarArmies = kingdomWarArmies;
        this.kingdomWarActive = kingdomWarActive;
        this.kingdomTargetSiteValid = kingdomTargetSiteValid;
        this.kingdomTargetSiteId = kingdomTargetSiteId;
        this.kingdomTargetSiteName = kingdomTargetSiteName;
        this.kingdomTargetSiteDefense = kingdomTargetSiteDefense;
        this.kingdomTargetSiteBesieged = kingdomTargetSiteBesieged;
        this.tradeRouteSrc = tradeRouteSrc;
        this.tradeRouteDst = tradeRouteDst;
        this.tradeRouteTicks = tradeRouteTicks;
        this.tradeRouteTotalIncome = tradeRouteTotalIncome;
        this.tradeRouteCap = tradeRouteCap;
        this.allyGuilds = allyGuilds;
        this.allyNames = allyNames;
        this.allyLevels = allyLevels;
        this.allyTerritories = allyTerritories;
        this.pendingFromGuilds = pendingFromGuilds;
        this.pendingFromNames = pendingFromNames;
        this.sentToGuilds = sentToGuilds;
        this.sentToNames = sentToNames;
        this.siegeActive = siegeActive;
        this.siegeType = siegeType;
        this.siegeStage = siegeStage;
        this.siegeX = siegeX;
        this.siegeY = siegeY;
        this.siegeZ = siegeZ;
        this.siegeKnights = siegeKnights;
    }

    /**
     * Runs the action for a button id on the server and returns false on the client, so no logic
     * runs client-side. If the player is not in a guild, only ids 0..ALL.length-1 do anything, and
     * they join that guild. Otherwise, ids are matched first by exact value and then by ranges, in
     * a fixed order. An action either leaves reopen false, leaving any menu refresh to the action,
     * or sets reopenPage so the menu reopens on that page. Unknown ids leave acted false, so
     * nothing reopens, yet the method still returns true.
     */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (player.level().isClientSide) return false;
        // acted is cleared only in the final else of each dispatch, so any matched branch, even
        // one whose action is skipped because the player is not a ServerPlayer, still counts as
        // handled.
        boolean acted = true;             // a recognized, handled button
        boolean reopen = true;            // reopen the menu after the action
        // Defaults to the page this snapshot was built for, so actions that only change state
        // reopen where the player was.
        int reopenPage = page;
        if (!GuildManager.inGuild(player)) {
            // Not in a guild: only the Join buttons (ids 0..ALL.length-1) are valid.
            if (id >= 0 && id < Guild.ALL.length) {
                GuildManager.join(player, Guild.ALL[id]);
            } else {
                acted = false;
            }
        } else {
            // Page 10 and these button ids are not handled by this menu.
            if (page == 10 || id == 24 || id == 25 || id == 26 || id == 27 || id == 28 || id == 29
                    || (id >= 280 && id <= 299)
                    || (id >= 360 && id < 384)
                    || (id >= 600 && id < 792)) {
                // Returning false here skips all actions and the reopen at the end.
                return false;
            }
            switch (id) {
                // Actions with reopen false do not reopen the menu from this method.
                case 10 -> { GuildManager.claim(player); reopen = false; }
                case 11 -> GuildManager.leave(player);
                case 12 -> { GuildQuests.turnIn(player); reopen = false; }
                case 13 -> {
                    // Game days are 24000 ticks long. Example: day time 50000 gives day 2, which
                    // selects the current bounty for the player's guild. If no bounty exists,
                    // nothing is taken.
                    long day = player.level().getDayTime() / 24000L;
                    GuildQuests.Quest bq = GuildQuests.currentBounty(day, GuildManager.guild(player));
                    if (bq != null) GuildQuests.take(player, bq.id());
                    reopen = false;
                }
                case 14 -> {
                    // The week number is the day divided by 7 with integer division. Example: day
                    // time 400000 gives day 16 and week 2.
                    long week = (player.level().getDayTime() / 24000L) / 7L;
                    GuildQuests.Quest wq = GuildQuests.currentWeekly(week, GuildManager.guild(player));
                    if (wq != null) GuildQuests.take(player, wq.id());
                    reopen = false;
                }
                case 15 -> { GuildCampaign.turnIn(player); reopen = false; }
                // Ids 20 and 21 only change the page: 20 reopens on page 1, 21 on page 0.
                case 20 -> reopenPage = 1;
                case 21 -> reopenPage = 0;
                default -> {
                    // Buy: 30+index → Nth shop entry.
                    if (id >= 30 && id < 100) {
                        // Example: id 33 buys shop entry 3. The index range 0..69 is passed on
                        // unchecked here.
                        GuildShop.buy(player, id - 30);
                        reopen = false;
                    }
                    // Guild bank: deposit, withdraw and pouches (ids 220-227).
                    else if (id >= 220 && id < 230) {
                        // Ids 228 and 229 fall into the empty default. They still count as handled
                        // with reopen false, so they do nothing and do not reopen.
                        switch (id) {
                            case 220 -> GuildManager.bankDeposit(player, 100);
                            case 221 -> GuildManager.bankDeposit(player, 500);
                            case 222 -> GuildManager.bankDepositAll(player);
                            case 223 -> GuildManager.bankWithdraw(player, 100);
                            case 224 -> GuildManager.bankWithdraw(player, 500);
                            case 225 -> GuildManager.bankWithdrawAll(player);
                            case 226 -> GuildManager.makePouch(player, 100);
                            case 227 -> GuildManager.makePouch(player, 500);
                            default -> { }
                        }
                        reopen = false;
                    }
                    // Siege: start with a difficulty (820-822) or abandon (823).
                    else if (id >= 820 && id < 823) {
                        // Ids 820..822 pass 0..2 to GuildSiege.start. Non-ServerPlayer players
                        // skip the action but still reopen on page 7.
                        if (player instanceof ServerPlayer ssp) GuildSiege.start(ssp, id - 820);
                        reopenPage = 7;
                    } else if (id == 823) {
                        if (player instanceof ServerPlayer ssp) GuildSiege.abandon(ssp);
                        reopenPage = 7;
                    }
                    // Send expedition: type 230+index.
                    else if (id >= 230 && id < 249) {
                        // Ids 230..248 map to expedition types 0..18, as GuildScreen sends them;
                        // clearing the result is 249, handled separately below.
                        GuildExpedition.send(player, id - 230);
                        // Sending an expedition reopens on page 7, as do claiming loot and
                        // clearing the result.
                        reopenPage = 7;
                    }
                    // Claim expedition loot: 260..275 → pending index 0..15.
                    else if (id >= 260 && id < 276) {
                        // Example: id 263 claims pending expedition entry 3.
                        GuildExpedition.claim(player, id - 260);
                        reopenPage = 7;
                    } else if (id == 249) {
                        // Clears the stored expedition result for this player in the server-wide
                        // expedition data.
                        if (player instanceof ServerPlayer rsp)
                            GuildExpeditionData.get(rsp.getServer()).clearResult(rsp.getUUID());
                        reopenPage = 7;
                    }
                    // Trade execute: 300+index.
                    else if (id >= 300 && id < 360) {
                        // Example: id 305 executes trade 5. The menu reopens on page 9.
                        GuildTrade.execute(player, id - 300);
                        reopenPage = 9;
                    }
                    // Kingdom: recruit ×1 / ×5.
                    else if (id == 280) {
                        if (player instanceof ServerPlayer ksp) GuildManager.kingdomRecruit(ksp, 1);
                        reopen = false;
                    } else if (id == 281) {
                        if (player instanceof ServerPlayer ksp) GuildManager.kingdomRecruit(ksp, 5);
                        reopen = false;
                    } else if (id == 282) {
                        if (player instanceof ServerPlayer ksp) GuildManager.kingdomDisband(ksp);
                        reopen = false;
                    } else if (id == 283) {
                        if (player instanceof ServerPlayer ksp) GuildManager.kingdomDeploy(ksp, 5);
                        reopen = false;
                    } else if (id == 284) {
                        if (player instanceof ServerPlayer ksp) GuildManager.kingdomRecall(ksp);
                        reopen = false;
                    } else if (id == 27) {
                        if (player instanceof ServerPlayer ksp) GuildManager.kingdomDeposit(ksp, 500);
                        reopen = false;
                    } else if (id == 28) {
                        if (player instanceof ServerPlayer ksp) GuildManager.kingdomDeposit(ksp, GuildManager.tokens(ksp));
                        reopen = false;
                    } else if (id == 29) {
                        if (player instanceof ServerPlayer ksp) GuildManager.kingdomWithdrawAll(ksp);
                        reopen = false;
                    } else if (id >= 285 && id < 289) {
                        if (player instanceof ServerPlayer ksp) GuildManager.kingdomDeclareWar(ksp, Guild.ALL[id - 285]);
                        reopen = false;
                    } else if (id >= 289 && id < 293) {
                        if (player instanceof ServerPlayer ksp) GuildManager.kingdomMarch(ksp, Guild.ALL[id - 289], 5);
                        reopen = false;
                    } else if (id >= 360 && id < 384) {
                        if (player instanceof ServerPlayer ksp) {
                            int packed = id - 360;
                            int targetIndex = packed / 6;
                            int amountIndex = packed % 6;
                            if (targetIndex >= 0 && targetIndex < Guild.ALL.length) {
                                int[] amounts = {5, 10, 20, 30, 40};
                                int amount = amountIndex == 5 ? Integer.MAX_VALUE : amounts[amountIndex];
                                GuildManager.kingdomMarch(ksp, Guild.ALL[targetIndex], amount);
                            }
                        }
                        reopen = false;
                    } else if (id >= 600 && id < 792) {
                        if (player instanceof ServerPlayer ksp) {
                            // 600 + target*48 + region*6 + amountIdx
                            int packed = id - 600;
                            int targetIndex = packed / 48;
                            int regionIndex = (packed % 48) / 6;
                            int amountIndex = packed % 6;
                            if (targetIndex >= 0 && targetIndex < Guild.ALL.length) {
                                ConquestRegion region = ConquestRegion.at(regionIndex);
                                if (region != null) {
                                    int[] amounts = {5, 10, 20, 30, 40};
                                    int amount = amountIndex == 5 ? Integer.MAX_VALUE : amounts[amountIndex];
                                    GuildManager.kingdomMarch(ksp,
                                            Guild.ALL[targetIndex], region.id(), amount);
                                }
                            }
                        }
                        reopen = false;
                    } else if (id == 24) {
                        reopenPage = 10;
                    } else if (id == 25) {
                        if (player instanceof ServerPlayer ksp) GuildManager.foundKingdom(ksp, "");
                        reopen = false;
                    } else if (id == 26) {
                        if (player instanceof ServerPlayer ksp) GuildManager.kingdomUpgrade(ksp);
                        reopen = false;
                    } else if (id == 23) {
                        // Switches to the conquest menu instead of reopening this one.
                        if (player instanceof ServerPlayer csp) ConquestMenuProvider.open(csp);
                        reopen = false;
                    } else if (id == 22) {
                        // Reopens this menu on page 5 without any other action.
                        reopenPage = 5;
                    } else if (id == 210) {
                        // 210 passes false and 211 passes true to setAllStance for every defender.
                        GuildGarrison.setAllStance(player, false);
                        reopen = false;
                    } else if (id == 211) {
                        GuildGarrison.setAllStance(player, true);
                        reopen = false;
                    }
                    // Recruit captain / field medic.
                    else if (id == 205) { GuildGarrison.recruitCaptain(player); reopen = false; }
                    else if (id == 206) { GuildGarrison.recruitMedic(player); reopen = false; }
                    // Formation: 212..215 → 1..4, 216 → 0.
                    else if (id >= 212 && id <= 216) {
                        // Example: 212 sets formation 1, 215 sets 4, and 216 sets 0.
                        GuildGarrison.setFormation(player, id == 216 ? 0 : id - 211);
                        reopen = false;
                    } else if (id == 217) {
                        GuildGarrison.dismissAll(player);
                        reopen = false;
                    } else if (id == 250) {
                        // Teleport every owned worker within 160 blocks to the player.
                        if (player instanceof ServerPlayer sp) {
                            // Collects living workers owned by this player inside the player's
                            // bounding box grown by 160 blocks on every side.
                            List<GuildWorkerEntity> ws = sp.serverLevel().getEntitiesOfClass(
                                    GuildWorkerEntity.class,
                                    sp.getBoundingBox().inflate(160.0),
                                    wx -> wx.isAlive() && sp.getUUID().equals(wx.getOwner()));
                            for (GuildWorkerEntity w : ws) {
                                // Each worker lands at the player's height with a random x/z
                                // offset in [-1.5, 1.5), so recalled workers spread out instead of
                                // stacking on one spot.
                                double ox = (sp.getRandom().nextDouble() - 0.5) * 3.0;
                                double oz = (sp.getRandom().nextDouble() - 0.5) * 3.0;
                                w.teleportTo(sp.getX() + ox, sp.getY(), sp.getZ() + oz);
                            }
                            // The count is reported even when it is zero, with "worker" only for
                            // exactly 1.
                            GuildManager.msg(player,
                                    "Recalled " + ws.size() + " worker"
                                            + (ws.size() == 1 ? "" : "s") + " to you.",
                                    ChatFormatting.GREEN);
                        }
                        reopen = false;
                    }
                    // Recruit defender: 200+index → Nth tier.
                    else if (id >= 200 && id < 210) {
                        // Reaches only ids 200..204 and 207..209, because 205 and 206 are matched
                        // earlier. Example: id 202 recruits tier 2.
                        GuildGarrison.recruit(player, id - 200);
                        reopen = false;
                    }
                    // Take quest: 100+index → Nth board quest.
                    else if (id >= 100 && id < 200) {
                        List<GuildQuests.Quest> list = GuildQuests.all();
                        int i = id - 100;
                        // The index is checked against the live quest list, so ids beyond the
                        // list's size do nothing.
                        if (i >= 0 && i < list.size()) GuildQuests.take(player, list.get(i).id());
                        reopen = false;
                    }
                    // Trade routes: establish 800+index, dismantle 900+index.
                    else if (id >= 800 && id < 899) {
                        if (player instanceof ServerPlayer ksp) {
                            int offset = id - 800;
                            // The offset is turned into a (source, destination) pair by
                            // TradeRouteManager. A null result means no route, and nothing
                            // happens.
                            String[] pair = TradeRouteManager.decodeRouteIndex(offset);
                            if (pair != null) GuildManager.tradeRouteEstablish(ksp, pair[0], pair[1]);
                        }
                        reopen = false;
                    } else if (id >= 900 && id < 999) {
                        if (player instanceof ServerPlayer ksp) {
                            int offset = id - 900;
                            // Dismantling decodes the offset the same way as establishing does, so
                            // route k uses 800+k to establish and 900+k to dismantle.
                            String[] pair = TradeRouteManager.decodeRouteIndex(offset);
                            if (pair != null) GuildManager.tradeRouteDismantle(ksp, pair[0], pair[1]);
                        }
                        reopen = false;
                    }
                    // Alliances: accept 1000+pending, break 1100+ally, propose 1200+guild.
                    else if (id >= 1000 && id < 1050) {
                        if (player instanceof ServerPlayer ksp) {
                            int idx = id - 1000;
                            // The index is bounds-checked against the pending invitations in this
                            // menu's snapshot. An id past the end does nothing.
                            if (idx >= 0 && idx < pendingFromGuilds.length)
                                GuildManager.kingdomAcceptAlliance(ksp, pendingFromGuilds[idx]);
                        }
                        reopen = false;
                    } else if (id >= 1100 && id < 1150) {
                        if (player instanceof ServerPlayer ksp) {
                            int idx = id - 1100;
                            // Breaks the alliance with the ally at this snapshot index, checked
                            // against allyGuilds' length.
                            if (idx >= 0 && idx < allyGuilds.length)
                                GuildManager.kingdomBreakAlliance(ksp, allyGuilds[idx]);
                        }
                        reopen = false;
                    } else if (id >= 1200 && id < 1250) {
                        if (player instanceof ServerPlayer ksp) {
                            int idx = id - 1200;
                            // Proposal ids index Guild.ALL directly. Example: id 1202 proposes to
                            // the third guild.
                            if (idx >= 0 && idx < Guild.ALL.length)
                                GuildManager.kingdomProposeAlliance(ksp, Guild.ALL[idx]);
                        }
                        reopen = false;
                    } else {
                        acted = false;
                    }
                }
            }
        }
        // Reopens only when an action was matched and did not turn reopen off, and only for a
        // ServerPlayer, since the provider needs one.
        if (acted && reopen && player instanceof ServerPlayer sp) {
            GuildMenuProvider.open(sp, reopenPage);
        }
        // The result is true whenever the in-guild early return was not taken, including when no
        // branch matched.
        return true;
    }

    /**
     * The menu has no slots, so shift-clicking never moves an item and always returns the empty
     * stack.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    /**
     * Always true, so the menu never closes itself for distance or other validity reasons.
     */
    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
