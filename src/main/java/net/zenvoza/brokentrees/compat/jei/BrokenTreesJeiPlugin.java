/*
 * Registers the infusion altar with JEI. It adds the display category, a fixed list of seven
 * infusion recipes, and the altar item as the catalyst that leads to them. Once the runtime is
 * available, it removes two dungeon items from JEI's ingredient list. The @JeiPlugin annotation
 * lets JEI find the class. The recipes and the catalyst are both keyed by
 * InfusionAltarCategory.TYPE, which ties them to the category added in registerCategories.
 */
package net.zenvoza.brokentrees.compat.jei;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.zenvoza.brokentrees.item.ModItems;

@JeiPlugin
public class BrokenTreesJeiPlugin implements IModPlugin {

    /**
     * Identifies this plugin to JEI under the brokentrees namespace.
     */
    public static final ResourceLocation UID =
            ResourceLocation.fromNamespaceAndPath("brokentrees", "jei");

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration reg) {
        reg.addRecipeCategories(new InfusionAltarCategory(reg.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration reg) {
        // The recipe list is written out here rather than read from data. The final int is
        // minTier: 1 for the three weapon and book upgrades and 2 for the four umbral armor
        // pieces, which the category shows as Awakened or Ascended altar. The ModItems .get()
        // calls resolve the items at JEI registration time.
        reg.addRecipes(InfusionAltarCategory.TYPE, List.of(
                new InfusionRecipe(ModItems.INFERNAL_AXE.get(),
                        ModItems.ASCENDED_EMBER_HEART.get(),
                        ModItems.ASCENDED_INFERNAL_AXE.get(), 1),
                new InfusionRecipe(ModItems.BLIGHTFANG.get(),
                        ModItems.ASCENDANT_HEARTWOOD.get(),
                        ModItems.ASCENDANT_BLIGHTFANG.get(), 1),
                new InfusionRecipe(ModItems.ELDRITCH_SPELLBOOK.get(),
                        ModItems.ASCENDANT_VOID_HEART.get(),
                        ModItems.ASCENDANT_ELDRITCH_SPELLBOOK.get(), 1),
                new InfusionRecipe(ModItems.UMBRAL_HELMET.get(),
                        ModItems.ASCENDANT_UMBRAL_HEART.get(),
                        ModItems.ASCENDANT_UMBRAL_HELMET.get(), 2),
                new InfusionRecipe(ModItems.UMBRAL_CHESTPLATE.get(),
                        ModItems.ASCENDANT_UMBRAL_HEART.get(),
                        ModItems.ASCENDANT_UMBRAL_CHESTPLATE.get(), 2),
                new InfusionRecipe(ModItems.UMBRAL_LEGGINGS.get(),
                        ModItems.ASCENDANT_UMBRAL_HEART.get(),
                        ModItems.ASCENDANT_UMBRAL_LEGGINGS.get(), 2),
                new InfusionRecipe(ModItems.UMBRAL_BOOTS.get(),
                        ModItems.ASCENDANT_UMBRAL_HEART.get(),
                        ModItems.ASCENDANT_UMBRAL_BOOTS.get(), 2)
        ));
    }

    /**
     * The removal affects only JEI's ingredient list; the items themselves still exist in the
     * game.
     */
    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        // Hide the dungeon key and door from the ingredient list
        runtime.getIngredientManager().removeIngredientsAtRuntime(
                VanillaTypes.ITEM_STACK,
                List.of(new ItemStack(ModItems.ANCIENT_DUNGEON_KEY.get()),
                        new ItemStack(ModItems.ANCIENT_DUNGEON_DOOR.get())));
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration reg) {
        // Shows the altar item as the workstation for every recipe under TYPE.
        reg.addRecipeCatalyst(new ItemStack(ModItems.INFUSION_ALTAR.get()),
                InfusionAltarCategory.TYPE);
    }
}
