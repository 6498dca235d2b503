package net.zenvoza.brokentrees.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Food store of a Guild Granary. Guild workers near it eat from the first food stack in slot
 * order; players stock it like a chest.
 */
public class GuildGranaryBlockEntity extends ChestBlockEntity {

    public GuildGranaryBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.GUILD_GRANARY.get(), pos, state);
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("block.brokentrees.guild_granary");
    }
}
