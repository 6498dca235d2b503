/*
 * Runs a three-tier altar whose tier lives in the block state and whose placed item lives in an
 * InfusionAltarBlockEntity. useItemOn tries a held stack against a fixed order of steps: forge
 * with the matching catalyst, refuse a wrong catalyst, feed a heart to raise the tier, then place
 * a forgeable item. awakenLevel and infusionFor are the two lookup tables those steps consult. An
 * empty hand takes the placed item back, or on an empty altar falls through to useWithoutItem for
 * a status line. Changes happen only on the server, and onRemove drops the placed item when the
 * block is really replaced.
 */
package net.zenvoza.brokentrees.block.custom;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.zenvoza.brokentrees.block.entity.InfusionAltarBlockEntity;
import net.zenvoza.brokentrees.item.ModItems;

/**
 * The progression altar. A {@code tier} property tracks how far it has been awakened:
 *
 *   tier 0  DORMANT  -- feed a Corrupted Heart to awaken it
 *   tier 1  AWAKENED -- place a weapon, then its Ascendant catalyst, to forge
 *           the Ascendant form; feed an Ascendant Heart to ascend it
 *   tier 2  ASCENDED -- additionally forges the Ascendant Umbral armor
 *
 * The placed item is stored in the block entity and taken back with an empty hand.
 */
public class InfusionAltarBlock extends Block implements EntityBlock {
    /**
     * Progression level from 0 to 2; useItemOn sets it straight to a heart's awakenLevel rather
     * than adding one.
     */
    public static final IntegerProperty TIER = IntegerProperty.create("tier", 0, 2);

    public InfusionAltarBlock(Properties properties) {
        super(properties);
        // New altars start dormant at tier 0.
        this.registerDefaultState(this.stateDefinition.any().setValue(TIER, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(TIER);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The entity keeps the placed stack that useItemOn, useWithoutItem and onRemove read and
        // clear.
        return new InfusionAltarBlockEntity(pos, state);
    }

    /** 0 = not a heart, 1 = Corrupted heart (awakens Dormant), 2 = Ascended (ascends Awakened). */
    private static int awakenLevel(ItemStack stack) {
        Item item = stack.getItem();

        // Matched by item identity against the registered suppliers, so count and components do
        // not matter: a Corrupted Void Heart gives 1, an Ascendant Heartwood gives 2, a stick
        // gives 0.
        if (item == ModItems.ASCENDED_EMBER_HEART.get()
                || item == ModItems.ASCENDANT_UMBRAL_HEART.get()
                || item == ModItems.ASCENDANT_VOID_HEART.get()
                || item == ModItems.ASCENDANT_HEARTWOOD.get()) return 2;

        if (item == ModItems.CORRUPTED_EMBER_HEART.get()
                || item == ModItems.CORRUPTED_UMBRAL_HEART.get()
                || item == ModItems.CORRUPTED_VOID_HEART.get()
                || item == ModItems.CORRUPTED_HEARTWOOD.get()) return 1;

        return 0;
    }

    /** catalyst needed to forge {@code result} from this altar's held item. */
    private record Infusion(Supplier<? extends Item> catalyst,
                            Supplier<? extends Item> result,
                            int minTier) {
    }

    /**
     * Which forging the held item is ready for: weapons need an awakened altar,
     * Umbral armor an ascended one. Null if the item cannot be forged here.
     */
    private static Infusion infusionFor(ItemStack stack) {
        Item item = stack.getItem();

        // Ascendant catalysts are also level-2 hearts in awakenLevel, so the Ascended Ember Heart
        // both forges the Infernal Axe and ascends an altar; useItemOn checks forging first, so a
        // matching catalyst is never spent as feed.
        if (item == ModItems.INFERNAL_AXE.get()) {
            return new Infusion(ModItems.ASCENDED_EMBER_HEART, ModItems.ASCENDED_INFERNAL_AXE, 1);
        }
        if (item == ModItems.BLIGHTFANG.get()) {
            return new Infusion(ModItems.ASCENDANT_HEARTWOOD, ModItems.ASCENDANT_BLIGHTFANG, 1);
        }
        if (item == ModItems.ELDRITCH_SPELLBOOK.get()) {
            return new Infusion(ModItems.ASCENDANT_VOID_HEART, ModItems.ASCENDANT_ELDRITCH_SPELLBOOK, 1);
        }

        // Every Umbral piece takes the same catalyst and needs tier 2, so on a tier-1 altar that
        // heart is refused with the not-awakened message instead of feeding the altar.
        if (item == ModItems.UMBRAL_HELMET.get()) {
            return new Infusion(ModItems.ASCENDANT_UMBRAL_HEART, ModItems.ASCENDANT_UMBRAL_HELMET, 2);
        }
        if (item == ModItems.UMBRAL_CHESTPLATE.get()) {
            return new Infusion(ModItems.ASCENDANT_UMBRAL_HEART, ModItems.ASCENDANT_UMBRAL_CHESTPLATE, 2);
        }
        if (item == ModItems.UMBRAL_LEGGINGS.get()) {
            return new Infusion(ModItems.ASCENDANT_UMBRAL_HEART, ModItems.ASCENDANT_UMBRAL_LEGGINGS, 2);
        }
        if (item == ModItems.UMBRAL_BOOTS.get()) {
            return new Infusion(ModItems.ASCENDANT_UMBRAL_HEART, ModItems.ASCENDANT_UMBRAL_BOOTS, 2);
        }

        // Also null for every forged result, so a finished item sitting on the altar skips both
        // catalyst branches in useItemOn.
        return null;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        int tier = state.getValue(TIER);

        // empty hand: take the held item
        if (stack.isEmpty()) {
            // Only the server moves the stack, but the client returns the same SUCCESS so both
            // sides agree on the click. An empty altar passes to the default interaction, which is
            // useWithoutItem and its status line.
            if (level.getBlockEntity(pos) instanceof InfusionAltarBlockEntity be && !be.isEmpty()) {
                if (level instanceof ServerLevel) {
                    ItemStack out = be.getHeld();
                    // The entity is cleared before the stack goes to the player, so the item is
                    // never in both places; whatever the inventory cannot take is dropped at the
                    // player.
                    be.setHeld(ItemStack.EMPTY);
                    // The name is read before add(), because adding can merge the stack into the
                    // inventory and leave it empty.
                    String name = out.getHoverName().getString();
                    if (!player.getInventory().add(out)) {
                        player.drop(out, false);
                    }
                    msg(player, "You take " + name + " from the altar.",
                            ChatFormatting.LIGHT_PURPLE);
                }
                return ItemInteractionResult.SUCCESS;
            }
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        // A missing entity gives null; holding then stays false and both catalyst branches are
        // skipped.
        InfusionAltarBlockEntity be = level.getBlockEntity(pos) instanceof InfusionAltarBlockEntity b ? b : null;
        boolean holding = be != null && !be.isEmpty();

        // the matching catalyst forges the thing on the altar
        if (holding) {
            Infusion inf = infusionFor(be.getHeld());
            if (inf != null && stack.getItem() == inf.catalyst().get()) {
                // Example: with an Umbral Helmet placed on a tier-1 altar and an Ascendant Umbral
                // Heart in hand, minTier 2 is above 1, so only the message is sent and neither the
                // heart nor the tier changes.
                if (tier < inf.minTier()) {
                    if (!level.isClientSide) {
                        msg(player, "Not awakened enough -- ascend the altar first (feed an Ascendant Heart while it is empty).", ChatFormatting.RED);
                    }
                    return ItemInteractionResult.SUCCESS;
                }
                if (level instanceof ServerLevel sl) {
                    // Players in creative (instabuild) keep their catalyst.
                    if (!player.getAbilities().instabuild) stack.shrink(1);
                    ItemStack result = new ItemStack(inf.result().get());
                    // The placed item is replaced by a fresh one-item stack of the result, so none
                    // of its components carry over.
                    be.setHeld(result);
                    infuseFx(sl, pos);
                    msg(player, "The altar forges " + result.getHoverName().getString()
                            + "! Take it with an empty hand.", ChatFormatting.GOLD);
                }
                return ItemInteractionResult.SUCCESS;
            }
            // anything that cannot raise the altar's tier is the wrong catalyst
            if (inf != null && awakenLevel(stack) <= tier) {
                if (!level.isClientSide) {
                    msg(player, be.getHeld().getHoverName().getString() + " needs "
                            + new ItemStack(inf.catalyst().get()).getHoverName().getString()
                            + " to forge -- that isn't it.", ChatFormatting.RED);
                }
                return ItemInteractionResult.SUCCESS;
            }
        }

        // a heart feeds the altar regardless of what (if anything) is held
        int feed = awakenLevel(stack);
        // Reached while an item is placed only when that item has no recipe or the heart outranks
        // the tier.
        if (feed > 0) {
            // Equal or weaker hearts are refused and kept. A level-2 heart on a dormant altar
            // passes this check and lifts it straight from 0 to 2.
            if (tier >= feed) {
                if (!level.isClientSide) {
                    msg(player, "The altar already burns at this intensity.", ChatFormatting.GRAY);
                }
                return ItemInteractionResult.SUCCESS;
            }
            if (level instanceof ServerLevel sl) {
                // UPDATE_ALL sends the new tier to neighbours and clients. The new state is still
                // this block, so onRemove keeps the placed item and the block entity.
                level.setBlock(pos, state.setValue(TIER, feed), Block.UPDATE_ALL);
                if (!player.getAbilities().instabuild) stack.shrink(1);
                awakenFx(sl, pos, feed);
                msg(player, feed >= 2
                                ? "The altar ASCENDS -- gold fire pours from the stone."
                                : "The altar AWAKENS -- it hungers to forge.",
                        feed >= 2 ? ChatFormatting.GOLD : ChatFormatting.LIGHT_PURPLE);
            }
            return ItemInteractionResult.SUCCESS;
        }

        // put a catalyst-able item on the empty altar
        if (be == null) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // be cannot be null from here on, because the null case has already returned.
        if (!holding) {
            // Only items with a recipe are accepted, one at a time via copyWithCount(1); a forged
            // result or any other item passes to the default interaction.
            if (infusionFor(stack) != null) {
                if (level instanceof ServerLevel sl) {
                    ItemStack one = stack.copyWithCount(1);
                    be.setHeld(one);
                    if (!player.getAbilities().instabuild) stack.shrink(1);
                    sl.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.8f, 1.2f);
                    msg(player, "The altar cradles " + one.getHoverName().getString()
                            + " -- add its Ascendant catalyst.", ChatFormatting.LIGHT_PURPLE);
                }
                return ItemInteractionResult.SUCCESS;
            }
            // nothing useful -- fall through to plain block use
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // Reached only when the placed item has no recipe (a forged result) and the stack is not a
        // heart, so nothing changes.
        if (!level.isClientSide) {
            msg(player, "The altar holds " + be.getHeld().getHoverName().getString()
                    + " -- add its catalyst, or take it with an empty hand.", ChatFormatting.GRAY);
        }
        return ItemInteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The game calls this when useItemOn passes to the default interaction. The take logic
        // repeats useItemOn's empty-hand branch, so the item comes back whichever entry point
        // runs.
        if (level.getBlockEntity(pos) instanceof InfusionAltarBlockEntity be) {
            if (!be.isEmpty()) {
                if (level instanceof ServerLevel) {
                    ItemStack out = be.getHeld();
                    be.setHeld(ItemStack.EMPTY);
                    String name = out.getHoverName().getString();
                    if (!player.getInventory().add(out)) {
                        player.drop(out, false);
                    }
                    msg(player, "You take " + name + " from the altar.",
                            ChatFormatting.LIGHT_PURPLE);
                }
                return InteractionResult.SUCCESS;
            }
            if (!level.isClientSide) {
                int tier = state.getValue(TIER);
                // The default arm covers tier 0, the only value left in the property's range.
                String message = switch (tier) {
                    case 1 -> "Awakened Altar -- forges Ascendant weapons. Feed an Ascendant Heart to ascend it.";
                    case 2 -> "Ascended Altar -- place gear, then its Ascendant catalyst. Forges everything, incl. Umbral armor.";
                    default -> "Dormant Altar -- feed it a Corrupted Heart to awaken it.";
                };
                msg(player, message, tier >= 2 ? ChatFormatting.GOLD
                        : tier == 1 ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.GRAY);
            }
            return InteractionResult.SUCCESS;
        }
        // Without an altar entity here the click is left unhandled.
        return InteractionResult.PASS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A tier change through setBlock keeps the same block, and this guard stops that from
        // dropping the placed item. Only a real replacement or break drops the stack and lets
        // super remove the entity.
        if (!state.is(newState.getBlock())) {
            if (level.getBlockEntity(pos) instanceof InfusionAltarBlockEntity be && !be.isEmpty()) {
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), be.getHeld());
            }
            super.onRemove(state, level, pos, newState, movedByPiston);
        }
    }

    private static void msg(Player player, String message, ChatFormatting color) {
        // The true flag shows the text above the hotbar instead of in chat.
        player.displayClientMessage(Component.literal(message).withStyle(color), true);
    }

    private static void awakenFx(ServerLevel level, BlockPos pos, int tier) {
        // Effects are centred on the top face: half a block in on x and z, one block up.
        double x = pos.getX() + 0.5, y = pos.getY() + 1.0, z = pos.getZ() + 0.5;
        // Tier 2 gets orange flame and a higher pitch (1.4 against 1.0); tier 1 gets soul fire.
        level.sendParticles(tier >= 2 ? ParticleTypes.FLAME : ParticleTypes.SOUL_FIRE_FLAME,
                x, y, z, 90, 0.4, 0.6, 0.4, 0.02);
        level.sendParticles(ParticleTypes.ENCHANT, x, y + 0.6, z, 110, 0.5, 0.9, 0.5, 0.6);
        level.playSound(null, pos, SoundEvents.RESPAWN_ANCHOR_SET_SPAWN, SoundSource.BLOCKS, 1.0f,
                tier >= 2 ? 1.4f : 1.0f);
    }

    private static void infuseFx(ServerLevel level, BlockPos pos) {
        // Centred 1.3 blocks up, a little above awakenFx, with one FLASH particle at zero spread
        // marking the forge.
        double x = pos.getX() + 0.5, y = pos.getY() + 1.3, z = pos.getZ() + 0.5;
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, x, y, z, 140, 0.5, 0.8, 0.5, 0.03);
        level.sendParticles(ParticleTypes.END_ROD, x, y, z, 70, 0.3, 0.7, 0.3, 0.15);
        level.sendParticles(ParticleTypes.FLASH, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
        level.playSound(null, pos, SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 1.0f, 1.4f);
        level.playSound(null, pos, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 0.7f, 1.6f);
    }
}
