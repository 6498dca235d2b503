/*
 * Handles a player's guild fighters on the server: recruiting regular knights, a Commander and a
 * Medic at a Guild Hall banner, promoting and re-rolling knights, and giving army-wide orders.
 * openFor must run before any recruit call, because it stores the banner position per player UUID
 * in PENDING. Each recruit method reads that position back and checks that the block there is
 * still a GuildHallBannerBlockEntity of the player's guild. It then checks rank, the nearby head
 * count and tokens before spawning. Costs pass through GuildHall.discount, and new or changed
 * fighters get the owner's powerScale, while roster, formation, stance and dismiss orders scan
 * every server level for fighters owned by the player's UUID.
 */
package net.zenvoza.brokentrees.guild;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.zenvoza.brokentrees.block.entity.GuildHallBannerBlockEntity;
import net.zenvoza.brokentrees.entity.ModEntities;
import net.zenvoza.brokentrees.entity.custom.GuildFighterEntity;

/** Recruits scaled soldier tiers from a Guild Hall, at the guild's banner.
 *  Knight power scales with the hall level + rank. */
public final class GuildGarrison {
    private GuildGarrison() {}

    /** Soldier tiers available by rank. */
    public record Tier(String name, int minRank, int cost) {}
    /**
     * The array index is the tier number passed to recruit and to setupGuildFighter, and
     * promoteKnight reads TIERS[getTier() + 1], so entry order decides which tier follows which.
     * minRank is compared with GuildManager.rank, and cost is a base price before
     * GuildHall.discount: a Veteran's 400 comes to about 320, rounded up, at hall level 5, where
     * the multiplier is 0.8.
     */
    public static final Tier[] TIERS = {
            new Tier("Recruit", 0, 150),
            new Tier("Veteran", 2, 400),
            new Tier("Champion", 3, 900),
            new Tier("Royal Guard", 5, 1800),
    };

    public static final int CAP = 12;
    public static final int CAPTAIN_RANK = 4;  // rank required to recruit a Commander
    /**
     * CAPTAIN_COST and MEDIC_COST are base prices that go through GuildHall.discount, while
     * REROLL_COST is charged as it stands, with no hall discount.
     */
    public static final int CAPTAIN_COST = 2500;
    public static final int MEDIC_RANK = 2;    // rank required to recruit a Medic
    public static final int MEDIC_COST = 800;
    public static final int REROLL_COST = 600;

    /** Each player's pending banner providing the recruit spot. */
    private static final Map<UUID, BlockPos> PENDING = new ConcurrentHashMap<>();

    /** Open the garrison menu page and remember the banner being staffed. */
    public static void openFor(ServerPlayer sp, BlockPos bannerPos) {
        // Stored via immutable() so a mutable position passed in cannot shift the remembered spot
        // later; a second call replaces the previous banner for that player.
        PENDING.put(sp.getUUID(), bannerPos.immutable());
        GuildMenuProvider.open(sp, 2);
    }

    /** Hall level + guild rank raise the knights' power scale. */
    public static double powerScale(Player p) {
        // Each point of hall level or rank adds 0.18, so hall level 2 and rank 3 give 1 + 5 * 0.18
        // = 1.9.
        int power = GuildManager.hallLevel(p) + GuildManager.rank(p);
        return 1.0 + power * 0.18;
    }

    public static int ownedCount(ServerLevel level, UUID owner, Player near) {
        // Counts only regular knights, leaving out Commanders, Medics and kingdom-army fighters.
        // It counts living fighters of this owner, in this one level, inside a box reaching 96
        // blocks past the player's bounding box; recruit compares the result with
        // GuildHall.maxKnights.
        AABB box = near.getBoundingBox().inflate(96.0);
        List<GuildFighterEntity> list = level.getEntitiesOfClass(GuildFighterEntity.class, box,
                f -> f.isAlive() && !f.isCaptain() && !f.isMedic() && !f.isKingdomArmy() && owner.equals(f.getOwner()));
        return list.size();
    }

    /** Whether the player already commands a Medic (one per army). */
    public static boolean hasMedic(ServerLevel level, UUID owner, Player near) {
        // Uses the same 96-block search as ownedCount, but kingdom-army fighters are not excluded,
        // so any nearby living medic owned by this UUID counts.
        AABB box = near.getBoundingBox().inflate(96.0);
        return !level.getEntitiesOfClass(GuildFighterEntity.class, box,
                f -> f.isAlive() && f.isMedic() && owner.equals(f.getOwner())).isEmpty();
    }

    /**
     * Checks run in this order: guild membership, canPromote, rank for the next tier, then tokens.
     * Each failure sends a chat message and returns without spending anything.
     */
    public static void promoteKnight(ServerPlayer p, GuildFighterEntity k) {
        if (!GuildManager.inGuild(p)) { GuildManager.msg(p, "Join a guild first.", ChatFormatting.RED); return; }
        if (!k.canPromote()) { GuildManager.msg(p, "This knight can't be promoted further.", ChatFormatting.GRAY); return; }
        // Tier numbers follow TIERS, so a Recruit (0) promotes to Veteran (1) and needs rank 2.
        // TIERS[next] is read directly, which relies on canPromote being false once a knight is at
        // the last tier.
        int next = k.getTier() + 1;
        int minRank = TIERS[next].minRank();
        if (GuildManager.rank(p) < minRank) {
            GuildManager.msg(p, "Promotion to " + TIERS[next].name() + " needs rank " + GuildRank.name(minRank) + ".", ChatFormatting.RED);
            return;
        }
        // Charges the full discounted price of the target tier, not the difference from the
        // current one: Recruit to Veteran costs the same as recruiting a Veteran outright.
        int cost = GuildHall.discount(TIERS[next].cost(), GuildManager.hallLevel(p));
        if (GuildManager.tokens(p) < cost) {
            GuildManager.msg(p, "Need " + cost + " tokens to promote.", ChatFormatting.RED);
            return;
        }
        // Tokens are deducted before the knight changes, and doPromote receives the owner's
        // powerScale as it stands at this moment.
        GuildManager.spendTokens(p, cost);
        k.doPromote(powerScale(p));
        GuildManager.msg(p, "Promoted your knight to " + GuildFighterEntity.tierName(next) + " for " + cost + " tokens!", ChatFormatting.GREEN);
    }

    /** Re-roll a knight's random trait for a token cost. */
    public static void rerollKnight(ServerPlayer p, GuildFighterEntity k) {
        if (!GuildManager.inGuild(p)) { GuildManager.msg(p, "Join a guild first.", ChatFormatting.RED); return; }
        // Commanders and Medics are turned away before any token check.
        if (k.isCaptain() || k.isMedic()) { GuildManager.msg(p, "Only regular knights have a trait to re-roll.", ChatFormatting.GRAY); return; }
        if (GuildManager.tokens(p) < REROLL_COST) {
            GuildManager.msg(p, "Need " + REROLL_COST + " tokens to re-roll.", ChatFormatting.RED);
            return;
        }
        GuildManager.spendTokens(p, REROLL_COST);
        // The message reads the trait back through getTrait after doReroll, so it shows the new
        // trait.
        k.doReroll(powerScale(p));
        GuildManager.msg(p, "Re-rolled trait: " + GuildFighterEntity.traitName(k.getTrait()) + "!", ChatFormatting.GREEN);
    }

    // ---- Army roster & instant-command basics ----

    /** Show every living knight you command in chat. */
    public static void roster(Player player) {
        // Non-server players, and players with no server, get no output at all. Every server level
        // is scanned, so living fighters in other dimensions are listed too, including Commanders,
        // Medics and any kingdom-army fighters owned by this UUID.
        if (!(player instanceof ServerPlayer sp) || sp.getServer() == null) return;
        List<GuildFighterEntity> all = new ArrayList<>();
        for (ServerLevel level : sp.getServer().getAllLevels()) {
            for (GuildFighterEntity f : level.getEntities(EntityTypeTest.forClass(GuildFighterEntity.class),
                    fx -> fx.isAlive() && player.getUUID().equals(fx.getOwner()))) all.add(f);
        }
        if (all.isEmpty()) {
            GuildManager.msg(player, "You command no knights.", ChatFormatting.GRAY);
            return;
        }
        GuildManager.msg(player, "— Your knights (" + all.size() + ") —", ChatFormatting.GOLD);
        // Numbering starts at 1 and runs in the order the fighters were gathered, level by level.
        int i = 1;
        for (GuildFighterEntity f : all) {
            GuildManager.msg(player, " " + (i++) + ". " + f.statLine(), ChatFormatting.GRAY);
        }
    }

    /** Put every regular knight you command into a formation. */
    public static void setFormation(Player player, int type) {
        // Unlike roster, no isAlive filter is applied here, and Commanders and Medics are left
        // out.
        if (!(player instanceof ServerPlayer sp) || sp.getServer() == null) return;
        // slot is shared across all levels, so each knight gets a distinct index 0, 1, 2 and so on
        // in scan order, passed along with the formation type.
        int slot = 0;
        for (ServerLevel level : sp.getServer().getAllLevels()) {
            for (GuildFighterEntity f : level.getEntities(EntityTypeTest.forClass(GuildFighterEntity.class),
                    fx -> player.getUUID().equals(fx.getOwner()) && !fx.isCaptain() && !fx.isMedic())) {
                // Stance false is the follow mode, since setAllStance passes true for guarding, so
                // a guarding knight switches to following before it gets its slot.
                f.setStance(false);
                f.setFormation(type, slot++);
            }
        }
        String[] names = {"None", "Battle Line", "Wedge", "Defensive Ring", "Escort"};
        // type is clamped only for the label: a type of 7 still reaches setFormation unchanged
        // while the message says Escort, and -1 reads as None.
        GuildManager.msg(player, "Knights set to formation: " + names[Math.max(0, Math.min(4, type))] + ".", ChatFormatting.YELLOW);
    }

    /** Whether this player already commands a Commander (one per player). */
    public static boolean hasCaptain(ServerLevel level, UUID owner, Player near) {
        // Allows one Commander per owner, judged only by living captains within 96 blocks of the
        // player in this level.
        AABB box = near.getBoundingBox().inflate(96.0);
        return !level.getEntitiesOfClass(GuildFighterEntity.class, box,
                f -> f.isAlive() && f.isCaptain() && owner.equals(f.getOwner())).isEmpty();
    }

    /**
     * Checks run in this order: server player, guild, CAPTAIN_RANK, remembered banner, banner
     * still present, banner guild matches, no Commander nearby, then discounted tokens. Only after
     * all of them is an entity created.
     */
    public static void recruitCaptain(Player player) {
        if (!(player instanceof ServerPlayer sp)) return;
        if (!GuildManager.inGuild(player)) { GuildManager.msg(player, "Join a guild first.", ChatFormatting.RED); return; }
        if (GuildManager.rank(player) < CAPTAIN_RANK) {
            GuildManager.msg(player, "A Commander requires rank " + GuildRank.name(CAPTAIN_RANK) + ".", ChatFormatting.RED);
            return;
        }
        BlockPos pos = PENDING.get(sp.getUUID());
        if (pos == null) { GuildManager.msg(player, "Open a Guild Hall Banner first.", ChatFormatting.RED); return; }
        // The banner is looked up in the level the player is in now, because PENDING stores no
        // dimension.
        ServerLevel level = (ServerLevel) sp.level();
        if (!(level.getBlockEntity(pos) instanceof GuildHallBannerBlockEntity be)) {
            GuildManager.msg(player, "That hall banner is gone.", ChatFormatting.RED);
            // Clearing the entry means the player must open a banner again before any further
            // recruit attempt.
            PENDING.remove(sp.getUUID());
            return;
        }
        String guild = GuildManager.guild(player);
        // A banner owned by another guild keeps the PENDING entry, unlike the missing-banner case.
        if (!guild.equals(be.getGuild())) {
            GuildManager.msg(player, "This banner belongs to the " + Guild.display(be.getGuild()) + ".", ChatFormatting.RED);
            return;
        }
        if (hasCaptain(level, sp.getUUID(), sp)) {
            GuildManager.msg(player, "You already command a Commander.", ChatFormatting.RED);
            return;
        }
        int capCost = GuildHall.discount(CAPTAIN_COST, GuildManager.hallLevel(player));
        if (GuildManager.tokens(player) < capCost) {
            GuildManager.msg(player, "Not enough tokens (" + GuildManager.tokens(player) + "/" + capCost + ").", ChatFormatting.RED);
            return;
        }
        GuildFighterEntity f = ModEntities.GUILD_FIGHTER.get().create(level);
        if (f == null) return;
        // The fighter spawns centred on the banner block, one block above its base, facing the
        // player's yaw with level pitch.
        f.moveTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, sp.getYRot(), 0f);
        f.setupCaptain(guild, sp.getUUID(), pos, powerScale(player));
        // The fighter is set up first but only added to the level when spendTokens reports
        // success. Otherwise the created entity is never spawned and no message is sent.
        if (GuildManager.spendTokens(player, capCost)) {
            level.addFreshEntity(f);
            GuildManager.msg(player, "Recruited your " + Guild.display(guild) + " Commander!", ChatFormatting.GOLD);
        }
    }

    /**
     * Follows the same checks and spawn sequence as recruitCaptain, using MEDIC_RANK, MEDIC_COST
     * and hasMedic instead.
     */
    public static void recruitMedic(Player player) {
        if (!(player instanceof ServerPlayer sp)) return;
        if (!GuildManager.inGuild(player)) { GuildManager.msg(player, "Join a guild first.", ChatFormatting.RED); return; }
        if (GuildManager.rank(player) < MEDIC_RANK) {
            GuildManager.msg(player, "A Medic requires rank " + GuildRank.name(MEDIC_RANK) + ".", ChatFormatting.RED);
            return;
        }
        BlockPos pos = PENDING.get(sp.getUUID());
        if (pos == null) { GuildManager.msg(player, "Open a Guild Hall Banner first.", ChatFormatting.RED); return; }
        ServerLevel level = (ServerLevel) sp.level();
        if (!(level.getBlockEntity(pos) instanceof GuildHallBannerBlockEntity be)) {
            GuildManager.msg(player, "That hall banner is gone.", ChatFormatting.RED);
            PENDING.remove(sp.getUUID());
            return;
        }
        String guild = GuildManager.guild(player);
        if (!guild.equals(be.getGuild())) {
            GuildManager.msg(player, "This banner belongs to the " + Guild.display(be.getGuild()) + ".", ChatFormatting.RED);
            return;
        }
        if (hasMedic(level, sp.getUUID(), sp)) {
            GuildManager.msg(player, "You already command a Medic.", ChatFormatting.RED);
            return;
        }
        int cost = GuildHall.discount(MEDIC_COST, GuildManager.hallLevel(player));
        if (GuildManager.tokens(player) < cost) {
            GuildManager.msg(player, "Not enough tokens (" + GuildManager.tokens(player) + "/" + cost + ").", ChatFormatting.RED);
            return;
        }
        GuildFighterEntity f = ModEntities.GUILD_FIGHTER.get().create(level);
        if (f == null) return;
        f.moveTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, sp.getYRot(), 0f);
        f.setupMedic(guild, sp.getUUID(), pos, powerScale(player));
        if (GuildManager.spendTokens(player, cost)) {
            level.addFreshEntity(f);
            GuildManager.msg(player, "Recruited a " + Guild.display(guild) + " Medic!", ChatFormatting.GREEN);
        }
    }

    /** Order all of this player's knights to guard the hall or to follow the player. */
    public static void setAllStance(Player player, boolean guard) {
        // Applies to every owned fighter in all levels, Commanders and Medics included, with no
        // isAlive check.
        if (!(player instanceof ServerPlayer sp) || sp.getServer() == null) return;
        int n = 0;
        for (ServerLevel level : sp.getServer().getAllLevels()) {
            for (GuildFighterEntity f : level.getEntities(EntityTypeTest.forClass(GuildFighterEntity.class),
                    fx -> player.getUUID().equals(fx.getOwner()))) {
                f.setStance(guard);
                n++;
            }
        }
        // n counts the fighters whose stance was set, and the message uses "knight" or "knights"
        // depending on whether n is 1.
        if (n > 0) {
            GuildManager.msg(player, n + " knight" + (n == 1 ? "" : "s") + " now "
                            + (guard ? "guarding the hall." : "following you."),
                    ChatFormatting.YELLOW);
        } else {
            GuildManager.msg(player, "You have no knights to command.", ChatFormatting.GRAY);
        }
    }

    /** Disband every knight this player commands, returning their gear. */
    public static int dismissAll(Player owner) {
        // Returns how many fighters were dismissed, or 0 for a non-server player; the chat line
        // appears only when that count is above 0.
        if (!(owner instanceof ServerPlayer sp) || sp.getServer() == null) return 0;
        int n = 0;
        for (ServerLevel level : sp.getServer().getAllLevels()) {
            for (GuildFighterEntity f : level.getEntities(EntityTypeTest.forClass(GuildFighterEntity.class),
                    fx -> owner.getUUID().equals(fx.getOwner()))) {
                f.dismissReturningGear(owner);
                n++;
            }
        }
        // The remembered banner is dropped too, so recruiting again needs a fresh openFor.
        PENDING.remove(sp.getUUID());
        if (n > 0) GuildManager.msg(owner, "Dismissed all " + n + " of your knights (gear returned).", ChatFormatting.YELLOW);
        return n;
    }

    public static void recruit(Player player, int tier) {
        if (!(player instanceof ServerPlayer sp)) return;
        if (!GuildManager.inGuild(player)) { GuildManager.msg(player, "Join a guild first.", ChatFormatting.RED); return; }
        // An out-of-range tier returns with no message; this check comes after the guild check but
        // before the banner checks.
        if (tier < 0 || tier >= TIERS.length) return;
        BlockPos pos = PENDING.get(sp.getUUID());
        if (pos == null) { GuildManager.msg(player, "Open a Guild Hall Banner first.", ChatFormatting.RED); return; }
        ServerLevel level = (ServerLevel) sp.level();
        if (!(level.getBlockEntity(pos) instanceof GuildHallBannerBlockEntity be)) {
            GuildManager.msg(player, "That hall banner is gone.", ChatFormatting.RED);
            PENDING.remove(sp.getUUID());
            return;
        }
        String guild = GuildManager.guild(player);
        if (!guild.equals(be.getGuild())) {
            GuildManager.msg(player, "This banner belongs to the " + Guild.display(be.getGuild()) + ".", ChatFormatting.RED);
            return;
        }
        Tier t = TIERS[tier];
        if (GuildManager.rank(player) < t.minRank()) {
            GuildManager.msg(player, "Requires rank " + GuildRank.name(t.minRank()) + ".", ChatFormatting.RED);
            return;
        }
        int hallLevel = GuildManager.hallLevel(player);
        // maxKnights gives 6 at hall level 0 plus 2 per level, capped at 20, so level 3 allows 12.
        int cap = GuildHall.maxKnights(hallLevel);
        // Only nearby regular knights count, as ownedCount defines them, so Commanders and Medics
        // don't use cap slots.
        int count = ownedCount(level, sp.getUUID(), sp);
        if (count >= cap) {
            GuildManager.msg(player, "You already command the maximum of " + cap + " knights (raise your Hall level for more).", ChatFormatting.RED);
            return;
        }
        // The same hallLevel value feeds both the cap and the discount.
        int cost = GuildHall.discount(t.cost(), hallLevel);
        if (GuildManager.tokens(player) < cost) {
            GuildManager.msg(player, "Not enough tokens (" + GuildManager.tokens(player) + "/" + cost + ").", ChatFormatting.RED);
            return;
        }
        GuildFighterEntity f = ModEntities.GUILD_FIGHTER.get().create(level);
        if (f == null) return;
        f.moveTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, sp.getYRot(), 0f);
        double scale = powerScale(player);
        f.setupGuildFighter(guild, sp.getUUID(), tier, pos, scale);
        if (GuildManager.spendTokens(player, cost)) {
            level.addFreshEntity(f);
            // (count + 1) includes the new knight: with 3 nearby at hall level 3 the message ends
            // "(4/12)".
            GuildManager.msg(player, "Recruited a " + Guild.display(guild) + " " + t.name()
                    + " knight for " + cost + " tokens. (" + (count + 1) + "/" + cap + ")", ChatFormatting.GREEN);
        }
    }
}
