/*
 * Declares the client-server message that signals the guide book should be opened; it carries no
 * fields, so the type id alone identifies it and the codec writes and reads no bytes.
 */
package net.zenvoza.brokentrees.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record GuideBookOpenPayload() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<GuideBookOpenPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(
                    "brokentrees", "guide_book_open"));

    /**
     * StreamCodec.unit always decodes to this one shared instance and encodes nothing, which works
     * because the record has no state to send.
     */
    public static final StreamCodec<FriendlyByteBuf, GuideBookOpenPayload> STREAM_CODEC =
            StreamCodec.unit(new GuideBookOpenPayload());

    @Override
    public CustomPacketPayload.Type<GuideBookOpenPayload> type() {
        return TYPE;
    }
}
