/*
 * Drives the mod's items and item-driven blocks on a simulated server the way a player would: it
 * places blocks by using an item on the block beneath, right-clicks them with a held stack,
 * attacks spawned husks and ticks the server so held or worn gear can apply its effects. Before
 * each test, start builds a new server, overworld and player. Every helper acts through that one
 * player. Results are read back from block states, effects, attributes, dropped item entities and
 * the player's received chat messages.
 */
package net.zenvoza.brokentrees.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.Consumer;

import com.google.common.collect.Multimap;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.registries.ComponentRegistry;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.zenvoza.brokentrees.attunement.Attunement;
import net.zenvoza.brokentrees.block.custom.InfusionAltarBlock;
import net.zenvoza.brokentrees.block.custom.VaultBlock;
import net.zenvoza.brokentrees.client.DemonStaffRenderer;
import net.zenvoza.brokentrees.entity.custom.VoidBoltProjectile;
import net.zenvoza.brokentrees.guild.GuildManager;
import net.zenvoza.brokentrees.item.custom.DemonStaffItem;
import net.zenvoza.brokentrees.magic.VoidClass;
import net.zenvoza.brokentrees.magic.VoidMagic;
import net.zenvoza.brokentrees.magic.VoidSpell;
import net.zenvoza.brokentrees.villager.ModVillagers;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/** The altar, vault and forge, and the items with their own behaviour, reached as a player reaches them. */
class ItemJobsTest {
    /**
     * The simulated server; tests call tick on it to let per-tick item and armour logic run before
     * checking effects.
     */
    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer player;

    @BeforeEach
    void start() {
        // Mods are loaded before the server is built, and the tests then resolve every mod item
        // through the ModItems holders.
        ModLoader.loadMods();
        server = new MinecraftServer();
        level = server.overworld();
        // Every helper below acts as this one player, so its hand, inventory and message list
        // carry state from step to step within a test.
        player = server.addPlayer("Dev");
    }

    /**
     * Clicks the top face of the block below the target, so the placed block lands at the target
     * itself: for at (2, 64, 0) the hit is on (2, 63, 0) facing up, and the block appears at (2,
     * 64, 0).
     */
    private void place(Item item, BlockPos at) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(at.below()), Direction.UP, at.below(), false));
    }

    /**
     * Right-clicks the block at the target itself. The same stack instance goes into the hand and
     * into the use call, so a caller holding that stack sees what the block did to it; the forge
     * test reads the sword's damage and enchantments this way.
     */
    private void use(BlockPos at, ItemStack held) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        player.gameMode.useItemOn(player, level, held, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(at), Direction.UP, at, false));
    }

    /**
     * Wraps a fresh one-item stack, so the caller has no reference to it and must check
     * consumption through getMainHandItem.
     */
    private void use(BlockPos at, Item held) {
        use(at, new ItemStack(held));
    }

    /**
     * Uses the held stack in the air with no block targeted, which is how pouches, oaths, sigils
     * and the void spellbook are triggered.
     */
    private void useItem(ItemStack held) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        player.gameMode.useItem(player, level, held, InteractionHand.MAIN_HAND);
    }

    private String lastMessage() {
        // Reads only the newest message; on an empty message list the index is -1 and the get call
        // throws.
        return player.receivedMessages.get(player.receivedMessages.size() - 1).getString();
    }

    private boolean told(String text) {
        // Matches a substring in any message received so far, for checks where later messages may
        // have followed the one wanted.
        return player.receivedMessages.stream().anyMatch(c -> c.getString().contains(text));
    }

    private Husk dummy(double x, double z, float health) {
        // BlockPos.containing floors the coordinates, so a husk at x 1.5, z 0.5 stands in block
        // (1, 64, 0), one block beside a player near the origin.
        Husk husk = EntityType.HUSK.spawn(level, BlockPos.containing(x, 64, z), MobSpawnType.COMMAND);
        // With AI off the husk neither moves nor fights back, so positions and health readings
        // stay predictable.
        husk.setNoAi(true);
        husk.getAttribute(Attributes.MAX_HEALTH).setBaseValue(health);
        // Health is set after the max-health base value because vanilla clamps health to the
        // current maximum; the other order would cap a 500 request at the default maximum.
        husk.setHealth(health);
        return husk;
    }

    private List<String> tooltip(Item item) {
        // Builds the tooltip of a fresh default stack with an empty context and the normal flag.
        // Tests compare whole lines with contains, so the text must match a line exactly.
        return new ItemStack(item).getTooltipLines(Item.TooltipContext.EMPTY, player, TooltipFlag.NORMAL).stream()
                .map(Component::getString).toList();
    }

    private List<ItemEntity> dropsAround(BlockPos at) {
        // The block's unit box inflated by 3 on every side gives a 7 by 7 by 7 search volume
        // centred on the block.
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(at).inflate(3));
    }

    // ---- blocks that items work on ----

    @Test
    void infusionAltarAwakensAscendsAndForgesWithTheRightCatalystAndTier() {
        BlockPos at = new BlockPos(2, 64, 0);
        place(ModItems.INFUSION_ALTAR.get(), at);
        // An empty hand on a freshly placed altar only prints the dormant prompt.
        use(at, ItemStack.EMPTY);
        assertEquals("Dormant Altar -- feed it a Corrupted Heart to awaken it.", lastMessage());

        // The axe leaves the hand, showing the altar took it as the item to infuse.
        use(at, ModItems.INFERNAL_AXE.get());
        assertTrue(player.getMainHandItem().isEmpty());
        // A tier 0 altar refuses the ascended heart, and the hand keeps its single heart.
        use(at, ModItems.ASCENDED_EMBER_HEART.get());
        assertTrue(lastMessage().startsWith("Not awakened enough"), lastMessage());
        assertEquals(1, player.getMainHandItem().getCount());

        // Feeding a corrupted heart with an item loaded raises the TIER property from 0 to 1.
        use(at, ModItems.CORRUPTED_EMBER_HEART.get());
        assertEquals(1, level.getBlockState(at).getValue(InfusionAltarBlock.TIER));
        // A void heart is the wrong catalyst for the loaded infernal axe and is rejected with a
        // hint message.
        use(at, ModItems.CORRUPTED_VOID_HEART.get());
        assertTrue(lastMessage().contains("that isn't it"), lastMessage());
        // The matching ember heart is consumed and the forged result waits on the altar until an
        // empty-hand use collects it.
        use(at, ModItems.ASCENDED_EMBER_HEART.get());
        assertTrue(player.getMainHandItem().isEmpty());
        use(at, ItemStack.EMPTY);
        assertTrue(player.getInventory().items.stream().anyMatch(s -> s.is(ModItems.ASCENDED_INFERNAL_AXE.get())));
        assertEquals("You take Ascended Infernal Axe from the altar.", lastMessage());

        // Umbral armour needs the ascended altar; an Ascendant heart fed while empty ascends it.
        use(at, ModItems.UMBRAL_HELMET.get());
        // The altar is only at tier 1 here, so the Ascendant heart is refused while the helmet
        // sits on it.
        use(at, ModItems.ASCENDANT_UMBRAL_HEART.get());
        assertTrue(lastMessage().startsWith("Not awakened enough"), lastMessage());
        use(at, ItemStack.EMPTY);
        assertEquals("You take Umbral Helmet from the altar.", lastMessage());
        // With the altar emptied, the Ascendant void heart raises the tier to 2 instead of forging
        // anything.
        use(at, ModItems.ASCENDANT_VOID_HEART.get());
        assertEquals(2, level.getBlockState(at).getValue(InfusionAltarBlock.TIER));
        // A second Ascendant heart at tier 2 changes nothing and reports that the altar is already
        // at that intensity.
        use(at, ModItems.ASCENDANT_VOID_HEART.get());
        assertEquals("The altar already burns at this intensity.", lastMessage());
        use(at, ModItems.UMBRAL_HELMET.get());
        use(at, ModItems.ASCENDANT_UMBRAL_HEART.get());
        // Breaking the altar drops what it holds.
        player.gameMode.destroyBlock(at);
        // The forged helmet was never collected, so it turns up among the item entities around the
        // broken altar.
        assertTrue(dropsAround(at).stream().anyMatch(e -> e.getItem().is(ModItems.ASCENDANT_UMBRAL_HELMET.get())));
    }

    @Test
    void vaultOpensOnceForAKeyAndSpillsItsTiersLoot() {
        BlockPos at = new BlockPos(2, 64, 0);
        place(ModItems.VAULT.get(), at);
        use(at, ItemStack.EMPTY);
        assertEquals("The vault is sealed. It needs a Vault Key.", lastMessage());
        // The key is consumed and the OPENED property is set in the same use.
        use(at, ModItems.ASCENDANT_VAULT_KEY.get());
        assertTrue(player.getMainHandItem().isEmpty());
        assertTrue(level.getBlockState(at).getValue(VaultBlock.OPENED));
        List<ItemEntity> loot = dropsAround(at);
        // Tier 2: three guaranteed stacks and eight rolls.
        assertEquals(11, loot.size());
        assertTrue(loot.stream().anyMatch(e -> e.getItem().is(Items.NETHERITE_INGOT)));
        // Every dropped soul item carries a WraithTier of 2 in its custom data, matching the
        // Ascendant key's tier.
        loot.stream().filter(e -> e.getItem().is(ModItems.REAVER_SOUL.get()) || e.getItem().is(ModItems.UMBRAL_SOUL.get()))
                .forEach(e -> assertEquals(2, e.getItem().get(DataComponents.CUSTOM_DATA).copyTag().getInt("WraithTier")));

        // An opened vault refuses any further key: the key stays in hand and the drop count stays
        // at 11, so no second roll happens.
        use(at, ModItems.VAULT_KEY.get());
        assertEquals("This vault has already been emptied.", lastMessage());
        assertEquals(1, player.getMainHandItem().getCount());
        assertEquals(11, dropsAround(at).size());
    }

    @Test
    void guildForgeRepairsAndUpgradesForTokens() {
        BlockPos at = new BlockPos(2, 64, 0);
        place(ModItems.GUILD_FORGE.get(), at);
        use(at, ItemStack.EMPTY);
        assertTrue(lastMessage().startsWith("Hold gear and right-click"), lastMessage());

        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        // Damage 500 gives the repair step something to undo.
        sword.setDamageValue(500);
        // Without guild membership the forge refuses before any tokens are looked at.
        use(at, sword);
        assertEquals("Join a guild first.", lastMessage());
        server.runCommand(player, "/guild join mage");
        int start = GuildManager.tokens(player);
        // Tops the balance up to exactly 100 whatever it started at: a start of 20 adds 80, and a
        // start of 0 adds 100.
        GuildManager.addTokens(player, 100 - start);
        use(at, sword);
        // Repair returns damage to 0 and costs 25 tokens, leaving 75.
        assertEquals(0, sword.getDamageValue());
        assertEquals(75, GuildManager.tokens(player));
        // With the sword already whole, the next use upgrades it instead: Sharpness 1 for 40
        // tokens, leaving 35.
        use(at, sword);
        assertEquals(1, sword.getEnchantments().getLevel(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.SHARPNESS)));
        assertEquals(35, GuildManager.tokens(player));
        // The next level costs 80 and only 35 remain, so the forge stops with a message and
        // charges nothing.
        use(at, sword);
        assertEquals("Need 80 tokens for the next level.", lastMessage());
        // An item the forge can't work on is rejected by name, not by token cost.
        use(at, Items.STICK);
        assertEquals("That item can't be forged.", lastMessage());
    }

    // ---- weapons, tools and armour ----

    @Test
    void infernalAxesBurnHealAndEmpowerTheirHolder() {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.INFERNAL_AXE.get()));
        // One tick lets the held axe apply its effects; amplifier 1 is Strength II.
        server.tick(1);
        ItemStack axe = player.getMainHandItem();
        assertEquals(1, player.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
        assertTrue(player.hasEffect(MobEffects.FIRE_RESISTANCE));
        // The held stack is read back after the tick and carries two spell slots and the
        // casting-implement component.
        assertEquals(2, ISpellContainer.get(axe).getMaxSpellCount());
        assertTrue(axe.has(ComponentRegistry.CASTING_IMPLEMENT.get()));

        // The player is first hurt by 10 so that healing on hit can be measured against max
        // health.
        player.hurt(level.damageSources().generic(), 10);
        // Target and bystander stand two blocks apart on the same row.
        Husk target = dummy(1.5, 0.5, 500), nearby = dummy(3.5, 0.5, 500);
        player.attack(target);
        assertTrue(target.getRemainingFireTicks() > 0);
        // The struck husk loses at least 26 health and the bystander exactly 14. The player ends
        // at max minus 2, so the hit healed 8 of the 10 lost.
        assertTrue(target.getHealth() <= 500 - 18 - 8, "target " + target.getHealth());
        assertEquals(500 - 8 - 6, nearby.getHealth(), 0.01);
        assertEquals(player.getMaxHealth() - 2, player.getHealth(), 0.01);

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ASCENDED_INFERNAL_AXE.get()));
        // Strength is cleared so the amplifier read after the tick comes from the ascended axe
        // alone.
        player.removeEffect(MobEffects.DAMAGE_BOOST);
        server.tick(1);
        assertEquals(2, player.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
        // Tooltip numerals follow the amplifiers: amplifier 1 reads Strength II and amplifier 2
        // reads Strength III.
        assertTrue(tooltip(ModItems.ASCENDED_INFERNAL_AXE.get()).contains("While held: Fire Immunity + Strength III"));
        assertTrue(tooltip(ModItems.INFERNAL_AXE.get()).contains("While held: Fire Immunity + Strength II"));
    }

    @Test
    void blightfangPoisonsAndStacksWitherAndItsAscendantFormExecutes() {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BLIGHTFANG.get()));
        Husk target = dummy(1.5, 0.5, 500);
        // After this 10-point hurt, the later check at max minus 4 shows the hit healed 6.
        player.hurt(level.damageSources().generic(), 10);
        player.attack(target);
        // One hit applies Poison with amplifier 1 and starts Wither at amplifier 0.
        assertEquals(1, target.getEffect(MobEffects.POISON).getAmplifier());
        assertEquals(0, target.getEffect(MobEffects.WITHER).getAmplifier());
        assertEquals(player.getMaxHealth() - 4, player.getHealth(), 0.01);
        // Clearing the invulnerability frames left by the first hit lets the second attack land at
        // once.
        target.invulnerableTime = 0;
        player.attack(target);
        // The second hit raises Wither from amplifier 0 to 1 instead of just refreshing it.
        assertEquals(1, target.getEffect(MobEffects.WITHER).getAmplifier());

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ASCENDANT_BLIGHTFANG.get()));
        server.tick(1);
        // Holding the Ascendant form for one tick gives Speed II, amplifier 1.
        assertEquals(1, player.getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier());
        Husk weak = dummy(-1.5, 0.5, 100);
        // A husk at 40 of 100 health dies to a single hit from the Ascendant blade.
        weak.setHealth(40);
        player.attack(weak);
        assertFalse(weak.isAlive());
        Husk strong = dummy(0.5, 2.5, 500);
        // A husk at full 500 health survives the same kind of hit but is left with Weakness and
        // Glowing.
        player.attack(strong);
        assertTrue(strong.isAlive() && strong.hasEffect(MobEffects.WEAKNESS) && strong.hasEffect(MobEffects.GLOWING));
    }

    @Test
    void blackOpalToolsBurnAndItsArmourGivesSetEffects() {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BLACK_OPAL_AXE.get()));
        Husk target = dummy(1.5, 0.5, 500);
        player.attack(target);
        // The axe sets its target on fire on a plain hit.
        assertTrue(target.getRemainingFireTicks() > 0);

        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.BLACK_OPAL_HELMET.get()));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.BLACK_OPAL_CHESTPLATE.get()));
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.BLACK_OPAL_LEGGINGS.get()));
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.BLACK_OPAL_BOOTS.get()));
        // One tick with all four pieces worn is enough for the set effects to apply.
        server.tick(1);
        assertTrue(player.getAttributeValue(Attributes.ARMOR) > 0);
        assertTrue(player.hasEffect(MobEffects.NIGHT_VISION) && player.hasEffect(MobEffects.JUMP));
        assertEquals(1, player.getEffect(MobEffects.HEALTH_BOOST).getAmplifier());
        // Checked with told rather than lastMessage, since other messages may follow the set-count
        // notice.
        assertTrue(told("4/4"));
        assertTrue(tooltip(ModItems.BLACK_OPAL_BOOTS.get()).contains("While worn: Jump Boost"));
        // The pickaxe's default stack can take durability damage.
        assertTrue(ModItems.BLACK_OPAL_PICKAXE.get().getDefaultInstance().isDamageableItem());
    }

    @Test
    void umbralArmourTakesASpellAndItsFullSetGrantsFlight() {
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.UMBRAL_HELMET.get()));
        // Only the chest piece is the Ascendant variant, and only it gains a spell slot.
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.ASCENDANT_UMBRAL_CHESTPLATE.get()));
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.UMBRAL_LEGGINGS.get()));
        server.tick(20);
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        assertEquals(1, ISpellContainer.get(chest).getMaxSpellCount());
        assertTrue(chest.has(ComponentRegistry.CASTING_IMPLEMENT.get()));
        // The plain helmet is not made into a spell container.
        assertFalse(ISpellContainer.isSpellContainer(player.getItemBySlot(EquipmentSlot.HEAD)));
        // Three of four pieces grant no flight.
        assertFalse(player.getAbilities().mayfly);
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.UMBRAL_BOOTS.get()));
        server.tick(20);
        // Adding the boots completes the set, and flight plus Resistance follow within 20 ticks.
        assertTrue(player.getAbilities().mayfly);
        assertTrue(player.hasEffect(MobEffects.DAMAGE_RESISTANCE));
        player.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
        server.tick(20);
        // Removing the boots takes mayfly away again on later ticks, so flight lasts only while
        // the set is complete.
        assertFalse(player.getAbilities().mayfly);
    }

    @Test
    void staffsBecomeCastingImplementsWithTheirGeckoLibRenderer() {
        // Both staffs are cast to DemonStaffItem below, so the blood staff must share that class
        // or the cast throws.
        for (Item staff : List.of(ModItems.DEMON_STAFF.get(), ModItems.BLOOD_STAFF.get())) {
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(staff));
            server.tick(1);
            assertTrue(player.getMainHandItem().has(ComponentRegistry.CASTING_IMPLEMENT.get()));
            // A one-element array lets the lambda hand the provider back out, since it can't
            // assign a local variable.
            GeoRenderProvider[] provider = new GeoRenderProvider[1];
            ((DemonStaffItem) staff).createGeoRenderer((Consumer<GeoRenderProvider>) p -> provider[0] = p);
            assertInstanceOf(DemonStaffRenderer.class, provider[0].getGeoItemRenderer());
        }
    }

    // ---- spellbooks and Curios items ----

    /** Adds a curio's modifiers to the wearer, as Curios does for an item in a slot. */
    private int worn;

    /**
     * Each call takes the next index, so modifier ids stay distinct across calls: a first wear in
     * "ring" uses curios:ring/0, the next in "insignia" curios:insignia/1. Modifiers are added as
     * transient and never removed here, so bonuses pile up within a test.
     */
    private void wear(Item item, String slot) {
        int index = worn++;
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("curios", slot + "/" + index);
        ItemStack stack = new ItemStack(item);
        Multimap<Holder<Attribute>, AttributeModifier> mods = ((ICurioItem) item).getAttributeModifiers(new SlotContext(slot, player, index, false, true), id, stack);
        mods.forEach((attr, mod) -> player.getAttribute(attr).addTransientModifier(mod));
    }

    @Test
    void spellbooksHoldTheirSlotsAndGiveTheirBonusesInHandOrCurioSlot() {
        // Baseline mana is read before any book is held, so later checks measure only the books'
        // bonuses.
        double mana = player.getAttributeValue(AttributeRegistry.MAX_MANA);
        assertEquals(10, ((io.redspace.ironsspellbooks.item.SpellBook) ModItems.ELDRITCH_SPELLBOOK.get()).getMaxSpellSlots());
        assertEquals(15, ((io.redspace.ironsspellbooks.item.SpellBook) ModItems.ASCENDANT_ELDRITCH_SPELLBOOK.get()).getMaxSpellSlots());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ELDRITCH_SPELLBOOK.get()));
        server.tick(1);
        // Holding the base book for one tick adds 250 max mana.
        assertEquals(mana + 250, player.getAttributeValue(AttributeRegistry.MAX_MANA), 1e-9);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // The hand is emptied and ticked first so the held bonus is gone; otherwise the next check
        // would see 250 plus 500.
        server.tick(1);
        wear(ModItems.ASCENDANT_ELDRITCH_SPELLBOOK.get(), "spellbook");
        // The Ascendant book in a curio slot adds 500 over the same baseline.
        assertEquals(mana + 500, player.getAttributeValue(AttributeRegistry.MAX_MANA), 1e-9);
    }

    @Test
    void voidHeartAmuletAndInsigniasGiveTheirWearerTheirBonuses() {
        double mana = player.getAttributeValue(AttributeRegistry.MAX_MANA);
        double power = player.getAttributeValue(AttributeRegistry.SPELL_POWER);
        wear(ModItems.VOIDHEART_AMULET.get(), "ring");
        assertEquals(mana + 300, player.getAttributeValue(AttributeRegistry.MAX_MANA), 1e-9);
        // The spell-power bonus scales with the base value: a base of 1.0 would rise to 1.2.
        assertEquals(power + 0.20 * player.getAttribute(AttributeRegistry.SPELL_POWER).getBaseValue(),
                player.getAttributeValue(AttributeRegistry.SPELL_POWER), 1e-9);
        wear(ModItems.INSIGNIA_VOIDCALLER.get(), "insignia");
        // The Voidcaller insignia adds another 150 on top of the amulet's 300, for 450 in all.
        assertEquals(mana + 450, player.getAttributeValue(AttributeRegistry.MAX_MANA), 1e-9);
        wear(ModItems.INSIGNIA_BLOODKNIGHT.get(), "insignia");
        // From the default 20 max health the Bloodknight insignia adds 6, reaching 26, plus 3
        // attack damage.
        assertEquals(26, player.getMaxHealth(), 1e-9);
        assertEquals(player.getAttribute(Attributes.ATTACK_DAMAGE).getBaseValue() + 3, player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
        wear(ModItems.INSIGNIA_BLIGHTWARDEN.get(), "insignia");
        // The Blightwarden insignia adds 8 more max health, reaching 34, and 4 armour.
        assertEquals(34, player.getMaxHealth(), 1e-9);
        assertEquals(4, player.getAttributeValue(Attributes.ARMOR), 1e-9);
    }

    // ---- small items ----

    @Test
    void reactorInfoItemsListTheirTooltipLines() {
        List<String> coolant = tooltip(ModItems.REACTOR_COOLANT.get());
        assertTrue(coolant.containsAll(List.of("Use on a Reactor Cooling Port to add 1,000 coolant.",
                "A port holds up to 10,000 coolant.", "A hot reactor spends one unit a second at each port beside it.")), coolant.toString());
        assertTrue(tooltip(ModItems.REACTOR_HEAT_SINK.get()).contains("1 less heat a second (never below 1)."));
    }

    @Test
    void tokenPouchRedeemsItsTokens() {
        GuildManager.addTokens(player, 150);
        int before = GuildManager.tokens(player);
        // Making the pouch moves 100 tokens out of the balance into a pouch stack in the
        // inventory.
        GuildManager.makePouch(player, 100);
        // The pouch is copied before the inventory is cleared so the test still has it to use.
        ItemStack pouch = player.getInventory().items.stream().filter(s -> s.is(ModItems.TOKEN_POUCH.get())).findFirst().orElseThrow().copy();
        player.getInventory().clearContent();
        assertEquals(before - 100, GuildManager.tokens(player));
        useItem(pouch);
        // Using the pouch returns its 100 tokens, restoring the starting balance, and consumes the
        // pouch.
        assertEquals(before, GuildManager.tokens(player));
        assertTrue(player.getMainHandItem().isEmpty());
        // A fresh pouch with no stored tokens redeems nothing and says it is empty.
        useItem(new ItemStack(ModItems.TOKEN_POUCH.get()));
        assertEquals("This pouch is empty.", lastMessage());
    }

    @Test
    void oathsSetTheAttunementWhosePerksAndPathSigilFollow() {
        useItem(new ItemStack(ModItems.PATH_SIGIL.get()));
        assertEquals("Swear an oath first to attune a path.", lastMessage());
        // A refused sigil use starts no cooldown.
        assertFalse(player.getCooldowns().isOnCooldown(ModItems.PATH_SIGIL.get()));

        useItem(new ItemStack(ModItems.OATH_BLOODKNIGHT.get()));
        assertEquals(Attunement.BLOOD, Attunement.of(player));
        server.tick(20);
        // Perks follow the attunement on later ticks, not the moment the oath is used.
        assertTrue(player.hasEffect(MobEffects.DAMAGE_BOOST) && player.hasEffect(MobEffects.FIRE_RESISTANCE));
        assertEquals(1, player.getEffect(MobEffects.HEALTH_BOOST).getAmplifier());

        // The husk stands two blocks from the player, inside the sigil's reach for the blood path.
        Husk near = dummy(2.5, 0.5, 500);
        useItem(new ItemStack(ModItems.PATH_SIGIL.get()));
        assertTrue(near.getHealth() < 500);
        // A successful sigil use starts its cooldown.
        assertTrue(player.getCooldowns().isOnCooldown(ModItems.PATH_SIGIL.get()));

        // Mana is measured while the blood attunement is active, so the later check shows the void
        // path's own 200 bonus.
        double mana = player.getAttributeValue(AttributeRegistry.MAX_MANA);
        server.tick(40);
        useItem(new ItemStack(ModItems.OATH_VOIDCALLER.get()));
        assertEquals(Attunement.VOID, Attunement.of(player));
        server.tick(20);
        assertEquals(mana + 200, player.getAttributeValue(AttributeRegistry.MAX_MANA), 1e-9);
        assertTrue(player.hasEffect(MobEffects.SLOW_FALLING));
    }

    @Test
    void voidClassSigilsSetTheClassThatTheVoidSpellbookCasts() {
        ItemStack book = new ItemStack(ModItems.VOID_SPELLBOOK.get());
        useItem(book);
        // The book refuses to cast until a class is set.
        assertEquals("Attune a Void class sigil first!", lastMessage());

        useItem(new ItemStack(ModItems.VOID_KNIGHT_SIGIL.get()));
        assertEquals(VoidClass.VOID_KNIGHT, VoidMagic.clazz(player));
        // The knight sigil is consumed and lifts max health from 20 to 30.
        assertTrue(player.getMainHandItem().isEmpty());
        assertEquals(30, player.getMaxHealth(), 1e-9);
        ItemStack mage = new ItemStack(ModItems.VOID_MAGE_SIGIL.get());
        useItem(mage);
        // Changing class needs Shift: without it the mage sigil only warns and stays in hand.
        assertTrue(lastMessage().contains("Hold Shift"), lastMessage());
        assertEquals(1, player.getMainHandItem().getCount());
        player.setShiftKeyDown(true);
        useItem(mage);
        assertEquals(VoidClass.VOID_MAGE, VoidMagic.clazz(player));
        assertEquals(20, player.getMaxHealth(), 1e-9);
        // Switching to mage returns max health to 20 and sets void mana to 140.
        assertEquals(140, VoidMagic.mana(player));

        // Casting: the first mage spell is the bolt; sneak-use selects the nova.
        player.setShiftKeyDown(false);
        // Yaw 0 faces south, toward positive z, so a husk at z 6.5 stands six blocks straight
        // ahead.
        player.moveTo(0.5, 64, 0.5, 0, 0);
        Husk ahead = dummy(0.5, 6.5, 500);
        useItem(book);
        // Casting costs the bolt's mana at once and leaves one projectile near the player.
        assertEquals(140 - VoidSpell.VOID_BOLT.manaCost(), VoidMagic.mana(player));
        assertEquals(1, level.getEntitiesOfClass(VoidBoltProjectile.class, new AABB(player.blockPosition()).inflate(4)).size());
        // Waiting out the bolt's cooldown also gives the projectile time to reach the husk and
        // deal 12.
        server.tick(VoidSpell.VOID_BOLT.cooldownTicks());
        assertEquals(500 - 12, ahead.getHealth(), 0.01);
        player.setShiftKeyDown(true);
        // Sneak-use changes the selected spell and reports it instead of casting.
        useItem(book);
        assertEquals("Void spell: Void Nova", lastMessage());
        player.setShiftKeyDown(false);
        server.tick(5);
        Husk near = dummy(2.5, 0.5, 500);
        int before = VoidMagic.mana(player);
        useItem(book);
        // The nova hits the husk two blocks away for 35 and costs its own mana price, measured
        // from before.
        assertEquals(500 - 35, near.getHealth(), 0.01);
        assertEquals(before - VoidSpell.VOID_NOVA.manaCost(), VoidMagic.mana(player));
    }

    // ---- the magician ----

    @Test
    void magicianWorksAtTheArcaneAnvilAndTradesInksAndScrolls() {
        Block anvil = BuiltInRegistries.BLOCK.get(ResourceLocation.parse("irons_spellbooks:arcane_anvil"));
        // The block registry returns air for an unknown id, so a non-air default state shows the
        // anvil is registered.
        assertFalse(anvil.defaultBlockState().isAir());
        PoiType poi = ModVillagers.SCROLL_FORGE_POI.get();
        // The anvil's default state is a job-site state of the scroll forge POI, and the magician
        // accepts that POI both to hold and to acquire.
        assertTrue(poi.matchingStates().contains(anvil.defaultBlockState()));
        Holder<PoiType> site = BuiltInRegistries.POINT_OF_INTEREST_TYPE.wrapAsHolder(poi);
        assertTrue(ModVillagers.MAGICIAN.get().heldJobSite().test(site));
        assertTrue(ModVillagers.MAGICIAN.get().acquirableJobSite().test(site));

        var trades = VillagerTrades.TRADES.get(ModVillagers.MAGICIAN.get());
        assertNotNull(trades);
        // Trade lists are keyed by level 1 to 5, with four offers at each of the first four levels
        // and three at level 5.
        assertEquals(List.of(4, 4, 4, 4, 3), List.of(trades.get(1).length, trades.get(2).length, trades.get(3).length,
                trades.get(4).length, trades.get(5).length));
        // A seeded random makes the generated offers repeat from run to run.
        RandomSource random = RandomSource.create(1);
        // The third level-1 offer sells common ink for 9 of its first cost item.
        MerchantOffer ink = trades.get(1)[2].getOffer(player, random);
        assertEquals(9, ink.getItemCostA().count());
        assertTrue(BuiltInRegistries.ITEM.getKey(ink.getResult().getItem()).toString().equals("irons_spellbooks:common_ink"));
        MerchantOffer scroll = trades.get(1)[3].getOffer(player, random);
        // The scroll's first cost is checked only against a range of 5 to 64, and its stored spell
        // must be of common rarity at its level.
        assertTrue(scroll.getItemCostA().count() >= 5 && scroll.getItemCostA().count() <= 64);
        var spell = ISpellContainer.get(scroll.getResult()).getSpellAtIndex(0);
        assertEquals(SpellRarity.COMMON, spell.getSpell().getRarity(spell.getLevel()));
    }
}
