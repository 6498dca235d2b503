package net.zenvoza.brokentrees.item.custom;

import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Tier;

/**
 * Black opal axe. Its stats come from the tier and the attributes ModItems gives it. Its hits set
 * the target alight (event/ToolEffects), and a guild fighter wielding one gains power.
 */
public class BlackOpalAxeItem extends AxeItem {

    public BlackOpalAxeItem(Tier tier, Properties properties) {
        super(tier, properties);
    }
}
