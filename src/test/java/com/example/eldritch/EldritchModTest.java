/*
 * Runs the eldritch boss mod together with brokentrees and drives the game by ticking the server.
 * Each test starts from freshly loaded mods, a new server, its overworld and one player. The tests
 * cover registration, the console start path, the boss's phases, wards, damage caps, second wind
 * and death payout, save and load, void spawn targeting, the bolt renderer and the HUD stage line.
 * Boss setup and damage go through the shared helpers emergedBoss and hit.
 */
package com.example.eldritch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.example.eldritch.client.NyxarothModel;
import com.example.eldritch.client.VoidSpawnModel;
import com.example.eldritch.entity.NyxarothEntity;
import com.example.eldritch.entity.VoidBoltEntity;
import com.example.eldritch.entity.VoidSpawnEntity;
import com.example.eldritch.registry.ModEntities;
import com.example.eldritch.registry.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;

/** The eldritch mod, loaded with brokentrees through the stand-in loader, played on the stand-in server. */
class EldritchModTest {
    /**
     * All three fields are rebuilt by start() before every test, so no boss, spawn or damage
     * carries over from one test to the next.
     */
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

    /** Spawns a Nyxaroth at the offset from the player, as /summon does, and lets it emerge. */
    private NyxarothEntity emergedBoss(double dx) {
        // The coordinates carry no tilde, so the boss is summoned at absolute x dx, y 64, z 0; the
        // cast drops any fraction, so 10.7 would give x 10. The next line takes the first Nyxaroth
        // within 64 blocks of the player's box.
        server.runCommand(player, "/summon eldritch:nyxaroth " + (int) dx + " 64 0");
        NyxarothEntity boss = level.getEntitiesOfClass(NyxarothEntity.class, player.getBoundingBox().inflate(64)).get(0);
        // One tick past EMERGE_TICKS, so the boss has finished emerging by the time it is
        // returned.
        server.tick(NyxarothEntity.EMERGE_TICKS + 1);
        return boss;
    }

    private static void hit(NyxarothEntity boss, ServerPlayer by, float amount) {
        // Clearing the hurt cooldown lets back-to-back hits in the same test each land in full.
        // Without it, a follow-up hit would be reduced or ignored and the health checks would
        // fail.
        boss.invulnerableTime = 0;
        boss.hurt(by.damageSources().playerAttack(by), amount);
    }

    @Test
    void bothModsLoadWithEveryEldritchEntryJoined() {
        assertTrue(ModList.get().isLoaded("brokentrees") && ModList.get().isLoaded("eldritch"));
        for (String id : new String[] {"nyxaroth", "void_spawn", "void_bolt"}) {
            // Each entity id must be both registered and mapped to a client renderer. The id is
            // the assertion message, so a failure names the entry.
            assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(EldritchBossMod.id(id)), id);
            assertTrue(Minecraft.getInstance().renderers.containsKey(BuiltInRegistries.ENTITY_TYPE.get(EldritchBossMod.id(id))), id);
        }
        for (String id : new String[] {"void_heart", "nyxaroth_spawn_egg", "void_spawn_spawn_egg"}) {
            assertTrue(BuiltInRegistries.ITEM.containsKey(EldritchBossMod.id(id)), id);
        }
        // The two mobs need default attributes; the bolt must have none.
        assertTrue(DefaultAttributes.hasSupplier(ModEntities.NYXAROTH.get()) && DefaultAttributes.hasSupplier(ModEntities.VOID_SPAWN.get()));
        assertFalse(DefaultAttributes.hasSupplier(ModEntities.VOID_BOLT.get()));
        var eggs = BuiltInRegistries.CREATIVE_MODE_TAB.get(CreativeModeTabs.SPAWN_EGGS.location());
        var ingredients = BuiltInRegistries.CREATIVE_MODE_TAB.get(CreativeModeTabs.INGREDIENTS.location());
        // Both eggs belong in the spawn-egg tab. The void heart must be in ingredients and must
        // not also appear among the eggs.
        assertTrue(eggs.contains(ModItems.NYXAROTH_SPAWN_EGG.toStack()) && eggs.contains(ModItems.VOID_SPAWN_SPAWN_EGG.toStack()));
        assertTrue(ingredients.contains(ModItems.VOID_HEART.toStack()) && !eggs.contains(ModItems.VOID_HEART.toStack()));
        assertTrue(Minecraft.getInstance().layerDefinitions.containsKey(NyxarothModel.LAYER));
        assertTrue(Minecraft.getInstance().layerDefinitions.containsKey(VoidSpawnModel.LAYER));
    }

    @Test
    void theStartSummonsNyxarothByThePlayer() throws Exception {
        // The console streams are saved first and restored in finally, so a failure inside
        // Main.main cannot leave later tests reading the byte input or printing into the buffer.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            // A single console line reaches the server's main entry: a summon with no coordinates.
            System.setIn(new ByteArrayInputStream("/summon eldritch:nyxaroth\n".getBytes(StandardCharsets.UTF_8)));
            // Autoflush is on, so every printed line is already in the buffer when main returns.
            System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
            Main.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        String text = printed.toString(StandardCharsets.UTF_8);
        assertTrue(text.contains("Summoned new Nyx'aroth"), text);
        assertTrue(text.contains("Something vast stirs beneath you..."), text);
    }

    @Test
    void nyxarothFightsThroughItsPhasesAndDies() {
        // A listener records every entity that joins a level. That is how the test sees bolts that
        // may already be gone by the time it looks.
        List<Entity> joined = new ArrayList<>();
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                net.neoforged.neoforge.event.entity.EntityJoinLevelEvent.class, e -> joined.add(e.getEntity()));
        NyxarothEntity boss = emergedBoss(10);
        assertFalse(boss.isEmerging());
        assertEquals(player, boss.getTarget());

        // At range in phase 1 its first attack is a bolt volley; the bolts hurt the player.
        float before = player.getHealth();
        // Waits at most 200 ticks and stops at the first change in health, so exactly one hit's
        // damage is measured.
        for (int i = 0; i < 200 && player.getHealth() == before; i++) server.tick(1);
        assertTrue(joined.stream().anyMatch(e -> e instanceof VoidBoltEntity), "no void bolt was fired");
        assertEquals(before - NyxarothEntity.BOLT_DAMAGE, player.getHealth(), 0.01, "the bolts did not hurt the player");

        // Each hit is capped.
        float hp = boss.getHealth();
        // A 100-point hit must take off only DAMAGE_CAP_PER_HIT.
        hit(boss, player, 100);
        assertEquals(hp - NyxarothEntity.DAMAGE_CAP_PER_HIT, boss.getHealth(), 0.01);

        // 66 %: phase 2, with a ward and void spawn that take the boss's target.
        boss.setHealth(boss.getMaxHealth() * 0.6F);
        // One tick lets the boss see its health at 60 %, below the 66 % line, and switch to phase
        // 2.
        server.tick(1);
        assertEquals(2, boss.getPhase());
        List<VoidSpawnEntity> spawn = level.getEntitiesOfClass(VoidSpawnEntity.class, boss.getBoundingBox().inflate(40));
        // At least two void spawn must appear within 40 blocks, each targeting the player and
        // allied to the boss.
        assertTrue(spawn.size() >= 2);
        assertTrue(spawn.stream().allMatch(s -> s.getTarget() == player && s.isAlliedTo(boss)));
        hp = boss.getHealth();
        hit(boss, player, 10);
        assertEquals(hp, boss.getHealth(), 0.01, "the phase ward blocks damage");

        // 33 %: phase 3, where a capped hit is reduced further.
        boss.setHealth(boss.getMaxHealth() * 0.3F);
        // 30 % is below the 33 % line, so one tick moves the boss into phase 3.
        server.tick(1);
        assertEquals(3, boss.getPhase());
        // Once its adds are gone, its ward (the phase ward, then the aegis) drops.
        for (int i = 0; i < 100 && boss.isShielded(); i++) {
            // Adds are discarded on every tick because the boss may raise new ones. After 100
            // ticks the loop gives up, and the check that follows fails if the ward is still up.
            level.getEntitiesOfClass(VoidSpawnEntity.class, boss.getBoundingBox().inflate(40)).forEach(Entity::discard);
            server.tick(1);
        }
        assertFalse(boss.isShielded());
        // A fixed 200 leaves room for the hit, independent of the health left over from the 30 %
        // step.
        boss.setHealth(200);
        hp = boss.getHealth();
        hit(boss, player, 100);
        // The 100-point hit is first capped, then scaled by PHASE3_DAMAGE_MULT.
        assertEquals(hp - NyxarothEntity.DAMAGE_CAP_PER_HIT * NyxarothEntity.PHASE3_DAMAGE_MULT, boss.getHealth(), 0.01);

        // The first lethal hit is refused once: second wind.
        boss.setHealth(5);
        // 20 damage on 5 health would kill. Instead the boss survives at about 30 % of its
        // maximum, within 0.5.
        hit(boss, player, 20);
        assertTrue(boss.isAlive());
        assertEquals(boss.getMaxHealth() * 0.3F, boss.getHealth(), 0.5);

        // The next lethal hit kills it; the death sequence pays out and removes it.
        server.tick(35);
        // A summon ritual that it may have started since wards it for a while.
        for (int i = 0; i < 100 && boss.isShielded(); i++) server.tick(1);
        // With the second wind spent, the same 5-health, 20-point hit is now lethal.
        boss.setHealth(5);
        hit(boss, player, 20);
        assertTrue(boss.isDeadOrDying());
        // Exactly one void heart must drop within 4 blocks of the body at the moment of death.
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, boss.getBoundingBox().inflate(4),
                i -> i.getItem().is(ModItems.VOID_HEART.get())).size() == 1, "no void heart dropped");
        // The boss must still exist one tick before DEATH_TICKS ends and be gone two ticks later,
        // which pins its removal to the end of the death sequence.
        server.tick(NyxarothEntity.DEATH_TICKS - 1);
        assertFalse(boss.isRemoved());
        server.tick(2);
        assertTrue(boss.isRemoved());
        int xp = level.getEntitiesOfClass(ExperienceOrb.class, boss.getBoundingBox().inflate(8)).stream().mapToInt(ExperienceOrb::getValue).sum();
        // The orbs within 8 blocks must sum to 10 × 83 = 830 plus TOTAL_XP / 4.
        assertEquals(10 * 83 + NyxarothEntity.TOTAL_XP / 4, xp);
    }

    @Test
    void nyxarothStaysWardedThroughASummonWhileItsAegisAddsLive() {
        NyxarothEntity boss = emergedBoss(10);
        // The player takes no harm, so the fight runs on as long as needed.
        player.getAbilities().invulnerable = true;
        boss.setHealth(boss.getMaxHealth() * 0.6F);
        // In phase 2, once ready, the aegis raises three void spawn at once; spawn seen before it are cleared away.
        List<VoidSpawnEntity> aegis = List.of();
        // Spawn are discarded before each tick and counted after it. The count reaches 3 only when
        // three rise within a single tick, which is the aegis, not adds piling up over time.
        for (int i = 0; i < 1000 && aegis.size() != 3; i++) {
            level.getEntitiesOfClass(VoidSpawnEntity.class, boss.getBoundingBox().inflate(40)).forEach(Entity::discard);
            server.tick(1);
            aegis = level.getEntitiesOfClass(VoidSpawnEntity.class, boss.getBoundingBox().inflate(40));
        }
        assertEquals(3, aegis.size(), "no aegis rose");
        assertTrue(boss.isShielded());

        // The player keeps its distance, so the boss fights at range; behind the aegis it begins a summon ritual.
        for (int i = 0; i < 1000 && boss.getAttackState() != NyxarothEntity.STATE_SUMMON; i++) {
            // Checked only while the boss is idle. The move puts the player 12 blocks along x at y
            // 64, beyond the 8-block limit.
            if (boss.getAttackState() == NyxarothEntity.STATE_IDLE && boss.distanceTo(player) < 8) {
                player.moveTo(boss.getX() + 12, 64, boss.getZ());
            }
            server.tick(1);
        }
        assertEquals(NyxarothEntity.STATE_SUMMON, boss.getAttackState(), "no summon behind the aegis");
        // When the ritual ends, the aegis still wards it while its spawn live.
        for (int i = 0; i < 100 && boss.getAttackState() == NyxarothEntity.STATE_SUMMON; i++) server.tick(1);
        // Two more ticks run after the ritual state ends, before anything is checked.
        server.tick(2);
        // The three aegis spawn caught before the ritual must all still be alive, and the next hit
        // must leave health unchanged.
        assertTrue(aegis.stream().allMatch(Entity::isAlive));
        assertTrue(boss.isShielded(), "the ward dropped while the aegis spawn live");
        float hp = boss.getHealth();
        hit(boss, player, 10);
        assertEquals(hp, boss.getHealth(), 0.01);
    }

    @Test
    void nyxarothKeepsPhaseFrenzyAndSecondWindThroughSaveAndLoad() {
        NyxarothEntity boss = emergedBoss(10);
        // This lethal hit spends the second wind before saving; after loading, the test expects
        // phase 3 and three frenzy stacks.
        boss.setHealth(5);
        hit(boss, player, 20);
        CompoundTag saved = new CompoundTag();
        // save must succeed and write the type id, which EntityType.create needs to rebuild the
        // entity from the tag alone.
        assertTrue(boss.save(saved));

        NyxarothEntity loaded = (NyxarothEntity) EntityType.create(saved, level).orElseThrow();
        assertEquals(3, loaded.getPhase());
        assertFalse(loaded.isEmerging());
        // Frenzy is read from the reloaded entity's own save, so the stack count must survive a
        // full round trip.
        assertEquals(3, loaded.saveWithoutId(new CompoundTag()).getInt("Frenzy"));
        // Frenzy's damage modifier is back after loading: 3 stacks give 18 x 1.3.
        assertEquals(18 * 1.3, loaded.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE), 1e-6);
        // Its second wind is spent, so a lethal hit now kills it.
        level.addFreshEntity(loaded);
        // The hurt cooldown is cleared here as in hit(), so the lethal hit lands in full.
        loaded.setHealth(5);
        loaded.invulnerableTime = 0;
        loaded.hurt(player.damageSources().playerAttack(player), 20);
        // The copy dies on its first lethal hit, which shows the spent second wind came back from
        // the tag.
        assertTrue(loaded.isDeadOrDying());
    }

    @Test
    void voidSpawnBitesItsTargetAndNeverNyxaroth() {
        // This boss stands at x 40, further out than in the other tests.
        NyxarothEntity boss = emergedBoss(40);
        VoidSpawnEntity spawn = ModEntities.VOID_SPAWN.get().spawn(level, boss.blockPosition().offset(1, 0, 0), MobSpawnType.MOB_SUMMONED);
        assertNotNull(spawn);
        // Struck by the boss, it does not turn on it, and it never picks the boss as a target.
        spawn.hurt(boss.damageSources().mobAttack(boss), 1);
        // Five ticks give the spawn time to react to the boss's hit; it must still have no target
        // afterwards.
        server.tick(5);
        assertNull(spawn.getTarget());

        spawn.setTarget(player);
        // The spawn is placed one block from the player along x, close enough to bite.
        spawn.moveTo(player.getX() + 1, player.getY(), player.getZ());
        float before = player.getHealth();
        // At least one bite must land within ten ticks, and the spawn must still target the player
        // afterwards.
        server.tick(10);
        assertTrue(player.getHealth() < before, "the void spawn did not bite its target");
        assertEquals(player, spawn.getTarget());
    }

    /** A void bolt in flight is drawn by its registered renderer as one glowing square (4 vertices) of the Nyxaroth eyes texture. */
    @Test
    void voidBoltIsDrawnAsOneGlowingSquare() {
        // The renderer map is keyed by entity type, so casting to a bolt renderer is unchecked.
        @SuppressWarnings("unchecked")
        EntityRenderer<VoidBoltEntity> renderer = (EntityRenderer<VoidBoltEntity>) Minecraft.getInstance().renderers.get(ModEntities.VOID_BOLT.get());
        VoidBoltEntity bolt = ModEntities.VOID_BOLT.get().create(level);
        Map<String, Integer> vertices = new HashMap<>();
        // The vertex sink counts addVertex calls under each render type's string form; the other
        // setters do nothing. 0xF000F0 is the packed full-bright light value.
        renderer.render(bolt, 0, 0, new PoseStack(), type -> new VertexConsumer() {
            public VertexConsumer addVertex(float x, float y, float z) { vertices.merge(type.toString(), 1, Integer::sum); return this; }
            public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
            public VertexConsumer setUv(float u, float v) { return this; }
            public VertexConsumer setUv1(int u, int v) { return this; }
            public VertexConsumer setUv2(int u, int v) { return this; }
            public VertexConsumer setNormal(float x, float y, float z) { return this; }
        }, 0xF000F0);
        // The map must hold exactly one render type with 4 vertices, so an extra layer or a second
        // quad fails the test.
        assertEquals(Map.of(RenderType.eyes(EldritchBossMod.id("textures/entity/nyxaroth_eyes.png")).toString(), 4), vertices);
    }

    @Test
    void hudDrawsTheNearestNyxarothsStage() {
        NyxarothEntity boss = emergedBoss(10);
        List<String> drawn = new ArrayList<>();
        // Captures the text of each centred string instead of drawing it; no other draw call is
        // recorded.
        GuiGraphics graphics = new GuiGraphics() {
            @Override
            public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
                drawn.add(text.getString());
            }
        };
        Minecraft.getInstance().renderGui(graphics);
        assertEquals(List.of("STAGE 1 / 3  -  STIRRING"), drawn);

        // 50 % lies between the 66 % and 33 % lines, so one tick later the HUD shows stage 2.
        boss.setHealth(boss.getMaxHealth() * 0.5F);
        server.tick(1);
        drawn.clear();
        Minecraft.getInstance().renderGui(graphics);
        assertEquals(List.of("STAGE 2 / 3  -  UNRAVELING"), drawn);

        // Once the boss is discarded and a tick has passed, the HUD must draw no stage line at
        // all.
        boss.discard();
        server.tick(1);
        drawn.clear();
        Minecraft.getInstance().renderGui(graphics);
        assertTrue(drawn.isEmpty());
    }
}
