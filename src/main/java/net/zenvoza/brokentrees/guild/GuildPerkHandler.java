/*
 * Server-side guild perks driven by NeoForge events. Once a second per player, the tick handler
 * strips and re-adds fixed-id transient attribute modifiers, refreshes short potion effects and
 * marks nearby hostiles, so leaving a guild or changing rank takes effect within that second; it
 * also moves the player into a scoreboard team whose prefix shows rank and guild, then runs the
 * streak and achievement checks. Damage events add the hunter bonus and cancel hits between
 * same-guild fighters or between a fighter and its owner, and death events grant mercenary masters
 * emeralds and XP. All perk numbers come from GuildPerks.
 */
package net.zenvoza.brokentrees.guild;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.zenvoza.brokentrees.entity.custom.GuildFighterEntity;

@EventBusSubscriber(modid = "brokentrees")
public class GuildPerkHandler {

    /**
     * Each modifier has its own id, so removing one by id never touches another guild modifier on
     * the same attribute, and the rank and capstone bonuses stack.
     */
    private static final ResourceLocation SP_ID = id("guild_spell_power");
    private static final ResourceLocation MR_ID = id("guild_mana_regen");
    private static final ResourceLocation ATK_ID = id("guild_attack");
    private static final ResourceLocation CAP_MR_ID = id("guild_cap_mana");
    private static final ResourceLocation CAP_CDR_ID = id("guild_cap_cdr");
    private static final ResourceLocation ELITE_SP_ID = id("guild_elite_spell_power");
    private static final ResourceLocation ELITE_CDR_ID = id("guild_elite_cdr");

    private static ResourceLocation id(String s) {
        return ResourceLocation.fromNamespaceAndPath("brokentrees", s);
    }

    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post event) {
        Player p = event.getEntity();
        // 20 ticks is one second; the client side is skipped so attributes, effects and teams
        // change only on the server.
        if (p.level().isClientSide || p.tickCount % 20 != 0) return;

        boolean in = GuildManager.inGuild(p);
        String g = GuildManager.guild(p);
        int rank = GuildManager.rank(p);
        boolean master = rank >= 4;

        // transient modifiers (reapplied each second so rank-ups take effect)
        boolean mage = in && g.equals("mage"), merc = in && g.equals("mercenary"),
                thief = in && g.equals("thieves"), hunter = in && g.equals("hunter");
        // A non-mage gets amount 0, which makes setAttr remove the modifier without adding one; a
        // rank 2 mage gets 0.15, adding 15% of base spell power.
        setAttr(p, AttributeRegistry.SPELL_POWER, SP_ID, mage ? GuildPerks.spellPower(rank) : 0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setAttr(p, AttributeRegistry.MANA_REGEN, MR_ID, mage ? GuildPerks.manaRegen(rank) : 0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setAttr(p, Attributes.ATTACK_DAMAGE, ATK_ID, merc ? GuildPerks.mercAttack(rank) : 0, AttributeModifier.Operation.ADD_VALUE);

        // Master (rank 4) capstones
        setAttr(p, AttributeRegistry.MANA_REGEN, CAP_MR_ID, (mage && master) ? 2.0 : 0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE); // Arcane Overflow
        // These capstone modifiers sit on attributes that already carry rank modifiers, so
        // distinct ids keep both.
        setAttr(p, AttributeRegistry.COOLDOWN_REDUCTION, CAP_CDR_ID, (mage && master) ? 0.25 : 0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);

        // Elite (rank 6): Ascendant Arcana / Unbreaking Will
        boolean elite = in && GuildPerks.elite(rank);
        setAttr(p, AttributeRegistry.SPELL_POWER, ELITE_SP_ID, (mage && elite) ? 0.30 : 0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setAttr(p, AttributeRegistry.COOLDOWN_REDUCTION, ELITE_CDR_ID, (mage && elite) ? 0.15 : 0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        // Effects last 40 ticks but are reapplied every 20, so they never lapse; ambient is on and
        // particles are hidden.
        if (merc && elite) p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 40, 0, true, false));
        // Unlike the other effects this needs no Master rank; the amplifier rises with rank.
        if (thief) p.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, 40, GuildPerks.hasteAmp(rank), true, false));
        // Hunter's Mark: nearby aggressive mobs glow (Master+)
        if (hunter && master && p.tickCount % 60 == 0) {
            // Runs inside the once-a-second block, so every third second; the 100-tick glow
            // outlasts the 60-tick gap, keeping hostiles within 48 blocks lit.
            for (LivingEntity e : p.level().getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(48),
                    le -> le instanceof Enemy && le.isAlive()))
                e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 100, 0, false, false));
        }

        // Runs even when not in a guild so any old guild team is removed.
        if (p instanceof ServerPlayer sp) updateTitle(sp, in, g, rank);
        if (in) GuildStreak.check(p);
        // Checked for every player, in a guild or not.
        GuildAchievements.check(p);
    }

    /** Hunter bonus damage vs hostiles */
    @SubscribeEvent
    public static void onHunterHit(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide) return;
        if (!(event.getSource().getEntity() instanceof Player p)) return;
        // For rank 6, hunterBonus gives 7 plus the elite 3, so 10 is added to the hit.
        if (!GuildManager.guild(p).equals("hunter") || !(event.getEntity() instanceof Enemy)) return;
        int rk = GuildManager.rank(p);
        event.setAmount(event.getAmount() + GuildPerks.hunterBonus(rk) + (GuildPerks.elite(rk) ? 3 : 0));
    }

    /** Spoils of War (Mercenary capstone): extra emerald + XP on kills */
    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        if (!(event.getSource().getEntity() instanceof ServerPlayer p)) return;
        // Rank 4 is the same Master threshold the tick handler uses.
        if (!GuildManager.guild(p).equals("mercenary") || GuildManager.rank(p) < 4) return;
        LivingEntity v = event.getEntity();
        // Player kills give no reward.
        if (v instanceof Player) return;
        ServerLevel sl = (ServerLevel) p.level();
        // Half of kills drop loot; nextInt(2) gives 0 or 1, so 1 or 2 emeralds appear slightly
        // above the victim.
        if (p.getRandom().nextFloat() < 0.5f)
            sl.addFreshEntity(new ItemEntity(sl, v.getX(), v.getY() + 0.3, v.getZ(),
                    new ItemStack(Items.EMERALD, 1 + p.getRandom().nextInt(2))));
        // The XP is granted on every qualifying kill, with or without emeralds.
        ExperienceOrb.award(sl, v.position(), 5);
    }

    /**
     * Removes by id first, so calling it each second replaces the amount instead of stacking
     * copies; amount 0 leaves the attribute clean, and a player without the attribute is skipped.
     */
    private static void setAttr(Player p, Holder<Attribute> attr, ResourceLocation modId, double amount, AttributeModifier.Operation op) {
        AttributeInstance inst = p.getAttribute(attr);
        if (inst == null) return;
        inst.removeModifier(modId);
        if (amount != 0) inst.addTransientModifier(new AttributeModifier(modId, amount, op));
    }

    /**
     * Indexed by GuildManager.guildIndex, so the order must match that index.
     */
    private static final String[] SHORT = {"Mage", "Hunter", "Merc", "Thief"};

    /** Guild friendly-fire: same-guild fighters, and fighters and their owner, can't hurt each other. */
    @SubscribeEvent
    public static void onGuildFriendlyFire(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide) return;
        Entity victim = event.getEntity(), attacker = event.getSource().getEntity();
        if (attacker == null) return;
        // Three cases cancel the hit: fighter on same-guild fighter, fighter on its owner, owner
        // on its own fighter; everything else passes.
        if (attacker instanceof GuildFighterEntity gf) {
            if (victim instanceof GuildFighterEntity vf) {
                if (gf.getGuild().equals(vf.getGuild())) event.setCanceled(true); // same-guild fighters
            } else if (victim instanceof Player vp && vp.getUUID().equals(gf.getOwner())) {
                event.setCanceled(true); // fighter hitting its owner
            }
        } else if (attacker instanceof Player ap && victim instanceof GuildFighterEntity vf) {
            if (ap.getUUID().equals(vf.getOwner())) event.setCanceled(true); // owner hitting own fighter
        }
    }

    /**
     * Removes only teams named with the btg_ prefix, then joins a team named from guild index and
     * rank, for example btg_2_3; teams are made on first use and their prefix and color reset each
     * call.
     */
    private static void updateTitle(ServerPlayer sp, boolean in, String g, int rank) {
        Scoreboard sb = sp.getScoreboard();
        String member = sp.getScoreboardName();
        PlayerTeam cur = sb.getPlayersTeam(member);
        if (cur != null && cur.getName().startsWith("btg_")) sb.removePlayerFromTeam(member, cur);
        if (!in) return;
        int gi = GuildManager.guildIndex(sp);
        // After the removal above, a negative index leaves the player teamless.
        if (gi < 0) return;
        String name = "btg_" + gi + "_" + rank;
        PlayerTeam team = sb.getPlayerTeam(name);
        if (team == null) team = sb.addPlayerTeam(name);
        team.setPlayerPrefix(Component.literal("[" + GuildRank.name(rank) + " " + SHORT[gi] + "] ").withStyle(Guild.color(g)));
        team.setColor(Guild.color(g));
        sb.addPlayerToTeam(member, team);
    }
}
