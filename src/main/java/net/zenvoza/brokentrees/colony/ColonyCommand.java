/*
 * Holds chat-facing helpers for colony info, lookup by position, listing, renaming and abandoning,
 * each taking the calling player. Every helper fetches the server's ColonyManager and finds the
 * relevant colony by owner or by position. It then replies with a styled system message and
 * returns 1 on success, or 0 when there is nothing to act on.
 */
package net.zenvoza.brokentrees.colony;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** Handlers for the colony commands. */
@EventBusSubscriber(modid = "brokentrees")
public class ColonyCommand {

    @SubscribeEvent
    public static void onRegister(RegisterCommandsEvent event) {
        // Colony commands are currently not registered.
    }

    private static int info(ServerPlayer p) {
        ColonyManager mgr = ColonyManager.get(p.server);
        // Lookup is by owner, so this reports the colony the player leads, not the one they are
        // standing in.
        Colony c = mgr.getByOwner(p.getUUID());
        if (c == null) {
            p.sendSystemMessage(Component.literal("You lead no colony. Place a Colony Town Hall to found one.").withStyle(ChatFormatting.GRAY));
            return 0;
        }
        ColonyManager.sendOverview(p, c);
        return 1;
    }

    private static int here(ServerPlayer p) {
        ColonyManager mgr = ColonyManager.get(p.server);
        // The dimension is turned into its resource-location string because Colony.contains
        // compares dimensions as strings.
        Colony c = mgr.colonyAt(p.level().dimension().location().toString(), p.blockPosition());
        if (c == null) {
            p.sendSystemMessage(Component.literal("You are standing on unclaimed land.").withStyle(ChatFormatting.GRAY));
            return 0;
        }
        ColonyManager.sendOverview(p, c);
        return 1;
    }

    private static int list(ServerPlayer p) {
        ColonyManager mgr = ColonyManager.get(p.server);
        if (mgr.all().isEmpty()) {
            p.sendSystemMessage(Component.literal("No colonies have been founded yet.").withStyle(ChatFormatting.GRAY));
            return 0;
        }
        p.sendSystemMessage(Component.literal("=== Colonies ===").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        for (Colony c : mgr.all()) {
            // Each line shows the name, the level, and the Town Hall's X and Z.
            p.sendSystemMessage(Component.literal("• " + c.name + "  (lvl " + c.level
                    + ", " + c.centerPos().getX() + ", " + c.centerPos().getZ() + ")").withStyle(ChatFormatting.YELLOW));
        }
        return 1;
    }

    private static int rename(ServerPlayer p, String name) {
        ColonyManager mgr = ColonyManager.get(p.server);
        Colony c = mgr.getByOwner(p.getUUID());
        if (c == null) {
            p.sendSystemMessage(Component.literal("You lead no colony to rename.").withStyle(ChatFormatting.RED));
            return 0;
        }
        // Trimming first means an all-space name counts as empty, and a 45-character input with 5
        // trailing spaces passes as 40.
        name = name.trim();
        if (name.isEmpty() || name.length() > 40) {
            p.sendSystemMessage(Component.literal("Pick a name between 1 and 40 characters.").withStyle(ChatFormatting.RED));
            return 0;
        }
        c.name = name;
        // Marking the manager dirty queues the rename for the next world save.
        mgr.setDirty();
        p.sendSystemMessage(Component.literal("Your colony is now called " + name + ".").withStyle(ChatFormatting.GREEN));
        return 1;
    }

    private static int abandon(ServerPlayer p) {
        ColonyManager mgr = ColonyManager.get(p.server);
        Colony c = mgr.getByOwner(p.getUUID());
        if (c == null) {
            p.sendSystemMessage(Component.literal("You lead no colony.").withStyle(ChatFormatting.RED));
            return 0;
        }
        mgr.abandon(c.id);
        // The local reference still holds the name after the manager drops the colony, so the
        // message can still use it.
        p.sendSystemMessage(Component.literal("You have abandoned " + c.name + ". The Town Hall block remains, but the claim is gone.")
                .withStyle(ChatFormatting.RED));
        return 1;
    }
}
