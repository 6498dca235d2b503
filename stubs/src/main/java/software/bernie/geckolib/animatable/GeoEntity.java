// Stand-in for GeckoLib's GeoEntity: plain, only what this project calls.
package software.bernie.geckolib.animatable;

import net.minecraft.world.entity.Entity;

/** An animated entity: its controllers live in the manager kept under its entity id. */
public interface GeoEntity extends GeoAnimatable {
    /** Starts the controller's triggerable animation of that name (the one process is both sides). */
    default void triggerAnim(String controllerName, String animName) {
        getAnimatableInstanceCache().getManagerForId(((Entity) this).getId()).tryTriggerAnimation(controllerName, animName);
    }
}
