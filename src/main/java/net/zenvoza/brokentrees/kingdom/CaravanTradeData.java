/*
 * Stores two kinds of caravans between kingdom owners in overworld saved data: fixed trades of 12
 * emeralds for 32 iron ingots, and one-off gifts of the sender's held item paid from the guild
 * treasury. A trade contract moves through three states: send creates it in state 0, tick moves it
 * to 1 once its arrival time passes, acceptOldest moves it to 2, and tick then pays both sides and
 * drops it when both deliveries succeed. Gifts from sendGift are handed over by tick once they
 * have arrived and the recipient is online with room. The tick runs once every 20 server ticks
 * from onServerTick.
 */
package net.zenvoza.brokentrees.kingdom;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.zenvoza.brokentrees.guild.GuildManager;
import net.zenvoza.brokentrees.guild.KingdomAllianceData;

@EventBusSubscriber(modid = "brokentrees")
public final class CaravanTradeData extends SavedData {
    private static final int OFFER_COUNT = 12;
    private static final int REQUEST_COUNT = 32;
    /**
     * The cost is charged per whole 1000 blocks, with a floor of 10 applied in sendGift.
     */
    private static final long GIFT_COST_PER_K = 50L; // treasury cost per 1000 blocks distance
    /**
     * Kept in creation order, which acceptOldest relies on to pick the earliest waiting caravan.
     */
    private final List<Contract> contracts = new ArrayList<>();
    private final List<GiftContract> gifts = new ArrayList<>();

    public static CaravanTradeData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(new SavedData.Factory<>(CaravanTradeData::new, CaravanTradeData::load), "brokentrees_player_caravans");
    }

    /**
     * Counts only contracts in state 1, meaning arrived and waiting for this player to accept.
     */
    public int incoming(UUID player) { int count = 0; for (Contract c : contracts) if (player.equals(c.recipient) && c.state == 1) count++; return count; }
    /**
     * Lists online players other than the sender who own a kingdom. They are sorted
     * case-insensitively by name so that an index the sender picks maps to the same player when
     * send rebuilds this list.
     */
    public static List<ServerPlayer> partners(ServerPlayer sender) {
        List<ServerPlayer> result = new ArrayList<>(); if (sender.getServer() == null) return result;
        KingdomData kingdoms = KingdomData.get(sender.getServer());
        for (ServerPlayer candidate : sender.getServer().getPlayerList().getPlayers()) if (!candidate.getUUID().equals(sender.getUUID()) && kingdoms.hasKingdom(candidate.getUUID())) result.add(candidate);
        result.sort(Comparator.comparing(p -> p.getName().getString(), String.CASE_INSENSITIVE_ORDER));
        return result;
    }

    /**
     * Resolves partnerIndex against a freshly rebuilt partners list and rejects it if out of
     * range. Emeralds are taken only after both kingdoms are confirmed; if either is missing, the
     * method returns with no message.
     */
    public void send(ServerPlayer sender, int partnerIndex) {
        if (sender.getServer() == null) return; List<ServerPlayer> partners = partners(sender);
        if (partnerIndex < 0 || partnerIndex >= partners.size()) { sender.displayClientMessage(Component.literal("That trade partner is no longer available.").withStyle(ChatFormatting.RED), false); return; }
        ServerPlayer recipient = partners.get(partnerIndex);
        if (count(sender, Items.EMERALD) < OFFER_COUNT) { sender.displayClientMessage(Component.literal("A caravan needs 12 emeralds in your inventory.").withStyle(ChatFormatting.RED), false); return; }
        KingdomData kingdoms = KingdomData.get(sender.getServer());
        Kingdom from = kingdoms.getByOwner(sender.getUUID()); Kingdom to = kingdoms.getByOwner(recipient.getUUID());
        if (from == null || to == null) return; remove(sender, Items.EMERALD, OFFER_COUNT);
        double dx = from.centerPos().getX() - to.centerPos().getX(); double dz = from.centerPos().getZ() - to.centerPos().getZ();
        // Travel time is twice the horizontal distance between centers, clamped to 200 through
        // 12000 ticks. For example, 3000 blocks gives 6000 ticks, 50 blocks gives 100 raised to
        // 200, and 10000 blocks gives 20000 capped at 12000.
        long travel = Math.max(200, Math.min(12_000, (long) (Math.sqrt(dx * dx + dz * dz) * 2.0)));
        contracts.add(new Contract(UUID.randomUUID(), sender.getUUID(), recipient.getUUID(), sender.getName().getString(), sender.getServer().overworld().getGameTime() + travel));
        setDirty(); sender.displayClientMessage(Component.literal("Caravan departed for " + recipient.getName().getString() + ": 12 emeralds for 32 iron ingots.").withStyle(ChatFormatting.GOLD), false);
    }

    /**
     * Takes the first state-1 contract addressed to this player in list order. The iron check
     * happens before any item is removed, so a refused accept changes nothing.
     */
    public void acceptOldest(ServerPlayer recipient) {
        if (recipient.getServer() == null) return; Contract contract = null;
        for (Contract c : contracts) if (recipient.getUUID().equals(c.recipient) && c.state == 1) { contract = c; break; }
        if (contract == null) { recipient.displayClientMessage(Component.literal("No caravan is awaiting your approval.").withStyle(ChatFormatting.GRAY), false); return; }
        if (count(recipient, Items.IRON_INGOT) < REQUEST_COUNT) { recipient.displayClientMessage(Component.literal("This caravan requests 32 iron ingots.").withStyle(ChatFormatting.RED), false); return; }
        remove(recipient, Items.IRON_INGOT, REQUEST_COUNT); contract.state = 2; setDirty();
        recipient.displayClientMessage(Component.literal("Trade accepted. The caravan ledger will deliver 12 emeralds safely.").withStyle(ChatFormatting.GREEN), false);
    }

    public void tick(MinecraftServer server) {
        long now = server.overworld().getGameTime(); boolean changed = false; Iterator<Contract> it = contracts.iterator();
        while (it.hasNext()) {
            Contract c = it.next();
            // Arrival is announced only if the recipient is online at that moment. The contract
            // still becomes state 1 either way, so it can be accepted later.
            if (c.state == 0 && now >= c.arrivalTick) { c.state = 1; ServerPlayer recipient = server.getPlayerList().getPlayer(c.recipient); if (recipient != null) recipient.displayClientMessage(Component.literal("A caravan from " + c.senderName + " has arrived: 12 emeralds for 32 iron ingots. Open your Kingdom Hall to accept it.").withStyle(ChatFormatting.GOLD), false); changed = true; }
            if (c.state == 2) {
                // Each side's delivery flag is set only when deliver succeeds. An offline player
                // or a full inventory leaves the flag false, and the step is retried on the next
                // pass.
                if (!c.offerDelivered) c.offerDelivered = deliver(server.getPlayerList().getPlayer(c.recipient), new ItemStack(Items.EMERALD, OFFER_COUNT));
                if (!c.requestDelivered) c.requestDelivered = deliver(server.getPlayerList().getPlayer(c.sender), new ItemStack(Items.IRON_INGOT, REQUEST_COUNT));
                // Marks data dirty on every pass while a state-2 contract is pending. The contract
                // is removed only after both the emeralds and the iron have been handed over.
                changed = true; if (c.offerDelivered && c.requestDelivered) it.remove();
            }
        }
        // Gift contracts
        Iterator<GiftContract> git = gifts.iterator();
        while (git.hasNext()) {
            GiftContract gc = git.next();
            // An arrived gift stays queued until the recipient is online and hasRoom reports
            // enough space for the whole stack.
            if (!gc.delivered && now >= gc.arrivalTick) {
                ServerPlayer recipient = server.getPlayerList().getPlayer(gc.recipient);
                if (recipient != null && hasRoom(recipient, gc.item)) {
                    // A copy is added because adding can shrink the passed stack. This keeps
                    // gc.item intact for the count shown in the message below.
                    recipient.getInventory().add(gc.item.copy());
                    gc.delivered = true;
                    recipient.displayClientMessage(Component.literal("🐫 Caravan from " + gc.senderName + " arrived: " + gc.item.getCount() + "x " + gc.item.getHoverName().getString()).withStyle(ChatFormatting.GOLD), false);
                    git.remove();
                    changed = true;
                }
            }
        }
        if (changed) setDirty();
    }

    /**
     * The data is fetched and ticked on every 20th server tick, about once a second at normal tick
     * rate.
     */
    @SubscribeEvent public static void onServerTick(ServerTickEvent.Post event) { if (event.getServer().getTickCount() % 20 == 0) get(event.getServer()).tick(event.getServer()); }
    /**
     * Returns false without touching the inventory when the player is offline or lacks room for
     * the full stack. Otherwise it returns the result of the inventory add.
     */
    private static boolean deliver(ServerPlayer player, ItemStack stack) { if (player == null) return false; if (!hasRoom(player, stack)) return false; return player.getInventory().add(stack); }
    /**
     * Adds up the free space in main inventory slots. An empty slot counts as a full stack, and a
     * slot holding the same item and components counts its remaining space. It stops as soon as
     * the stack fits: for example, 32 iron with one slot holding 50 of 64 gives 14, and an empty
     * slot adds 64, so the answer is true.
     */
    private static boolean hasRoom(Player player, ItemStack stack) { int room = 0; for (ItemStack slot : player.getInventory().items) { if (slot.isEmpty()) room += Math.min(stack.getMaxStackSize(), player.getInventory().getMaxStackSize()); else if (ItemStack.isSameItemSameComponents(slot, stack)) room += Math.max(0, Math.min(slot.getMaxStackSize(), player.getInventory().getMaxStackSize()) - slot.getCount()); if (room >= stack.getCount()) return true; } return false; }
    /**
     * Sums the matching item across all main inventory slots, so a required amount may be split
     * over several stacks.
     */
    private static int count(Player p, Item item) { int total = 0; for (ItemStack stack : p.getInventory().items) if (stack.is(item)) total += stack.getCount(); return total; }
    /**
     * Shrinks matching stacks in slot order until the amount is used up. Callers check count
     * first, so the full amount is present.
     */
    private static void remove(Player p, Item item, int amount) { for (ItemStack stack : p.getInventory().items) { if (amount <= 0) break; if (stack.is(item)) { int take = Math.min(amount, stack.getCount()); stack.shrink(take); amount -= take; } } }

    /**
     * Sends the held main-hand stack to another kingdom owner. Both players must own kingdoms and
     * their guilds must be allied, and the cost comes from the sender's guild treasury rather than
     * from this package's Kingdom.
     */
    public void sendGift(ServerPlayer sender, ServerPlayer recipient) {
        if (sender.getServer() == null) return;
        KingdomData kingdoms = KingdomData.get(sender.getServer());
        Kingdom from = kingdoms.getByOwner(sender.getUUID());
        Kingdom to = kingdoms.getByOwner(recipient.getUUID());
        if (from == null || to == null) {
            sender.displayClientMessage(Component.literal("Both players must have kingdoms.").withStyle(ChatFormatting.RED), false);
            return;
        }
        String fromGuild = GuildManager.guild(sender);
        String toGuild = GuildManager.guild(recipient);
        KingdomAllianceData alliances = KingdomAllianceData.get(sender.getServer());
        // The alliance check compares guild names from GuildManager, not the player kingdoms
        // looked up above.
        if (!alliances.allied(fromGuild, toGuild)) {
            sender.displayClientMessage(Component.literal("You can only send caravans to allied kingdoms.").withStyle(ChatFormatting.RED), false);
            return;
        }
        ItemStack held = sender.getMainHandItem();
        if (held.isEmpty()) {
            sender.displayClientMessage(Component.literal("Hold an item in your main hand to send.").withStyle(ChatFormatting.RED), false);
            return;
        }
        double dx = from.centerPos().getX() - to.centerPos().getX();
        double dz = from.centerPos().getZ() - to.centerPos().getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        // The distance is floored to whole thousands before multiplying. For example, 2500 blocks
        // costs 2 × 50 = 100 tokens, and 800 blocks gives 0, which is raised to the minimum of 10.
        long cost = Math.max(10, (long) (dist / 1000.0) * GIFT_COST_PER_K);
        // This is the guild-side KingdomData, a different class from the one in this package, and
        // it holds the treasury that is charged.
        net.zenvoza.brokentrees.guild.KingdomData guildKingdoms = net.zenvoza.brokentrees.guild.KingdomData.get(sender.getServer());
        net.zenvoza.brokentrees.guild.KingdomData.Kingdom guildKingdom = guildKingdoms.get(fromGuild);
        if (guildKingdom == null || guildKingdom.treasury < cost) {
            sender.displayClientMessage(Component.literal("Kingdom treasury needs " + cost + " tokens.").withStyle(ChatFormatting.RED), false);
            return;
        }
        guildKingdom.treasury -= cost;
        guildKingdoms.markDirty();
        long travel = Math.max(200, Math.min(12_000, (long) (dist * 2.0)));
        // The contract keeps its own copy so that emptying the hand below does not empty the
        // cargo.
        ItemStack cargo = held.copy();
        gifts.add(new GiftContract(UUID.randomUUID(), sender.getUUID(), recipient.getUUID(), sender.getName().getString(), cargo, sender.getServer().overworld().getGameTime() + travel));
        sender.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        setDirty();
        sender.displayClientMessage(Component.literal("🐫 Caravan departed for " + recipient.getName().getString() + " with " + cargo.getCount() + "x " + cargo.getHoverName().getString() + ". Cost: " + cost + " treasury tokens.").withStyle(ChatFormatting.GOLD), false);
    }

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag(); for (Contract c : contracts) list.add(c.save()); tag.put("contracts", list);
        ListTag giftList = new ListTag(); for (GiftContract gc : gifts) giftList.add(gc.save(registries)); tag.put("gifts", giftList);
        return tag;
    }
    /**
     * Rebuilds both lists in their saved order, which keeps the oldest-first order that
     * acceptOldest uses.
     */
    public static CaravanTradeData load(CompoundTag tag, HolderLookup.Provider registries) {
        CaravanTradeData data = new CaravanTradeData(); ListTag contracts = tag.getList("contracts", Tag.TAG_COMPOUND);
        for (int i = 0; i < contracts.size(); i++) data.contracts.add(Contract.load(contracts.getCompound(i)));
        ListTag giftList = tag.getList("gifts", Tag.TAG_COMPOUND);
        for (int i = 0; i < giftList.size(); i++) data.gifts.add(GiftContract.load(giftList.getCompound(i), registries));
        return data;
    }
    private static final class Contract {
        /**
         * state is 0 while travelling, 1 when arrived and awaiting acceptance, and 2 once
         * accepted. offerDelivered tracks the emeralds going to the recipient, and
         * requestDelivered tracks the iron going to the sender.
         */
        final UUID id, sender, recipient; final String senderName; final long arrivalTick; int state; boolean offerDelivered, requestDelivered;
        Contract(UUID id, UUID sender, UUID recipient, String senderName, long arrivalTick) { this.id=id; this.sender=sender; this.recipient=recipient; this.senderName=senderName; this.arrivalTick=arrivalTick; }
        CompoundTag save() { CompoundTag t = new CompoundTag(); t.putUUID("id", id); t.putUUID("sender", sender); t.putUUID("recipient", recipient); t.putString("senderName", senderName); t.putLong("arrival", arrivalTick); t.putInt("state", state); t.putBoolean("offerDelivered", offerDelivered); t.putBoolean("requestDelivered", requestDelivered); return t; }
        static Contract load(CompoundTag t) { Contract c = new Contract(t.getUUID("id"), t.getUUID("sender"), t.getUUID("recipient"), t.getString("senderName"), t.getLong("arrival")); c.state = t.getInt("state"); c.offerDelivered = t.getBoolean("offerDelivered"); c.requestDelivered = t.getBoolean("requestDelivered"); return c; }
    }
    private static final class GiftContract {
        final UUID id, sender, recipient; final String senderName; final ItemStack item; final long arrivalTick; boolean delivered;
        GiftContract(UUID id, UUID sender, UUID recipient, String senderName, ItemStack item, long arrivalTick) { this.id=id; this.sender=sender; this.recipient=recipient; this.senderName=senderName; this.item=item; this.arrivalTick=arrivalTick; }
        CompoundTag save(HolderLookup.Provider registries) { CompoundTag t = new CompoundTag(); t.putUUID("id", id); t.putUUID("sender", sender); t.putUUID("recipient", recipient); t.putString("senderName", senderName); t.put("item", item.save(registries)); t.putLong("arrival", arrivalTick); t.putBoolean("delivered", delivered); return t; }
        /**
         * An item tag that cannot be parsed loads as an empty stack instead of failing the whole
         * load.
         */
        static GiftContract load(CompoundTag t, HolderLookup.Provider registries) { ItemStack item = ItemStack.parse(registries, t.getCompound("item")).orElse(ItemStack.EMPTY); GiftContract gc = new GiftContract(t.getUUID("id"), t.getUUID("sender"), t.getUUID("recipient"), t.getString("senderName"), item, t.getLong("arrival")); gc.delivered = t.getBoolean("delivered"); return gc; }
    }
}
