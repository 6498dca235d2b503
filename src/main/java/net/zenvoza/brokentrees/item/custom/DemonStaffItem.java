package net.zenvoza.brokentrees.item.custom;

import io.redspace.ironsspellbooks.registries.ComponentRegistry;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.zenvoza.brokentrees.client.DemonStaffRenderer;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * GeckoLib-modelled spell staff, used for both the demon staff and the blood staff. Its bonuses
 * are the attribute modifiers ModItems gives it in either hand; as a casting implement it lets its
 * holder cast.
 */
public class DemonStaffItem extends Item implements GeoItem {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public DemonStaffItem(Properties properties) {
        super(properties);
    }

    /** Client-side GeckoLib renderer binding. */
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        // The renderer is built lazily on first request and then reused.
        consumer.accept(new GeoRenderProvider() {
            private DemonStaffRenderer renderer;
            @Override public BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                if (renderer == null) renderer = new DemonStaffRenderer();
                return renderer;
            }
        });
    }

    /** The staff's model has no animations, so it registers no controllers. */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.inventoryTick(stack, level, entity, slot, selected);
        // A missing casting-implement marker is added on any server inventory tick, so staffs
        // from any source gain it once carried.
        if (!level.isClientSide && !stack.has(ComponentRegistry.CASTING_IMPLEMENT.get())) {
            stack.set(ComponentRegistry.CASTING_IMPLEMENT.get(), Unit.INSTANCE);
        }
    }
}
