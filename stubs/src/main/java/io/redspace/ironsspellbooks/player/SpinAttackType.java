// Stand-in for Iron's Spells' SpinAttackType: plain, only what this project calls and its mixin names.
package io.redspace.ironsspellbooks.player;

import net.minecraft.resources.ResourceLocation;

/** The look of a dash spin: vanilla riptide, fire or lightning, each with its streak texture. */
public enum SpinAttackType {
    RIPTIDE(ResourceLocation.withDefaultNamespace("textures/entity/trident_riptide.png")),
    FIRE(ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "textures/entity/fire_riptide.png")),
    LIGHTNING(ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "textures/entity/lightning_riptide.png"));

    private final ResourceLocation texture;

    SpinAttackType(ResourceLocation texture) {
        this.texture = texture;
    }

}
