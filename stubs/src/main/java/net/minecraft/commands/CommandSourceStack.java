// Stand-in for Minecraft's CommandSourceStack: who runs a command (a player or the server), where, and with what permission.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private static final SimpleCommandExceptionType NOT_PLAYER = new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
    private static final SimpleCommandExceptionType NOT_ENTITY = new SimpleCommandExceptionType(new LiteralMessage("An entity is required to run this command here"));
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Entity entity;
    private final Vec3 position;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Entity entity, Vec3 position, int permissionLevel) {
        this.server = server;
        this.level = level;
        this.entity = entity;
        this.position = position;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() { return server; }
    public ServerLevel getLevel() { return level; }
    public Entity getEntity() { return entity; }
    public Vec3 getPosition() { return position; }
    /** The source entity's pitch (x) and yaw (y); none for the server. */
    public net.minecraft.world.phys.Vec2 getRotation() { return entity == null ? new net.minecraft.world.phys.Vec2(0, 0) : new net.minecraft.world.phys.Vec2(entity.getXRot(), entity.getYRot()); }
    public boolean hasPermission(int level) { return permissionLevel >= level; }
    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }
    public Component getDisplayName() { return entity != null ? entity.getDisplayName() : Component.literal("Server"); }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw NOT_PLAYER.create();
    }

    public Entity getEntityOrException() throws CommandSyntaxException {
        if (entity != null) return entity;
        throw NOT_ENTITY.create();
    }

    /**
     * broadcastToOps is ignored and the message always goes out, whereas Minecraft also relays it
     * to operators and lets a silent source drop it.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) { tell(message.get()); }
    public void sendFailure(Component message) { tell(Component.literal("").append(message).withStyle(net.minecraft.ChatFormatting.RED)); }
    public void sendSystemMessage(Component message) { tell(message); }

    private void tell(Component message) {
        if (entity instanceof ServerPlayer p) p.sendSystemMessage(message);
        else server.onPlayerMessage(null, message);
    }
}
