// Stand-in for Iron's Spells' MagicData: plain, only what this project calls.
package io.redspace.ironsspellbooks.api.magic;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.capabilities.magic.SyncedSpellData;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

/** An entity's mana and casting state, one per entity. The casting state lives in its SyncedSpellData. */
public class MagicData {
    private static final Map<LivingEntity, MagicData> BY_ENTITY = Collections.synchronizedMap(new WeakHashMap<>());

    private final SyncedSpellData syncedData = new SyncedSpellData();
    private float mana;
    private CastSource castSource;

    private MagicData(float mana) {
        this.mana = mana;
    }

    /** The entity's magic data, made on first use with its max mana. */
    public static MagicData getPlayerMagicData(LivingEntity entity) {
        return BY_ENTITY.computeIfAbsent(entity, e -> {
            AttributeInstance max = e.getAttribute(AttributeRegistry.MAX_MANA);
            return new MagicData(max == null ? (float) AttributeRegistry.MAX_MANA.get().getDefaultValue() : (float) max.getValue());
        });
    }

    public void setMana(float mana) { this.mana = mana; }

    public SyncedSpellData getSyncedData() { return syncedData; }

    public void initiateCast(AbstractSpell spell, int spellLevel, CastSource castSource) {
        this.castSource = castSource;
        syncedData.setIsCasting(true, spell.getSpellId(), spellLevel);
    }

    public void resetCastingState() {
        castSource = null;
        syncedData.setIsCasting(false, "", 0);
    }

    public boolean isCasting() { return syncedData.isCasting(); }
    public String getCastingSpellId() { return syncedData.getCastingSpellId(); }
    public int getCastingSpellLevel() { return syncedData.getCastingSpellLevel(); }
}
