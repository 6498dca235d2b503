package net.zenvoza.brokentrees.item.custom;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.zenvoza.brokentrees.entity.ModEntities;
import net.zenvoza.brokentrees.entity.custom.WraithEntity;

/**
 * A boss's captured soul. Released, it becomes a Wraith bound to the player: the soul type
 * (0 umbral, 1 reaver, 2 rotten) sets its form, and the "WraithTier" that the boss's tier wrote on
 * the drop (WraithSoulDrops, VaultLoot) scales its stats.
 */
public class BossSoulItem extends Item {

    /** 0 umbral, 1 reaver, 2 rotten, as WraithEntity.setSoulType reads it. */
    private final int soulType;

    public BossSoulItem(Properties properties, int soulType) {
        super(properties);
        this.soulType = soulType;
    }

    /** The tier stamped on the stack; an unstamped soul is tier 0. */
    public static int tierOf(ItemStack stack) {
        CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
        return cd == null ? 0 : Math.max(0, cd.copyTag().getInt("WraithTier"));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        if (level instanceof ServerLevel server) {
            Vec3 look = player.getLookAngle();
            double sx = player.getX() + look.x * 2.0;
            double sz = player.getZ() + look.z * 2.0;

            WraithEntity wraith = ModEntities.WRAITH.get().create(server);
            // If creation fails, the soul is kept and no cooldown is set.
            if (wraith != null) {
                wraith.setSoulType(soulType);
                // The tier must be set before applySoulStats, which scales by it.
                wraith.setWraithTier(tierOf(stack));
                wraith.applySoulStats();
                wraith.moveTo(sx, player.getY(), sz, player.getYRot(), 0);
                wraith.tame(player);
                server.addFreshEntity(wraith);

                server.sendParticles(ParticleTypes.SOUL, sx, player.getY() + 1.0, sz,
                        60, 0.6, 1.0, 0.6, 0.05);
                server.sendParticles(ParticleTypes.SCULK_SOUL, sx, player.getY() + 1.0, sz,
                        20, 0.5, 0.8, 0.5, 0.03);
                level.playSound(null, wraith.blockPosition(), SoundEvents.SOUL_ESCAPE.value(),
                        SoundSource.PLAYERS, 2.0f, 0.6f);
                player.displayClientMessage(Component.literal("A Wraith rises from the " + soulName()
                        + " and binds itself to you.").withStyle(ChatFormatting.DARK_AQUA), false);

                // Creative players keep the soul.
                if (!player.getAbilities().instabuild) stack.shrink(1);
                player.getCooldowns().addCooldown(this, 40);
            }
        }
        return InteractionResultHolder.success(stack);
    }

    private String soulName() {
        return switch (soulType) {
            case 1 -> "Reaver's soul";
            case 2 -> "Rotten soul";
            default -> "Umbral soul";
        };
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        String form = switch (soulType) {
            case 1 -> "a fire Wraith";
            case 2 -> "a poison Wraith";
            default -> "a wither Wraith";
        };
        tooltip.add(Component.literal("Right-click to release " + form + " bound to you")
                .withStyle(ChatFormatting.DARK_AQUA));
        int tier = tierOf(stack);
        if (tier > 0) {
            tooltip.add(Component.literal("Tier " + tier + " -- stronger Wraith")
                    .withStyle(ChatFormatting.RED));
        }
        tooltip.add(Component.literal("Consumed on use")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
