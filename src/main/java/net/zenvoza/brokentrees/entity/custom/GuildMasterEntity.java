package net.zenvoza.brokentrees.entity.custom;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.zenvoza.brokentrees.guild.Guild;
import net.zenvoza.brokentrees.guild.GuildMenuProvider;

/**
 * The Guild Master: a villager-like NPC that stands for one guild (summoned with
 * {@code /guild summon <guild>}). It stays where it was placed, never despawns, and a
 * right-click opens the Guild Board, where a guildless player can join and a member
 * manages their guild.
 */
public class GuildMasterEntity extends Villager {

    /** Index into Guild.ALL, synced so the client shows the same guild as the server. */
    private static final EntityDataAccessor<Integer> DATA_GUILD =
            SynchedEntityData.defineId(GuildMasterEntity.class, EntityDataSerializers.INT);

    public GuildMasterEntity(EntityType<? extends GuildMasterEntity> type, Level level) {
        super(type, level);
        // Persistence plus removeWhenFarAway below keep the master from despawning.
        this.setPersistenceRequired();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // A fresh master reads as Guild.ALL[0] until setGuild runs.
        builder.define(DATA_GUILD, 0);
    }

    /**
     * No strolling: the master keeps the post it was summoned at, and only floats and looks
     * around at players.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));
    }

    /**
     * Sets the guild this master stands for and names it, e.g. "Mage Guild Master". An unknown
     * guild id leaves index 0.
     */
    public void setGuild(String guild) {
        int gi = 0;
        for (int i = 0; i < Guild.ALL.length; i++) {
            if (Guild.ALL[i].equals(guild)) gi = i;
        }
        this.entityData.set(DATA_GUILD, gi);
        updateName();
    }

    public String getGuild() {
        // floorMod maps any stored or loaded index into Guild.ALL, including negative values.
        return Guild.ALL[Math.floorMod(this.entityData.get(DATA_GUILD), Guild.ALL.length)];
    }

    private void updateName() {
        String g = getGuild();
        this.setCustomName(Component.literal(Guild.display(g) + " Master").withStyle(Guild.color(g)));
        this.setCustomNameVisible(true);
    }

    /** Right-click opens the Guild Board (its first page) for the player. */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (!this.level().isClientSide && player instanceof ServerPlayer sp) {
            GuildMenuProvider.open(sp);
        }
        // The interaction is consumed on both sides.
        return InteractionResult.sidedSuccess(this.level().isClientSide);
    }

    @Override
    public boolean removeWhenFarAway(double distance) { return false; }

    /** The villager brain is not ticked, so only the goals above drive the master. */
    @Override
    protected void customServerAiStep() {
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("GuildIdx", this.entityData.get(DATA_GUILD));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.entityData.set(DATA_GUILD, tag.getInt("GuildIdx"));
        updateName();
    }
}
