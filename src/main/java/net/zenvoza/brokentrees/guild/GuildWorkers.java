package net.zenvoza.brokentrees.guild;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.zenvoza.brokentrees.entity.ModEntities;
import net.zenvoza.brokentrees.entity.custom.GuildWorkerEntity;

/**
 * Server-side rules for {@link GuildWorkerEntity} recruitment: recruiting costs {@link #COST}
 * guild tokens and each player may have at most {@link #CAP} workers.
 */
public final class GuildWorkers {
    private GuildWorkers() {}

    /** Guild tokens to recruit. */
    public static final int COST = 150;
    /** Hard simultaneous worker cap per player. */
    public static final int CAP = 6;

    /** Living workers owned by {@code sp}, loaded in any dimension. */
    public static int count(ServerPlayer sp) {
        UUID owner = sp.getUUID();
        // Workers are counted wherever they are loaded. Only those within 64 blocks of the player
        // are recalled or dismissed.
        int n = 0;
        for (ServerLevel level : sp.server.getAllLevels()) {
            n += level.getEntities(EntityTypeTest.forClass(GuildWorkerEntity.class),
                    w -> w.isAlive() && owner.equals(w.getOwner())).size();
        }
        return n;
    }

    /** Attempts to recruit a worker for {@code sp}; returns whether it succeeded. */
    public static boolean recruit(ServerPlayer sp) {
        if (!GuildManager.inGuild(sp)) { GuildManager.msg(sp, "Join a guild first.", ChatFormatting.RED); return false; }
        if (count(sp) >= CAP) {
            GuildManager.msg(sp, "You already have the maximum of " + CAP + " workers.", ChatFormatting.RED);
            return false;
        }
        GuildWorkerEntity w = ModEntities.GUILD_WORKER.get().create(sp.serverLevel());
        if (w == null || !GuildManager.spendTokens(sp, COST)) {
            GuildManager.msg(sp, "Not enough tokens (" + GuildManager.tokens(sp) + "/" + COST + ").", ChatFormatting.RED);
            return false;
        }
        w.moveTo(sp.getX(), sp.getY(), sp.getZ(), sp.getYRot(), 0f);
        w.setup(GuildManager.guild(sp), sp.getUUID());
        sp.serverLevel().addFreshEntity(w);
        GuildManager.msg(sp, "Recruited a worker for " + COST + " tokens. (" + count(sp) + "/" + CAP + ")", ChatFormatting.GREEN);
        return true;
    }

    /** Moves every nearby worker owned by {@code sp} to {@code pos}; returns how many were moved. */
    public static int recallTo(ServerPlayer sp, BlockPos pos) {
        UUID owner = sp.getUUID();
        AABB box = sp.getBoundingBox().inflate(64.0);
        int n = 0;
        for (GuildWorkerEntity w : sp.serverLevel().getEntitiesOfClass(GuildWorkerEntity.class, box,
                w -> w.isAlive() && owner.equals(w.getOwner()))) {
            // Teleports instantly within the same level, centered on the block.
            w.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
            n++;
        }
        return n;
    }

    /** Discards every nearby worker owned by {@code sp}; returns how many were removed. */
    public static int dismissAll(ServerPlayer sp) {
        UUID owner = sp.getUUID();
        AABB box = sp.getBoundingBox().inflate(64.0);
        int n = 0;
        for (GuildWorkerEntity w : sp.serverLevel().getEntitiesOfClass(GuildWorkerEntity.class, box,
                w -> w.isAlive() && owner.equals(w.getOwner()))) {
            // discard removes the worker without a death.
            w.discard();
            n++;
        }
        return n;
    }
}
