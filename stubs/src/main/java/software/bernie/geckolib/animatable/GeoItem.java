// Stand-in for GeckoLib's GeoItem: plain, only what this project calls.
package software.bernie.geckolib.animatable;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

/** An animated item: each stack gets an id (kept on the stack) that names its animation instance. */
public interface GeoItem extends SingletonGeoAnimatable {
    DataComponentType<Long> STACK_ANIMATABLE_ID = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
            "geckolib:stack_animatable_id", DataComponentType.<Long>builder().build());
    AtomicLong NEXT_ID = new AtomicLong();

    static long getOrAssignId(ItemStack stack, ServerLevel level) {
        Long id = stack.get(STACK_ANIMATABLE_ID);
        if (id == null) {
            id = NEXT_ID.incrementAndGet();
            stack.set(STACK_ANIMATABLE_ID, id);
        }
        return id;
    }
}
