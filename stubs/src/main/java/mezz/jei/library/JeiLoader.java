// Stand-in for JEI's plugin loading (the host's side, not its API): constructs the @JeiPlugin classes and calls their
// registration steps with plain registrations that keep what they are given, here for a test to read.
package mezz.jei.library;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;
import net.minecraft.world.item.ItemStack;

public final class JeiLoader {
    public static final List<IModPlugin> PLUGINS = new ArrayList<>();
    public static final List<IRecipeCategory<?>> CATEGORIES = new ArrayList<>();
    public static final Map<RecipeType<?>, List<Object>> RECIPES = new LinkedHashMap<>();
    public static final Map<RecipeType<?>, List<ItemStack>> CATALYSTS = new LinkedHashMap<>();
    /** The ingredients that plugins removed from the ingredient list at runtime. */
    public static final List<Object> REMOVED_INGREDIENTS = new ArrayList<>();

    private JeiLoader() {
    }

    /** A drawable of a size; an item stack's is 16 x 16 and keeps the stack. */
    public record Drawable(int width, int height, ItemStack stack) implements IDrawable {
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
    }

    /** One slot of a laid-out recipe. */
    public record Slot(RecipeIngredientRole role, int x, int y, List<ItemStack> stacks) implements IRecipeSlotBuilder {
        @Override public IRecipeSlotBuilder addItemStack(ItemStack stack) {
            stacks.add(stack);
            return this;
        }
    }

    private static final IGuiHelper GUI_HELPER = new IGuiHelper() {
        @Override public IDrawable createBlankDrawable(int width, int height) { return new Drawable(width, height, ItemStack.EMPTY); }
        @Override public IDrawable createDrawableItemStack(ItemStack stack) { return new Drawable(16, 16, stack); }
    };

    /** Runs each plugin found among the mods' classes: categories, recipes, catalysts, then the runtime. */
    public static void load(Collection<Class<?>> classes) {
        for (Class<?> c : classes) {
            if (!c.isAnnotationPresent(JeiPlugin.class) || !IModPlugin.class.isAssignableFrom(c)) continue;
            try {
                PLUGINS.add((IModPlugin) c.getConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct JEI plugin " + c.getName(), e);
            }
        }
        IJeiHelpers helpers = () -> GUI_HELPER;
        IRecipeCategoryRegistration categories = new IRecipeCategoryRegistration() {
            @Override public void addRecipeCategories(IRecipeCategory<?>... recipeCategories) { CATEGORIES.addAll(List.of(recipeCategories)); }
            @Override public IJeiHelpers getJeiHelpers() { return helpers; }
        };
        IRecipeRegistration recipes = new IRecipeRegistration() {
            @Override public <T> void addRecipes(RecipeType<T> recipeType, List<T> list) {
                RECIPES.computeIfAbsent(recipeType, t -> new ArrayList<>()).addAll(list);
            }
        };
        IRecipeCatalystRegistration catalysts = (stack, types) -> {
            for (RecipeType<?> type : types) CATALYSTS.computeIfAbsent(type, t -> new ArrayList<>()).add(stack);
        };
        IIngredientManager ingredients = new IIngredientManager() {
            @Override public <V> void removeIngredientsAtRuntime(IIngredientType<V> type, Collection<V> list) { REMOVED_INGREDIENTS.addAll(list); }
        };
        IJeiRuntime runtime = () -> ingredients;
        for (IModPlugin p : PLUGINS) p.registerCategories(categories);
        for (IModPlugin p : PLUGINS) p.registerRecipes(recipes);
        for (IModPlugin p : PLUGINS) p.registerRecipeCatalysts(catalysts);
        for (IModPlugin p : PLUGINS) p.onRuntimeAvailable(runtime);
    }

    /** Lays out one recipe as its category does when JEI shows it, and returns its slots. */
    public static <T> List<Slot> layout(IRecipeCategory<T> category, T recipe) {
        List<Slot> slots = new ArrayList<>();
        IRecipeLayoutBuilder builder = (role, x, y) -> {
            Slot slot = new Slot(role, x, y, new ArrayList<>());
            slots.add(slot);
            return slot;
        };
        category.setRecipe(builder, recipe, new mezz.jei.api.recipe.IFocusGroup() { });
        return slots;
    }
}
