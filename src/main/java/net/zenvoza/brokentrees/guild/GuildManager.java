/*
 * Applies the guild rules to individual players and to server-wide saved data: membership,
 * reputation and rank, Guild Hall experience, tokens, the shared guild bank, kingdoms with their
 * treasury and army, wars, alliances and the banner teleport network. Per-player values live in
 * player attachments. Shared state is fetched from saved-data objects such as KingdomData,
 * ConquestData, GuildBankData, KingdomWarData and KingdomAllianceData, which are marked dirty
 * after a change. Most public methods are command handlers that validate in a fixed order, report
 * each refusal in chat through msg, and mutate state only once every check has passed. Reputation
 * gains feed Hall XP and rank-up token bonuses, and tokens move between the player, the guild
 * bank, token pouches and the kingdom treasury. Most kingdom commands first refuse when the
 * player's own kingdom is in Stasis.
 */
package net.zenvoza.brokentrees.guild;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.zenvoza.brokentrees.entity.ModEntities;
import net.zenvoza.brokentrees.entity.custom.GuildFighterEntity;
import net.zenvoza.brokentrees.item.ModItems;

/** Central rules for guilds: join/leave, reputation, hall levels/tokens, kingdom empire, teleport network. */
public final class GuildManager {
    private GuildManager() {}

    /**
     * Returns the raw guild id stored on the player. join writes the chosen id and leave writes
     * "none", and every other helper here derives membership, bank slot and leaderboard entry from
     * this value.
     */
    public static String guild(Player p) {
        return p.getData(ModGuildAttachments.GUILD);
    }

    /**
     * Membership is decided by Guild.isGuild on the stored id, so any id that Guild does not
     * recognise counts as "not in a guild".
     */
    public static boolean inGuild(Player p) {
        return Guild.isGuild(guild(p));
    }

    /** True when the player's guild has a kingdom that is in Stasis. */
    public static boolean kingdomInStasis(Player p) {
        // Only a server-side player can reach the saved kingdom data, so client-side or non-server
        // players always get false here.
        if (p instanceof ServerPlayer sp) {
            if (sp.getServer() != null && inGuild(p)) {
                KingdomData.Kingdom k = KingdomData.get(sp.getServer()).get(guild(p));
                return k != null && k.stasis;
            }
        }
        return false;
    }

    /**
     * This overload needs only the server and a guild id, so it serves war checks involving
     * offline or absent guilds. A null server, a null id or an empty id short-circuit to false
     * before any saved data is loaded.
     */
    public static boolean kingdomInStasis(MinecraftServer server, String guild) {
        if (server == null || guild == null || guild.isEmpty()) return false;
        KingdomData.Kingdom k = KingdomData.get(server).get(guild);
        return k != null && k.stasis;
    }

    /** True means the caller must refuse the action. */
    private static boolean rejectKingdomStasis(ServerPlayer p) {
        // Sends the refusal message itself, so every caller can simply return on true without
        // printing anything of its own.
        if (kingdomInStasis(p)) {
            msg(p, "Your kingdom is in Stasis and cannot be accessed.", ChatFormatting.DARK_AQUA);
            return true;
        }
        return false;
    }

    public static int rep(Player p) {
        return p.getData(ModGuildAttachments.REP);
    }

    public static int rank(Player p) {
        // Rank is not stored. It is recomputed from the current reputation on every call, so
        // changing the thresholds in GuildRank re-ranks every player immediately.
        return GuildRank.rankForRep(rep(p));
    }

    public static int hallXp(Player p) {
        return p.getData(ModGuildAttachments.HALL_XP);
    }

    public static int hallLevel(Player p) {
        // Hall level is likewise derived from accumulated Hall XP rather than stored, which is how
        // addHallXp detects level-ups by comparing before and after.
        return GuildHall.levelFor(hallXp(p));
    }

    public static int tokens(Player p) {
        return p.getData(ModGuildAttachments.TOKENS);
    }

    public static void addTokens(Player p, int n) {
        // A zero change is skipped without writing. Negative n is allowed and the result is
        // clamped at zero: with 3 tokens, n = -5 leaves 0 rather than -2.
        if (n == 0) return;
        p.setData(ModGuildAttachments.TOKENS, Math.max(0, tokens(p) + n));
    }

    public static void addTokensIfOnline(MinecraftServer server, UUID id, int n) {
        // A player who is offline is skipped and the amount is not recorded anywhere, so the
        // credit is simply lost for them.
        if (id == null) return;
        ServerPlayer p = server.getPlayerList().getPlayer(id);
        if (p != null) addTokens(p, n);
    }

    public static void addRepIfOnline(net.minecraft.server.MinecraftServer server, UUID id, int n) {
        // Same online-only lookup as addTokensIfOnline. addRep then also ignores non-members and
        // non-positive amounts.
        if (id == null) return;
        net.minecraft.server.level.ServerPlayer p = server.getPlayerList().getPlayer(id);
        if (p != null) addRep(p, n);
    }

    public static boolean spendTokens(Player p, int n) {
        // Refuses a negative amount or an insufficient balance without changing anything, so
        // callers can branch on the result. With 10 tokens, n = 10 leaves 0 and returns true,
        // while n = 11 returns false.
        if (n < 0 || tokens(p) < n) return false;
        p.setData(ModGuildAttachments.TOKENS, tokens(p) - n);
        return true;
    }

    /** Grants Guild Hall XP and announces level-ups. */
    public static void addHallXp(Player p, int amount) {
        // Non-positive amounts are ignored, so Hall XP only ever grows.
        if (amount <= 0) return;
        int xp = hallXp(p);
        // The level before the change is needed because the message reports only when the level
        // rises. If one grant crosses several levels, one message names only the final level.
        int oldLvl = GuildHall.levelFor(xp);
        p.setData(ModGuildAttachments.HALL_XP, xp + amount);
        int newLvl = GuildHall.levelFor(xp + amount);
        if (newLvl > oldLvl) {
            // The aura suffix is added only on the grant that first reaches an aura level, not on
            // later level-ups that already had it.
            String extra = GuildHall.hasAura(newLvl) && !GuildHall.hasAura(oldLvl) ? ", banner aura unlocked" : "";
            // The discount is the complement of the cost multiplier as a whole percent, truncated
            // by the int cast. If costMul returned 0.75, the message would read "25% cheaper".
            msg(p, "Your Guild Hall reached level " + newLvl + "! Knight cap "
                    + GuildHall.maxKnights(newLvl) + ", recruits " + (int) ((1.0 - GuildHall.costMul(newLvl)) * 100.0)
                    + "% cheaper" + extra + ".", ChatFormatting.GOLD);
        }
    }

    public static boolean join(Player p, String g) {
        // The id is checked before membership, so an unknown id is reported even for a player who
        // is already in a guild.
        if (!Guild.isGuild(g)) {
            msg(p, "Unknown guild: " + g, ChatFormatting.RED);
            return false;
        }
        if (inGuild(p)) {
            msg(p, "You already belong to the " + Guild.display(guild(p)) + ". Use /guild leave first.", ChatFormatting.RED);
            return false;
        }
        // Reputation, the active quest and campaign progress are all reset, so nothing carries
        // over from an earlier guild. REWARDS_HISTORY is deliberately not touched here.
        p.setData(ModGuildAttachments.GUILD, g);
        p.setData(ModGuildAttachments.REP, 0);
        p.setData(ModGuildAttachments.QUEST, "none");
        p.setData(ModGuildAttachments.QUEST_PROGRESS, 0);
        p.setData(ModGuildAttachments.CAMPAIGN_STAGE, 0);
        p.setData(ModGuildAttachments.CAMPAIGN_PROGRESS, 0);
        // The join day is the number of whole in-game days elapsed, at 24000 ticks per day. A day
        // time of 50,000 gives day 2.
        p.setData(ModGuildAttachments.JOIN_DAY, (int) (p.level().getDayTime() / 24000L));
        p.displayClientMessage(Component.literal("You have joined the " + Guild.display(g) + " as a Recruit!")
                .withStyle(Guild.color(g), ChatFormatting.BOLD), false);
        p.level().playSound(null, p.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0F, 1.2F);
        // Hand out a Guild Charter unless the player already carries one.
        ItemStack charter = new ItemStack(ModItems.GUILD_CHARTER.get());
        // The charter is only added when the inventory does not already report a matching stack,
        // so rejoining does not stack up duplicates.
        if (!p.getInventory().contains(charter)) {
            p.getInventory().add(charter);
        }
        // Pushes the new guild index and the zero reputation to the leaderboard.
        updateLb(p);
        return true;
    }

    public static void leave(Player p) {
        // A non-member only gets a message. No field is reset and no knights are dismissed.
        if (!inGuild(p)) {
            msg(p, "You are not in a guild.", ChatFormatting.GRAY);
            return;
        }
        String old = guild(p);
        // Resets the same progress fields as join, but keeps JOIN_DAY and REWARDS_HISTORY. Reward
        // bits are stored per guild index, so rejoining the same guild cannot claim the same kits
        // again.
        p.setData(ModGuildAttachments.GUILD, "none");
        p.setData(ModGuildAttachments.REP, 0);
        p.setData(ModGuildAttachments.QUEST, "none");
        p.setData(ModGuildAttachments.QUEST_PROGRESS, 0);
        p.setData(ModGuildAttachments.CAMPAIGN_STAGE, 0);
        p.setData(ModGuildAttachments.CAMPAIGN_PROGRESS, 0);
        // Leaving disbands the player's guild knights.
        int dismissed = GuildGarrison.dismissAll(p);
        msg(p, "You have left the " + Guild.display(old) + ". Your standing there is lost.", ChatFormatting.RED);
        if (dismissed > 0) {
            msg(p, "Your " + dismissed + " guild knight" + (dismissed == 1 ? "" : "s") + " disbanded.", ChatFormatting.GRAY);
        }
        // With the guild now "none", the leaderboard receives index -1 and reputation 0 for this
        // player.
        updateLb(p);
    }

    public static void addRep(Player p, int amount) {
        // Non-members and non-positive amounts change nothing, so reputation never decreases
        // through this method.
        if (!inGuild(p) || amount <= 0) return;
        // The rank is read before reputation changes so that a promotion can be detected by
        // comparing it with the rank afterwards.
        int oldRank = rank(p);
        int newRep = rep(p) + amount;
        p.setData(ModGuildAttachments.REP, newRep);
        updateLb(p);
        // Every reputation point is also granted as Hall XP, which can trigger its own level-up
        // message.
        addHallXp(p, amount); // your guild hall grows alongside your standing
        int newRank = rank(p);
        if (newRank > oldRank) {
            // The bonus uses only the final rank, even when several ranks are crossed at once.
            // Going from rank 1 to rank 3 gives 15 tokens, not 10 plus 15. Reward kits are not
            // handed out here; the player must run claim.
            int bonus = newRank * 5;
            addTokens(p, bonus);
            p.displayClientMessage(Component.literal("⭐ " + Guild.display(guild(p)) + " — promoted to "
                    + GuildRank.name(newRank) + "!").withStyle(Guild.color(guild(p)), ChatFormatting.BOLD), false);
            p.displayClientMessage(Component.literal("Claim your rank reward with /guild claim. (+" + bonus + " tokens)")
                    .withStyle(ChatFormatting.YELLOW), false);
            p.level().playSound(null, p.blockPosition(), SoundEvents.PLAYER_LEVELUP,
                    SoundSource.PLAYERS, 1.0F, 1.0F);
        }
    }

    public static int guildIndex(Player p) {
        // Returns the position of the stored id in Guild.ALL, or -1 when no entry matches. This
        // index keys the guild bank, the leaderboard and the reward bit blocks, so reordering
        // Guild.ALL would remap all three.
        String g = guild(p);
        for (int i = 0; i < Guild.ALL.length; i++) {
            if (Guild.ALL[i].equals(g)) return i;
        }
        return -1;
    }

    /** Claims every unclaimed kit from rank 0 up to your current rank. */
    public static boolean claim(Player p) {
        if (!inGuild(p)) {
            msg(p, "Join a guild first.", ChatFormatting.RED);
            return false;
        }
        // Every rank from 0 up to the current rank is checked, so a player promoted twice before
        // claiming receives both missed kits in one call.
        int rk = rank(p);
        int gi = guildIndex(p);
        long hist = p.getData(ModGuildAttachments.REWARDS_HISTORY);
        int claimed = 0;
        for (int r = 0; r <= rk; r++) {
            // Each guild owns a block of REWARD_STRIDE bits in one 64-bit mask. If the stride were
            // 8, guild index 2 at rank 3 would use bit 19. The value gi * stride + rank must stay
            // below 64, because Java shifts a long by the shift count modulo 64.
            int bit = gi * GuildRank.REWARD_STRIDE + r;
            if ((hist & (1L << bit)) == 0L) {
                GuildRewards.give(p, guild(p), r);
                hist |= (1L << bit);
                claimed++;
            }
        }
        // When nothing new is claimable, the method returns before writing, so the stored mask is
        // left unchanged.
        if (claimed == 0) {
            msg(p, "You've already claimed all " + Guild.display(guild(p)) + " kits up to " + GuildRank.name(rk) + ".",
                    ChatFormatting.GRAY);
            return false;
        }
        // The updated mask is written once after the loop, covering every kit given in that loop.
        p.setData(ModGuildAttachments.REWARDS_HISTORY, hist);
        msg(p, "Claimed " + claimed + " reward kit" + (claimed == 1 ? "" : "s") + " (up to " + GuildRank.name(rk) + ")!",
                ChatFormatting.GREEN);
        return true;
    }

    public static void sendStatus(Player p) {
        if (!inGuild(p)) {
            msg(p, "You are not in a guild. Visit a Guild Master to join.", ChatFormatting.GRAY);
            return;
        }
        String g = guild(p);
        int rep = rep(p);
        int rk = rank(p);
        // A negative next threshold marks the top rank, which is shown as "(max)" instead of a
        // progress fraction.
        int next = GuildRank.nextThreshold(rk);
        p.displayClientMessage(Component.literal("— " + Guild.display(g) + " —")
                .withStyle(Guild.color(g), ChatFormatting.BOLD), false);
        p.displayClientMessage(Component.literal("Rank: " + GuildRank.name(rk)
                + (next < 0 ? "  (max)" : "   Rep: " + rep + " / " + next)).withStyle(ChatFormatting.WHITE), false);
        // A null line from GuildQuests means there is no active quest, so a hint to take one is
        // shown instead.
        Component q = GuildQuests.activeLine(p);
        p.displayClientMessage(q != null ? q : Component.literal("No active quest. Take one with /guild quest")
                .withStyle(ChatFormatting.GRAY), false);
    }

    /** Chat menu with clickable actions. */
    public static void openMenu(Player p, String guildContext) {
        // guildContext is only used for non-members, who get a join button for that guild. A
        // member always sees their own guild's menu, whatever guildContext was passed.
        if (!inGuild(p)) {
            p.displayClientMessage(Component.literal("=== " + Guild.display(guildContext) + " ===")
                    .withStyle(Guild.color(guildContext), ChatFormatting.BOLD), false);
            p.displayClientMessage(Component.literal("The Guild Master sizes you up...")
                    .withStyle(ChatFormatting.GRAY), false);
            p.displayClientMessage(Component.literal("» ").withStyle(ChatFormatting.DARK_GRAY)
                    .append(button("[Join " + Guild.display(guildContext) + "]", "/guild join " + guildContext, ChatFormatting.GREEN)), false);
        } else {
            String g = guild(p);
            p.displayClientMessage(Component.literal("=== " + Guild.display(g) + "  (" + GuildRank.name(rank(p)) + ") ===")
                    .withStyle(Guild.color(g), ChatFormatting.BOLD), false);
            MutableComponent row = Component.literal("» ").withStyle(ChatFormatting.DARK_GRAY)
                    .append(button("[Status]", "/guild status", ChatFormatting.AQUA))
                    .append(Component.literal(" ")).append(button("[Claim Reward]", "/guild claim", ChatFormatting.GOLD))
                    .append(Component.literal(" ")).append(button("[Quests]", "/guild quest", ChatFormatting.YELLOW))
                    .append(Component.literal(" ")).append(button("[Leave]", "/guild leave", ChatFormatting.RED));
            p.displayClientMessage(row, false);
        }
    }

    public static MutableComponent button(String label, String command, ChatFormatting color) {
        // A RUN_COMMAND click makes the client send the command as if the player had typed it, so
        // the command's own checks still apply.
        return Component.literal(label).withStyle(s -> s
                .withColor(color).withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command)));
    }

    private static void updateLb(Player p) {
        // Only server players have leaderboard data. The entry is keyed by UUID and also carries
        // the profile name, guild index and current reputation.
        if (p instanceof ServerPlayer sp) {
            GuildLeaderboardData.get(sp.getServer()).update(sp.getUUID(), sp.getGameProfile().getName(),
                    guildIndex(sp), rep(sp));
        }
    }

    public static void msg(Player p, String s, ChatFormatting c) {
        // The false flag puts the text in chat rather than in the action bar.
        p.displayClientMessage(Component.literal(s).withStyle(c), false);
    }

    // ---- Guild money ----

    /** Opens page 6 of the guild menu. */
    public static void openBankMenu(ServerPlayer p) {
        if (!inGuild(p)) {
            msg(p, "Join a guild first.", ChatFormatting.RED);
            return;
        }
        // Non-members are stopped here before any menu opens.
        GuildMenuProvider.open(p, 6);
    }

    public static void bankDeposit(Player p, int amount) {
        // Non-members and client-side calls are ignored without a message.
        if (!inGuild(p) || p.getServer() == null) return;
        // Requests above the personal balance are clamped to it: with 40 tokens, a request of 100
        // deposits 40. Zero or negative requests stop at the next check.
        amount = Math.min(amount, tokens(p));
        if (amount <= 0) return;
        spendTokens(p, amount);
        // The tokens are taken from the player before the bank is credited, and the bank slot is
        // the guild's index in Guild.ALL.
        GuildBankData.get(p.getServer()).add(guildIndex(p), amount);
    }

    public static void bankWithdraw(Player p, int amount) {
        if (!inGuild(p) || p.getServer() == null) return;
        GuildBankData bank = GuildBankData.get(p.getServer());
        // The amount is limited by the player's room below Integer.MAX_VALUE and by the bank
        // balance, which is a long. With 2,147,483,000 tokens held, a request of 1,000 and a
        // balance of 5,000, only 647 is moved.
        amount = (int) Math.min(Math.min(amount, Integer.MAX_VALUE - tokens(p)), bank.balance(guildIndex(p)));
        if (amount <= 0) return;
        // The bank is debited before the player is credited, so the bank never pays out more than
        // the amount computed above.
        bank.add(guildIndex(p), -amount);
        addTokens(p, amount);
    }

    public static void bankDepositAll(Player p) {
        // Deposits the whole personal balance through the same path as a normal deposit.
        bankDeposit(p, tokens(p));
    }

    public static void bankWithdrawAll(Player p) {
        if (p.getServer() == null || !inGuild(p)) return;
        // The long balance is capped to the int range before the call, and bankWithdraw then
        // limits it again by the player's remaining room.
        long bal = GuildBankData.get(p.getServer()).balance(guildIndex(p));
        bankWithdraw(p, (int) Math.min(Integer.MAX_VALUE, bal));
    }

    /** Converts tokens into a holdable, valuable pouch item. */
    public static void makePouch(Player p, int amount) {
        // Membership is not required. Any player with enough personal tokens can make a pouch.
        if (amount <= 0) return;
        if (tokens(p) < amount) {
            msg(p, "Not enough tokens (" + tokens(p) + "/" + amount + ").", ChatFormatting.RED);
            return;
        }
        spendTokens(p, amount);
        ItemStack pouch = new ItemStack(ModItems.TOKEN_POUCH.get());
        CompoundTag tag = new CompoundTag();
        // The value is stored under the "tokens" key of the item's custom data, and the custom
        // name repeats the amount so it is visible in the inventory.
        tag.putInt("tokens", amount);
        pouch.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        pouch.set(DataComponents.CUSTOM_NAME,
                Component.literal("Token Pouch (" + amount + ")").withStyle(ChatFormatting.GOLD));
        // When the inventory has no room, the pouch is dropped at the player's feet instead of
        // being lost.
        if (!p.getInventory().add(pouch)) {
            p.drop(pouch, false);
        }
        msg(p, "Made a Token Pouch worth " + amount + " tokens. Hand it to anyone to help them out!",
                ChatFormatting.GREEN);
    }

    // ---- Kingdoms ----

    private static int controlledOutposts(MinecraftServer server, String guild) {
        // Returns 0 for a null, blank or unknown guild, before any conquest data is read.
        if (guild == null || guild.isBlank() || !Guild.isGuild(guild)) return 0;
        ConquestData conquest = ConquestData.get(server);
        int territory = 0;
        boolean dirty = false;
        for (ConquestData.SiteState site : conquest.all().values()) {
            // Unowned sites are skipped entirely, so they are neither counted nor resynced.
            if (site.owner == null) continue;
            // An online owner's current guild replaces the guild stored on the site.
            net.minecraft.server.level.ServerPlayer owner = server.getPlayerList().getPlayer(site.owner);
            // Owners who are offline, or who are online but in no guild, keep the guild stored on
            // the site. Only an online member's current guild replaces it.
            if (owner != null && inGuild(owner)) {
                String liveGuild = guild(owner);
                if (!liveGuild.equals(site.ownerGuild)) {
                    site.ownerGuild = liveGuild;
                    dirty = true;
                }
            }
            // A site counts when its possibly refreshed ownerGuild matches the guild. For example,
            // if a site's owner switched from guild A to guild B while online, it now counts for
            // B.
            if (guild.equals(site.ownerGuild)) territory++;
        }
        // The conquest data is marked dirty at most once, and only if some ownerGuild was
        // rewritten, so a read-only count causes no save.
        if (dirty) conquest.setDirty();
        return territory;
    }

    /** Founds a kingdom for the player's guild. */
    public static boolean foundKingdom(Player p, String requestedName) {
        // The checks run in order: server player, membership, no existing kingdom, Hall level 5,
        // at least 3 outposts, then 5,000 tokens in the guild bank. Nothing is charged until all
        // of them pass.
        if (!(p instanceof ServerPlayer sp) || sp.getServer() == null) return false;
        if (!inGuild(p)) { msg(p, "Join a guild first.", ChatFormatting.RED); return false; }
        MinecraftServer server = sp.getServer();
        String guild = guild(p);
        KingdomData kd = KingdomData.get(server);
        if (kd.get(guild) != null) {
            msg(p, "Your guild already has a kingdom: " + kd.get(guild).name, ChatFormatting.RED);
            return false;
        }
        if (hallLevel(p) < 5) {
            msg(p, "Your Guild Hall must be level 5 to found a kingdom.", ChatFormatting.RED);
            return false;
        }
        ConquestData conquest = ConquestData.get(server);
        // Counting first also resyncs each site's ownerGuild, so the capital search below sees
        // up-to-date owners.
        int territory = controlledOutposts(server, guild);
        String capital = "";
        // The capital is the first matching owned site with an id, in the map's iteration order.
        // It can stay empty only if no owned site has an id.
        for (ConquestData.SiteState site : conquest.all().values()) {
            // The first owned outpost with an id becomes the capital.
            if (guild.equals(site.ownerGuild) && site.owner != null && capital.isEmpty() && site.siteId != null) {
                capital = site.siteId;
            }
        }
        if (territory < 3) {
            msg(p, "You need to control at least 3 outposts. You control " + territory + ".", ChatFormatting.RED);
            return false;
        }
        int gi = guildIndex(p);
        GuildBankData bank = GuildBankData.get(server);
        long balance = bank.balance(gi);
        if (balance < 5_000L) {
            msg(p, "Your guild bank needs 5,000 tokens. Current bank: " + balance + ".", ChatFormatting.RED);
            return false;
        }
        // The name is trimmed and runs of whitespace are collapsed, so "  Iron   Crown " becomes
        // "Iron Crown". An empty result falls back to "Kingdom of" plus the capitalised guild id.
        String name = requestedName == null ? "" : requestedName.trim().replaceAll("\\s+", " ");
        if (name.isEmpty()) name = "Kingdom of " + capitalize(guild);
        // Names over 32 characters are cut and trimmed again, so that a cut landing after a space
        // leaves no trailing blank.
        if (name.length() > 32) name = name.substring(0, 32).trim();
        // The 5,000 tokens leave the guild bank, and the same amount is passed to create, which
        // the message reports as the new treasury.
        bank.add(gi, -5_000L);
        KingdomData.Kingdom k = kd.create(guild, name, capital, 5_000L);
        msg(p, "👑 " + k.name + " has been founded! Capital: " + capital + ".", ChatFormatting.GOLD);
        msg(p, "Territory: " + territory + " outposts • Army: " + k.army + " knights • Treasury: 5,000", ChatFormatting.GREEN);
        return true;
    }

    public static void kingdomInfo(ServerPlayer p) {
        if (rejectKingdomStasis(p)) return;
        if (!inGuild(p)) { msg(p, "Join a guild first.", ChatFormatting.RED); return; }
        KingdomData.Kingdom k = KingdomData.get(p.getServer()).get(guild(p));
        if (k == null) {
            msg(p, "Your guild is not a kingdom yet. Use /guild kingdom found <name>.", ChatFormatting.YELLOW);
            return;
        }
        ConquestData.get(p.getServer());
        // Territory is counted live from conquest data, while population and prosperity below are
        // the values stored on the kingdom.
        int territory = controlledOutposts(p.getServer(), guild(p));
        int army = k.army;
        
        // Prosperity bands are at least 85 Booming, at least 65 Prosperous, at least 40 Stable,
        // and Struggling below that. A value of 64 reads as Stable.
        String prospLabel = k.prosperity >= 85 ? "Booming" : (k.prosperity >= 65 ? "Prosperous" : (k.prosperity >= 40 ? "Stable" : "Struggling"));
        
        p.displayClientMessage(Component.literal("👑 " + k.name).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
        p.displayClientMessage(Component.literal("Level " + k.level + " • Capital: " + (k.capitalSite.isEmpty() ? "None" : k.capitalSite))
                .withStyle(ChatFormatting.WHITE), false);
        p.displayClientMessage(Component.literal("Territory: " + territory + " outposts • Army: " + army + " knights • Treasury: " + k.treasury + " tokens")
                .withStyle(ChatFormatting.GREEN), false);
        p.displayClientMessage(Component.literal("👥 Citizens: " + k.population + " • 🌟 Prosperity: " + k.prosperity + "% (" + prospLabel + ") • 💰 Tax: " + k.taxRate + "%")
                .withStyle(ChatFormatting.AQUA), false);
    }

    public static void kingdomEconomyInfo(ServerPlayer p) {
        if (rejectKingdomStasis(p)) return;
        if (!inGuild(p)) { msg(p, "Join a guild first.", ChatFormatting.RED); return; }
        KingdomData.Kingdom k = KingdomData.get(p.getServer()).get(guild(p));
        if (k == null) { msg(p, "Your guild is not a kingdom yet. Use /guild kingdom found <name>.", ChatFormatting.YELLOW); return; }
        
        // Every figure below is recomputed for display and nothing is saved, so running this
        // command does not pay out any income.
        int territory = controlledOutposts(p.getServer(), guild(p));
        long outpostIncome = GuildKingdomEconomy.incomeFor(territory, k.level);
        long routeBonus = TradeRouteManager.totalRouteIncome(p.getServer(), k.guild, k.level);
        
        int pop = GuildKingdomEconomy.calculatePopulation(p.getServer(), k.guild, k.level);
        int prosp = GuildKingdomEconomy.calculateProsperity(p.getServer(), k);
        long taxIncome = GuildKingdomEconomy.calculateTaxIncome(pop, prosp, k.taxRate);
        
        // The total is the sum of outpost tribute, trade routes and this cycle's tax. For example,
        // 300 + 120 + 80 shows as +500.
        long total = outpostIncome + routeBonus + taxIncome;
        String prospLabel = prosp >= 85 ? "Booming" : (prosp >= 65 ? "Prosperous" : (prosp >= 40 ? "Stable" : "Struggling"));
        
        msg(p, "=== 💰 " + k.name + " Economy Overview ===", ChatFormatting.GOLD);
        msg(p, "  Treasury Balance: " + k.treasury + " tokens", ChatFormatting.YELLOW);
        msg(p, "  Total 5-Min Cycle Revenue: +" + total + " tokens", ChatFormatting.GREEN);
        msg(p, "    • Outpost Tribute (" + territory + " bases): +" + outpostIncome + " tokens", ChatFormatting.WHITE);
        msg(p, "    • Trade Routes: +" + routeBonus + " tokens", ChatFormatting.WHITE);
        msg(p, "    • Citizen Taxes: +" + taxIncome + " tokens (" + k.taxRate + "% rate)", ChatFormatting.WHITE);
        msg(p, "  👥 Population: " + pop + " citizens", ChatFormatting.AQUA);
        msg(p, "  🌟 Economic Prosperity: " + prosp + "% (" + prospLabel + ")", ChatFormatting.AQUA);
        // The lifetime line adds this cycle's projected tax to the stored total, so it previews
        // the figure after the next collection.
        msg(p, "  Lifetime Taxes Collected: " + (k.totalTaxesCollected + taxIncome) + " tokens", ChatFormatting.GRAY);
    }

    public static boolean setKingdomTaxRate(ServerPlayer p, String rateStr) {
        if (rejectKingdomStasis(p)) return false;
        if (!inGuild(p)) { msg(p, "Join a guild first.", ChatFormatting.RED); return false; }
        KingdomData.Kingdom k = KingdomData.get(p.getServer()).get(guild(p));
        if (k == null) { msg(p, "Found your kingdom first.", ChatFormatting.RED); return false; }
        
        // Only "low"/"5" and "high"/"15" are recognised. Any other input, including "normal", "10"
        // or a typo, sets the normal rate of 10.
        int newRate = switch (rateStr.toLowerCase()) {
            case "low", "5" -> 5;
            case "high", "15" -> 15;
            default -> 10;
        };
        
        k.taxRate = newRate;
        // The Kingdom object is changed in place, so the owning saved data must be marked dirty
        // for the change to persist.
        KingdomData.get(p.getServer()).markDirty();
        
        String rateName = newRate == 5 ? "Low [5%] (Prosperity +10%)" : (newRate == 15 ? "High [15%] (Prosperity -10%)" : "Normal [10%]");
        msg(p, "👑 Kingdom tax policy set to: " + rateName + ".", ChatFormatting.GOLD);
        return true;
    }

    public static boolean kingdomDeposit(Player p, int amount) {
        // The Stasis check applies only to server players. Other players fall through to the "Join
        // a guild first" branch.
        if (p instanceof ServerPlayer sp0 && rejectKingdomStasis(sp0)) return false;
        if (!(p instanceof ServerPlayer sp) || sp.getServer() == null || !inGuild(p)) {
            msg(p, "Join a guild first.", ChatFormatting.RED);
            return false;
        }
        KingdomData.Kingdom k = KingdomData.get(sp.getServer()).get(guild(p));
        if (k == null) { msg(p, "Found your kingdom first.", ChatFormatting.RED); return false; }
        // The amount is clamped to the range from 0 to the personal balance. These tokens go to
        // the kingdom treasury, not to the guild bank.
        amount = Math.max(0, Math.min(amount, tokens(p)));
        if (amount <= 0) { msg(p, "You do not have any guild tokens to deposit.", ChatFormatting.RED); return false; }
        spendTokens(p, amount);
        k.treasury += amount;
        KingdomData.get(sp.getServer()).markDirty();
        msg(p, "Deposited " + amount + " tokens into " + k.name + " treasury.", ChatFormatting.GREEN);
        return true;
    }

    /** 32/50/75/100 at capital levels 1-4; level 5 expands basic cap to 150. */
    public static int kingdomArmyCap(int level) {
        // The level is clamped to 1..5 first, so level 0 maps to 32 and any level above 5 maps to
        // 150.
        return switch (Math.max(1, Math.min(5, level))) {
            case 1 -> 32;
            case 2 -> 50;
            case 3 -> 75;
            case 4 -> 100;
            default -> 150;
        };
    }

    /** Treasury cost of recruiting the given number of kingdom soldiers. */
    public static long kingdomRecruitCost(int count) {
        // Zero or negative counts cost nothing.
        if (count <= 0) return 0L;
        // Batch recruitment gives the bulk pack a slight discount over five singles.
        return count == 5 ? 2_250L : 500L * count;
    }

    public static boolean kingdomWithdrawAll(ServerPlayer p) {
        if (rejectKingdomStasis(p)) return false;
        if (!inGuild(p)) { msg(p, "Join a guild first.", ChatFormatting.RED); return false; }
        KingdomData kd = KingdomData.get(p.getServer());
        KingdomData.Kingdom k = kd.get(guild(p));
        if (k == null) { msg(p, "Found your kingdom first.", ChatFormatting.RED); return false; }
        if (k.treasury <= 0) { msg(p, "Your kingdom treasury is empty.", ChatFormatting.GRAY); return false; }
        // The room is computed in long arithmetic so the subtraction cannot overflow. A negative
        // personal balance is treated as zero.
        long room = Integer.MAX_VALUE - Math.max(0, tokens(p));
        if (room <= 0) { msg(p, "Your personal token balance is full.", ChatFormatting.RED); return false; }
        // With a treasury of 10,000 and a player 3,000 short of Integer.MAX_VALUE, 3,000 is moved
        // and 7,000 remains in the treasury.
        int amount = (int) Math.min(k.treasury, room);
        if (amount <= 0) { msg(p, "Nothing can be withdrawn.", ChatFormatting.RED); return false; }
        k.treasury -= amount;
        addTokens(p, amount);
        kd.markDirty();
        msg(p, "Withdrew " + amount + " tokens from " + k.name + " treasury.", ChatFormatting.GREEN);
        // Any remainder means the personal cap, not the treasury, limited the withdrawal.
        if (k.treasury > 0) msg(p, "Your personal token limit was reached. Remaining treasury: " + k.treasury + ".", ChatFormatting.YELLOW);
        return true;
    }

    public static boolean kingdomRecruit(ServerPlayer p, int count) {
        if (rejectKingdomStasis(p)) return false;
        if (!inGuild(p)) { msg(p, "Join a guild first.", ChatFormatting.RED); return false; }
        KingdomData kd = KingdomData.get(p.getServer());
        KingdomData.Kingdom k = kd.get(guild(p));
        if (k == null) { msg(p, "Found your kingdom first.", ChatFormatting.RED); return false; }
        
        // Only batches of exactly 5 or single recruits exist. Any other requested count becomes 1.
        count = (count == 5) ? 5 : 1;
        int cap = kingdomArmyCap(k.level);
        // The army count covers deployed, travelling and idle soldiers alike. At level 2 with 47
        // soldiers, a batch of 5 would reach 52 and exceed the cap of 50, so it is refused.
        if (k.army + count > cap) {
            msg(p, "Army capacity reached: " + k.army + "/" + cap + ". Upgrade your kingdom for more troops.", ChatFormatting.RED);
            return false;
        }
        
        long cost = kingdomRecruitCost(count);
        if (k.treasury < cost) {
            msg(p, "Kingdom treasury needs " + cost + " tokens. Current: " + k.treasury + ".", ChatFormatting.RED);
            return false;
        }
        
        k.treasury -= cost;
        k.army += count;
        kd.markDirty();
        
        msg(p, "⚔ Recruited " + count + " kingdom soldier" + (count == 1 ? "" : "s") + ". Army: " + k.army + "/" + cap + ".", ChatFormatting.GREEN);
        return true;
    }

    public static boolean kingdomDisband(ServerPlayer p) {
        if (rejectKingdomStasis(p)) return false;
        if (!inGuild(p)) { msg(p, "Join a guild first.", ChatFormatting.RED); return false; }
        KingdomData kd = KingdomData.get(p.getServer());
        KingdomData.Kingdom k = kd.get(guild(p));
        if (k == null) { msg(p, "Found your kingdom first.", ChatFormatting.RED); return false; }
        if (k.army <= 0) { msg(p, "Your kingdom has no field soldiers to disband.", ChatFormatting.GRAY); return false; }
        // Only the stored count is lowered. No spawned knight entity is touched here.
        k.army--;
        kd.markDirty();
        msg(p, "Disbanded 1 kingdom soldier. Army: " + k.army + "/" + kingdomArmyCap(k.level) + ".", ChatFormatting.YELLOW);
        return true;
    }

    public static boolean kingdomUpgrade(ServerPlayer p) {
        if (rejectKingdomStasis(p)) return false;
        if (!inGuild(p)) { msg(p, "Join a guild first.", ChatFormatting.RED); return false; }
        KingdomData kd = KingdomData.get(p.getServer());
        KingdomData.Kingdom k = kd.get(guild(p));
        if (k == null) { msg(p, "Found your kingdom first.", ChatFormatting.RED); return false; }
        
        int territory = controlledOutposts(p.getServer(), guild(p));
        // Both tables are indexed by the current level minus one. Going from level 1 to 2 needs 3
        // outposts and 5,000 tokens, and going from 4 to 5 needs 8 outposts and 40,000 tokens.
        int[] territoryReq = {3, 5, 7, 8};
        long[] costs = {5_000L, 10_000L, 20_000L, 40_000L};
        
        // Level 5 or higher is refused before the tables are indexed, which keeps idx within 0..3
        // for levels 1 to 4.
        if (k.level >= 5) {
            msg(p, "Your kingdom is already maximum level.", ChatFormatting.GRAY);
            return false;
        }
        
        int idx = k.level - 1;
        if (territory < territoryReq[idx]) {
            msg(p, "Need " + territoryReq[idx] + " controlled outposts (you have " + territory + ").", ChatFormatting.RED);
            return false;
        }
        
        if (k.treasury < costs[idx]) {
            msg(p, "Kingdom treasury needs " + costs[idx] + " tokens (you have " + k.treasury + ").", ChatFormatting.RED);
            return false;
        }
        
        k.treasury -= costs[idx];
        k.level++;
        kd.markDirty();
        msg(p, "👑 Kingdom upgraded to level " + k.level + "!", ChatFormatting.GOLD);
        return true;
    }

    public static boolean kingdomDeclareWar(ServerPlayer p, String targetGuild) {
        if (rejectKingdomStasis(p)) return false;
        if (!(p.getServer() != null) || !inGuild(p)) { msg(p, "Join a guild first.", ChatFormatting.RED); return false; }
        String own = guild(p);
        // The target is lowercased with Locale.ROOT, so guild ids match regardless of the server's
        // locale.
        targetGuild = targetGuild == null ? "" : targetGuild.toLowerCase(Locale.ROOT);
        if (!Guild.isGuild(targetGuild)) { msg(p, "Unknown kingdom guild: " + targetGuild + ".", ChatFormatting.RED); return false; }
        if (own.equals(targetGuild)) { msg(p, "You cannot declare war on your own kingdom.", ChatFormatting.RED); return false; }
        KingdomData kd = KingdomData.get(p.getServer());
        if (kd.get(own) == null) { msg(p, "Found your kingdom first.", ChatFormatting.RED); return false; }
        if (kd.get(targetGuild) == null) { msg(p, "That guild has no kingdom yet.", ChatFormatting.RED); return false; }
        if (kd.get(targetGuild).stasis) { msg(p, "That kingdom is in Stasis and cannot be targeted.", ChatFormatting.RED); return false; }
        KingdomWarData wd = KingdomWarData.get(p.getServer());
        // declare returns false when the two guilds are already at war, and no broadcast is sent
        // in that case.
        if (!wd.declare(own, targetGuild)) { msg(p, "You are already at war with " + Guild.display(targetGuild) + ".", ChatFormatting.YELLOW); return false; }
        msg(p, "⚔ War declared: " + Guild.display(own) + " vs " + Guild.display(targetGuild) + "!", ChatFormatting.RED);
        // Online members of both guilds are told. The declaring player is a member of their own
        // guild, so they receive this broadcast as well as the direct message above.
        for (ServerPlayer online : p.getServer().getPlayerList().getPlayers()) {
            if (inGuild(online) && (own.equals(guild(online)) || targetGuild.equals(guild(online))))
                msg(online, "⚔ Kingdom War: " + Guild.display(own) + " vs " + Guild.display(targetGuild) + "!", ChatFormatting.RED);
        }
        return true;
    }

    public static boolean kingdomAtWar(MinecraftServer server, String a, String b) {
        // A stored war counts as inactive while either side is in Stasis, and a null server is
        // never at war.
        return server != null && !kingdomInStasis(server,a) && !kingdomInStasis(server,b) && KingdomWarData.get(server).atWar(a, b);
    }

    /** Lists active wars involving your kingdom. */
    public static void kingdomWars(ServerPlayer p) {
        if (rejectKingdomStasis(p)) return;
        if (!(p.getServer() != null) || !inGuild(p)) { msg(p, "Join a guild first.", ChatFormatting.RED); return; }
        String own = guild(p);
        KingdomWarData wd = KingdomWarData.get(p.getServer());
        boolean found = false;
        msg(p, "=== Kingdom Wars ===", ChatFormatting.GOLD);
        for (String w : wd.wars()) {
            // War entries are stored as "guildA|guildB". The limit of 2 keeps any further
            // separator in the second part, and malformed entries without a separator are skipped.
            String[] parts = w.split("\\|", 2);
            if (parts.length == 2 && (own.equals(parts[0]) || own.equals(parts[1]))) {
                String enemy = own.equals(parts[0]) ? parts[1] : parts[0];
                msg(p, "⚔ At war with " + Guild.display(enemy) + ".", ChatFormatting.RED);
                found = true;
            }
        }
        if (!found) msg(p, "No active kingdom wars.", ChatFormatting.GRAY);
    }

    public static boolean kingdomDeploy(ServerPlayer p, int requested) {
        if (rejectKingdomStasis(p)) return false;
        if (!inGuild(p)) { msg(p, "Join a guild first.", ChatFormatting.RED); return false; }
        if (p.getServer() == null) return false;
        String guild = guild(p);
        KingdomData kd = KingdomData.get(p.getServer());
        KingdomData.Kingdom k = kd.get(guild);
        if (k == null) { msg(p, "Found your kingdom first.", ChatFormatting.RED); return false; }
        if (k.army <= 0) { msg(p, "Your kingdom has no soldiers to deploy.", ChatFormatting.RED); return false; }
        int existing = 0;
        // Only live kingdom-army fighters owned by this player are counted, across every loaded
        // level. Knights deployed by other guild members do not count toward this player's 12.
        for (ServerLevel level : p.getServer().getAllLevels()) {
            for (GuildFighterEntity f : level.getEntities(EntityTypeTest.forClass(GuildFighterEntity.class),
                fx -> fx.isAlive() && fx.isKingdomArmy() && p.getUUID().equals(fx.getOwner()))) existing++;
        }
        // At most 12 knights can be deployed. Soldiers already on the field or travelling cannot
        // be deployed again.
        int room = Math.max(0, 12 - existing);
        int available = Math.max(0, k.army - existing - k.travelingArmy);
        // A request below 1 is raised to 1 and then limited by both bounds. With 20 soldiers, 9
        // deployed and 5 travelling, the room is 3 and 6 are available, so a request of 10 deploys
        // 3.
        int count = Math.min(Math.max(1, requested), Math.min(available, room));
        if (count <= 0) {
            msg(p, "Your capital already has the maximum of 12 deployed kingdom knights.", ChatFormatting.YELLOW);
            return false;
        }
        // Without a valid capital region there is no spawn point, so the deploy is refused before
        // anything spawns.
        int region = ConquestRegion.indexOf(k.capitalSite);
        if (region < 0) {
            msg(p, "Your kingdom has no valid capital outpost. Re-found the kingdom or capture an outpost.", ChatFormatting.RED);
            return false;
        }
        ServerLevel level = p.getServer().overworld();
        BlockPos center = ConquestRegion.center(level, region);
        // Knight tier and scale grow with the kingdom level. Level 1 gives tier 0 and scale 1.0,
        // while level 5 gives tier 3 and scale 1.4.
        int tier = Math.min(3, Math.max(0, k.level - 1));
        double scale = 1.0 + Math.max(0, k.level - 1) * 0.10;
        int spawned = 0;
        for (int i = 0; i < count; i++) {
            // Knights are spread evenly on a ring around the capital centre, with the radius
            // alternating between 2.0 and 3.2. Four knights stand at 0°, 90°, 180° and 270° at
            // radii 2, 3.2, 2 and 3.2.
            double a = i * (Math.PI * 2.0 / Math.max(1, count));
            double r = 2.0 + (i % 2) * 1.2;
            double x = center.getX() + 0.5 + Math.cos(a) * r;
            double z = center.getZ() + 0.5 + Math.sin(a) * r;
            // The height is taken from the surface heightmap, ignoring leaves, so knights land on
            // top of the terrain rather than at the centre's Y level.
            BlockPos spawn = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, net.minecraft.core.BlockPos.containing(x, center.getY(), z));
            GuildFighterEntity f = ModEntities.GUILD_FIGHTER.get().create(level);
            // A failed creation is skipped, so the reported number counts only the knights
            // actually added.
            if (f == null) continue;
            f.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, p.getYRot(), 0.0F);
            f.setupGuildFighter(guild, p.getUUID(), tier, center, scale);
            f.setKingdomArmy(true);
            f.setStance(true);
            level.addFreshEntity(f);
            spawned++;
        }
        if (spawned > 0) {
            level.playSound(null, center, SoundEvents.IRON_GOLEM_REPAIR, SoundSource.HOSTILE, 1.0F, 0.8F);
            msg(p, "⚔ Deployed " + spawned + " kingdom knight" + (spawned == 1 ? "" : "s")
                + " at " + k.capitalSite + ".", ChatFormatting.GOLD);
            return true;
        }
        msg(p, "Could not deploy kingdom knights at the capital.", ChatFormatting.RED);
        return false;
    }

    public static boolean kingdomMarch(ServerPlayer p, String targetGuild, int count) {
        // With no target site given, the overload below picks the first held, undamaged outpost of
        // the enemy.
        return kingdomMarch(p, targetGuild, null, count);
    }

    public static boolean kingdomMarch(ServerPlayer p, String targetGuild, String targetSiteId, int count) {
        if (rejectKingdomStasis(p)) return false;
        if (!inGuild(p)) { msg(p, "Join a guild first.", ChatFormatting.RED); return false; }
        if (p.getServer() == null) return false;
        String own = guild(p);
        targetGuild = targetGuild == null ? "" : targetGuild.toLowerCase(Locale.ROOT);
        // The target is lowercased like in kingdomDeclareWar, and marching on one's own guild is
        // rejected here as an invalid enemy.
        if (!Guild.isGuild(targetGuild) || own.equals(targetGuild)) { msg(p, "Invalid enemy kingdom.", ChatFormatting.RED); return false; }
        KingdomData kd = KingdomData.get(p.getServer());
        KingdomData.Kingdom ownK = kd.get(own);
        KingdomData.Kingdom enemyK = kd.get(targetGuild);
        if (ownK == null || enemyK == null) { msg(p, "Both guilds must have kingdoms.", ChatFormatting.RED); return false; }
        if (enemyK.stasis) {
            msg(p, "That kingdom is in Stasis and cannot be attacked.", ChatFormatting.RED);
            return false;
        }
        if (!KingdomWarData.get(p.getServer()).atWar(own, targetGuild)) {
            msg(p, "You must declare war before marching an army.", ChatFormatting.RED);
            return false;
        }
        // Only one army may travel at a time per kingdom. A new march is refused until
        // travelingArmy drops back to zero.
        if (ownK.travelingArmy > 0) {
            msg(p, "Your kingdom already has an army travelling.", ChatFormatting.YELLOW);
            return false;
        }
        ConquestData cd = ConquestData.get(p.getServer());
        int ti = -1;
        if (targetSiteId == null || targetSiteId.isEmpty()) {
            // Outposts are tried in REGIONS order, and the first one with an owner that is held by
            // the target and not damaged is chosen.
            for (int i = 0; i < ConquestRegion.REGIONS.length; i++) {
                ConquestData.SiteState s = cd.site(ConquestRegion.REGIONS[i].id());
                if (s != null && targetGuild.equals(s.ownerGuild) && s.owner != null && !s.damaged) { ti = i; break; }
            }
        } else {
            ti = ConquestRegion.indexOf(targetSiteId);
            if (ti < 0) { msg(p, "Unknown outpost target.", ChatFormatting.RED); return false; }
            ConquestData.SiteState chosen = cd.site(targetSiteId);
            // An explicitly chosen outpost must still be held by the target guild, have an owner
            // and be undamaged, in addition to being a known region.
            if (chosen == null || !targetGuild.equals(chosen.ownerGuild) || chosen.owner == null || chosen.damaged) {
                msg(p, "That outpost is no longer held by " + Guild.display(targetGuild) + ".", ChatFormatting.RED);
                return false;
            }
        }
        if (ti < 0) { msg(p, "That kingdom has no active outpost to attack.", ChatFormatting.RED); return false; }
        ConquestData.SiteState site = cd.site(ConquestRegion.REGIONS[ti].id());
        // An outpost can be besieged by only one kingdom at a time.
        if (site.kingdomSiegeGuild != null && !site.kingdomSiegeGuild.isEmpty()) {
            msg(p, "That outpost is already under a kingdom siege.", ChatFormatting.YELLOW);
            return false;
        }
        int visible = visibleKingdomArmy(p);
        // Marchers come only from soldiers that are neither deployed nor already travelling. A
        // request below 1 is treated as 1.
        int available = Math.max(0, ownK.army - visible - ownK.travelingArmy);
        count = Math.min(Math.max(1, count), available);
        if (count <= 0) {
            msg(p, "You have no available kingdom knights to march.", ChatFormatting.RED);
            return false;
        }
        int capitalRegion = ConquestRegion.indexOf(ownK.capitalSite);
        if (capitalRegion < 0) {
            msg(p, "Your kingdom has no valid capital outpost. Re-found the kingdom or capture an outpost.", ChatFormatting.RED);
            return false;
        }
        ServerLevel level = p.getServer().overworld();
        BlockPos from = ConquestRegion.center(level, capitalRegion);
        BlockPos to = ConquestRegion.center(level, ti);
        double distance = Math.sqrt(from.distSqr(to));
        // The travel time assumes 8 blocks per second. For example, 800 blocks gives 800 / 8 × 20
        // = 2,000 ticks. The time is clamped to 200–36,000 ticks, that is 10 seconds to 30
        // minutes, before specialties adjust it, so the adjusted value may fall outside that
        // range.
        long travelTicks = Math.max(200L, Math.min(36_000L, (long)(distance / 8.0 * 20.0)));
        travelTicks = net.zenvoza.brokentrees.guild.ConquestSpecialties.armyTravelTicks(
            p.getServer(), p.getUUID(), travelTicks);
        String targetSite = ConquestRegion.REGIONS[ti].id();
        // The march counts as watched when the commander is within 160 blocks of the capital
        // centre. The squared distance is compared with 160 × 160 to avoid a square root.
        boolean sourceWatched = p.distanceToSqr(from.getX() + 0.5, from.getY(), from.getZ() + 0.5) <= 160 * 160;
        ownK.travelTargetSite = targetSite;
        // The arrival time is an absolute overworld game time, so it stays valid across saves as
        // long as the game time keeps counting.
        ownK.travelArrivalTick = level.getGameTime() + travelTicks;
        ownK.travelCommander = p.getUUID();
        boolean blackMarchRoads = ConquestSpecialties.owns(p, "blackmarch");
        if (sourceWatched) {
            int spawned = KingdomArmyManager.spawnPhysicalMarchers(p, ownK, targetSite, to, count);
            if (spawned <= 0) {
                msg(p, "Could not deploy the marching knights at your capital.", ChatFormatting.RED);
                return false;
            }
            // In a watched march, the travelling count is the number of marchers actually spawned,
            // which can be lower than requested.
            ownK.travelingArmy = spawned;
            msg(p, "⚔ " + spawned + " kingdom knight" + (spawned == 1 ? "" : "s") + " left your capital and are marching to "
                    + ConquestRegion.REGIONS[ti].name() + (blackMarchRoads ? " via Black March siege roads." : ".")
                    + " Stay near them to watch the march; leaving the area converts them to virtual travel.",
                    ChatFormatting.GOLD);
        } else {
            // In an unwatched march, no entities are spawned and only the count is recorded as
            // travelling.
            ownK.travelingArmy = count;
            msg(p, "⚔ " + count + " kingdom knight" + (count == 1 ? "" : "s") + " marching virtually to "
                    + ConquestRegion.REGIONS[ti].name() + (blackMarchRoads ? " via Black March siege roads." : ".") + " No chunks are force-loaded; the army will materialize near the destination.", ChatFormatting.GOLD);
        }
        kd.markDirty();
        return true;
    }

    private static int visibleKingdomArmy(ServerPlayer p) {
        // The same predicate as in kingdomDeploy is used: live, kingdom-army and owned by this
        // player, summed over all loaded levels.
        if (p.getServer() == null) return 0;
        int n = 0;
        for (ServerLevel level : p.getServer().getAllLevels()) {
            n += level.getEntities(EntityTypeTest.forClass(GuildFighterEntity.class),
                    fx -> fx.isAlive() && fx.isKingdomArmy() && p.getUUID().equals(fx.getOwner())).size();
        }
        return n;
    }

    public static boolean kingdomRecall(ServerPlayer p) {
        if (rejectKingdomStasis(p)) return false;
        if (!inGuild(p)) { msg(p, "Join a guild first.", ChatFormatting.RED); return false; }
        if (p.getServer() == null) return false;
        // Every deployed knight of this player is discarded, but the army count is left unchanged,
        // so recalled knights become available again for deploying or marching.
        int n = 0;
        for (ServerLevel level : p.getServer().getAllLevels()) {
            for (GuildFighterEntity f : level.getEntities(EntityTypeTest.forClass(GuildFighterEntity.class),
                fx -> fx.isAlive() && fx.isKingdomArmy() && p.getUUID().equals(fx.getOwner()))) {
                f.discard(); n++;
            }
        }
        msg(p, n == 0 ? "No deployed kingdom knights to recall." : "↩ Recalled " + n + " kingdom knight" + (n == 1 ? "" : "s") + ".",
                n == 0 ? ChatFormatting.GRAY : ChatFormatting.GREEN);
        // Returns true only if at least one knight was removed.
        return n > 0;
    }

    public static boolean tradeRouteEstablish(ServerPlayer p, String srcSiteId, String dstSiteId) {
        // The Stasis check is done here, and all other route rules are left to TradeRouteManager.
        if (rejectKingdomStasis(p)) return false;
        return TradeRouteManager.establish(p, srcSiteId, dstSiteId);
    }
    
    public static boolean tradeRouteDismantle(ServerPlayer p, String srcSiteId, String dstSiteId) {
        if (rejectKingdomStasis(p)) return false;
        return TradeRouteManager.dismantle(p, srcSiteId, dstSiteId);
    }
    
    public static void tradeRouteInfo(ServerPlayer p) {
        if (rejectKingdomStasis(p)) return;
        TradeRouteManager.info(p);
    }

    public static void kingdomProposeAlliance(ServerPlayer p, String targetGuild) {
        if (rejectKingdomStasis(p)) return;
        // Non-members and client-side calls return without a message. The target id is used
        // exactly as given.
        if (!inGuild(p) || p.getServer() == null) return;
        String ownGuild = guild(p);
        if (ownGuild.equals(targetGuild)) {
            msg(p, "You cannot ally your own kingdom.", ChatFormatting.RED);
            return;
        }
        net.zenvoza.brokentrees.guild.KingdomData kingdoms = net.zenvoza.brokentrees.guild.KingdomData.get(p.getServer());
        net.zenvoza.brokentrees.guild.KingdomData.Kingdom own = kingdoms.get(ownGuild);
        net.zenvoza.brokentrees.guild.KingdomData.Kingdom target = kingdoms.get(targetGuild);
        if (own == null) { msg(p, "Your guild has no kingdom.", ChatFormatting.RED); return; }
        if (target == null) { msg(p, "That guild has no kingdom.", ChatFormatting.RED); return; }
        if (target.stasis) { msg(p, "That kingdom is in Stasis and cannot be accessed.", ChatFormatting.RED); return; }

        net.zenvoza.brokentrees.guild.KingdomAllianceData data = net.zenvoza.brokentrees.guild.KingdomAllianceData.get(p.getServer());
        if (data.allied(ownGuild, targetGuild)) {
            msg(p, "Already allied with " + target.name + ".", ChatFormatting.YELLOW);
            return;
        }
        // propose returns false when a proposal already exists between the two kingdoms in either
        // direction, which is the case reported below.
        if (data.propose(ownGuild, targetGuild)) {
            msg(p, "Alliance proposal sent to " + target.name + ". They must accept.", ChatFormatting.GOLD);
            // Notify target guild players
            for (net.minecraft.server.level.ServerPlayer other : p.getServer().getPlayerList().getPlayers()) {
                // Only online members of the target guild are told, so offline members see the
                // proposal only through kingdomAllianceInfo.
                if (inGuild(other) && targetGuild.equals(guild(other))) {
                    msg(other, own.name + " has proposed an alliance! Use /guild kingdom ally accept " + ownGuild, ChatFormatting.GOLD);
                }
            }
        } else {
            msg(p, "A proposal already exists between your kingdoms.", ChatFormatting.YELLOW);
        }
    }

    public static void kingdomAcceptAlliance(ServerPlayer p, String proposerGuild) {
        if (rejectKingdomStasis(p)) return;
        if (!inGuild(p) || p.getServer() == null) return;
        String ownGuild = guild(p);
        net.zenvoza.brokentrees.guild.KingdomData kingdoms = net.zenvoza.brokentrees.guild.KingdomData.get(p.getServer());
        net.zenvoza.brokentrees.guild.KingdomData.Kingdom own = kingdoms.get(ownGuild);
        net.zenvoza.brokentrees.guild.KingdomData.Kingdom proposer = kingdoms.get(proposerGuild);
        if (own == null || proposer == null) { msg(p, "Kingdom data not found.", ChatFormatting.RED); return; }
        if (proposer.stasis) { msg(p, "That kingdom is in Stasis and cannot be accessed.", ChatFormatting.RED); return; }

        net.zenvoza.brokentrees.guild.KingdomAllianceData data = net.zenvoza.brokentrees.guild.KingdomAllianceData.get(p.getServer());
        // accept succeeds only when proposerGuild has a pending proposal addressed to this
        // player's guild. Otherwise no pending proposal is reported.
        if (data.accept(ownGuild, proposerGuild)) {
            msg(p, "Alliance with " + proposer.name + " formed!", ChatFormatting.GREEN);
            // Notify proposer guild players
            for (net.minecraft.server.level.ServerPlayer other : p.getServer().getPlayerList().getPlayers()) {
                if (inGuild(other) && proposerGuild.equals(guild(other))) {
                    msg(other, own.name + " accepted your alliance! You are now allies.", ChatFormatting.GREEN);
                }
            }
        } else {
            msg(p, "No pending proposal from " + proposer.name + ".", ChatFormatting.RED);
        }
    }

    public static void kingdomBreakAlliance(ServerPlayer p, String targetGuild) {
        if (rejectKingdomStasis(p)) return;
        if (!inGuild(p) || p.getServer() == null) return;
        String ownGuild = guild(p);
        net.zenvoza.brokentrees.guild.KingdomData kingdoms = net.zenvoza.brokentrees.guild.KingdomData.get(p.getServer());
        net.zenvoza.brokentrees.guild.KingdomData.Kingdom own = kingdoms.get(ownGuild);
        net.zenvoza.brokentrees.guild.KingdomData.Kingdom target = kingdoms.get(targetGuild);
        if (own == null || target == null) { msg(p, "Kingdom data not found.", ChatFormatting.RED); return; }
        if (target.stasis) { msg(p, "That kingdom is in Stasis and cannot be accessed.", ChatFormatting.RED); return; }

        net.zenvoza.brokentrees.guild.KingdomAllianceData data = net.zenvoza.brokentrees.guild.KingdomAllianceData.get(p.getServer());
        // Breaking needs no agreement from the other side. The target guild's online members are
        // simply notified.
        if (data.breakAlliance(ownGuild, targetGuild)) {
            msg(p, "Alliance with " + target.name + " has been broken.", ChatFormatting.RED);
            // Notify target guild players
            for (net.minecraft.server.level.ServerPlayer other : p.getServer().getPlayerList().getPlayers()) {
                if (inGuild(other) && targetGuild.equals(guild(other))) {
                    msg(other, own.name + " has broken the alliance with your kingdom!", ChatFormatting.RED);
                }
            }
        } else {
            msg(p, "No alliance exists with " + target.name + ".", ChatFormatting.YELLOW);
        }
    }

    public static void kingdomAllianceInfo(ServerPlayer p) {
        if (rejectKingdomStasis(p)) return;
        if (!inGuild(p) || p.getServer() == null) return;
        String ownGuild = guild(p);
        net.zenvoza.brokentrees.guild.KingdomAllianceData data = net.zenvoza.brokentrees.guild.KingdomAllianceData.get(p.getServer());
        net.zenvoza.brokentrees.guild.KingdomData kingdoms = net.zenvoza.brokentrees.guild.KingdomData.get(p.getServer());
        net.zenvoza.brokentrees.guild.KingdomData.Kingdom own = kingdoms.get(ownGuild);
        if (own == null) { msg(p, "Your guild has no kingdom.", ChatFormatting.RED); return; }

        // The three lists are allied kingdoms, proposals received and proposals sent. Each entry
        // shows the kingdom name, or the raw guild id if that kingdom no longer exists.
        java.util.List<String> allies = data.alliesOf(ownGuild);
        java.util.List<String> pending = data.pendingFor(ownGuild);
        java.util.List<String> sent = data.sentBy(ownGuild);

        p.displayClientMessage(Component.literal("=== Kingdom Alliances ===")
                .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD), false);
        
        if (allies.isEmpty() && pending.isEmpty() && sent.isEmpty()) {
            msg(p, "No alliances or pending proposals.", ChatFormatting.GRAY);
        } else {
            for (String ally : allies) {
                net.zenvoza.brokentrees.guild.KingdomData.Kingdom k = kingdoms.get(ally);
                String name = k != null ? k.name : ally;
                p.displayClientMessage(Component.literal("• Allied: " + name)
                        .withStyle(ChatFormatting.GREEN), false);
            }
            for (String from : pending) {
                net.zenvoza.brokentrees.guild.KingdomData.Kingdom k = kingdoms.get(from);
                String name = k != null ? k.name : from;
                p.displayClientMessage(Component.literal("• Incoming: " + name + " (use /guild kingdom ally accept " + from + ")")
                        .withStyle(ChatFormatting.YELLOW), false);
            }
            for (String to : sent) {
                net.zenvoza.brokentrees.guild.KingdomData.Kingdom k = kingdoms.get(to);
                String name = k != null ? k.name : to;
                p.displayClientMessage(Component.literal("• Pending: " + name + " (awaiting their acceptance)")
                        .withStyle(ChatFormatting.GOLD), false);
            }
        }
    }

    /** True if the two guilds' kingdoms are allied. */
    public static boolean kingdomsAllied(String a, String b, net.minecraft.server.MinecraftServer server) {
        // The argument order here is (a, b, server), unlike the other server-first helpers, and
        // Stasis is not consulted.
        return net.zenvoza.brokentrees.guild.KingdomAllianceData.get(server).allied(a, b);
    }

    private static String capitalize(String s) {
        // Only the first character is upper-cased, so "river" becomes "River", and an empty string
        // is returned unchanged.
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    public static long bankBalanceOf(Player p) {
        // Returns 0 for non-members and client-side players instead of reading any bank slot.
        return p.getServer() != null && inGuild(p) ? GuildBankData.get(p.getServer()).balance(guildIndex(p)) : 0;
    }
    /** Guild teleport network: warp to any of your placed guild banners. */
    public static void openWarp(ServerPlayer p, BlockPos current) {
        if (!inGuild(p)) {
            msg(p, "Join a guild first.", ChatFormatting.RED);
            return;
        }
        // Banners are listed per player UUID, not per guild. At least two are needed before there
        // is anywhere else to go.
        List<GlobalPos> banners = GuildBannerData.get(p.getServer()).list(p.getUUID());
        if (banners.size() <= 1) {
            msg(p, "Place more Guild Hall Banners to build a teleport network.", ChatFormatting.GRAY);
            return;
        }
        p.displayClientMessage(Component.literal("=== Banner Network ===")
                .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD), false);
        for (int i = 0; i < banners.size(); i++) {
            GlobalPos gp = banners.get(i);
            String label = "(" + gp.pos().getX() + ", " + gp.pos().getY() + ", " + gp.pos().getZ() + ")";
            // The banner the player is standing at is matched by block position and shown without
            // a warp button.
            if (gp.pos().equals(current)) {
                p.displayClientMessage(Component.literal("• " + label + " (here)").withStyle(ChatFormatting.DARK_GRAY), false);
            } else {
                p.displayClientMessage(Component.literal("» ").withStyle(ChatFormatting.DARK_GRAY)
                        .append(button("[Warp] " + label, "/guild warp " + i, ChatFormatting.AQUA)), false);
            }
        }
    }

    public static void warp(ServerPlayer p, int index) {
        List<GlobalPos> banners = GuildBannerData.get(p.getServer()).list(p.getUUID());
        // Indices outside the current list are rejected before the dimension is looked up.
        if (index < 0 || index >= banners.size()) {
            msg(p, "No such banner.", ChatFormatting.RED);
            return;
        }
        GlobalPos gp = banners.get(index);
        net.minecraft.server.level.ServerLevel lvl = p.getServer().getLevel(gp.dimension());
        // getLevel returns null for a dimension the server does not have loaded, in which case the
        // warp is refused.
        if (lvl == null) {
            msg(p, "That banner's world isn't loaded.", ChatFormatting.RED);
            return;
        }
        BlockPos pos = gp.pos();
        // The player lands centred on the banner's block, one block above it, keeping their
        // current facing.
        p.teleportTo(lvl, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, p.getYRot(), p.getXRot());
        msg(p, "Warped to your hall banner.", ChatFormatting.GREEN);
    }
}
