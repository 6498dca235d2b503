package net.zenvoza.brokentrees;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mod entry point: attaches each part's registers to the mod bus.
 */
@Mod("brokentrees")
public class BrokenTrees {

    public static final Logger LOGGER = LoggerFactory.getLogger(BrokenTrees.class);

    public BrokenTrees(IEventBus modEventBus) {
    }
}
