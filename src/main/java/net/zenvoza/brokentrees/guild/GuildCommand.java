/*
 * Builds the /guild command tree when the server registers commands. Each player subcommand takes
 * the runner with getPlayerOrException and hands off to GuildManager or GuildQuests, then returns
 * 1 as Brigadier's success count. The stasis, summon, tokens and rep branches need permission
 * level 2 and report their own results. The stasis branches all go through setKingdomStasis. It
 * finds the target player, checks the guild and kingdom, flips the kingdom's flag and marks
 * KingdomData dirty so the change is saved.
 */
package net.zenvoza.brokentrees.guild;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.zenvoza.brokentrees.entity.ModEntities;
import net.zenvoza.brokentrees.entity.custom.GuildMasterEntity;

/** The /guild command tree: player actions plus admin-only stasis, summon, tokens and rep. */
@EventBusSubscriber(modid = "brokentrees")
public class GuildCommand {
    /**
     * The whole tree is one register call on the "guild" literal, so every subcommand below is a
     * child node reached as /guild <name>.
     */
    @SubscribeEvent
    public static void onRegister(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("guild")
                .executes(c -> {
                    // getPlayerOrException throws a command syntax exception when the source is
                    // not a player, for example the console, so Brigadier reports a failure
                    // instead of running this body.
                    ServerPlayer p = c.getSource().getPlayerOrException();
                    // A player outside any guild is shown the "mage" menu; the "menu" subcommand
                    // repeats this same choice, so the two stay in step only if both are edited
                    // together.
                    GuildManager.openMenu(p, GuildManager.inGuild(p) ? GuildManager.guild(p) : "mage");
                    return 1;
                })
                .then(Commands.literal("status").executes(c -> {
                    // Player-only like the root command; the runner is passed straight through and
                    // the result is always reported as success.
                    GuildManager.sendStatus(c.getSource().getPlayerOrException());
                    return 1;
                }))
                // Admin: toggle a guild kingdom's Stasis (closes its members' menus).
                //   /guild stasis on [player]   /guild stasis off [player]
                .then(Commands.literal("stasis").requires(s -> s.hasPermission(2))
                        .then(Commands.literal("on")
                                .executes(c -> setKingdomStasis(c.getSource(), null, true))
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .executes(c -> setKingdomStasis(c.getSource(),
                                                StringArgumentType.getString(c, "player"), true))))
                        .then(Commands.literal("off")
                                .executes(c -> setKingdomStasis(c.getSource(), null, false))
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .executes(c -> setKingdomStasis(c.getSource(),
                                                StringArgumentType.getString(c, "player"), false)))))
                .then(Commands.literal("menu").executes(c -> {
                    ServerPlayer p = c.getSource().getPlayerOrException();
                    GuildManager.openMenu(p, GuildManager.inGuild(p) ? GuildManager.guild(p) : "mage");
                    return 1;
                }))
                .then(Commands.literal("leave").executes(c -> {
                    // leave, claim and join pass only the runner (and for join the raw guild
                    // word). Any checks on those values happen inside GuildManager.
                    GuildManager.leave(c.getSource().getPlayerOrException());
                    return 1;
                }))
                .then(Commands.literal("claim").executes(c -> {
                    GuildManager.claim(c.getSource().getPlayerOrException());
                    return 1;
                }))
                .then(Commands.literal("join")
                        .then(Commands.argument("guild", StringArgumentType.word()).executes(c -> {
                            GuildManager.join(c.getSource().getPlayerOrException(),
                                    StringArgumentType.getString(c, "guild"));
                            return 1;
                        })))
                .then(Commands.literal("quest")
                        .executes(c -> {
                            // The bare "quest" literal lists quests; "take" and "turnin" are its
                            // children. None of the three needs a permission level.
                            GuildQuests.sendList(c.getSource().getPlayerOrException());
                            return 1;
                        })
                        .then(Commands.literal("take")
                                .then(Commands.argument("id", StringArgumentType.word()).executes(c -> {
                                    GuildQuests.take(c.getSource().getPlayerOrException(),
                                            StringArgumentType.getString(c, "id"));
                                    return 1;
                                })))
                        .then(Commands.literal("turnin").executes(c -> {
                            GuildQuests.turnIn(c.getSource().getPlayerOrException());
                            return 1;
                        })))
                .then(Commands.literal("summon").requires(s -> s.hasPermission(2))
                        .then(Commands.argument("guild", StringArgumentType.word()).executes(c -> {
                            CommandSourceStack src = c.getSource();
                            String g = StringArgumentType.getString(c, "guild");
                            // The guild word is checked before any entity is made, so a bad name
                            // sends a failure with the accepted names and returns 0.
                            if (!Guild.isGuild(g)) {
                                src.sendFailure(Component.literal("Unknown guild: " + g + " (mage/hunter/mercenary/thieves)"));
                                return 0;
                            }
                            ServerLevel lvl = src.getLevel();
                            Vec3 pos = src.getPosition();
                            // create can return null; in that case the command returns 0 without
                            // sending any message.
                            GuildMasterEntity gm = ModEntities.GUILD_MASTER.get().create(lvl);
                            if (gm == null) return 0;
                            // The master is placed at the source's exact position, facing the
                            // source's yaw (the y part of its rotation), with pitch 0.
                            gm.moveTo(pos.x, pos.y, pos.z, src.getRotation().y, 0f);
                            // The guild is set before addFreshEntity, so the entity already
                            // carries it when it enters the world.
                            gm.setGuild(g);
                            lvl.addFreshEntity(gm);
                            // Passing true also sends this success line to other operators who
                            // receive command feedback.
                            src.sendSuccess(() -> Component.literal("Summoned a " + Guild.display(g) + " Master."), true);
                            return 1;
                        })))
                .then(Commands.literal("tokens").requires(s -> s.hasPermission(2))
                        .then(Commands.argument("amount", IntegerArgumentType.integer(1)).executes(c -> {
                            // Tokens always go to the runner; there is no target argument, so the
                            // console cannot use this branch.
                            ServerPlayer p = c.getSource().getPlayerOrException();
                            int amt = IntegerArgumentType.getInteger(c, "amount");
                            GuildManager.addTokens(p, amt);
                            // tokens(p) is read after addTokens, so "/guild tokens 5" from a
                            // player holding 10 reads "Granted 5 Guild Tokens (now 15)", assuming
                            // addTokens simply adds. Passing false keeps the message from other
                            // operators.
                            c.getSource().sendSuccess(() -> Component.literal("Granted " + amt + " Guild Tokens (now "
                                    + GuildManager.tokens(p) + ").").withStyle(ChatFormatting.GREEN), false);
                            return 1;
                        })))
                .then(Commands.literal("rep").requires(s -> s.hasPermission(2))
                        .then(Commands.argument("amount", IntegerArgumentType.integer(1)).executes(c -> {
                            ServerPlayer p = c.getSource().getPlayerOrException();
                            // Unlike tokens, reputation is refused with 0 when the runner has no
                            // guild.
                            if (!GuildManager.inGuild(p)) {
                                c.getSource().sendFailure(Component.literal("Join a guild first."));
                                return 0;
                            }
                            int amt = IntegerArgumentType.getInteger(c, "amount");
                            GuildManager.addRep(p, amt);
                            c.getSource().sendSuccess(() -> Component.literal("Granted " + amt + " reputation (now "
                                    + GuildManager.rep(p) + ").").withStyle(ChatFormatting.GREEN), false);
                            return 1;
                        })))
                .then(Commands.literal("warp")
                        .then(Commands.argument("index", IntegerArgumentType.integer(0)).executes(c -> {
                            GuildManager.warp(c.getSource().getPlayerOrException(),
                                    IntegerArgumentType.getInteger(c, "index"));
                            return 1;
                        }))));
    }

    /**
     * Turn a guild kingdom's Stasis flag on or off. The target is the named player, or (from
     * in-game, with no name given) the command runner. On enter, the kingdom's online players
     * are kicked from their menus.
     */
    public static int setKingdomStasis(CommandSourceStack source, String playerName, boolean stasis) {
        // target is set on each path that goes on; every other path sends a failure and returns 0
        // first.
        ServerPlayer target;
        if (playerName == null) {
            try {
                // With no name given, the runner is the target; the console cannot supply one, so
                // the exception is turned into a readable failure.
                target = source.getPlayerOrException();
            } catch (Exception e) {
                source.sendFailure(Component.literal("A player name is required from console."));
                return 0;
            }
        } else {
            // getPlayerByName searches only players who are online, so an offline member cannot be
            // targeted.
            target = source.getServer().getPlayerList().getPlayerByName(playerName);
            if (target == null) {
                source.sendFailure(Component.literal("Player '" + playerName + "' is not online."));
                return 0;
            }
        }
        if (!GuildManager.inGuild(target)) {
            source.sendFailure(Component.literal("That player is not in a guild."));
            return 0;
        }
        String guild = GuildManager.guild(target);
        // Kingdoms are looked up by the target's guild name; a guild without an entry stops here
        // with 0.
        KingdomData.Kingdom kingdom = KingdomData.get(source.getServer()).get(guild);
        if (kingdom == null) {
            source.sendFailure(Component.literal("That guild has no kingdom."));
            return 0;
        }
        // Asking for the state the kingdom is already in changes nothing and returns 0, so the
        // return value tells whether the flag actually flipped.
        if (kingdom.stasis == stasis) {
            source.sendFailure(Component.literal(stasis ? "That kingdom is already in Stasis." : "That kingdom is not in Stasis."));
            return 0;
        }
        kingdom.stasis = stasis;
        // markDirty is needed so the changed flag is written to disk; without it the change could
        // be lost on restart.
        KingdomData.get(source.getServer()).markDirty();
        // Only turning Stasis on closes menus. Every online player whose guild equals the target's
        // guild is included, the target among them.
        if (stasis) {
            // Kick every online member of this kingdom from any open menus.
            for (ServerPlayer online : source.getServer().getPlayerList().getPlayers())
                if (GuildManager.inGuild(online) && guild.equals(GuildManager.guild(online)))
                    online.closeContainer();
            // The target gets a direct chat message in addition to the source's feedback; when the
            // runner is the target, both lines reach the same player.
            target.displayClientMessage(Component.literal("Your kingdom has been placed into Stasis."), false);
            source.sendSuccess(() -> Component.literal("Kingdom placed into Stasis."), true);
        } else {
            target.displayClientMessage(Component.literal("Kingdom Stasis removed."), false);
            source.sendSuccess(() -> Component.literal("Kingdom Stasis removed."), true);
        }
        return 1;
    }
}
