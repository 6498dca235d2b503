/*
 * Checks the mod's bosses and creatures on a full server under JUnit: each is summoned the way a
 * player would, by item, spawn egg or /summon, and is then driven through hits, kills and ticks.
 * Each test starts from a fresh mod load, server, overworld and one player. The helpers share one
 * large search box: all() lists entities in it, one() insists on exactly one, dropped() sums item
 * counts on the ground, and assertFightsThePlayer() keeps the player four blocks from a mob until
 * it takes damage. Private assertions run a boss through a phase shield, a save and load, or a
 * tier check; two of them discard every non-player entity when they finish, so the next boss
 * starts on a clear level.
 */
package net.zenvoza.brokentrees.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.example.eldritch.entity.NyxarothEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.zenvoza.brokentrees.effect.ModEffects;
import net.zenvoza.brokentrees.entity.custom.BloodBoltProjectile;
import net.zenvoza.brokentrees.entity.custom.BoneReaverEntity;
import net.zenvoza.brokentrees.entity.custom.FallenAngelEntity;
import net.zenvoza.brokentrees.entity.custom.RotheartEntity;
import net.zenvoza.brokentrees.entity.custom.RotheartHeartEntity;
import net.zenvoza.brokentrees.entity.custom.SkyWyrmEntity;
import net.zenvoza.brokentrees.entity.custom.SkyWyrmlingEntity;
import net.zenvoza.brokentrees.entity.custom.UmbraelEntity;
import net.zenvoza.brokentrees.entity.custom.ValkyrieEntity;
import net.zenvoza.brokentrees.entity.custom.VoidBoltProjectile;
import net.zenvoza.brokentrees.entity.custom.WraithEntity;
import net.zenvoza.brokentrees.item.ModItems;
import net.zenvoza.brokentrees.item.custom.BossSoulItem;

/** The bosses and creatures of brokentrees, summoned as a player summons them, and the handlers of their deaths and hits. */
class BossesTest {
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

    private void use(Item item) {
        // Puts a fresh stack of item in the main hand and uses it in the air; keys, sigils, seeds
        // and spellbooks all go through this.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
    }

    private <T extends Entity> List<T> all(Class<T> type) {
        // The box reaches 200 blocks each way in x and z and spans y -64 to 320, the overworld's
        // build height, so every summon here falls inside it.
        return level.getEntitiesOfClass(type, new AABB(-200, -64, -200, 200, 320, 200));
    }

    private <T extends Entity> T one(Class<T> type) {
        List<T> found = all(type);
        // Fails with the type's simple name when there are none or several, so a summon that
        // spawns duplicates is caught.
        assertEquals(1, found.size(), type.getSimpleName());
        return found.get(0);
    }

    private int dropped(Item item) {
        // Sums stack counts, not item entities, so three items merged into one stack or spread
        // over three entities both count as 3.
        return all(ItemEntity.class).stream().filter(e -> e.getItem().is(item)).mapToInt(e -> e.getItem().getCount()).sum();
    }

    /** A hit from the player that no boss gate turns away. */
    private DamageSource playerKill() {
        // Out-of-world damage with the player as attacker: vanilla lets this type through
        // invulnerability, and naming the player makes the death count as a player's kill for the
        // drop handlers.
        return level.damageSources().source(DamageTypes.FELL_OUT_OF_WORLD, player);
    }

    /** Ticks until the player has taken damage from the fight, at most maxTicks. */
    private void assertFightsThePlayer(LivingEntity mob, int maxTicks) {
        float max = player.getMaxHealth();
        // The player is moved back to four blocks along +x of the mob on every tick, since either
        // may have moved; the loop ends at the first lost health or after maxTicks.
        for (int t = 0; t < maxTicks && player.getHealth() >= max; t++) {
            player.setPos(mob.getX() + 4, mob.getY(), mob.getZ());
            server.tick(1);
        }
        assertTrue(player.getHealth() < max, mob.getType() + " never hurt the player");
    }

    @Test
    void corruptedReaverKeySummonsATierOneBoneReaverThatFightsAndDropsItsTierLoot() {
        use(ModItems.CORRUPTED_REAVER_KEY.get());
        BoneReaverEntity reaver = one(BoneReaverEntity.class);
        // The corrupted key gives tier 1.
        assertEquals(1, reaver.getTier());
        // 800 x 1.8 = 1440, held to the game's 1024 ceiling for max health.
        assertEquals(1024, reaver.getMaxHealth(), 0.01);
        assertTrue(player.getMainHandItem().isEmpty(), "the key is consumed");
        assertTrue(player.receivedMessages.stream().anyMatch(m -> m.getString().contains("CORRUPTED Bone Reaver")));
        assertFightsThePlayer(reaver, 400);
        reaver.hurt(playerKill(), Float.MAX_VALUE);
        // Tier 1 drops one corrupted heart, three ember hearts and one void shard, and no ascended
        // heart.
        assertEquals(1, dropped(ModItems.CORRUPTED_EMBER_HEART.get()));
        assertEquals(3, dropped(ModItems.EMBER_HEART.get()));
        assertEquals(1, dropped(ModItems.VOID_SHARD.get()));
        assertEquals(0, dropped(ModItems.ASCENDED_EMBER_HEART.get()));
        // VaultShardDrops: 1 + 1024/220 = 5, plus 0 or 1.
        int shards = dropped(ModItems.VAULT_SHARD.get());
        assertTrue(shards == 5 || shards == 6, "vault shards " + shards);
    }

    @Test
    void ascendantSigilSummonsATierTwoUmbraelWhoseFirstLethalHitWakesHerSecondLife() {
        use(ModItems.ASCENDANT_SIGIL.get());
        UmbraelEntity umbrael = one(UmbraelEntity.class);
        assertEquals(2, umbrael.getTier());
        // She has to spawn at y 70 or higher.
        assertTrue(umbrael.getY() >= 70, "she starts aloft");
        assertTrue(player.receivedMessages.stream().anyMatch(m -> m.getString().contains("ASCENDED Umbrael")));
        assertFightsThePlayer(umbrael, 600);
        // A lethal hit that does not bypass her gates is refused once: she rises again at 40%.
        server.tick(60);
        umbrael.setHealth(1);
        // A melee blow goes through her gates, unlike playerKill(); at health 1 it would be
        // lethal, so she has to survive at 40 percent of max, within 0.5.
        player.attack(umbrael);
        assertTrue(umbrael.isAlive());
        assertEquals(umbrael.getMaxHealth() * 0.40f, umbrael.getHealth(), 0.5);
        // playerKill() then ends the second life; the drops include two plus ten Umbral Plates,
        // twelve in all.
        umbrael.hurt(playerKill(), Float.MAX_VALUE);
        assertEquals(1, dropped(ModItems.CORRUPTED_UMBRAL_HEART.get()));
        assertEquals(1, dropped(ModItems.ASCENDANT_UMBRAL_HEART.get()));
        assertEquals(2 + 10, dropped(ModItems.UMBRAL_PLATE.get()));
        assertEquals(3, dropped(ModItems.VOID_SHARD.get()));
        assertTrue(dropped(ModItems.UMBRAL_HEART.get()) >= 1);
    }

    @Test
    void corruptedHeartseedPlantsARotheartWhoseHeartFleesWithItsTierAndDropsItsLoot() {
        use(ModItems.CORRUPTED_HEARTSEED.get());
        RotheartEntity rotheart = one(RotheartEntity.class);
        assertEquals(1, rotheart.getTier());
        assertFightsThePlayer(rotheart, 600);
        server.tick(50);
        // First lethal hit: the second wind at a quarter of its health.
        rotheart.setHealth(5);
        // A 20-point player attack at health 5 is lethal, so the second wind has to leave it alive
        // at 25 percent of max.
        rotheart.hurt(level.damageSources().playerAttack(player), 20);
        assertTrue(rotheart.isAlive());
        assertEquals(rotheart.getMaxHealth() * 0.25f, rotheart.getHealth(), 0.5);
        server.tick(120);
        // The next lethal hit tears the heart free; the husk is gone without drops.
        rotheart.setHealth(5);
        // Resetting the hurt cooldown lets the second 20-point blow land instead of being ignored.
        rotheart.invulnerableTime = 0;
        rotheart.hurt(level.damageSources().playerAttack(player), 20);
        assertTrue(rotheart.isRemoved());
        // The husk is removed and exactly one heart takes its place with the same tier 1; no void
        // shard has dropped yet.
        RotheartHeartEntity heart = one(RotheartHeartEntity.class);
        assertEquals(1, heart.getTier());
        assertEquals(0, dropped(ModItems.VOID_SHARD.get()));
        assertFightsThePlayer(heart, 400);
        heart.hurt(playerKill(), Float.MAX_VALUE);
        // The heart's death carries the loot: two corrupted heartwood, two void shards and at
        // least three heartwood.
        assertEquals(2, dropped(ModItems.CORRUPTED_HEARTWOOD.get()));
        assertEquals(2, dropped(ModItems.VOID_SHARD.get()));
        assertTrue(dropped(ModItems.HEARTWOOD.get()) >= 3);
    }

    /**
     * A player ten blocks from a Rotheart is caught by its Root Snare: rooted in place with no
     * jump left, not given a Jump Boost that flings it upward.
     */
    @Test
    void rotheartsRootSnareTakesThePlayersJumpAway() {
        use(ModItems.CORRUPTED_HEARTSEED.get());
        RotheartEntity rotheart = one(RotheartEntity.class);
        // Holds the player ten blocks along +x of the Rotheart on every tick, up to 600 ticks,
        // until Mining Fatigue shows the snare has caught them.
        for (int t = 0; t < 600 && !player.hasEffect(MobEffects.DIG_SLOWDOWN); t++) {
            player.setPos(rotheart.getX() + 10, rotheart.getY(), rotheart.getZ());
            server.tick(1);
        }
        assertTrue(player.hasEffect(MobEffects.DIG_SLOWDOWN), "the Root Snare never caught the player");
        assertFalse(player.hasEffect(MobEffects.JUMP));
        assertTrue(player.hasEffect(ModEffects.ROOTED));
        // Jump strength has to read 0 within 1e-9, so the rooted player cannot leave the ground at
        // all.
        assertEquals(0, player.getAttributeValue(Attributes.JUMP_STRENGTH), 1e-9);
    }

    @Test
    void aTierOneReaverSoulReleasesATamedFireWraithThatFightsMonstersButNeverItsOwner() {
        ItemStack soul = new ItemStack(ModItems.REAVER_SOUL.get());
        // Writes WraithTier 1 into the soul's custom data before use; the wraith has to come out
        // with tier 1 and soul type 1.
        CustomData.update(DataComponents.CUSTOM_DATA, soul, tag -> tag.putInt("WraithTier", 1));
        player.setItemInHand(InteractionHand.MAIN_HAND, soul);
        player.gameMode.useItem(player, level, soul, InteractionHand.MAIN_HAND);
        WraithEntity wraith = one(WraithEntity.class);
        assertEquals(1, wraith.getSoulType());
        assertEquals(1, wraith.getWraithTier());
        assertEquals(player.getUUID(), wraith.getOwnerUUID());
        // Soul 1: 420 health x 1.6, armor 20.
        assertEquals(672, wraith.getMaxHealth(), 0.5);
        assertEquals(20, wraith.getAttributeValue(Attributes.ARMOR), 0.01);
        // hurt returns false for the owner's own blow, so the owner cannot damage it.
        assertFalse(wraith.hurt(level.damageSources().playerAttack(player), 5));
        Husk zombie = EntityType.HUSK.create(level);
        zombie.moveTo(wraith.getX() + 5, wraith.getY(), wraith.getZ());
        level.addFreshEntity(zombie);
        float before = player.getHealth();
        // Up to 200 ticks for the wraith to hit a husk five blocks away; fire or death are both
        // accepted, since the blow may kill it.
        for (int t = 0; t < 200 && zombie.getHealth() >= zombie.getMaxHealth(); t++) server.tick(1);
        assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "the wraith never struck the zombie");
        assertTrue(zombie.getRemainingFireTicks() > 0 || !zombie.isAlive(), "soul 1 sets its mark on fire");
        // The player's health is unchanged, so the wraith never turned on its owner.
        assertEquals(before, player.getHealth(), 0.01);
    }

    @Test
    void skyWyrmEggBringsItsWyrmlingsAndTheWyrmFiresBloodBoltsAtThePlayer() {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SKY_WYRM_SPAWN_EGG.get()));
        BlockPos floor = new BlockPos(6, 63, 0);
        // The egg is used on the top face of the block at y 63, and the wyrm has to arrive with
        // two or three wyrmlings.
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false));
        SkyWyrmEntity wyrm = one(SkyWyrmEntity.class);
        int wyrmlings = all(SkyWyrmlingEntity.class).size();
        assertTrue(wyrmlings >= 2 && wyrmlings <= 3, "wyrmlings " + wyrmlings);
        boolean bolts = false;
        float max = player.getMaxHealth();
        for (int t = 0; t < 400 && player.getHealth() >= max; t++) {
            server.tick(1);
            // Looks for a bolt on every tick, since a bolt that hits is removed and a single look
            // at the end would miss it.
            bolts |= !all(BloodBoltProjectile.class).isEmpty();
        }
        assertTrue(bolts, "no blood bolt was fired");
        assertTrue(player.getHealth() < max);
        server.tick(10);
        // Ten more ticks are given before each wyrmling has to be targeting the player.
        for (SkyWyrmlingEntity wyrmling : all(SkyWyrmlingEntity.class)) assertEquals(player, wyrmling.getTarget(), "a wyrmling takes its wyrm's target");
    }

    @Test
    void theSummonedBossesEachFightThePlayer() {
        for (String id : List.of("angel", "seraphina", "valkyrie", "radiant_seraph", "voidmaw", "dread_knight", "bone_reaver")) {
            // Full health and an empty chat log for each boss, so its summon message and the
            // damage it deals are judged on their own.
            player.setHealth(player.getMaxHealth());
            player.receivedMessages.clear();
            server.runCommand(player, "/summon brokentrees:" + id + " 6 64 0");
            assertTrue(player.receivedMessages.stream().anyMatch(m -> m.getString().startsWith("Summoned")), id);
            LivingEntity boss = (LivingEntity) all(Entity.class).stream()
                    .filter(e -> EntityType.getKey(e.getType()).getPath().equals(id)).findFirst().orElseThrow();
            // A display name that starts with entity. is a raw translation key, which means the
            // boss has no name text.
            assertFalse(boss.getDisplayName().getString().startsWith("entity."), id + " has its name");
            assertFightsThePlayer(boss, 600);
            boss.hurt(playerKill(), Float.MAX_VALUE);
            int shards = dropped(ModItems.VOID_SHARD.get());
            // Only the Valkyrie's void shard count is checked here: two or three.
            if (id.equals("valkyrie")) assertTrue(shards == 2 || shards == 3, "valkyrie shards " + shards);
            // Discards every non-player entity, drops included, so the next boss starts with no
            // shards or guards left on the ground.
            all(Entity.class).stream().filter(e -> !(e instanceof ServerPlayer)).forEach(Entity::discard);
        }
    }

    @Test
    void onlyAPlayersKillOfABossMayDropItsSoulAndATieredSoulCarriesItsTier() {
        ItemEntity soul = null;
        // Each round kills one tier-2 reaver with no player and one with playerKill(); at a 9
        // percent chance per player kill, 400 misses in a row have odds of 0.91^400, about 4 ×
        // 10^-17.
        for (int i = 0; i < 400 && soul == null; i++) {
            BoneReaverEntity reaver = ModEntities.BONE_REAVER.get().create(level);
            reaver.setTier(2);
            reaver.moveTo(10, 64, 0);
            level.addFreshEntity(reaver);
            reaver.hurt(level.damageSources().fellOutOfWorld(), Float.MAX_VALUE);
            // Checked before the player kill and after the previous round's drops were cleared, so
            // any soul found here came from the kill with no player.
            assertEquals(0, dropped(ModItems.REAVER_SOUL.get()), "a kill by no player dropped a soul");
            reaver = ModEntities.BONE_REAVER.get().create(level);
            reaver.setTier(2);
            reaver.moveTo(10, 64, 0);
            level.addFreshEntity(reaver);
            reaver.hurt(playerKill(), Float.MAX_VALUE);
            soul = all(ItemEntity.class).stream().filter(e -> e.getItem().is(ModItems.REAVER_SOUL.get())).findFirst().orElse(null);
            // Clears every drop so the next round starts from zero.
            all(ItemEntity.class).forEach(Entity::discard);
        }
        assertNotNull(soul, "no soul in 400 player kills at 9%");
        // The soul's tier reads back as 2, the reaver's tier.
        assertEquals(2, BossSoulItem.tierOf(soul.getItem()));
    }

    @Test
    void anAscendantVoidKeysNyxarothDropsItsNewGamePlusHearts() {
        use(ModItems.ASCENDANT_VOID_KEY.get());
        NyxarothEntity nyx = one(NyxarothEntity.class);
        // The tier is kept in the boss's persistent data under BtNgTier, value 2 for the ascendant
        // key.
        assertEquals(2, nyx.getPersistentData().getInt("BtNgTier"));
        nyx.hurt(playerKill(), Float.MAX_VALUE);
        assertEquals(1, dropped(ModItems.CORRUPTED_VOID_HEART.get()));
        assertEquals(6, dropped(ModItems.VOID_SHARD.get()));
        assertEquals(1, dropped(ModItems.ASCENDANT_VOID_HEART.get()));
    }

    @Test
    void axeBlowsBreakABossesPoiseAndStaggeredBossesTakeHalfAgainAsMuch() {
        SkyWyrmEntity wyrm = ModEntities.SKY_WYRM.get().create(level);
        wyrm.moveTo(3, 64, 0);
        wyrm.setNoAi(true); // its random flight can take it past the 24 blocks the message reaches
        level.addFreshEntity(wyrm);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BLACK_OPAL_AXE.get()));
        float damage = (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE);
        // Resets the hurt cooldown before each swing so every axe blow lands; the loop stops once
        // BtStagger is nonzero, or after 400 swings.
        for (int i = 0; i < 400 && wyrm.getPersistentData().getInt("BtStagger") == 0; i++) {
            wyrm.invulnerableTime = 0;
            player.attack(wyrm);
        }
        // A fresh stagger sets BtStagger to 100, adds Glowing and sends the POISE BROKEN message.
        assertEquals(100, wyrm.getPersistentData().getInt("BtStagger"));
        assertTrue(wyrm.hasEffect(MobEffects.GLOWING));
        assertTrue(player.receivedMessages.stream().anyMatch(m -> m.getString().contains("POISE BROKEN")));
        wyrm.invulnerableTime = 0;
        float before = wyrm.getHealth();
        wyrm.hurt(level.damageSources().magic(), 10);
        // Magic damage of 10 costs 15 health while staggered, 10 × 1.5.
        assertEquals(15, before - wyrm.getHealth(), 0.01);
        server.tick(100);
        // Within 100 ticks the stagger runs out and the shake-off message is sent.
        assertEquals(0, wyrm.getPersistentData().getInt("BtStagger"));
        assertTrue(player.receivedMessages.stream().anyMatch(m -> m.getString().contains("shakes off the stagger")));
    }

    @Test
    void theBlackOpalAndInfernalAxesSetTheirMarkBurning() {
        Husk husk = EntityType.HUSK.create(level);
        husk.moveTo(2, 64, 0);
        level.addFreshEntity(husk);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BLACK_OPAL_AXE.get()));
        player.attack(husk);
        // One Black Opal Axe hit leaves 100 fire ticks; the Infernal Axe hit right after it leaves
        // 240.
        assertEquals(100, husk.getRemainingFireTicks());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.INFERNAL_AXE.get()));
        player.attack(husk);
        assertEquals(240, husk.getRemainingFireTicks());
    }

    @Test
    void theBlackOpalSetGivesItsEffectsPieceByPiece() {
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.BLACK_OPAL_HELMET.get()));
        server.tick(1);
        // A single piece gives Night Vision but not Health Boost, and the set counter reads 1/4.
        assertTrue(player.hasEffect(MobEffects.NIGHT_VISION));
        assertFalse(player.hasEffect(MobEffects.HEALTH_BOOST));
        assertTrue(player.receivedMessages.stream().anyMatch(m -> m.getString().equals("Black Opal Set 1/4")));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.BLACK_OPAL_CHESTPLATE.get()));
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.BLACK_OPAL_LEGGINGS.get()));
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.BLACK_OPAL_BOOTS.get()));
        server.tick(1);
        // All four pieces add these five effects within one tick.
        for (var effect : List.of(MobEffects.REGENERATION, MobEffects.DAMAGE_BOOST, MobEffects.JUMP, MobEffects.HEALTH_BOOST, MobEffects.ABSORPTION)) {
            assertTrue(player.hasEffect(effect), effect.toString());
        }
        assertTrue(player.receivedMessages.stream().anyMatch(m -> m.getString().contains("(4/4)")));
    }

    @Test
    void theFullUmbralSetGrantsFlightThatLeavesWithAPieceAndPulsesAtEnemies() {
        Husk husk = EntityType.HUSK.create(level);
        husk.moveTo(2, 64, 0.5);
        level.addFreshEntity(husk);
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.ASCENDANT_UMBRAL_HELMET.get()));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.UMBRAL_CHESTPLATE.get()));
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.UMBRAL_LEGGINGS.get()));
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.UMBRAL_BOOTS.get()));
        // Thirty ticks with the husk two blocks away have to grant flight and Resistance and let a
        // pulse wither the husk.
        server.tick(30);
        assertTrue(player.getAbilities().mayfly);
        assertTrue(player.hasEffect(MobEffects.DAMAGE_RESISTANCE));
        assertTrue(husk.hasEffect(MobEffects.WITHER), "the pulse reached the husk");
        // A leech on the wearer's own blows.
        player.setHealth(10);
        husk.invulnerableTime = 0;
        player.attack(husk);
        assertTrue(player.getHealth() > 10);
        // Taking off one piece removes flight on the next tick.
        player.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
        server.tick(1);
        assertFalse(player.getAbilities().mayfly);
    }

    @Test
    void aVoidBoltFromTheVoidSpellbookFliesAtItsMarkAndHurtsIt() {
        use(ModItems.VOID_MAGE_SIGIL.get());
        Husk husk = EntityType.HUSK.create(level);
        husk.moveTo(0.5, 64, 8.5);
        level.addFreshEntity(husk);
        // Yaw 0 and pitch 0 point the player level along +z, toward the husk eight blocks away at
        // z 8.5.
        player.setYRot(0);
        player.setXRot(0);
        use(ModItems.VOID_SPELLBOOK.get());
        VoidBoltProjectile bolt = one(VoidBoltProjectile.class);
        assertEquals(player, bolt.getOwner());
        for (int t = 0; t < 40 && husk.getHealth() >= husk.getMaxHealth(); t++) server.tick(1);
        // The bolt takes exactly 12 health and is removed on impact.
        assertEquals(husk.getMaxHealth() - 12, husk.getHealth(), 0.01);
        assertTrue(bolt.isRemoved());
    }

    @Test
    void theFallenAngelSpeaksHerPhaseLinesAsSheBreaks() {
        server.runCommand(player, "/summon brokentrees:angel 6 64 0");
        FallenAngelEntity angel = one(FallenAngelEntity.class);
        server.tick(5);
        // Dropping her to 60 percent of max has to bring a line containing unbound within five
        // ticks; on failure the message lists everything received.
        angel.setHealth(angel.getMaxHealth() * 0.6f);
        server.tick(5);
        assertTrue(player.receivedMessages.stream().anyMatch(m -> m.getString().contains("unbound")), player.receivedMessages.toString());
    }

    @Test
    void bloodBoltsFlyThroughWyrmlingsAndStrikeForEightOrSixAsANeedle() {
        SkyWyrmEntity wyrm = ModEntities.SKY_WYRM.get().create(level);
        // The wyrm only serves as the bolt's owner; with no AI it stays at z -10.5, behind the
        // bolt's start.
        wyrm.moveTo(0.5, 70, -10.5);
        wyrm.setNoAi(true);
        level.addFreshEntity(wyrm);
        SkyWyrmlingEntity wyrmling = ModEntities.SKY_WYRMLING.get().create(level);
        // The wyrmling stands at z -4.5, in the bolt's path between its start and the player.
        wyrmling.moveTo(0.5, 64, -4.5);
        wyrmling.setNoAi(true);
        level.addFreshEntity(wyrmling);
        for (boolean needle : new boolean[] {false, true}) {
            player.setHealth(player.getMaxHealth());
            player.invulnerableTime = 0;
            BloodBoltProjectile bolt = ModEntities.BLOOD_BOLT.get().create(level);
            bolt.setOwner(wyrm);
            bolt.setNeedle(needle);
            // The bolt starts at z -8.5 and moves one block per tick along +z, so it reaches the
            // wyrmling before the player; it gets up to 30 ticks.
            bolt.moveTo(0.5, 65, -8.5, 0, 0);
            bolt.setDeltaMovement(new Vec3(0, 0, 1));
            level.addFreshEntity(bolt);
            for (int t = 0; t < 30 && !bolt.isRemoved(); t++) server.tick(1);
            assertTrue(bolt.isRemoved());
            // The wyrmling is untouched, and the player loses 8 to a plain bolt or 6 to a needle.
            assertEquals(wyrmling.getMaxHealth(), wyrmling.getHealth(), 0.01);
            assertEquals(player.getMaxHealth() - (needle ? 6 : 8), player.getHealth(), 0.01);
        }
    }

    /** Drops the boss below a phase mark; its shield must turn the player's blows away until its guards are dead. */
    private void assertShieldHoldsUntilItsGuardsFall(LivingEntity boss, float fraction, int ticks, Class<? extends LivingEntity> guard, int guards) {
        // Sixty ticks first, then health is set below the mark and the given number of ticks pass
        // for the guards to appear.
        server.tick(60);
        boss.setHealth(boss.getMaxHealth() * fraction);
        server.tick(ticks);
        List<? extends LivingEntity> found = all(guard);
        assertTrue(found.size() >= guards, boss.getType() + " raised " + found.size() + " guards");
        float hp = boss.getHealth();
        // The cooldown reset leaves only the shield to explain the unchanged health.
        boss.invulnerableTime = 0;
        player.attack(boss);
        assertEquals(hp, boss.getHealth(), 0.01, boss.getType() + " shield");
        // Every guard found is killed; two ticks later a blow has to lower the boss's health.
        for (LivingEntity g : found) g.hurt(level.damageSources().fellOutOfWorld(), Float.MAX_VALUE);
        server.tick(2);
        hp = boss.getHealth();
        boss.invulnerableTime = 0;
        player.attack(boss);
        assertTrue(boss.getHealth() < hp, boss.getType() + " still shielded after its guards fell");
    }

    @Test
    void phaseShieldsHoldUntilTheirGuardsFall() {
        player.setGameMode(GameType.CREATIVE);
        use(ModItems.REAVER_KEY.get());
        // Bosses are not discarded between these calls; one() only needs a single boss of its own
        // type.
        assertShieldHoldsUntilItsGuardsFall(one(BoneReaverEntity.class), 0.6f, 60, WitherSkeleton.class, 4);
        use(ModItems.BLIGHTED_HEARTSEED.get());
        assertShieldHoldsUntilItsGuardsFall(one(RotheartEntity.class), 0.6f, 60, Silverfish.class, 6);
        server.runCommand(player, "/summon brokentrees:valkyrie 0 64 8");
        assertShieldHoldsUntilItsGuardsFall(one(ValkyrieEntity.class), 0.6f, 60, Vex.class, 5);
        // Leftover Valkyrie vexes are discarded so that the Umbrael check counts only her own.
        all(Vex.class).forEach(Entity::discard);
        // Umbrael's Eclipse comes with her third stage, two marks down.
        use(ModItems.DUSK_SIGIL.get());
        assertShieldHoldsUntilItsGuardsFall(one(UmbraelEntity.class), 0.6f, 110, Vex.class, 5);
    }

    /**
     * Summons a boss and drops it below its first mark; once the change has played out and its guards are dead,
     * the player wears it back down there. Saved and loaded again, it must not heal or turn the next blow away.
     */
    private void assertReloadedBossFightsOnFromItsPhase(String id, float fraction) {
        server.runCommand(player, "/summon brokentrees:" + id + " 6 64 0");
        // Finds the summoned boss by registry path.
        LivingEntity boss = (LivingEntity) all(Entity.class).stream()
                .filter(e -> EntityType.getKey(e.getType()).getPath().equals(id)).findFirst().orElseThrow();
        server.tick(60);
        boss.setHealth(boss.getMaxHealth() * fraction);
        // Eighty ticks let the phase change play out before its guards are killed.
        server.tick(80);
        // Kills every Wither Skeleton and Vex in the box, the guard types this helper clears, so
        // no shield is left up.
        for (Class<? extends LivingEntity> guard : List.of(WitherSkeleton.class, Vex.class)) {
            all(guard).forEach(g -> g.hurt(level.damageSources().fellOutOfWorld(), Float.MAX_VALUE));
        }
        // Health is set back to the fraction so that the saved value is a known point below the
        // mark.
        boss.setHealth(boss.getMaxHealth() * fraction);
        server.tick(2);
        float hp = boss.getHealth();
        CompoundTag saved = new CompoundTag();
        // save returns true once the entity has written itself into the tag.
        assertTrue(boss.save(saved), id);
        boss.discard();
        // Rebuilds the boss from the saved tag in the same level and adds it back.
        LivingEntity loaded = (LivingEntity) EntityType.create(saved, level).orElseThrow();
        level.addFreshEntity(loaded);
        server.tick(5);
        // Five ticks after loading, health must not have risen above the saved value, and the next
        // blow has to land.
        assertTrue(loaded.getHealth() <= hp, id + " healed from " + hp + " to " + loaded.getHealth() + " after loading");
        float before = loaded.getHealth();
        loaded.invulnerableTime = 0;
        player.attack(loaded);
        assertTrue(loaded.getHealth() < before, id + " turned the player's blow away after loading");
        all(Entity.class).stream().filter(e -> !(e instanceof ServerPlayer)).forEach(Entity::discard);
    }

    @Test
    void aBossSavedMidFightComesBackInItsPhaseWithoutReplayingTheChange() {
        player.setGameMode(GameType.CREATIVE);
        // These five are each dropped to 60 percent, below their first mark.
        for (String id : List.of("bone_reaver", "angel", "radiant_seraph", "valkyrie", "voidmaw")) {
            assertReloadedBossFightsOnFromItsPhase(id, 0.6f);
        }
        // Seraphina ascends at half health; Umbrael's first stage ends at 84%.
        assertReloadedBossFightsOnFromItsPhase("seraphina", 0.45f);
        assertReloadedBossFightsOnFromItsPhase("umbrael", 0.8f);
    }

    /** Summons a tiered boss and drops it below its first mark; through the change it keeps its tier Strength. */
    private void assertTierStrengthOutlastsTheFirstChange(Item summon, Class<? extends LivingEntity> type, int tier, float fraction) {
        use(summon);
        LivingEntity boss = one(type);
        server.tick(60);
        boss.setHealth(boss.getMaxHealth() * fraction);
        server.tick(60);
        MobEffectInstance strength = boss.getEffect(MobEffects.DAMAGE_BOOST);
        assertNotNull(strength, type.getSimpleName() + " lost its tier Strength");
        // The Strength amplifier is the tier minus one: tier 1 gives amplifier 0, tier 2 gives
        // amplifier 1.
        assertEquals(tier - 1, strength.getAmplifier(), type.getSimpleName());
        all(Entity.class).stream().filter(e -> !(e instanceof ServerPlayer)).forEach(Entity::discard);
    }

    @Test
    void tieredBossesKeepTheirTierStrengthThroughTheirFirstPhaseChange() {
        player.setGameMode(GameType.CREATIVE);
        // The Rotheart and Bone Reaver drop to 60 percent; Umbrael drops to 80, below the 84
        // percent where her first stage ends.
        assertTierStrengthOutlastsTheFirstChange(ModItems.CORRUPTED_HEARTSEED.get(), RotheartEntity.class, 1, 0.6f);
        assertTierStrengthOutlastsTheFirstChange(ModItems.ASCENDANT_SIGIL.get(), UmbraelEntity.class, 2, 0.8f);
        assertTierStrengthOutlastsTheFirstChange(ModItems.ASCENDANT_REAVER_KEY.get(), BoneReaverEntity.class, 2, 0.6f);
    }

    @Test
    void aBurrowedHeartIsDugOutOnlyByBlowsThatLand() {
        // Summoned already burrowed, with StateTicks set through NBT.
        server.runCommand(player, "/summon brokentrees:rotheart_heart 6 64 0 {Burrowed:1b,StateTicks:80}");
        RotheartHeartEntity heart = one(RotheartHeartEntity.class);
        assertTrue(heart.isBurrowed());
        // Two blows in one tick: the second falls inside the first's hurt cooldown and is turned away.
        assertTrue(heart.hurt(level.damageSources().playerAttack(player), 40));
        assertFalse(heart.hurt(level.damageSources().playerAttack(player), 40));
        server.tick(1);
        // After a tick the heart is still burrowed, so only a blow that landed counts toward
        // digging it out.
        assertTrue(heart.isBurrowed(), "a refused blow helped dig the heart out");
        // A second blow that lands does dig it out.
        heart.invulnerableTime = 0;
        assertTrue(heart.hurt(level.damageSources().playerAttack(player), 40));
        server.tick(1);
        assertFalse(heart.isBurrowed());
        // The heart reports in chat that it has been dug out.
        assertTrue(player.receivedMessages.stream().anyMatch(m -> m.getString().contains("dug out")));
    }
}
