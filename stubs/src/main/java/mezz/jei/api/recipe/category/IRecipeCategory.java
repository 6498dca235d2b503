// Stand-in for JEI's IRecipeCategory: plain, only what this project calls; one tab of recipes that JEI shows.
package mezz.jei.api.recipe.category;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public interface IRecipeCategory<T> {
    RecipeType<T> getRecipeType();
    Component getTitle();
    IDrawable getIcon();
    void setRecipe(IRecipeLayoutBuilder builder, T recipe, IFocusGroup focuses);

    default IDrawable getBackground() { return null; }
    default int getWidth() { return getBackground() == null ? 0 : getBackground().getWidth(); }
    default int getHeight() { return getBackground() == null ? 0 : getBackground().getHeight(); }
    default ResourceLocation getRegistryName(T recipe) { return null; }

    default void draw(T recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics guiGraphics, double mouseX, double mouseY) {
    }
}
