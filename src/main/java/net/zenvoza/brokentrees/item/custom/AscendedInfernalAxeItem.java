/*
 * An upgraded Infernal Axe that keeps all of InfernalAxeItem's behaviour. It swaps in its own
 * GeckoLib renderer, returns larger values from the parent's numeric hooks, and puts a bold gold
 * title above the parent's tooltip.
 */
package net.zenvoza.brokentrees.item.custom;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.zenvoza.brokentrees.client.AscendedInfernalAxeRenderer;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;

public class AscendedInfernalAxeItem extends InfernalAxeItem {

    public AscendedInfernalAxeItem(Tier tier, Item.Properties properties) {
        super(tier, properties);
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        // The renderer is built on the first call to getGeoItemRenderer and then cached in this
        // provider, so each later call returns the same instance.
        consumer.accept(new GeoRenderProvider() {
            private AscendedInfernalAxeRenderer renderer;

            public BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                if (renderer == null)
                    renderer = new AscendedInfernalAxeRenderer();
                return renderer;
            }
        });
    }

    // Hook into Infernal Axe combat stats
    @Override protected float burstDamage()        { return 28.0f; }
    /**
     * These values replace the parent's defaults and are read wherever InfernalAxeItem calls these
     * hooks.
     */
    @Override protected float infernoDamage()      { return 12.0f; }
    @Override protected float lifestealAmount()    { return 12.0f; }
    @Override protected int   strengthAmplifier()  { return 2; }    // Strength III
    @Override protected float novaDamage()         { return 12.0f; }
    @Override protected float novaFire()           { return 9.0f;  }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx,
                                List<Component> tooltip, TooltipFlag flag) {
        // Added before the super call, so the title appears above the inherited tooltip lines.
        tooltip.add(Component.literal("Ascended Infernal Greataxe")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        super.appendHoverText(stack, ctx, tooltip, flag);
    }
}
