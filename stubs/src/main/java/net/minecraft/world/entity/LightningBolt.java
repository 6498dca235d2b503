// Stand-in for Minecraft's LightningBolt: an entity that strikes where it is put and is gone a moment later.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private int life = 2;
    private boolean visualOnly;
    private net.minecraft.server.level.ServerPlayer cause;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void setVisualOnly(boolean v) { visualOnly = v; }
    public void setCause(net.minecraft.server.level.ServerPlayer player) { cause = player; }

    /**
     * Only counts down and discards; Minecraft's bolt also sets fire, strikes nearby entities and
     * plays thunder.
     */
    @Override public void tick() {
        super.tick();
        if (--life < 0) discard();
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { }
    @Override protected void addAdditionalSaveData(CompoundTag tag) { }
}
