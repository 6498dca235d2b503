// Stand-in for Iron's Spells' ElectrocuteProjectile: plain, only what this project's mixins name.
package io.redspace.ironsspellbooks.entity.spells.electrocute;

import io.redspace.ironsspellbooks.entity.spells.AbstractConeProjectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The cone of the electrocute spell (entity type irons_spellbooks:electrocute_projectile). */
public class ElectrocuteProjectile extends AbstractConeProjectile {
    public ElectrocuteProjectile(EntityType<? extends ElectrocuteProjectile> type, Level level) {
        super(type, level);
    }
}
