// Stand-in for Minecraft's EntityRendererProvider: plain, only what this project calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /** What a renderer's constructor may ask for: the baked model layers and the model manager. */
    class Context {
        private final EntityModelSet modelSet;
        private final ModelManager modelManager = new ModelManager();

        public Context(EntityModelSet modelSet) {
            this.modelSet = modelSet;
        }

        public EntityModelSet getModelSet() {
            return modelSet;
        }

        public ModelManager getModelManager() {
            return modelManager;
        }

        public ModelPart bakeLayer(ModelLayerLocation layer) {
            return modelSet.bakeLayer(layer);
        }
    }
}
