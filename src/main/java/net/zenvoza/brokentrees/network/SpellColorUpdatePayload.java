/*
 * Defines the network message that sets a spell's display color for the item in a given hand. The
 * codec sends the hand as its ordinal, the spell id as a string of up to 256 characters, and the
 * color as a 24-bit RGB int, with each field read back in the same order.
 */
package net.zenvoza.brokentrees.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;

public record SpellColorUpdatePayload(InteractionHand hand, String spellId, int color) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SpellColorUpdatePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(
                    "brokentrees", "spell_color_update"));

    /**
     * Writer and reader must keep the same field order (hand, spell id, color), or the decoded
     * values will be shifted.
     */
    public static final StreamCodec<FriendlyByteBuf, SpellColorUpdatePayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // The hand travels as its enum ordinal, so reordering InteractionHand's constants
                // would change how incoming values map.
                buf.writeVarInt(p.hand().ordinal());
                buf.writeUtf(p.spellId(), 256);
                // Masking with 0xFFFFFF drops the top byte, so 0xFF123456 goes out as 0x123456;
                // the reader masks again.
                buf.writeInt(p.color() & 0xFFFFFF);
            },
            buf -> new SpellColorUpdatePayload(
                    InteractionHand.values()[Math.min(buf.readVarInt(), InteractionHand.values().length - 1)],
                    buf.readUtf(256),
                    buf.readInt() & 0xFFFFFF
            )
    );

    @Override
    public CustomPacketPayload.Type<SpellColorUpdatePayload> type() {
        return TYPE;
    }
}
