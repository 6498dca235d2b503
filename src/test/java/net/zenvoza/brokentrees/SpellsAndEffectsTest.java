/*
 * Loads the mods and starts a server with one player. It then exercises spell colours on Iron's
 * Spells books through the spellcolor command, the anvil, the tooltip and the colour screen. It
 * also checks the Hollow Beam spell, the custom effects, the enchantment effects, the wyrms_maw
 * biome and RPG upkeep by what they do in the world. Void spawn targets are spawned with AI off,
 * so they stay where the test put them. Colours are read back through SpellColors, either the
 * whole-book SPELL_COLOR component or the per-spell map in SPELL_COLORS. In these tests -1 means
 * that a spell has no colour.
 */
package net.zenvoza.brokentrees;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.example.eldritch.entity.VoidSpawnEntity;
import com.example.eldritch.registry.ModEntities;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.ISpellContainerMutable;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.zenvoza.brokentrees.client.SpellColorScreen;
import net.zenvoza.brokentrees.effect.BtEnchantments;
import net.zenvoza.brokentrees.effect.ModEffects;
import net.zenvoza.brokentrees.rpg.classes.PlayerClass;
import net.zenvoza.brokentrees.rpg.data.RPGDataAttachment;
import net.zenvoza.brokentrees.rpg.data.RPGPlayerData;
import net.zenvoza.brokentrees.spell.HollowBeamSpell;
import net.zenvoza.brokentrees.spell.ModSpells;

/** Spell colours, the Hollow Beam, the effects and the player perks, joined through BrokenTrees. */
class SpellsAndEffectsTest {
    /**
     * The full id of the spell that most tests colour. The command accepts the short name fireball
     * and answers with this id.
     */
    private static final String FIREBALL = "irons_spellbooks:fireball";
    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer player;

    @BeforeEach
    void start() {
        ModLoader.loadMods();
        server = new MinecraftServer();
        level = server.overworld();
        player = server.addPlayer("Dev");
    }

    /**
     * Returns the main-hand stack after the give, so it relies on the book landing in the selected
     * hotbar slot. The stack returned is the one in the inventory, and later changes to it are
     * read back from the book.
     */
    private ItemStack giveBook() {
        server.runCommand(player, "/give @s irons_spellbooks:gold_spell_book");
        return player.getMainHandItem();
    }

    /**
     * Copies the book's spell container, puts each id at index i at level 1, and writes the
     * container back, so the order of the arguments decides the slot order.
     */
    private static ItemStack withSpells(ItemStack stack, String... ids) {
        ISpellContainerMutable c = ISpellContainer.get(stack).mutableCopy();
        for (int i = 0; i < ids.length; i++) c.addSpellAtIndex(SpellRegistry.getSpell(ids[i]), 1, i, false);
        ISpellContainer.set(stack, c.toImmutable());
        return stack;
    }

    private String lastMessage() {
        return player.receivedMessages.get(player.receivedMessages.size() - 1).getString();
    }

    /**
     * Spawns the target in the block containing (x, 64, z), with AI off so it neither moves nor
     * attacks.
     */
    private VoidSpawnEntity target(double x, double z) {
        VoidSpawnEntity e = ModEntities.VOID_SPAWN.get().spawn(level, BlockPos.containing(x, 64, z), MobSpawnType.COMMAND);
        e.setNoAi(true);
        return e;
    }

    @Test
    void spellcolorCommandStoresTheColourOnTheHeldBook() {
        // Without a book in hand, the command only replies with the hint.
        server.runCommand(player, "/brokentrees spellcolor fireball #FF0000");
        assertEquals("Hold an Iron's Spells spellbook in your main hand.", lastMessage());

        ItemStack book = giveBook();
        // A code with non-hex digits is rejected and leaves no per-spell colour map on the book.
        server.runCommand(player, "/brokentrees spellcolor fireball GG0000");
        assertEquals("Invalid color. Use #RRGGBB, for example #FF00FF.", lastMessage());
        assertNull(book.get(SpellColors.SPELL_COLORS.get()));

        server.runCommand(player, "/brokentrees spellcolor fireball #FF0000");
        assertEquals("Set irons_spellbooks:fireball color to #FF0000", lastMessage());
        // A quoted id with a namespace, and lowercase hex without #, are accepted too, and both
        // colours then sit side by side in the book's map.
        server.runCommand(player, "/brokentrees spellcolor \"brokentrees:hollow_beam\" 00ff80");
        assertEquals(0xFF0000, SpellColors.getSpellColor(book, FIREBALL));
        assertEquals(0x00FF80, SpellColors.getSpellColor(book, "brokentrees:hollow_beam"));
    }

    @Test
    void anvilColoursBooksAndScrollsAtTheirCost() {
        // A copy is kept before the anvil takes the held book, for the scroll case below.
        ItemStack book = giveBook().copy();
        server.runCommand(player, "/give @s red_dye 3");
        // One level is exactly the expected cost, so paying it leaves the player at 0.
        player.experienceLevel = 1;
        BlockPos at = new BlockPos(2, 64, 0);
        level.setBlock(at, Blocks.ANVIL.defaultBlockState(), 3);
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(at), Direction.UP, at, false));
        AnvilMenu anvil = assertInstanceOf(AnvilMenu.class, player.containerMenu);
        // The hotbar's first two slots are menu slots 30 and 31: the book goes left, the dyes right.
        anvil.clicked(30, 0, ClickType.PICKUP, player);
        anvil.clicked(0, 0, ClickType.PICKUP, player);
        anvil.clicked(31, 0, ClickType.PICKUP, player);
        anvil.clicked(1, 0, ClickType.PICKUP, player);
        // Book plus dye costs 1 level. The output carries red's diffuse colour masked to its low
        // 24 bits, which drops the alpha byte.
        assertEquals(1, anvil.getCost());
        assertEquals(DyeColor.RED.getTextureDiffuseColor() & 0xFFFFFF, anvil.getSlot(2).getItem().get(SpellColors.SPELL_COLOR.get()));
        // Shift-taking the result pays the cost and uses one dye: 3 dyes become 2, and the
        // player's level goes from 1 to 0.
        anvil.clicked(2, 0, ClickType.QUICK_MOVE, player);
        assertEquals(0, player.experienceLevel);
        assertEquals(2, anvil.getSlot(1).getItem().getCount());
        assertTrue(anvil.getSlot(0).getItem().isEmpty() && anvil.getSlot(2).getItem().isEmpty());
        // The coloured book ends up back in the player's inventory.
        assertTrue(player.getInventory().items.stream().anyMatch(s -> s.get(SpellColors.SPELL_COLOR.get()) != null));

        // A coloured scroll gives the book that colour for the scroll's spell.
        ItemStack scroll = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("irons_spellbooks:scroll")));
        // A fireball scroll at level 1 that carries its own colour, 0x3366FF.
        ISpellContainer.createScrollContainer(SpellRegistry.getSpell(FIREBALL), 1, scroll);
        scroll.set(SpellColors.SPELL_COLOR.get(), 0x3366FF);
        anvil.getSlot(0).set(book.copy());
        anvil.getSlot(1).set(scroll);
        // Setting the slots directly refreshes the output, and the result book maps fireball to
        // the scroll's colour in its per-spell map.
        assertEquals(0x3366FF, SpellColors.getSpellColor(anvil.getSlot(2).getItem(), FIREBALL));

        // Anything but a book or scroll on the left gives nothing.
        anvil.getSlot(0).set(new ItemStack(Items.DIAMOND));
        // A diamond on the left leaves the output slot empty.
        assertTrue(anvil.getSlot(2).getItem().isEmpty());
    }

    @Test
    void tooltipShowsTheColourLines() {
        ItemStack book = giveBook();
        // Both kinds of colour are set, the whole-book colour and a per-spell entry for fireball,
        // and each gives its own tooltip line.
        book.set(SpellColors.SPELL_COLOR.get(), 0xFF0000);
        SpellColors.putSpellColor(book, FIREBALL, 0x00FF00);
        List<String> lines = book.getTooltipLines(Item.TooltipContext.EMPTY, player, TooltipFlag.NORMAL).stream().map(Component::getString).toList();
        assertTrue(lines.contains("Spell color: #FF0000"), lines.toString());
        // Per-spell lines are indented by two spaces and show the full spell id.
        assertTrue(lines.contains("  irons_spellbooks:fireball: #00FF00"), lines.toString());
    }

    @Test
    void colourScreenSendsTheChoiceToTheServersBook() {
        // Fireball goes to slot 0 and volt strike to slot 1, so the screen has a choice of two
        // spells.
        ItemStack book = withSpells(giveBook(), FIREBALL, "irons_spellbooks:volt_strike");
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(new SpellColorScreen(InteractionHand.MAIN_HAND));
        // Matched by contains, so the button's label may carry more text than the spell's name.
        AbstractWidget voltStrike = widget(mc, "Volt strike");
        click(mc, voltStrike);
        EditBox hex = mc.screen.children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).findFirst().orElseThrow();
        // The box is focused by a click, then emptied and filled by typed characters, so the input
        // goes through the screen's own key handling.
        click(mc, hex);
        hex.setValue("");
        for (char c : "#12AB34".toCharArray()) mc.screen.charTyped(c, 0);
        click(mc, widget(mc, "Apply"));
        // Only volt strike gets the colour, and fireball stays at -1.
        assertEquals(0x12AB34, SpellColors.getSpellColor(book, "irons_spellbooks:volt_strike"));
        assertEquals(-1, SpellColors.getSpellColor(book, FIREBALL));
    }

    /**
     * Unlike the exact match in the client test, this finds the first widget whose label contains
     * text. On a miss the error lists every child's label, with ? for children that are not
     * widgets.
     */
    private static AbstractWidget widget(Minecraft mc, String text) {
        return mc.screen.children().stream().filter(AbstractWidget.class::isInstance).map(AbstractWidget.class::cast)
                .filter(w -> w.getMessage().getString().contains(text)).findFirst().orElseThrow(() -> new AssertionError("no widget " + text + " in " + mc.screen.children().stream().map(c -> c instanceof AbstractWidget a ? a.getMessage().getString() : "?").toList()));
    }

    /**
     * Left-clicks one pixel inside the widget's top-left corner.
     */
    private static void click(Minecraft mc, AbstractWidget w) {
        mc.screen.mouseClicked(w.getX() + 1, w.getY() + 1, 0);
    }

    @Test
    void hollowBeamIsRegisteredAndHurtsWhatIsOnItsBeam() {
        assertInstanceOf(HollowBeamSpell.class, SpellRegistry.getSpell(ResourceLocation.parse("brokentrees:hollow_beam")));
        // Yaw 0 faces +z, so the beam runs along z: the target at z 8.5 is on it, and the one at x
        // 8.5 is off to the side.
        player.moveTo(0.5, 64, 0.5, 0, 0);
        VoidSpawnEntity onBeam = target(0.5, 8.5);
        VoidSpawnEntity aside = target(8.5, 0.5);
        float before = onBeam.getHealth();
        HollowBeamSpell beam = ModSpells.HOLLOW_BEAM.get();
        // One cast tick at spell level 1 must take exactly getSpellPower(1, player) from the
        // target's health, within 0.01, and give it Darkness.
        beam.onServerCastTick(level, 1, player, MagicData.getPlayerMagicData(player));
        assertEquals(before - beam.getSpellPower(1, player), onBeam.getHealth(), 0.01);
        assertTrue(onBeam.hasEffect(MobEffects.DARKNESS));
        // The target beside the beam keeps full health.
        assertEquals(aside.getMaxHealth(), aside.getHealth());
    }

    @Test
    void ailmentsAndBrandsChangeTheDamageTaken() {
        VoidSpawnEntity hexed = target(5, 5), warded = target(-5, 5);
        // Both effects are at amplifier 1. A 10-point hit then costs hexed 14 health (10 × 1.4)
        // and costs warded 7 (10 × 0.7).
        hexed.addEffect(new MobEffectInstance(ModEffects.HEXED, 100, 1));
        warded.addEffect(new MobEffectInstance(ModEffects.BULWARK, 100, 1));
        hexed.hurt(level.damageSources().generic(), 10);
        warded.hurt(level.damageSources().generic(), 10);
        assertEquals(hexed.getMaxHealth() - 14, hexed.getHealth(), 0.01);
        assertEquals(warded.getMaxHealth() - 7, warded.getHealth(), 0.01);

        ServerPlayer burning = server.addPlayer("Other");
        VoidSpawnEntity rotting = target(-5, -5);
        burning.addEffect(new MobEffectInstance(ModEffects.EMBERBRAND, 100, 0));
        rotting.addEffect(new MobEffectInstance(ModEffects.VOIDROT, 100, 0));
        rotting.getAttribute(Attributes.ARMOR).setBaseValue(10);
        // While voidrot is active, a base armor of 10 reads as 7.
        assertEquals(7, rotting.getAttributeValue(Attributes.ARMOR), 1e-9);
        // After 45 ticks, emberbrand and voidrot have both dealt some damage.
        server.tick(45);
        assertTrue(burning.getHealth() < burning.getMaxHealth() && rotting.getHealth() < rotting.getMaxHealth());
        server.tick(60);
        // At 105 ticks the 100-tick voidrot has run out, so the armor is back at its base value of
        // 10.
        assertEquals(10, rotting.getAttributeValue(Attributes.ARMOR), 1e-9);
    }

    @Test
    void enchantedArmourGivesItsWearerTheMatchingEffect() {
        Holder<Enchantment> bulwark = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(BtEnchantments.BULWARK);
        Holder<Enchantment> might = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(BtEnchantments.ASHEN_MIGHT);
        ItemStack chest = new ItemStack(Items.IRON_CHESTPLATE);
        chest.enchant(bulwark, 2);
        chest.enchant(might, 1);
        player.setItemSlot(EquipmentSlot.CHEST, chest);
        // Twenty ticks of wearing the chestplate must have applied both effects.
        server.tick(20);
        assertEquals(1, player.getEffect(ModEffects.BULWARK).getAmplifier());
        assertEquals(0, player.getEffect(ModEffects.ASHEN_MIGHT).getAmplifier());
        // With Ashen Might at amplifier 0, attack damage must read exactly 3.0.
        assertEquals(3.0, player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
    }

    @Test
    void wyrmsMawWithersThePlayersInIt() {
        ServerPlayer outside = server.addPlayer("Other");
        // This player is placed well outside the biome box, which spans -8 to 8 on x and z, so
        // only players inside it should wither.
        outside.moveTo(40.5, 64, 40.5);
        server.runCommand(player, "/fillbiome -8 60 -8 8 70 8 brokentrees:wyrms_maw");
        assertEquals("Biome set to brokentrees:wyrms_maw", lastMessage());
        // Twenty ticks inside the biome must give Wither to the player within it and not to the
        // one outside.
        server.tick(20);
        assertTrue(player.hasEffect(MobEffects.WITHER));
        assertFalse(outside.hasEffect(MobEffects.WITHER));
    }

    @Test
    void rpgUpkeepRaisesManaAndHealth() {
        // The RPG data is read, edited and written back, leaving a mage at 1 mana and 1 health.
        RPGPlayerData data = RPGDataAttachment.get(player);
        data.setClass(PlayerClass.MAGE);
        data.currentMana = 1;
        data.currentHealth = 1;
        RPGDataAttachment.set(player, data);
        // After 100 ticks mana has gained 5, capped at max mana, and health has gained 1.
        server.tick(100);
        RPGPlayerData after = RPGDataAttachment.get(player);
        assertEquals(Math.min(1 + 5, after.maxMana), after.currentMana);
        assertEquals(2, after.currentHealth);
    }
}
