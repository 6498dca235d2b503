package net.zenvoza.brokentrees;

import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.player.ClientMagicData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "brokentrees", value = Dist.CLIENT)
public class CastTracker {

    /**
     * These are volatile because they are written on the client tick and may be read from other
     * threads.
     */
    public static volatile String lastCastSpellId = "";
    /**
     * Paired with lastCastSpellId. The initial empty id never matches, since empty ids return
     * early in isMatchingActiveSpell.
     */
    private static volatile long lastCastGameTime = Long.MIN_VALUE;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        try {
            // Only records a cast while it is in progress. Both fields then persist after the cast
            // ends, which is what the 6-second grace window relies on.
            if (ClientMagicData.isCasting()) {
                String id = ClientMagicData.getCastingSpellId();
                if (id != null && !id.isEmpty()) {
                    lastCastSpellId = id;

                    // The id is updated even with no level. Only the time depends on one.
                    if (Minecraft.getInstance().level != null) {
                        lastCastGameTime = Minecraft.getInstance().level.getGameTime();
                    }
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Color for whatever spell the player is casting right now.
     * Returns -1 when there is no active color.
     */
    public static int currentSpellColor() {
        try {
            String spellId = ClientMagicData.getCastingSpellId();
            if (spellId == null || spellId.isEmpty()) {
                // Falls back to the last remembered spell, so the color persists after the cast
                // ends.
                spellId = lastCastSpellId;
            }

            return colorForSpellId(spellId);
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * Returns true when this entity's recorded spell id is the actively casted
     * spell ID OR the one that was cast within the past ~6 seconds.
     */
    public static boolean isMatchingActiveSpell(String spellId) {
        try {
            if (spellId == null || spellId.isEmpty()) {
                return false;
            }

            String active = ClientMagicData.getCastingSpellId();

            // Checked first so an ongoing cast matches without needing a level or a timestamp.
            if (spellId.equals(active)) {
                return true;
            }

            if (Minecraft.getInstance().level == null) {
                return false;
            }

            // 120 ticks is 6 seconds at 20 ticks per second. For example, a cast recorded at tick
            // 1000 still matches through tick 1120.
            long elapsed = Minecraft.getInstance().level.getGameTime() - lastCastGameTime;
            return spellId.equals(lastCastSpellId)
                    && elapsed >= 0L && elapsed <= 120L;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Stored color for a specific Iron's spell id.
     */
    public static int colorForSpellId(String spellId) {
        try {
            Player player = Minecraft.getInstance().player;

            // -1 means "no color" for callers. It is also returned for an empty book and on any
            // error.
            if (player == null || spellId == null || spellId.isEmpty()) {
                return -1;
            }

            ItemStack book = findColorBook(player);

            if (book == null || book.isEmpty()) {
                return -1;
            }

            return SpellColors.getSpellColor(book, spellId);
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * Get the player's spellbook if it has brokentrees colors.
     * Prefer Iron's actual selected spellbook, then fall back to any book in hand.
     */
    private static ItemStack findColorBook(Player player) {
        // Wrapped separately, so a failure from the spellbook lookup still falls back to the
        // hands.
        try {
            ItemStack equipped = Utils.getPlayerSpellbookStack(player);

            if (equipped != null
                    && !equipped.isEmpty()
                    && equipped.has(SpellColors.SPELL_COLORS.get())) {
                return equipped;
            }
        } catch (Throwable ignored) {}

        // The main hand is checked before the offhand. Only stacks that carry SPELL_COLORS count.
        ItemStack main = player.getMainHandItem();

        if (main.has(SpellColors.SPELL_COLORS.get())) {
            return main;
        }

        ItemStack off = player.getOffhandItem();

        // Returns EMPTY rather than null when nothing qualifies.
        return off.has(SpellColors.SPELL_COLORS.get()) ? off : ItemStack.EMPTY;
    }

    /** Paints {@code particle} with the color of the first listed IS spell that is actively being cast. */
    public static void color(Particle particle, String... spells) {
        // List order is priority. The first spell that both has a colour and is actively cast
        // wins. If none matches, the particle keeps the colour it already has.
        for (String spell : spells) {
            int c = CastTracker.colorForSpellId("irons_spellbooks:" + spell);
            if (c >= 0 && CastTracker.isMatchingActiveSpell("irons_spellbooks:" + spell)) {
                // Packed 0xRRGGBB is split into 0-1 floats: 0x00FF80 gives 0.0, 1.0, about 0.502.
                particle.setColor(((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, (c & 0xFF) / 255f);
                return;
            }
        }
    }
}
