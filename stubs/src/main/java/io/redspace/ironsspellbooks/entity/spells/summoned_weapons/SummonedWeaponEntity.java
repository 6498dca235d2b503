// Stand-in for Iron's Spells' SummonedWeaponEntity: plain, only what this project calls and its mixins name.
package io.redspace.ironsspellbooks.entity.spells.summoned_weapons;

import io.redspace.ironsspellbooks.entity.mobs.IMagicSummon;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A weapon summoned by a spell (entity type irons_spellbooks:summoned_sword); it keeps its summoner by UUID. */
public class SummonedWeaponEntity extends Entity implements IMagicSummon {
    private UUID summonerUUID;
    private Entity cachedSummoner;

    public SummonedWeaponEntity(EntityType<? extends SummonedWeaponEntity> type, Level level) {
        super(type, level);
    }

    public void setSummoner(Entity summoner) {
        cachedSummoner = summoner;
        summonerUUID = summoner == null ? null : summoner.getUUID();
    }

    @Override
    public Entity getSummoner() {
        if (cachedSummoner != null && !cachedSummoner.isRemoved()) return cachedSummoner;
        if (summonerUUID != null && level() instanceof ServerLevel sl) cachedSummoner = sl.getEntity(summonerUUID);
        return cachedSummoner;
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { if (tag.hasUUID("Summoner")) summonerUUID = tag.getUUID("Summoner"); }
    @Override protected void addAdditionalSaveData(CompoundTag tag) { if (summonerUUID != null) tag.putUUID("Summoner", summonerUUID); }
}
