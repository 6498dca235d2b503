package net.zenvoza.brokentrees.item.custom;

import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;

/**
 * Black opal sword. Its stats come from the tier and the attributes ModItems gives it. A guild
 * fighter wielding one gains power (GuildFighterEntity).
 */
public class BlackOpalSwordItem extends SwordItem {

    public BlackOpalSwordItem(Tier tier, Properties properties) {
        super(tier, properties);
    }
}
