package net.zenvoza.brokentrees.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Storage of a Guild Warehouse. Guild workers deposit their harvest here, and caravan trades draw
 * on and pay into it; players open it like a chest.
 */
public class GuildWarehouseBlockEntity extends ChestBlockEntity {

    public GuildWarehouseBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.GUILD_WAREHOUSE.get(), pos, state);
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("block.brokentrees.guild_warehouse");
    }
}
