package net.zenvoza.brokentrees.item.custom;

import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.Tier;

/**
 * Black opal shovel. Its stats come from the tier and the attributes ModItems gives it; it has no
 * behaviour of its own.
 */
public class BlackOpalShovelItem extends ShovelItem {

    public BlackOpalShovelItem(Tier tier, Properties properties) {
        super(tier, properties);
    }
}
