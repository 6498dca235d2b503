/*
 * Carries one HUD snapshot from server to client as a custom payload: a list of expedition
 * entries, then quest progress, kingdom march and siege fields. STREAM_CODEC writes and reads the
 * fields in one fixed order, and the record's accessors hand the decoded values to whatever
 * handles the payload.
 */
package net.zenvoza.brokentrees.guild;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server → client snapshot of the player's live expeditions, quest progress, kingdom march and
 * siege state, for the HUD.
 */
public record ExpeditionHudPayload(int[] types, long[] ends, String questId, int questProgress,
        boolean kingdomMarching, String kingdomTarget, int kingdomArmy, long kingdomArrivalTick,
        boolean siegeActive, int siegeType, int siegeStage, int siegeX, int siegeY, int siegeZ,
        int siegeKnights)
        implements CustomPacketPayload {

    /**
     * Identifies this payload under the brokentrees namespace; type() returns it.
     */
    public static final Type<ExpeditionHudPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("brokentrees", "expedition_hud"));

    public static final StreamCodec<FriendlyByteBuf, ExpeditionHudPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // types and ends are parallel arrays. Only types.length is sent and ends[i] is
                // read for each index, so ends must be at least as long as types.
                buf.writeVarInt(p.types.length);
                for (int i = 0; i < p.types.length; i++) {
                    buf.writeVarInt(p.types[i]);
                    buf.writeLong(p.ends[i]);
                }
                buf.writeUtf(p.questId);
                buf.writeVarInt(p.questProgress);
                buf.writeBoolean(p.kingdomMarching);
                buf.writeUtf(p.kingdomTarget);
                buf.writeVarInt(p.kingdomArmy);
                buf.writeLong(p.kingdomArrivalTick);
                buf.writeBoolean(p.siegeActive);
                buf.writeVarInt(p.siegeType);
                buf.writeVarInt(p.siegeStage);
                // Coordinates use fixed four-byte ints because they may be negative. Counts,
                // stages and progress use varints, which stay short for small non-negative values.
                buf.writeInt(p.siegeX);
                buf.writeInt(p.siegeY);
                buf.writeInt(p.siegeZ);
                buf.writeVarInt(p.siegeKnights);
            },
            buf -> {
                // Decoding mirrors the writer field by field, so reordering or retyping any field
                // on one side alone misreads everything after it.
                int n = buf.readVarInt();
                int[] t = new int[n];
                long[] e = new long[n];
                for (int i = 0; i < n; i++) { t[i] = buf.readVarInt(); e[i] = buf.readLong(); }
                String quest = buf.readUtf(); int progress = buf.readVarInt();
                boolean marching = buf.readBoolean(); String target = buf.readUtf();
                int army = buf.readVarInt(); long arrival = buf.readLong();
                boolean siegeActive = buf.readBoolean(); int siegeType = buf.readVarInt();
                int siegeStage = buf.readVarInt(); int siegeX = buf.readInt();
                int siegeY = buf.readInt(); int siegeZ = buf.readInt();
                int siegeKnights = buf.readVarInt();
                return new ExpeditionHudPayload(t, e, quest, progress, marching, target, army,
                        arrival, siegeActive, siegeType, siegeStage, siegeX, siegeY, siegeZ,
                        siegeKnights);
            });

    @Override
    public Type<ExpeditionHudPayload> type() {
        return TYPE;
    }
}
