// Stand-in for Minecraft's TamableAnimal: an owner by UUID, saved as "Owner"; the owner is looked up among the level's players.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal implements OwnableEntity {
    private UUID ownerUUID;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    @Override public UUID getOwnerUUID() { return ownerUUID; }

    /** The player becomes the owner. */
    public void tame(Player player) { ownerUUID = player.getUUID(); }

    public LivingEntity getOwner() { return ownerUUID == null || level() == null ? null : level().getPlayerByUUID(ownerUUID); }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        ownerUUID = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
    }
}
