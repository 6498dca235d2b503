package net.zenvoza.brokentrees.guild;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.zenvoza.brokentrees.block.entity.GuildWarehouseBlockEntity;
import net.zenvoza.brokentrees.entity.ModEntities;
import net.zenvoza.brokentrees.entity.custom.CaravanTraderEntity;

/**
 * Guild trader caravans. Four {@link #PARTNERS partner houses} take turns sending a caravan to
 * guild members' colonies, each with a set of token-priced offers whose prices shift daily.
 * Goods are exchanged through the nearest guild warehouse.
 */
@EventBusSubscriber(modid = "brokentrees")
public final class GuildTrade {
    private GuildTrade() {}

    /** A trading partner house. */
    public record Partner(String name, int color) {}

    /**
     * The array index is the partner number used by Offer.partner, caravanPartner and
     * setupCaravan. Reordering it changes both the rotation and which offers each house owns.
     */
    public static final Partner[] PARTNERS = {
            new Partner("Ironhold", -4802874),
            new Partner("Greenvale", -7356577),
            new Partner("Stonehaven", -3626888),
            new Partner("Mistwood", -9457542)
    };

    /**
     * One tradable good offered by a partner, priced in guild tokens. {@code colonyBuys} is set by
     * sellOffer: the partner buys these goods from the colony (the Trade Post's Sell).
     */
    public record Offer(int partner, String id, Supplier<ItemStack> goods, int baseTokens, boolean colonyBuys) {}

    /**
     * Filled once in the static block below. List position is the only ordering the offers have.
     */
    private static final List<Offer> OFFERS = new ArrayList<>();
    static {
        // partner 0, Ironhold — mining goods
        OFFERS.add(sellOffer(0, "iron_raw", 30, () -> new ItemStack(Items.RAW_IRON, 16)));
        OFFERS.add(sellOffer(0, "iron_coal", 16, () -> new ItemStack(Items.COAL, 32)));
        OFFERS.add(buyOffer(0, "iron_ingot", 28, () -> new ItemStack(Items.IRON_INGOT, 16)));
        OFFERS.add(buyOffer(0, "iron_diamond", 55, () -> new ItemStack(Items.DIAMOND, 3)));
        // partner 1, Greenvale — farming goods
        OFFERS.add(sellOffer(1, "green_wheat", 14, () -> new ItemStack(Items.WHEAT, 32)));
        OFFERS.add(sellOffer(1, "green_carrot", 12, () -> new ItemStack(Items.CARROT, 32)));
        OFFERS.add(buyOffer(1, "green_sapling", 10, () -> new ItemStack(Items.OAK_SAPLING, 8)));
        OFFERS.add(buyOffer(1, "green_bonemeal", 12, () -> new ItemStack(Items.BONE_MEAL, 16)));
        // partner 2, Stonehaven — stone goods
        OFFERS.add(sellOffer(2, "stone_cobble", 10, () -> new ItemStack(Items.COBBLESTONE, 64)));
        OFFERS.add(sellOffer(2, "stone_stone", 16, () -> new ItemStack(Items.STONE, 64)));
        OFFERS.add(buyOffer(2, "stone_bricks", 16, () -> new ItemStack(Items.STONE_BRICKS, 32)));
        OFFERS.add(buyOffer(2, "stone_quartz", 20, () -> new ItemStack(Items.QUARTZ, 8)));
        // partner 3, Mistwood — wood goods
        OFFERS.add(sellOffer(3, "wood_oak", 18, () -> new ItemStack(Items.OAK_LOG, 32)));
        OFFERS.add(sellOffer(3, "wood_spruce", 18, () -> new ItemStack(Items.SPRUCE_LOG, 32)));
        OFFERS.add(buyOffer(3, "wood_charcoal", 12, () -> new ItemStack(Items.CHARCOAL, 16)));
        OFFERS.add(buyOffer(3, "wood_honeycomb", 16, () -> new ItemStack(Items.HONEYCOMB, 8)));
    }

    /**
     * The argument order here (partner, id, tokens, goods) differs from the Offer record's
     * (partner, id, goods, tokens). sellOffer sets colonyBuys to true and buyOffer sets it to
     * false.
     */
    private static Offer sellOffer(int p, String id, int t, Supplier<ItemStack> g) {
        return new Offer(p, id, g, t, true);
    }

    private static Offer buyOffer(int p, String id, int t, Supplier<ItemStack> g) {
        return new Offer(p, id, g, t, false);
    }

    /**
     * Returns the backing list itself, so a caller that modifies it changes the offers for
     * everyone.
     */
    public static List<Offer> offers() {
        return OFFERS;
    }

    /**
     * An out-of-range index gives null instead of throwing, so callers must check the result.
     */
    public static Partner partner(int i) {
        return (i < 0 || i >= PARTNERS.length) ? null : PARTNERS[i];
    }

    /**
     * Starting at Long.MIN_VALUE makes the first tick after load always count as a new day, so
     * caravans are checked right after startup.
     */
    private static long lastDay = Long.MIN_VALUE;
    private static int announced = -1;

    /**
     * Which partner is caravan-active on {@code day}, or -1. Each 6-day cycle has one active
     * partner on its first two days; the partner advances with every cycle.
     */
    public static int caravanPartner(long day) {
        // floorMod keeps the position in the cycle within 0..5. Example: day 13 is position 1 of
        // cycle 2, so partner 2 is active; day 14 is position 2, so no partner is.
        int pos = (int) Math.floorMod(day, 6L);
        if (pos >= 2) return -1;
        long cycle = day / 6L;
        return Math.floorMod(cycle, PARTNERS.length);
    }

    /**
     * Current token price for an offer on {@code day}: a daily swing of -15% to +20%, further
     * scaled when the offering partner is the one currently caravaning.
     */
    public static int priceFor(Offer o, long day, int active) {
        // Prices are recomputed from day, partner and id rather than stored, so every call on the
        // same day agrees. String.hashCode is fixed by the language, so prices also stay the same
        // across restarts. The int cast keeps only the low 32 bits.
        int seed = (int) (day * 2654435761L ^ (o.partner() * 40503L) ^ o.id().hashCode());
        // floorMod keeps the band non-negative even when the seed is negative.
        int band = Math.floorMod(seed, 36);                     // 0..35
        double factor = 0.85 + band / 100.0;                    // 0.85 .. 1.20
        double price = o.baseTokens() * factor;
        // Example: base 30 with band 15 gives factor 1.00 and 30 tokens. With this partner
        // caravaning, a colonyBuys offer becomes 37.5, rounding to 38, and any other offer becomes
        // 25.5, rounding to 26.
        if (o.partner() == active) {
            price *= o.colonyBuys() ? 1.25 : 0.85;
        }
        // The price is never below 1 token, whatever the base and factors.
        return Math.max(1, (int) Math.round(price));
    }

    /**
     * Runs offer {@code index} at today's price. A sell offer (colonyBuys) takes the goods from the
     * nearest warehouse, then the player's inventory, and pays the price; a buy offer spends the
     * price and puts the goods into the warehouse, or the player's inventory when there is none.
     */
    public static void execute(Player p, int index) {
        if (!(p instanceof ServerPlayer sp) || index < 0 || index >= OFFERS.size()) return;
        Offer o = OFFERS.get(index);
        long day = sp.level().getDayTime() / 24000L;
        int price = priceFor(o, day, caravanPartner(day));
        ItemStack goods = o.goods().get();
        String what = goods.getCount() + "x " + goods.getHoverName().getString();
        Container wh = findWarehouse(sp);
        if (o.colonyBuys()) {
            int have = countItems(sp, goods) + (wh == null ? 0 : countContainer(wh, goods));
            if (have < goods.getCount()) {
                GuildManager.msg(sp, "Need " + what + " to sell (have " + have + ").", ChatFormatting.RED);
                return;
            }
            int fromWarehouse = wh == null ? 0 : removeContainer(wh, goods, goods.getCount());
            removeItems(sp, goods, goods.getCount() - fromWarehouse);
            GuildManager.addTokens(sp, price);
            GuildManager.msg(sp, "Sold " + what + " for " + price + " tokens.", ChatFormatting.GREEN);
        } else {
            if (!GuildManager.spendTokens(sp, price)) {
                GuildManager.msg(sp, "Not enough tokens (" + GuildManager.tokens(sp) + "/" + price + ").", ChatFormatting.RED);
                return;
            }
            ItemStack rest = wh == null ? goods : insert(wh, goods);
            if (!rest.isEmpty() && !sp.getInventory().add(rest)) sp.drop(rest, false);
            GuildManager.msg(sp, "Bought " + what + " for " + price + " tokens"
                    + (wh == null ? "." : ", delivered to your warehouse."), ChatFormatting.GREEN);
        }
    }

    // ── colony-warehouse exchange ─────────────────────────────────────────────────────

    /** Finds the nearest guild warehouse around the player. */
    private static Container findWarehouse(ServerPlayer sp) {
        ServerLevel level = sp.serverLevel();
        BlockPos center = sp.blockPosition();
        // Scans a 25 by 11 by 25 box around the player, 6875 positions. When distances are equal
        // the first one found wins, since only a strictly closer one replaces it.
        int r = 12;
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        Container best = null;
        double bestD = Double.MAX_VALUE;
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -5; dy <= 5; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    mp.set(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
                    if (level.getBlockEntity(mp) instanceof GuildWarehouseBlockEntity wh) {
                        double d = mp.distSqr(center);
                        if (d < bestD) { bestD = d; best = wh; }
                    }
                }
            }
        }
        return best;
    }

    /**
     * isSameItem compares item type only, so stacks with different components are counted
     * together.
     */
    private static int countContainer(Container c, ItemStack like) {
        int n = 0;
        for (int i = 0; i < c.getContainerSize(); i++) {
            ItemStack s = c.getItem(i);
            if (!s.isEmpty() && ItemStack.isSameItem(s, like)) n += s.getCount();
        }
        return n;
    }

    /**
     * Returns how many were actually taken, which can be less than requested. setChanged only
     * fires when something was removed.
     */
    private static int removeContainer(Container c, ItemStack like, int amount) {
        int removed = 0;
        for (int i = 0; i < c.getContainerSize() && removed < amount; i++) {
            ItemStack s = c.getItem(i);
            if (s.isEmpty() || !ItemStack.isSameItem(s, like)) continue;
            int take = Math.min(amount - removed, s.getCount());
            s.shrink(take);
            removed += take;
        }
        if (removed > 0) c.setChanged();
        return removed;
    }

    /** Inserts as much of {@code stack} as fits; returns the leftover. */
    private static ItemStack insert(Container c, ItemStack stack) {
        for (int i = 0; i < c.getContainerSize() && !stack.isEmpty(); i++) {
            ItemStack s = c.getItem(i);
            if (s.isEmpty()) { c.setItem(i, stack.copy()); return ItemStack.EMPTY; }
            if (ItemStack.isSameItemSameComponents(s, stack)) {
                // Room is bounded by both the item's and the container's stack limit.
                int max = Math.min(s.getMaxStackSize(), c.getMaxStackSize());
                int room = max - s.getCount();
                int move = Math.min(room, stack.getCount());
                if (move > 0) { s.grow(move); stack.shrink(move); c.setChanged(); }
            }
        }
        return stack;
    }

    private static int countItems(Player p, ItemStack like) {
        Inventory inv = p.getInventory();
        int total = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (!s.isEmpty() && ItemStack.isSameItem(s, like)) total += s.getCount();
        }
        return total;
    }

    /**
     * Takes what it can and reports no shortfall, so callers should check countItems first.
     */
    private static void removeItems(Player p, ItemStack like, int amount) {
        Inventory inv = p.getInventory();
        for (int i = 0; i < inv.getContainerSize() && amount > 0; i++) {
            ItemStack s = inv.getItem(i);
            if (s.isEmpty() || !ItemStack.isSameItem(s, like)) continue;
            int take = Math.min(amount, s.getCount());
            s.shrink(take);
            amount -= take;
        }
    }

    // ── caravan spawning ────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // A day is 24000 ticks, always read from the overworld regardless of which level players
        // are in.
        long day = server.overworld().getDayTime() / 24000L;
        // Any change of day, including setting the time back, triggers a new check.
        if (day != lastDay) {
            lastDay = day;
            // On each new day, send caravans for the active partner to colonies that lack one.
            int partner = caravanPartner(day);
            if (partner >= 0) {
                ensureCaravans(server, partner);
            }
        }
    }

    /** Spawns one caravan per online guild member for {@code partner} that doesn't already have one near. */
    private static void ensureCaravans(MinecraftServer server, int partner) {
        for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
            if (!GuildManager.inGuild(sp)) continue;
            long colonyLong = sp.getData(ModGuildAttachments.COLONY_POS);
            // A value of 0 means no colony is recorded.
            if (colonyLong == 0L) continue;
            BlockPos colony = BlockPos.of(colonyLong);
            ServerLevel level = sp.serverLevel();
            // Colonies in unloaded chunks are skipped, so spawning never forces a load.
            if (!level.isLoaded(colony)) continue;
            // A living caravan of any partner within 48 blocks of the colony blocks a new one.
            AABB near = new AABB(colony).inflate(48.0);
            if (!level.getEntitiesOfClass(CaravanTraderEntity.class, near, e -> e.isAlive()).isEmpty()) continue;
            double ang = level.random.nextDouble() * Math.PI * 2.0;
            int dist = 20;
            // The spawn point lies on a circle of radius 20 around the colony; for example, angle
            // 0 gives x + 20 at the same z.
            int x = colony.getX() + (int) Math.round(Math.cos(ang) * dist);
            int z = colony.getZ() + (int) Math.round(Math.sin(ang) * dist);
            // Height comes from the surface ignoring leaves, so the colony's own y only picks the
            // column.
            BlockPos at = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, colony.getY(), z));
            CaravanTraderEntity caravan = ModEntities.CARAVAN_TRADER.get().create(level);
            if (caravan == null) continue;
            // Adding 0.5 centers the caravan in the block.
            caravan.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, level.random.nextFloat() * 360f, 0f);
            caravan.setupCaravan(partner, colony);
            level.addFreshEntity(caravan);
            GuildManager.msg(sp, "A " + PARTNERS[partner].name() + " caravan is approaching your colony!",
                    ChatFormatting.GOLD);
        }
    }
}
