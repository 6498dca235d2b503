/*
 * Turns server-side player actions into progress keys for GuildQuests and GuildCampaign, and into
 * reputation that depends on the player's guild. Kills and ore breaks arrive as event-bus events.
 * Vault openings come in through a plain static method that other code must call. A single kill
 * can report several keys at once, one for each category the kill falls into.
 */
package net.zenvoza.brokentrees.guild;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.zenvoza.brokentrees.entity.custom.BloodBoltProjectile;

/** Drives guild quests, campaign progress and reputation off kills, ore mining and vault opening. */
@EventBusSubscriber(modid = "brokentrees")
public class GuildEvents {
    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        // getEntity is the entity credited with the damage, so a kill by a player's projectile
        // also counts; kills with no player credited, and the client side, are ignored.
        if (!(event.getSource().getEntity() instanceof Player p) || p.level().isClientSide) return;
        LivingEntity victim = event.getEntity();
        boolean magic = isMagicKill(event.getSource());
        boolean hostile = victim instanceof Enemy;
        // "Boss" means only that max health is at least 150: a 150-health victim counts and a
        // 149-health one does not.
        boolean boss = victim.getMaxHealth() >= 150f;

        // Quests.
        GuildQuests.progress(p, "kill_any");
        if (hostile) GuildQuests.progress(p, "kill_hostile");
        if (boss) GuildQuests.progress(p, "kill_boss");
        if (magic) GuildQuests.progress(p, "kill_magic");

        // Campaign.
        GuildCampaign.progress(p, "kill_any");
        if (hostile) GuildCampaign.progress(p, "kill_hostile");
        if (boss) GuildCampaign.progress(p, "kill_boss");
        if (magic) GuildCampaign.progress(p, "kill_magic");

        // Reputation by guild + kill type.
        switch (GuildManager.guild(p)) {
            case "mage" -> { if (magic) GuildManager.addRep(p, boss ? 25 : 5); }
            case "hunter" -> { if (hostile) GuildManager.addRep(p, boss ? 30 : 4); }
            case "mercenary" -> GuildManager.addRep(p, boss ? 20 : 3);
            default -> { }
        }
    }

    /** Magic-type damage: vanilla magic/indirect-magic, any Iron's Spellbooks or brokentrees damage type, or a blood bolt. */
    private static boolean isMagicKill(DamageSource src) {
        if (src.is(DamageTypes.MAGIC) || src.is(DamageTypes.INDIRECT_MAGIC)) return true;
        // The namespace comes from the damage type's registry key; a type with no key gives "",
        // which matches neither namespace.
        String ns = src.typeHolder().unwrapKey().map(k -> k.location().getNamespace()).orElse("");
        if (ns.equals("irons_spellbooks") || ns.equals("brokentrees")) return true;
        // Checking the direct entity counts blood bolt kills as magic whatever damage type they
        // carry.
        return src.getDirectEntity() instanceof BloodBoltProjectile;
    }

    @SubscribeEvent
    public static void onMine(BlockEvent.BreakEvent event) {
        Player p = event.getPlayer();
        // The event's player can be null, so that case is skipped before the side check.
        if (p == null || p.level().isClientSide) return;
        // Only blocks in the common ores tag count; each qualifying break adds one step to quests
        // and campaign, and Thieves members also get 2 reputation.
        if (event.getState().is(Tags.Blocks.ORES)) {
            GuildQuests.progress(p, "mine_ore");
            GuildCampaign.progress(p, "mine_ore");
            if (GuildManager.guild(p).equals("thieves")) GuildManager.addRep(p, 2);
        }
    }

    /** Counts a vault opening toward quests and campaign; Thieves members also gain reputation. */
    public static void onVaultOpened(Player p) {
        if (p == null || p.level().isClientSide) return;
        GuildQuests.progress(p, "vault_open");
        GuildCampaign.progress(p, "vault_open");
        // A vault opening is worth 15 reputation to Thieves members, compared with 2 for an ore.
        if (GuildManager.guild(p).equals("thieves")) GuildManager.addRep(p, 15);
    }
}
