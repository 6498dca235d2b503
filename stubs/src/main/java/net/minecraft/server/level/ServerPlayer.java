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
    public final MinecraftServer server;
    private GameType gameType = GameType.SURVIVAL;
    /** Everything this player was told, in order (chat and action bar). */
    public final List<Component> receivedMessages = new ArrayList<>();
    /** What the player's block and item uses and block breaking do. */
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    /** The player's connection: packets sent to it show where its messages go. */
    public final net.minecraft.server.network.ServerGamePacketListenerImpl connection = new net.minecraft.server.network.ServerGamePacketListenerImpl(this);
    private int containerCounter;
    /** Hands what changed in the open menu to the client's copy. */
    private final net.minecraft.world.inventory.ContainerSynchronizer containerSynchronizer = new net.minecraft.world.inventory.ContainerSynchronizer() {
        @Override public void sendSlotChange(net.minecraft.world.inventory.AbstractContainerMenu menu, int slot, net.minecraft.world.item.ItemStack stack) {
            net.minecraft.client.multiplayer.ClientPacketListener client = clientConnection();
            if (client != null) client.handleContainerSetSlot(menu.containerId, slot, stack);
        }
        @Override public void sendDataChange(net.minecraft.world.inventory.AbstractContainerMenu menu, int id, int value) {
            net.minecraft.client.multiplayer.ClientPacketListener client = clientConnection();
            if (client != null) client.handleContainerSetData(menu.containerId, id, value);
        }
    };

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    @Override public MinecraftServer getServer() { return server; }

    /** The client's side of the connection, when the client plays as this player. */
    private net.minecraft.client.multiplayer.ClientPacketListener clientConnection() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        return mc.serverPlayer() == this ? mc.getConnection() : null;
    }

    @Override public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider) { return openMenu(provider, buf -> { }); }

    /** Opens a menu: closes the open one, builds the server menu with a fresh container id, and has the client build its
     *  copy from the extra data written here. */
    @Override public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider, java.util.function.Consumer<net.minecraft.network.RegistryFriendlyByteBuf> extraDataWriter) {
        if (provider == null) return java.util.OptionalInt.empty();
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        net.minecraft.world.inventory.AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return java.util.OptionalInt.empty();
        net.minecraft.network.RegistryFriendlyByteBuf buf = new net.minecraft.network.RegistryFriendlyByteBuf(io.netty.buffer.Unpooled.buffer());
        extraDataWriter.accept(buf);
        containerMenu = menu;
        net.minecraft.client.multiplayer.ClientPacketListener client = clientConnection();
        if (client != null) client.handleOpenScreen(menu.getType(), menu.containerId, provider.getDisplayName(), buf);
        menu.setSynchronizer(containerSynchronizer);
        return java.util.OptionalInt.of(containerCounter);
    }

    /** Closes the open menu here and on the client. */
    @Override public void closeContainer() {
        if (containerMenu == null) return;
        int id = containerMenu.containerId;
        super.closeContainer();
        net.minecraft.client.multiplayer.ClientPacketListener client = clientConnection();
        if (client != null) client.handleContainerClose(id);
    }

    /** An open menu that is no longer valid closes; one that is sends its changes. */
    @Override public void tick() {
        super.tick();
        if (containerMenu != null) {
            if (!containerMenu.stillValid(this)) closeContainer();
            else containerMenu.broadcastChanges();
        }
    }
    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    /** Moves the player, into another level if need be. */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level == level()) moveTo(x, y, z, yRot, xRot);
        else changeDimension(new net.minecraft.world.level.portal.DimensionTransition(level, new net.minecraft.world.phys.Vec3(x, y, z),
                net.minecraft.world.phys.Vec3.ZERO, yRot, xRot, net.minecraft.world.level.portal.DimensionTransition.DO_NOTHING));
    }

    /** The client playing as this player follows it into the new level. */
    @Override public net.minecraft.world.entity.Entity changeDimension(net.minecraft.world.level.portal.DimensionTransition transition) {
        net.minecraft.world.entity.Entity moved = super.changeDimension(transition);
        if (net.minecraft.client.Minecraft.getInstance().serverPlayer() == this) net.minecraft.client.Minecraft.getInstance().connect(this);
        return moved;
    }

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
