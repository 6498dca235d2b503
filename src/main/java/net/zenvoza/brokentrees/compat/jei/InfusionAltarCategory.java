/*
 * Defines how JEI shows an infusion recipe. The layout is a blank 124×38 area with two input
 * slots, one output slot, "+" and arrow text between them, and a line at the top naming the altar
 * tier required. setRecipe places the slots and draw paints the text over the same area. The slot
 * x positions (8, 44, 98) and the glyph positions (32, 74) are therefore laid out together, and
 * moving one set means moving the other.
 */
package net.zenvoza.brokentrees.compat.jei;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.zenvoza.brokentrees.item.ModItems;

public class InfusionAltarCategory implements IRecipeCategory<InfusionRecipe> {

    /**
     * The same key that the plugin uses for its recipes and catalyst, so all three must refer to
     * this constant.
     */
    public static final RecipeType<InfusionRecipe> TYPE =
            new RecipeType<>(ResourceLocation.fromNamespaceAndPath("brokentrees", "infusion_altar"),
                    InfusionRecipe.class);

    /**
     * Used both for the blank background and for getWidth/getHeight, so the two stay equal.
     */
    private static final int W = 124, H = 38;

    private final IDrawable background;
    private final IDrawable icon;

    public InfusionAltarCategory(IGuiHelper gui) {
        this.background = gui.createBlankDrawable(W, H);
        this.icon = gui.createDrawableItemStack(
                new ItemStack(ModItems.INFUSION_ALTAR.get()));
    }

    @Override
    public RecipeType<InfusionRecipe> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.literal("Infusion Altar");
    }

    @Override
    public IDrawable getBackground() {
        return background;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public int getWidth() {
        return W;
    }

    @Override
    public int getHeight() {
        return H;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, InfusionRecipe recipe, IFocusGroup focuses) {
        // All slots sit at y = 14, below the requirement line drawn at y = 2.
        builder.addSlot(RecipeIngredientRole.INPUT, 8, 14)
                .addItemStack(new ItemStack(recipe.base()));
        builder.addSlot(RecipeIngredientRole.INPUT, 44, 14)
                .addItemStack(new ItemStack(recipe.catalyst()));
        builder.addSlot(RecipeIngredientRole.OUTPUT, 98, 14)
                .addItemStack(new ItemStack(recipe.result()));
    }

    @Override
    public ResourceLocation getRegistryName(InfusionRecipe recipe) {
        // Identified by the result item
        return BuiltInRegistries.ITEM.getKey(recipe.result());
    }

    @Override
    public void draw(InfusionRecipe recipe, IRecipeSlotsView slots,
                     GuiGraphics g, double mouseX, double mouseY) {
        Font font = Minecraft.getInstance().font;
        g.drawString(font, "+", 32, 18, 0xFFFFFFFF, false);
        g.drawString(font, "\u2192", 74, 18, 0xFFFFFFFF, false);
        // A minTier of 2 or more shows the Ascended altar and anything lower shows Awakened, so
        // the registered tiers 1 and 2 map to Awakened and Ascended. The colour follows the same
        // test.
        String req = recipe.minTier() >= 2 ? "Needs: Ascended altar" : "Needs: Awakened altar";
        int color = recipe.minTier() >= 2 ? 0xFFE0B040 : 0xFFB080E0;
        g.drawString(font, req, 2, 2, color, false);
    }
}
