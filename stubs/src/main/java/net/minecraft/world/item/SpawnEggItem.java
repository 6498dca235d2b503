// Stand-in for Minecraft's SpawnEggItem: used on a block, it spawns its entity type above the clicked face.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.context.UseOnContext;

public class SpawnEggItem extends Item {
    private final EntityType<? extends Mob> defaultType;
    private final int backgroundColor;
    private final int highlightColor;

    public SpawnEggItem(EntityType<? extends Mob> type, int backgroundColor, int highlightColor, Properties properties) {
        super(properties);
        this.defaultType = type;
        this.backgroundColor = backgroundColor;
        this.highlightColor = highlightColor;
    }

    public EntityType<?> getType(ItemStack stack) { return getDefaultType(); }
    protected EntityType<? extends Mob> getDefaultType() { return defaultType; }
    public int getColor(int layer) { return layer == 0 ? backgroundColor : highlightColor; }

    /**
     * Spawners are ignored and the mob always goes against the clicked face, unlike Minecraft,
     * which sets a clicked spawner's mob and spawns inside blocks with no collision shape.
     */
    @Override public InteractionResult useOn(UseOnContext context) {
        if (!(context.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        BlockPos at = context.getClickedPos().relative(context.getClickedFace());
        if (getType(context.getItemInHand()).spawn(level, at, MobSpawnType.SPAWN_EGG) != null) {
            if (context.getPlayer() == null || !context.getPlayer().getAbilities().instabuild) context.getItemInHand().shrink(1);
        }
        return InteractionResult.CONSUME;
    }
}
