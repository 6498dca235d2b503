/*
 * Runs a persistent trading NPC tied to a partner index and an optional colony position;
 * setupCaravan sets both and the save data keeps them. Every 40 ticks on the server, it compares
 * its partner with the day's caravan partner. It removes itself on a mismatch and otherwise walks
 * home if it has strayed. Interacting opens the guild menu for guild members and tells anyone else
 * to join a guild.
 */
package net.zenvoza.brokentrees.entity.custom;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.level.Level;

/**
 * A Trade Caravan: a wandering trader tagged to one partner guild. It stays near
 * its colony, leaves when its partner's caravan day is over, does not despawn,
 * and won't take fall damage. Trading reuses the guild GUI.
 */
public class CaravanTraderEntity extends WanderingTrader {

    /**
     * Partner index; it stays 0 until set, and it loads as 0 when the save has no value.
     */
    private int partner = 0;
    /** Colony centre this trader stays near. */
    private net.minecraft.core.BlockPos colony = null;

    public CaravanTraderEntity(EntityType<? extends WanderingTrader> type, Level level) {
        super(type, level);
        // Together with removeWhenFarAway returning false, this keeps the trader from despawning.
        this.setPersistenceRequired();
    }

    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
        return net.minecraft.world.entity.Mob.createMobAttributes()
                .add(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH, 20.0D)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED, 0.5D);
    }

    @Override
    protected void registerGoals() {
        // super is not called, so only these four goals run. Lower numbers take priority, and
        // FloatGoal keeps the trader swimming upward in water.
        this.goalSelector.addGoal(0, new net.minecraft.world.entity.ai.goal.FloatGoal(this));
        this.goalSelector.addGoal(4, new net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal(this, 0.5));
        this.goalSelector.addGoal(5, new net.minecraft.world.entity.ai.goal.LookAtPlayerGoal(
                this, net.minecraft.world.entity.player.Player.class, 8.0F));
        this.goalSelector.addGoal(6, new net.minecraft.world.entity.ai.goal.RandomLookAroundGoal(this));
    }

    public void setupCaravan(int partner, net.minecraft.core.BlockPos colony) {
        this.partner = partner;
        // Stores an immutable copy, so a mutable position passed in can't later shift the colony.
        this.colony = colony == null ? null : colony.immutable();
        net.zenvoza.brokentrees.guild.GuildTrade.Partner p = net.zenvoza.brokentrees.guild.GuildTrade.partner(partner);
        // With no matching partner, the trader stays unnamed.
        if (p != null) {
            this.setCustomName(net.minecraft.network.chat.Component.literal(p.name() + " Caravan"));
            this.setCustomNameVisible(true);
        }
    }

    public int getPartner() { return partner; }

    @Override
    public net.minecraft.world.InteractionResult mobInteract(
            net.minecraft.world.entity.player.Player player,
            net.minecraft.world.InteractionHand hand) {
        if (!this.level().isClientSide && player instanceof net.minecraft.server.level.ServerPlayer sp) {
            if (!net.zenvoza.brokentrees.guild.GuildManager.inGuild(player)) {
                net.zenvoza.brokentrees.guild.GuildManager.msg(player, "Join a guild to trade.",
                        net.minecraft.ChatFormatting.RED);
            } else {
                net.zenvoza.brokentrees.guild.GuildMenuProvider.open(sp, 9);
            }
        }
        // Returns SUCCESS on the client, which swings the hand, and CONSUME on the server.
        return net.minecraft.world.InteractionResult.sidedSuccess(this.level().isClientSide);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (this.level().isClientSide
                || !(this.level() instanceof net.minecraft.server.level.ServerLevel sl)) return;
        long t = this.level().getGameTime();
        // Checks only once every 40 game ticks, which is two seconds.
        if (t % 40L != 0L) return;
        // Counts whole days elapsed from the time of day, so 50000 gives day 2.
        long day = sl.getDayTime() / 24000L;
        // Depart when this partner's caravan cycle ends.
        if (net.zenvoza.brokentrees.guild.GuildTrade.caravanPartner(day) != partner) {
            this.discard();
            return;
        }
        // Walk back toward the colony if it strays too far.
        if (colony != null && this.blockPosition().distSqr(colony) > 80.0) {
            this.getNavigation().moveTo(colony.getX() + 0.5, colony.getY(),
                    colony.getZ() + 0.5, 0.6);
        }
    }

    public boolean removeWhenFarAway(double distance) { return false; }

    @Override public boolean causeFallDamage(float f, float m, net.minecraft.world.damagesource.DamageSource src) { return false; }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Partner", partner);
        // Colony coordinates are written only when set, so on load their absence marks a trader
        // with no colony.
        if (colony != null) {
            tag.putInt("ColX", colony.getX());
            tag.putInt("ColY", colony.getY());
            tag.putInt("ColZ", colony.getZ());
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        partner = tag.getInt("Partner");
        colony = tag.contains("ColX") ? new net.minecraft.core.BlockPos(
                tag.getInt("ColX"), tag.getInt("ColY"), tag.getInt("ColZ")) : null;
    }
}
