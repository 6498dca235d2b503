/*
 * Builds the mod when the loader constructs it: the constructor receives the mod event bus and
 * passes that one bus to each group's register method, one call after another, then adds the
 * reactor capability listener to the same bus. Nothing here runs on the game bus; the class only
 * wires the groups up and keeps the shared logger.
 */
package net.zenvoza.brokentrees;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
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
import net.zenvoza.brokentrees.spell.ModSpells;
import net.zenvoza.brokentrees.tech.ReactorCapabilities;
import net.zenvoza.brokentrees.villager.ModVillagers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mod entry point: attaches each part's registers to the mod bus.
 */
@Mod("brokentrees")
public class BrokenTrees {

    /**
     * One logger for the whole mod, named after this class and public so other classes can write
     * through it.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(BrokenTrees.class);

    /**
     * NeoForge calls this once with the mod's own event bus; each group relies on receiving it
     * here.
     */
    public BrokenTrees(IEventBus modEventBus) {
        SpellColors.register(modEventBus);
        ModSpells.register(modEventBus);
        VoidMagicAttachments.register(modEventBus);
        ModAttachments.register(modEventBus);
        ModEffects.register(modEventBus);
        ModBlocks.register(modEventBus);
        ModItems.register(modEventBus);
        ModEntities.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModMenus.register(modEventBus);
        ModArmorMaterials.register(modEventBus);
        ModVillagers.register(modEventBus);
        ModGuildAttachments.register(modEventBus);
        // ReactorCapabilities has no @SubscribeEvent, so its listener is added here.
        modEventBus.addListener(ReactorCapabilities::registerCapabilities);
    }
}
