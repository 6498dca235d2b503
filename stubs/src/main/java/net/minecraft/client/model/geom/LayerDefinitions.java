// Stand-in for Minecraft's LayerDefinitions: plain; the game's own layer definitions, those of ModelLayers.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public class LayerDefinitions {
    public static Map<ModelLayerLocation, LayerDefinition> createRoots() {
        // A mutable map with only five layers, unlike Minecraft, whose map is immutable and holds
        // every vanilla layer.
        Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();
        LayerDefinition villager = LayerDefinition.create(VillagerModel.createBodyModel(), 64, 64);
        roots.put(ModelLayers.VILLAGER, villager);
        roots.put(ModelLayers.WANDERING_TRADER, villager);
        roots.put(ModelLayers.ZOMBIE, LayerDefinition.create(HumanoidModel.createMesh(new CubeDeformation(0.0F), 0.0F), 64, 64));
        roots.put(ModelLayers.ZOMBIE_INNER_ARMOR, LayerDefinition.create(HumanoidModel.createMesh(new CubeDeformation(0.5F), 0.0F), 64, 32));
        roots.put(ModelLayers.ZOMBIE_OUTER_ARMOR, LayerDefinition.create(HumanoidModel.createMesh(new CubeDeformation(1.0F), 0.0F), 64, 32));
        return roots;
    }
}
