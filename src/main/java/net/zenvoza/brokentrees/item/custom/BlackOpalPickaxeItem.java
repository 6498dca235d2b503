package net.zenvoza.brokentrees.item.custom;

import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Tier;

/**
 * Black opal pickaxe. Its stats come from the tier and the attributes ModItems gives it; it has no
 * behaviour of its own.
 */
public class BlackOpalPickaxeItem extends PickaxeItem {

    public BlackOpalPickaxeItem(Tier tier, Properties properties) {
        super(tier, properties);
    }
}
