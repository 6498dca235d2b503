// Stand-in for Minecraft's Player: abilities, inventory, cooldowns, experience, messages and the melee attack.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Abilities abilities = new Abilities();
    private final Inventory inventory = new Inventory(this);
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    /** The menu the player has open; null while none is. */
    public net.minecraft.world.inventory.AbstractContainerMenu containerMenu;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        this.uuid = profile.getId();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED).add(Attributes.LUCK);
    }

    public GameProfile getGameProfile() { return gameProfile; }
    @Override public Component getName() { return Component.literal(gameProfile.getName()); }
    @Override public String getScoreboardName() { return gameProfile.getName(); }
    public Abilities getAbilities() { return abilities; }
    public Inventory getInventory() { return inventory; }
    public ItemCooldowns getCooldowns() { return cooldowns; }
    public abstract boolean isCreative();
    @Override public abstract boolean isSpectator();
    public void onUpdateAbilities() { }

    /** Opening a menu is the server player's work; elsewhere nothing opens. */
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider) { return java.util.OptionalInt.empty(); }
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider, java.util.function.Consumer<net.minecraft.network.RegistryFriendlyByteBuf> extraDataWriter) { return java.util.OptionalInt.empty(); }

    /** Closes the open menu, if any. */
    public void closeContainer() {
        // This stub leaves no menu open, unlike Minecraft, where the player falls back to its own
        // inventory menu.
        if (containerMenu != null) containerMenu.removed(this);
        containerMenu = null;
    }
    public void displayClientMessage(Component message, boolean actionBar) { }
    public net.minecraft.world.scores.Scoreboard getScoreboard() { return getServer().getScoreboard(); }

    /** Throws the stack from the player's eyes as an item entity in the level. */
    public net.minecraft.world.entity.item.ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        // The stub sets no pickup delay, unlike Minecraft, which gives a dropped stack about two
        // seconds before it can be picked up.
        net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setDeltaMovement(getLookAngle().scale(0.3));
        level().addFreshEntity(item);
        return item;
    }

    /** The player uses (right-clicks) an entity with the item in the hand. */
    public net.minecraft.world.InteractionResult interactOn(Entity entity, net.minecraft.world.InteractionHand hand) {
        if (isSpectator()) return net.minecraft.world.InteractionResult.PASS;
        net.minecraft.world.InteractionResult result = entity.interact(this, hand);
        if (result.consumesAction() || !(entity instanceof LivingEntity living)) return result;
        return getItemInHand(hand).interactLivingEntity(this, living, hand);
    }

    /**
     * The stub neither clamps the total at zero or the integer limit nor handles negative points,
     * unlike Minecraft.
     */
    public void giveExperiencePoints(int xp) {
        totalExperience += xp;
        experienceProgress += xp / (float) getXpNeededForNextLevel();
        while (experienceProgress >= 1.0F) {
            experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
            experienceLevel++;
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    public int getXpNeededForNextLevel() { return experienceLevel >= 30 ? 112 + (experienceLevel - 30) * 9 : experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2; }

    @Override public boolean isInvulnerableTo(net.minecraft.world.damagesource.DamageSource source) {
        return super.isInvulnerableTo(source) || abilities.invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case BODY -> ItemStack.EMPTY;
            default -> inventory.armor.get(slot.getIndex());
        };
    }

    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case BODY -> { }
            default -> inventory.armor.set(slot.getIndex(), stack);
        }
    }

    /** A melee hit on the target with the player's attack damage. */
    public void attack(Entity target) {
        // The stub deals the bare attack-damage value, unlike Minecraft, which also has cooldown
        // scaling, critical hits, knockback, sweeping and enchantment bonuses.
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) return;
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        if (target.hurt(damageSources().playerAttack(this), damage)) {
            setLastHurtMob(target);
            if (target instanceof LivingEntity living) getMainHandItem().hurtEnemy(living, this);
        }
    }

    @Override public void tick() {
        super.tick();
        cooldowns.tick();
        // The stub ticks the inventory on the server only and never closes a menu whose stillValid
        // fails, unlike Minecraft, which does both each tick.
        if (!level().isClientSide) inventory.tick();
    }

    /** A dead player stays in the level until it respawns. */
    @Override protected void tickDeath() { deathTime++; }
}
