package net.zenvoza.brokentrees.item.custom;

import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Tier;

/**
 * Black opal hoe. Its stats come from the tier and the attributes ModItems gives it; it has no
 * behaviour of its own.
 */
public class BlackOpalHoeItem extends HoeItem {

    public BlackOpalHoeItem(Tier tier, Properties properties) {
        super(tier, properties);
    }
}
