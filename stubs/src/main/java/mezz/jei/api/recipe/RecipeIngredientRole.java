// Stand-in for JEI's RecipeIngredientRole: plain, only what this project calls.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole { INPUT, OUTPUT }
