/*
 * Defines a one-use vault block with OPENED and FACING states. On the server, a VaultKeyItem used
 * on a sealed vault spends the key unless the Lightfingers perk saves a low-tier one, then marks
 * the block opened, spawns loot for the key's tier through VaultLoot, notifies GuildEvents and
 * plays effects. Once OPENED is true, both click handlers only report that the vault is empty.
 * Clicks without a key on a sealed vault say a key is needed.
 */
package net.zenvoza.brokentrees.block.custom;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.zenvoza.brokentrees.guild.GuildEvents;
import net.zenvoza.brokentrees.guild.GuildPerks;
import net.zenvoza.brokentrees.item.custom.VaultKeyItem;

/**
 * Guild vault opened with a Vault Key. The key is used up unless a Lightfingers
 * thief keeps a lower-tier key. The vault stays open, emptied, afterwards.
 */
public class VaultBlock extends Block {
    /**
     * False until a key opens the vault; nothing in this class sets it back to false.
     */
    public static final BooleanProperty OPENED = BooleanProperty.create("opened");
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public VaultBlock(Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(OPENED, false)
                .setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(OPENED, FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Facing is opposite to the direction the placer looks, so the front points back at them.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Checked before the key test, so on an opened vault any item, key or not, gets the
        // emptied message and no key is spent.
        if (state.getValue(OPENED)) {
            if (!level.isClientSide) msg(player, "This vault has already been emptied.", ChatFormatting.GRAY);
            return ItemInteractionResult.SUCCESS;
        }
        // Items that are not keys pass to the default interaction, useWithoutItem, which prints
        // the sealed message.
        if (!(stack.getItem() instanceof VaultKeyItem key)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (level instanceof ServerLevel sl) {
            // Only keys below tier 2 can be saved, and for tier 2 the && skips the perk roll
            // entirely. Example: a tier-1 key saved by the perk is not shrunk, while a tier-2 key
            // is always used up outside creative.
            boolean keptKey = key.getTier() < 2
                    && GuildPerks.masterThiefSavesKey(player, sl.getRandom());
            // Creative players never lose the key, yet still see the Lightfingers message when the
            // perk fires.
            if (!player.getAbilities().instabuild && !keptKey) stack.shrink(1);
            if (keptKey) {
                msg(player, "Lightfingers! Your Vault Key was not consumed.", ChatFormatting.AQUA);
            }
            // OPENED is written before VaultLoot and GuildEvents run, so the block already reads
            // as emptied when they do.
            level.setBlock(pos, state.setValue(OPENED, true), Block.UPDATE_ALL);
            // The loot depends only on the key's tier, since the block stores nothing else.
            VaultLoot.spawn(sl, pos, key.getTier());
            GuildEvents.onVaultOpened(player);
            openFx(sl, pos);
            msg(player, "The vault grinds open and spills its hoard!", ChatFormatting.GOLD);
        }
        // The client returns success right away; using the key and spawning loot happen only on
        // the server.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Status only; without a key the vault never changes.
        if (!level.isClientSide) {
            if (state.getValue(OPENED)) {
                msg(player, "This vault has already been emptied.", ChatFormatting.GRAY);
            } else {
                msg(player, "The vault is sealed. It needs a Vault Key.", ChatFormatting.RED);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    private static void openFx(ServerLevel sl, BlockPos pos) {
        // Effects are centred half a block in on x and z, just below the top face at 0.9.
        double x = pos.getX() + 0.5;
        double y = pos.getY() + 0.9;
        double z = pos.getZ() + 0.5;
        sl.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, x, y, z, 80, 0.4, 0.5, 0.4, 0.3);
        sl.sendParticles(ParticleTypes.END_ROD, x, y, z, 40, 0.3, 0.4, 0.3, 0.1);
        sl.playSound(null, pos, SoundEvents.ENDER_CHEST_OPEN, SoundSource.BLOCKS, 1.0f, 0.7f);
        sl.playSound(null, pos, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 0.8f, 1.0f);
        sl.playSound(null, pos, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 0.6f, 1.4f);
    }

    private static void msg(Player player, String message, ChatFormatting color) {
        // true sends the text to the action bar instead of chat.
        player.displayClientMessage(Component.literal(message).withStyle(color), true);
    }
}
