// Stand-in for Iron's Spells' ShieldEntity: plain, only what this project's mixins name.
package io.redspace.ironsspellbooks.entity.spells.shield;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The wall of the shield spell (entity type irons_spellbooks:shield). */
public class ShieldEntity extends Entity {
    public ShieldEntity(EntityType<? extends ShieldEntity> type, Level level) {
        super(type, level);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { }
    @Override protected void addAdditionalSaveData(CompoundTag tag) { }
}
