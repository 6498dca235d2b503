// Stand-in for NeoForge's PayloadRegistrar: records each payload type's codec and handlers for PacketDistributor.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    /** Registered payloads by id: their codec and the handler on each side (null where they are not received). */
    public record Registration(StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload> codec,
                               IPayloadHandler<? extends CustomPacketPayload> serverHandler, IPayloadHandler<? extends CustomPacketPayload> clientHandler) {
    }

    public static final Map<ResourceLocation, Registration> PAYLOADS = new HashMap<>();
    /**
     * The version is only stored in this stub, while NeoForge compares a registrar's version with
     * the other side's when a connection is set up.
     */
    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, new Registration(codec, handler, null));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, new Registration(codec, null, handler));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playBidirectional(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, new Registration(codec, handler, handler));
    }

    private PayloadRegistrar add(CustomPacketPayload.Type<?> type, Registration r) {
        if (PAYLOADS.putIfAbsent(type.id(), r) != null) throw new IllegalStateException("Payload " + type.id() + " registered twice");
        return this;
    }

}
