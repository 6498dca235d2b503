// Stand-in for NeoForge's PacketDistributor: encodes a payload with its codec, decodes it on the other side and runs
// that side's handler with a context naming the receiving player.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** From the client to the server: handled as the client's server player. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer sp = Minecraft.getInstance().serverPlayer();
        if (sp == null) throw new IllegalStateException("Not connected to a server");
        deliver(payload, sp, true);
        for (CustomPacketPayload p : payloads) deliver(p, sp, true);
    }

    /** From the server to one player's client: handled as the client's local player. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.serverPlayer() != player) return;
        deliver(payload, mc.player, false);
        for (CustomPacketPayload p : payloads) deliver(p, mc.player, false);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(CustomPacketPayload payload, Player receiver, boolean toServer) {
        PayloadRegistrar.Registration r = PayloadRegistrar.PAYLOADS.get(payload.type().id());
        IPayloadHandler handler = r == null ? null : toServer ? r.serverHandler() : r.clientHandler();
        if (handler == null) throw new IllegalStateException("No " + (toServer ? "server" : "client") + " handler for payload " + payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        ((StreamCodec) r.codec()).encode(buf, payload);
        CustomPacketPayload received = (CustomPacketPayload) ((StreamCodec) r.codec()).decode(buf);
        handler.handle(received, () -> receiver);
    }
}
