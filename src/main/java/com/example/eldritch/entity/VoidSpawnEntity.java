package com.example.eldritch.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Void Spawn &mdash; the small, fire-immune melee minion that {@link NyxarothEntity} summons. It chases and bites the
 * target it is given and fights on the boss's side.
 */
public class VoidSpawnEntity extends Monster {

    public VoidSpawnEntity(EntityType<? extends VoidSpawnEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createVoidSpawnAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 24.0)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.FOLLOW_RANGE, 40.0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2, true));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // Blows from the boss or from other spawn never turn them on each other.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, NyxarothEntity.class, VoidSpawnEntity.class));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        // The mirror of NyxarothEntity.isAlliedTo: the boss and its spawn never target each other.
        return other instanceof NyxarothEntity || other instanceof VoidSpawnEntity || super.isAlliedTo(other);
    }
}
