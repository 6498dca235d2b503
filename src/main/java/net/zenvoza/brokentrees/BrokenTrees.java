package net.zenvoza.brokentrees;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.zenvoza.brokentrees.attunement.ModAttachments;
import net.zenvoza.brokentrees.effect.ModEffects;
import net.zenvoza.brokentrees.magic.VoidMagicAttachments;
import net.zenvoza.brokentrees.spell.ModSpells;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mod entry point: attaches each part's registers to the mod bus.
 */
@Mod("brokentrees")
public class BrokenTrees {

    public static final Logger LOGGER = LoggerFactory.getLogger(BrokenTrees.class);

    public BrokenTrees(IEventBus modEventBus) {
        SpellColors.register(modEventBus);
        ModSpells.register(modEventBus);
        VoidMagicAttachments.register(modEventBus);
        ModAttachments.register(modEventBus);
        ModEffects.register(modEventBus);
    }
}
