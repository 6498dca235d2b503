/*
 * Sends the player's own nearby knights on timed routes, resolves those routes when claimed, and
 * also settles instant fights, paying Guild Tokens, Rep and an item scaled by how the party
 * performed. `send` saves the first `minKnights` matching fighters as NBT, removes them from the
 * world and records an `Exp` whose `type` is an index into `TYPES`. `claim` later rebuilds the
 * survivors from that NBT. `fight` rolls the same odds on live entities and leaves survivors where
 * they stand. Both score the party against `expectedPerKnight`, turn that score into survival
 * odds, wounds and a loot multiplier, and store a `Result` for the player.
 */
package net.zenvoza.brokentrees.guild;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.zenvoza.brokentrees.entity.ModEntities;
import net.zenvoza.brokentrees.entity.custom.GuildFighterEntity;
import net.zenvoza.brokentrees.item.ModItems;

/**
 * Sending guild knights out on expeditions, paid in Guild Tokens, Rep and loot. You may run up to
 * {@link GuildExpeditionData#MAX_ACTIVE} at once; nearby knights are packed into the expedition and
 * the survivors respawn when it is claimed.
 */
public final class GuildExpedition {

    private GuildExpedition() {}

    /** An expedition route. */
    public record Type(String name, int minKnights, int durationTicks, int tokens, int rep, Supplier<ItemStack> reward) {}

    /**
     * The position in this array is what gets saved as `Exp.type` and `Result.type`, and the first
     * seven positions index the strength curve in `expectedPerKnight` directly. Inserting or
     * reordering entries therefore changes the meaning of expeditions already saved. Sieges have a
     * duration of 0, so their end tick equals the launch tick and `claim` accepts them at once.
     */
    public static final Type[] TYPES = {
            new Type("Patrol the Borders",   1, 4000, 80, 60, () -> new ItemStack(Items.IRON_INGOT, 8)),
            new Type("Raid a Bandit Camp",   3, 9000, 200, 150, () -> new ItemStack(Items.DIAMOND, 4)),
            new Type("Hunt a Great Beast",   5, 14000, 400, 300, () -> new ItemStack(ModItems.BLACK_OPAL.get(), 3)),
            new Type("Plunder the Deep Vault", 8, 20000, 700, 500, () -> new ItemStack(ModItems.GILDED_VAULT_KEY.get(), 2)),
            new Type("Siege the Black Fortress", 12, 26000, 1100, 800, () -> new ItemStack(ModItems.VOID_KEY.get(), 2)),
            new Type("War of Conquest",      16, 32000, 1700, 1200, () -> new ItemStack(ModItems.ASCENDANT_REAVER_KEY.get(), 1)),
            new Type("Grand Campaign",       20, 40000, 2600, 1800, () -> new ItemStack(ModItems.ASCENDANT_VOID_KEY.get(), 2)),
            // --- Supply runs: escort a convoy and deliver goods. ---
            new Type("Supply Run: Village Relief",      3, 6500, 120, 90, () -> new ItemStack(Items.GOLD_INGOT, 5)),
            new Type("Supply Run: Iron Caravan",        4, 8500, 190, 140, () -> new ItemStack(Items.IRON_INGOT, 18)),
            new Type("Supply Run: Arrow Convoy",        5, 10500, 260, 190, () -> new ItemStack(Items.ARROW, 48)),
            new Type("Supply Run: Royal Treasury",      7, 13500, 380, 280, () -> new ItemStack(Items.GOLD_INGOT, 14)),
            new Type("Supply Run: Warfront Supplies",   10, 17500, 600, 450, () -> new ItemStack(Items.DIAMOND, 5)),
            new Type("Supply Run: Grand Logistics",     14, 22000, 900, 700, () -> new ItemStack(ModItems.GILDED_VAULT_KEY.get(), 1)),
            // --- Monster hunts: track and slay a named predator. ---
            new Type("Monster Hunt: Night Stalkers",    4, 8000, 180, 130, () -> new ItemStack(Items.GUNPOWDER, 16)),
            new Type("Monster Hunt: Cave Horror",       6, 11500, 320, 240, () -> new ItemStack(Items.ENDER_PEARL, 4)),
            new Type("Monster Hunt: Nether Predator",   8, 15000, 520, 390, () -> new ItemStack(Items.BLAZE_ROD, 8)),
            new Type("Monster Hunt: Ancient Beast",     11, 19000, 800, 600, () -> new ItemStack(ModItems.BLACK_OPAL.get(), 5)),
            new Type("Monster Hunt: Void Stalker",      15, 24000, 1200, 900, () -> new ItemStack(ModItems.VOID_KEY.get(), 1)),
            new Type("Monster Hunt: Apex Horror",       20, 30000, 1800, 1400, () -> new ItemStack(ModItems.ASCENDANT_REAVER_KEY.get(), 1)),
            // --- Camp sieges (no duration). ---
            new Type("Siege: Assault the Bandit Camp",  3,  0, 350, 250, () -> new ItemStack(Items.GOLD_INGOT, 8)),
            new Type("Siege: Storm the Raider Fortress", 6, 0, 700, 500, () -> new ItemStack(Items.DIAMOND, 4)),
            new Type("Siege: Break the Warband Stronghold", 9, 0, 1200, 900, () -> new ItemStack(ModItems.BLACK_OPAL.get(), 5)),
    };

    /**
     * An out-of-range index yields null. `send` and `fight` then stop silently, and `claim` drops
     * the stored entry.
     */
    public static Type type(int i) {
        return i >= 0 && i < TYPES.length ? TYPES[i] : null;
    }

    /**
     * Launches an expedition with the nearby idle knights.
     */
    public static void send(Player player, int typeIndex) {
        // Only a server-side player with a live server can launch; anything else returns without a
        // message.
        if (!(player instanceof ServerPlayer sp) || sp.getServer() == null) {
            return;
        }
        if (!GuildManager.inGuild(player)) {
            GuildManager.msg(player, "Join a guild first.", ChatFormatting.RED);
            return;
        }
        Type t = type(typeIndex);
        if (t == null) {
            return;
        }
        GuildExpeditionData data = GuildExpeditionData.get(sp.getServer());
        // The cap is checked here; `GuildExpeditionData.add` does not enforce it.
        if (data.count(sp.getUUID()) >= GuildExpeditionData.MAX_ACTIVE) {
            GuildManager.msg(player, "You can run at most " + GuildExpeditionData.MAX_ACTIVE
                    + " expeditions at once.", ChatFormatting.RED);
            return;
        }
        ServerLevel level = sp.serverLevel();
        // The search box is the player's bounding box grown by 96 blocks in every direction.
        AABB box = sp.getBoundingBox().inflate(96);
        List<GuildFighterEntity> idle = level.getEntitiesOfClass(GuildFighterEntity.class, box,
                f -> f.isAlive() && !f.isCaptain() && !f.isMedic()
                        && sp.getUUID().equals(f.getOwner()));
        // Having more matching knights than required is fine; only the first `minKnights` of them
        // are taken.
        if (idle.size() < t.minKnights()) {
            GuildManager.msg(player, "Need " + t.minKnights() + " knights nearby (have "
                    + idle.size() + ").", ChatFormatting.RED);
            return;
        }
        // Take the party as saved NBT, removing the entities.
        ListTag knights = new ListTag();
        // The party is exactly `minKnights` knights, picked in the order `getEntitiesOfClass`
        // returned them, so any extra knights stay behind.
        for (int i = 0; i < t.minKnights(); i++) {
            GuildFighterEntity f = idle.get(i);
            // Saving must happen before `discard()`, because this NBT is the only record of the
            // knight while it is away; `claim` loads it back.
            knights.add(f.saveWithoutId(new CompoundTag()));
            f.discard();
        }
        // For example, launching "Patrol the Borders" at tick 10000 sets the end to 14000, and
        // `claim` refuses until the game time reaches it.
        long end = level.getGameTime() + t.durationTicks();
        data.add(sp.getUUID(), new GuildExpeditionData.Exp(typeIndex, end,
                GuildManager.guild(sp), knights));
        ExpeditionSync.sync(sp);
        GuildManager.msg(player, "Expedition launched: " + t.name() + " ("
                + t.minKnights() + " knights deployed).", ChatFormatting.GREEN);
    }

    /** Strength of one knight for expeditions, by tier. */
    private static double tierScore(int tier) {
        // The tier is clamped into 0..3 first, so tier 7 scores 6.0 and a negative tier scores
        // 1.0.
        return switch (Math.max(0, Math.min(3, tier))) {
            case 1 -> 2.0;
            case 2 -> 3.5;
            case 3 -> 6.0;
            default -> 1.0;
        };
    }

    /** Small multiplier from a knight's trait. */
    private static double traitMult(int trait) {
        // Any trait outside 1..5 leaves the strength unchanged.
        return switch (trait) {
            case 1 -> 1.15;
            case 2 -> 1.05;
            case 3 -> 1.20;
            case 4 -> 1.25;
            case 5 -> 1.10;
            default -> 1.0;
        };
    }

    /**
     * Resolves the finished expedition at {@code index}: rolls success and deaths for the party,
     * respawns survivors next to the player, pays scaled loot, then stores an outcome summary.
     */
    public static void claim(Player player, int index) {
        if (!(player instanceof ServerPlayer sp) || sp.getServer() == null) {
            return;
        }
        GuildExpeditionData data = GuildExpeditionData.get(sp.getServer());
        // The index is a position in the player's list of active expeditions, and it shifts once
        // an earlier entry is removed.
        GuildExpeditionData.Exp e = data.get(sp.getUUID(), index);
        if (e == null) {
            GuildManager.msg(player, "No active expedition.", ChatFormatting.GRAY);
            return;
        }
        ServerLevel level = sp.serverLevel();
        if (level.getGameTime() < e.endTime) {
            GuildManager.msg(player, "Your knights are still away.", ChatFormatting.YELLOW);
            return;
        }
        Type t = type(e.type);
        // With an unknown route, the entry is removed with no respawn, no payout and no stored
        // result.
        if (t == null) {
            data.removeAt(sp.getUUID(), index);
            return;
        }
        RandomSource rng = sp.getRandom();
        int n = e.knights.size();

        // Party strength from each knight's tier (legacy-aware) and trait.
        double squad = 0.0;
        for (int i = 0; i < n; i++) {
            CompoundTag k = e.knights.getCompound(i);
            // `LegacyTier` entries come from the old tier-array format converted in
            // `GuildExpeditionData.load`.
            int tier = k.contains("LegacyTier") ? k.getInt("LegacyTier") : k.getInt("Tier");
            squad += tierScore(tier) * traitMult(k.getInt("Trait"));
        }
        double avg = n > 0 ? squad / n : 0;
        double perKnight = expectedPerKnight(e.type);
        double ratio = perKnight > 0 ? avg / perKnight : 1.0;
        // Example: three tier-1 knights with trait 0 give a squad of 6.0 and an average of 2.0. On
        // "Raid a Bandit Camp" (expected 1.8) the ratio is about 1.11, and the random 0.85..1.15
        // factor puts perf between about 0.94 and 1.28.
        double perf = ratio * (0.85 + rng.nextDouble() * 0.3);

        // Per-knight survival never hits 0% or 100% outright, but a stronger party is far safer.
        double survive = clamp(0.85 + 0.5 * (perf - 1.0), 0.30, 0.99);
        // This scale is used only when setting up a legacy entry from its tier.
        double scale = GuildGarrison.powerScale(player);
        int returned = 0, lost = 0, wounded = 0;
        for (int i = 0; i < n; i++) {
            // A knight whose roll exceeds the survival chance is counted as lost and never
            // respawned.
            if (rng.nextDouble() > survive) {
                lost++;
                continue;                  // this knight fell on the expedition
            }
            CompoundTag k = e.knights.getCompound(i);
            GuildFighterEntity f = ModEntities.GUILD_FIGHTER.get().create(level);
            // If entity creation fails, the knight is counted as neither returned nor lost.
            if (f == null) {
                continue;
            }
            if (k.contains("LegacyTier")) {                 // legacy packed-tier entry
                f.moveTo(sp.getX(), sp.getY(), sp.getZ(), sp.getYRot(), 0f);
                f.setupGuildFighter(e.guild, sp.getUUID(), k.getInt("LegacyTier"), sp.blockPosition(), scale);
            } else {                                         // full saved knight
                f.load(k);
                // The saved NBT carries the old UUID, so a new one avoids clashing with any entity
                // that already holds it in the level.
                f.setUUID(UUID.randomUUID());                // fresh identity for the respawned return
                f.moveTo(sp.getX(), sp.getY(), sp.getZ(), sp.getYRot(), 0f);
            }
            if (perf < 1.0) {            // a shaky performance leaves the knight wounded
                // Example: with perf 0.6 and max health 20, the knight comes back at 12 health.
                // Perf 0.1 is floored to 0.2, giving 4 health.
                float hp = (float) clamp(perf, 0.2, 1.0) * f.getMaxHealth();
                f.setHealth(Math.max(1f, Math.min(f.getMaxHealth(), hp)));
                wounded++;
            }
            level.addFreshEntity(f);
            returned++;
        }

        // Pay out scaled to performance.
        double lootMult = clamp(0.35 + 0.65 * perf, returned > 0 ? 0.35 : 0.0, 1.6);
        int tokens = (int) Math.round(t.tokens() * lootMult);
        int rep = (int) Math.round(t.rep() * lootMult);
        GuildManager.addTokens(player, tokens);
        GuildManager.addRep(player, rep);

        ItemStack reward = t.reward().get();
        int count = (int) Math.round(reward.getCount() * lootMult);
        if (count > 0) {
            // The stack is capped at its maximum size; for example, 48 arrows times 1.6 gives 77,
            // which becomes 64.
            reward.setCount(Math.min(count, reward.getMaxStackSize()));
            // Whatever the inventory cannot hold is dropped at the player's feet.
            if (!player.getInventory().add(reward)) {
                player.drop(reward, false);
            }
        }
        // The entry is removed only after payment, which moves every later expedition down one
        // index.
        data.removeAt(sp.getUUID(), index);
        ExpeditionSync.sync(sp);

        // Verdict 0 (nobody returned) .. 4 (best performance).
        int verdict = returned == 0 ? 0 : perf >= 1.25 ? 4 : perf >= 1.0 ? 3 : perf >= 0.7 ? 2 : 1;
        data.setResult(sp.getUUID(), new GuildExpeditionData.Result(
                e.type, n, returned, lost, wounded, tokens, rep, count, verdict));
    }

    /**
     * Resolves a fight on the spot with the nearby idle knights. Separate from {@link #claim} --- the
     * loot is paid immediately here, but only if at least one knight survives.
     */
    public static void fight(Player player, int typeIndex) {
        if (!(player instanceof ServerPlayer sp) || sp.getServer() == null) {
            return;
        }
        // Unlike `send`, this path does not check `MAX_ACTIVE` and stores nothing in the active
        // list.
        if (!GuildManager.inGuild(player)) {
            GuildManager.msg(player, "Join a guild first.", ChatFormatting.RED);
            return;
        }
        Type t = type(typeIndex);
        if (t == null) {
            return;
        }
        ServerLevel level = sp.serverLevel();
        AABB box = sp.getBoundingBox().inflate(96);
        List<GuildFighterEntity> idle = level.getEntitiesOfClass(GuildFighterEntity.class, box,
                f -> f.isAlive() && !f.isCaptain() && !f.isMedic()
                        && sp.getUUID().equals(f.getOwner()));
        if (idle.size() < t.minKnights()) {
            GuildManager.msg(player, "Need " + t.minKnights() + " knights nearby (have "
                    + idle.size() + ").", ChatFormatting.RED);
            return;
        }
        RandomSource rng = sp.getRandom();
        // Copying the sublist keeps the party independent of the query's result list.
        List<GuildFighterEntity> party = new ArrayList<>(
                idle.subList(0, t.minKnights()));
        int n = party.size();

        // Strength from each live knight's tier + trait.
        double squad = 0.0;
        for (GuildFighterEntity f : party) {
            // Strength is read from the live entity's tier and trait rather than from saved NBT.
            squad += tierScore(f.getTier()) * traitMult(f.getTrait());
        }
        double avg = n > 0 ? squad / n : 0;
        double perKnight = expectedPerKnight(typeIndex);
        double ratio = perKnight > 0 ? avg / perKnight : 1.0;
        double perf = ratio * (0.85 + rng.nextDouble() * 0.3);
        double survive = clamp(0.85 + 0.5 * (perf - 1.0), 0.30, 0.99);

        int returned = 0, lost = 0, wounded = 0;
        for (GuildFighterEntity f : party) {
            if (rng.nextDouble() > survive) {
                // Only fallen knights are removed; survivors stay in the world where they are.
                f.discard();                 // the knight falls
                lost++;
                continue;
            }
            if (perf < 1.0) {                // scraped through --- left wounded
                float hp = (float) clamp(perf, 0.2, 1.0) * f.getMaxHealth();
                f.setHealth(Math.max(1f, Math.min(f.getMaxHealth(), hp)));
                wounded++;
            }
            returned++;
        }

        double lootMult = clamp(0.35 + 0.65 * perf, returned > 0 ? 0.35 : 0.0, 1.6);
        int tokens = (int) Math.round(t.tokens() * lootMult);
        int rep = (int) Math.round(t.rep() * lootMult);
        int loot = 0;
        // Tokens, Rep and the item are granted only if someone survived. The `Result` still
        // records the computed amounts either way.
        if (returned > 0) {
            GuildManager.addTokens(player, tokens);
            GuildManager.addRep(player, rep);
            ItemStack reward = t.reward().get();
            loot = (int) Math.round(reward.getCount() * lootMult);
            if (loot > 0) {
                reward.setCount(Math.min(loot, reward.getMaxStackSize()));
                if (!player.getInventory().add(reward)) {
                    player.drop(reward, false);
                }
            }
        }

        int verdict = returned == 0 ? 0 : perf >= 1.25 ? 4 : perf >= 1.0 ? 3 : perf >= 0.7 ? 2 : 1;
        GuildExpeditionData.get(sp.getServer()).setResult(sp.getUUID(), new GuildExpeditionData.Result(
                typeIndex, n, returned, lost, wounded, tokens, rep, loot, verdict));
    }

    /**
     * Expected average knight strength for a route; routes after the seven main ones use the value of
     * the largest main route whose party size they reach.
     */
    private static double expectedPerKnight(int idx) {
        double[] curve = {
                1, 1.8, 2.8, 3.8, 5.0, 6.2, 7.2,
                8.4, 9.6, 10.8, 12, 13.2, 14.4, 15.6, 16.8, 18, 19.2
        };
        int i = idx;
        Type t = type(idx);
        // Example: "Supply Run: Iron Caravan" needs 4 knights. The largest main route at or below
        // that is index 1 (3 knights), so it uses 1.8. A siege needing 9 knights maps to index 3
        // and uses 3.8.
        if (t != null && idx >= 7) {
            i = 0;
            for (int j = 1; j < 7; j++) {
                if (TYPES[j].minKnights() <= t.minKnights()) {
                    i = j;
                }
            }
        }
        // Index is clamped, so negative indices use 1 and unknown indices past the routes use 19.2.
        return curve[Math.max(0, Math.min(curve.length - 1, i))];
    }

    /**
     * Values below `lo` return `lo`; everything else is capped at `hi`.
     */
    private static double clamp(double v, double lo, double hi) {
        return v < lo ? lo : Math.min(v, hi);
    }
}
