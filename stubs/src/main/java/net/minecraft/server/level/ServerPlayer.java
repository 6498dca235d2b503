// Stand-in for Minecraft's ServerPlayer: a player on the server; what it is told is kept and handed to the server's listener.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    private final MinecraftServer server;
    private GameType gameType = GameType.SURVIVAL;
    /** Everything this player was told, in order (chat and action bar). */
    public final List<Component> receivedMessages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    @Override public MinecraftServer getServer() { return server; }
    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public GameType getGameMode() { return gameType; }

    public boolean setGameMode(GameType type) {
        if (type == gameType) return false;
        gameType = type;
        getAbilities().instabuild = type.isCreative();
        getAbilities().invulnerable = type.isCreative() || type == GameType.SPECTATOR;
        getAbilities().mayfly = getAbilities().invulnerable;
        return true;
    }

    @Override public boolean isCreative() { return gameType == GameType.CREATIVE; }
    @Override public boolean isSpectator() { return gameType == GameType.SPECTATOR; }

    @Override public void sendSystemMessage(Component message) { tell(message); }
    @Override public void displayClientMessage(Component message, boolean actionBar) { tell(message); }

    private void tell(Component message) {
        receivedMessages.add(message);
        server.onPlayerMessage(this, message);
    }

    /** A dead player comes back at the world spawn, healed and without effects, after the death animation. */
    @Override protected void tickDeath() {
        super.tickDeath();
        if (deathTime >= 20) {
            deathTime = 0;
            dead = false;
            removeAllEffects();
            setHealth(getMaxHealth());
            setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
            moveTo(0.5, 64, 0.5);
        }
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("playerGameType", gameType.ordinal());
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setGameMode(GameType.values()[tag.getInt("playerGameType")]);
    }
}
