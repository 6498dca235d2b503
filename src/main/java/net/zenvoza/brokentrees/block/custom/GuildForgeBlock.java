/*
 * Implements a guild forge that acts on the held stack when right-clicked on the server. useItemOn
 * sends a damaged damageable item to repair and anything else to upgrade. Both first require guild
 * membership and charge tokens through GuildManager before changing the stack. upgrade picks one
 * enchantment by item class and raises it by a single level up to MAX_ENCH, while an empty hand
 * falls through to useWithoutItem, which only sends a usage hint.
 */
package net.zenvoza.brokentrees.block.custom;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.zenvoza.brokentrees.guild.GuildManager;

/**
 * The Forger's Forge — the blacksmith guild's forge. Hold a piece of gear and
 * right-click: a damaged item is repaired for tokens, otherwise the enchantment
 * matching the item's type is forged one level upward for a cost.
 */
public class GuildForgeBlock extends Block {

    public GuildForgeBlock(Properties p) { super(p); }

    /**
     * Highest level the forge will grant; an item already at 5 or above in the chosen enchantment
     * is refused.
     */
    private static final int MAX_ENCH = 5;

    @Override
    protected net.minecraft.world.ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, net.minecraft.core.BlockPos pos, Player player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        // An empty hand goes on to useWithoutItem, which shows the hint.
        if (stack.isEmpty()) return net.minecraft.world.ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (!level.isClientSide() && player instanceof ServerPlayer sp) {
            // Repair takes priority, so a worn sword is repaired on this click and can only be
            // upgraded once its damage is zero.
            if (stack.isDamageableItem() && stack.isDamaged()) repair(sp, stack);
            else upgrade(sp, stack, level);
        }
        return net.minecraft.world.ItemInteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, net.minecraft.core.BlockPos pos, Player player, net.minecraft.world.phys.BlockHitResult hit) {
        if (!level.isClientSide() && player instanceof ServerPlayer sp)
            GuildManager.msg(sp, "Hold gear and right-click: a damaged item is repaired, otherwise its enchantment is upgraded (costs tokens).", net.minecraft.ChatFormatting.GRAY);
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    // ---------- repair ----------

    private void repair(ServerPlayer p, ItemStack stack) {
        if (!GuildManager.inGuild(p)) { GuildManager.msg(p, "Join a guild first.", ChatFormatting.RED); return; }
        if (!stack.isDamageableItem() || !stack.isDamaged()) { GuildManager.msg(p, "Nothing to repair.", ChatFormatting.GRAY); return; }
        // One token per 20 points of damage, with at least 10: damage 150 gives 7, raised to 10;
        // damage 500 gives 25.
        int cost = Math.max(10, stack.getDamageValue() / 20);
        if (GuildManager.tokens(p) < cost) { GuildManager.msg(p, "Need " + cost + " tokens to repair.", ChatFormatting.RED); return; }
        // Tokens are checked first and spent before the stack changes, so a player short of tokens
        // keeps the damage and loses nothing.
        GuildManager.spendTokens(p, cost);
        stack.setDamageValue(0);
        GuildManager.msg(p, "Repaired " + stack.getHoverName().getString() + " for " + cost + " tokens.", ChatFormatting.GREEN);
    }

    // ---------- enchantment upgrade ----------

    private void upgrade(ServerPlayer p, ItemStack stack, Level level) {
        if (!GuildManager.inGuild(p)) { GuildManager.msg(p, "Join a guild first.", ChatFormatting.RED); return; }

        // choose the enchantment this item gets forged toward
        ResourceKey<Enchantment> key;
        Item it = stack.getItem();
        // Order matters: AxeItem is a DiggerItem, so testing it before DiggerItem makes axes take
        // Sharpness rather than Efficiency. Other damageable items fall back to Unbreaking, and
        // items that cannot be damaged are refused.
        if (it instanceof SwordItem || it instanceof AxeItem) key = Enchantments.SHARPNESS;
        else if (it instanceof ArmorItem) key = Enchantments.PROTECTION;
        else if (it instanceof BowItem) key = Enchantments.POWER;
        else if (it instanceof CrossbowItem) key = Enchantments.QUICK_CHARGE;
        else if (it instanceof DiggerItem) key = Enchantments.EFFICIENCY;
        else if (stack.isDamageableItem()) key = Enchantments.UNBREAKING;
        else { GuildManager.msg(p, "That item can't be forged.", ChatFormatting.GRAY); return; }

        // Resolves the key through the world's registry; getOrThrow throws if the enchantment is
        // absent from it.
        Holder<Enchantment> h = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key);
        // getLevel is 0 when the item lacks the enchantment, so a fresh item is forged to level 1.
        int cur = stack.getEnchantments().getLevel(h);
        if (cur >= MAX_ENCH) { GuildManager.msg(p, "That enchantment is already maxed.", ChatFormatting.GRAY); return; }
        int newLvl = cur + 1;
        // Cost grows linearly with the target level: 0 to 1 costs 40, 2 to 3 costs 120, 4 to 5
        // costs 200.
        int cost = newLvl * 40;
        if (GuildManager.tokens(p) < cost) { GuildManager.msg(p, "Need " + cost + " tokens for the next level.", ChatFormatting.RED); return; }
        GuildManager.spendTokens(p, cost);
        stack.enchant(h, newLvl);
        GuildManager.msg(p, "Forged " + stack.getHoverName().getString() + " to enchantment level " + newLvl + " for " + cost + " tokens.", ChatFormatting.GREEN);
    }
}
