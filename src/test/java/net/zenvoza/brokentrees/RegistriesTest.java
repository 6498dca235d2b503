/*
 * Loads the mods and starts a server with one player before each test, then checks the brokentrees
 * registries from three sides. It checks that every holder in the listed deferred registers is
 * bound and resolves, and that each entity type can be created and added to the world. It checks
 * that each entity block gets its block entity. It also checks that /give and /summon reach every
 * item and entity type. Failures carry the registry id, and the give and summon failures are
 * collected into one list, so one run shows which entries broke.
 */
package net.zenvoza.brokentrees;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.zenvoza.brokentrees.attunement.ModAttachments;
import net.zenvoza.brokentrees.block.ModBlocks;
import net.zenvoza.brokentrees.block.entity.ModBlockEntities;
import net.zenvoza.brokentrees.effect.ModEffects;
import net.zenvoza.brokentrees.entity.ModEntities;
import net.zenvoza.brokentrees.guild.ModGuildAttachments;
import net.zenvoza.brokentrees.guild.ModMenus;
import net.zenvoza.brokentrees.item.ModArmorMaterials;
import net.zenvoza.brokentrees.item.ModItems;
import net.zenvoza.brokentrees.magic.VoidMagicAttachments;
import net.zenvoza.brokentrees.villager.ModVillagers;

/** Every brokentrees registry entry, as BrokenTrees joins them, and the player's ways to get them. */
class RegistriesTest {
    /**
     * These are replaced by start for every test, so spawned entities and placed blocks do not
     * carry over.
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

    @Test
    void everyBrokenTreesEntryResolves() {
        // The twelve deferred registers checked here; a register left out of this list goes
        // unchecked.
        List<DeferredRegister<?>> registers = List.of(ModBlocks.BLOCKS, ModItems.ITEMS, ModEntities.ENTITY_TYPES,
                ModBlockEntities.BLOCK_ENTITIES, ModMenus.MENUS, ModEffects.MOB_EFFECTS, ModArmorMaterials.ARMOR_MATERIALS,
                ModVillagers.POI_TYPES, ModVillagers.PROFESSIONS, ModGuildAttachments.ATTACHMENT_TYPES,
                ModAttachments.ATTACHMENT_TYPES, VoidMagicAttachments.ATTACHMENTS);
        int entries = 0;
        for (DeferredRegister<?> register : registers) {
            for (DeferredHolder<?, ?> holder : register.getEntries()) {
                // isBound is checked first, so an unbound holder fails with its id as the message
                // rather than failing inside get().
                assertTrue(holder.isBound(), holder.getId().toString());
                assertNotNull(holder.get());
                entries++;
            }
        }
        // A floor on the total catches a register that loads empty, and the message gives the
        // actual count.
        assertTrue(entries > 250, "only " + entries + " entries");
        // A block's item, where it has one, places that block.
        int blockItems = 0;
        for (DeferredHolder<Block, ? extends Block> block : ModBlocks.BLOCKS.getEntries()) {
            Item item = BuiltInRegistries.ITEM.get(block.getId());
            // Blocks with no item of the same id are skipped. The containsKey check is needed as
            // well as the null check, since the item registry's get can return a default item
            // instead of null.
            if (item == null || !BuiltInRegistries.ITEM.containsKey(block.getId())) continue;
            // assertInstanceOf returns the item as a BlockItem, so its block can be compared with
            // the registered block.
            assertEquals(block.get(), assertInstanceOf(BlockItem.class, item).getBlock());
            blockItems++;
        }
        assertTrue(blockItems >= 40, "only " + blockItems + " block items");
    }

    @Test
    void everyLivingTypeSpawnsWithItsAttributesAndEveryEntityBlockGetsItsEntity() {
        int x = 0;
        for (DeferredHolder<EntityType<?>, ? extends EntityType<?>> holder : ModEntities.ENTITY_TYPES.getEntries()) {
            Entity e = holder.get().create(level);
            assertNotNull(e, holder.getId().toString());
            // x grows by 8 before each placement, so the entities stand at x = 8, 16, 24 and so on
            // along z = 40, apart from one another.
            e.moveTo(x += 8, 64, 40);
            assertTrue(level.addFreshEntity(e), holder.getId().toString());
            if (e instanceof LivingEntity living) {
                assertTrue(DefaultAttributes.hasSupplier(holder.get()), holder.getId().toString());
                // A living entity must start alive and at full health.
                assertTrue(living.getHealth() > 0 && living.getHealth() == living.getMaxHealth(), holder.getId().toString());
            }
        }
        // Twenty ticks run every spawned entity in place, so an exception while ticking fails the
        // test.
        server.tick(20);

        BlockPos pos = new BlockPos(0, 64, -40);
        for (DeferredHolder<Block, ? extends Block> holder : ModBlocks.BLOCKS.getEntries()) {
            if (!(holder.get() instanceof EntityBlock)) continue;
            // Entity blocks are placed 3 blocks apart along x, starting at x = 3 on z = -40, away
            // from the entity row.
            pos = pos.offset(3, 0, 0);
            level.setBlock(pos, holder.get().defaultBlockState(), 3);
            assertNotNull(level.getBlockEntity(pos), holder.getId().toString());
        }
        // The placed block entities are then ticked for twenty ticks.
        server.tick(20);
    }

    @Test
    void giveAndSummonReachEveryItemAndEntity() {
        List<String> failed = new ArrayList<>();
        for (DeferredHolder<Item, ? extends Item> item : ModItems.ITEMS.getEntries()) {
            // The inventory is emptied before each give, so contains can only see the item just
            // given.
            player.getInventory().clearContent();
            server.runCommand(player, "/give @s " + item.getId());
            if (!player.getInventory().contains(new net.minecraft.world.item.ItemStack(item.get()))) failed.add(item.getId().toString());
        }
        int summoned = 0;
        for (DeferredHolder<EntityType<?>, ? extends EntityType<?>> type : ModEntities.ENTITY_TYPES.getEntries()) {
            // Counts entities of this type within 4 blocks of the player before and after the
            // summon, which places the entity at the player.
            int before = level.getEntitiesOfClass(Entity.class, player.getBoundingBox().inflate(4), e -> e.getType() == type.get()).size();
            server.runCommand(player, "/summon " + type.getId());
            int after = level.getEntitiesOfClass(Entity.class, player.getBoundingBox().inflate(4), e -> e.getType() == type.get()).size();
            // The reply names the entity in words, not by its translation key.
            String reply = player.receivedMessages.get(player.receivedMessages.size() - 1).getString();
            // A summon fails when the count did not rise by exactly one, or when the reply still
            // holds a raw translation key.
            if (after != before + 1 || reply.contains("entity.")) failed.add(type.getId() + ": " + reply);
            else summoned++;
            // Everything near the player except the player is discarded and one tick runs, so the
            // next type's count starts from an empty area.
            level.getEntitiesOfClass(Entity.class, player.getBoundingBox().inflate(4), e -> e != player).forEach(Entity::discard);
            server.tick(1);
        }
        assertTrue(failed.isEmpty(), failed.toString());
        // Every entity type must have been summoned, so this count equals the register's size.
        assertEquals(ModEntities.ENTITY_TYPES.getEntries().size(), summoned);
        assertTrue(BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse("brokentrees:void_spellbook")));
    }
}
