// Stand-in for Iron's Spells' ComponentRegistry: plain, only what this project calls.
package io.redspace.ironsspellbooks.registries;

import com.mojang.serialization.Codec;

import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.capabilities.magic.SpellContainer;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Unit;
import net.neoforged.neoforge.registries.DeferredHolder;

/** Iron's item components, registered in the data component registry when this class loads. */
public class ComponentRegistry {
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ISpellContainer>> SPELL_CONTAINER =
            register("spell_container", DataComponentType.<ISpellContainer>builder().persistent(SpellContainer.CODEC).build());
    /** Marks an item that can cast the spells it holds; only its presence matters. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Unit>> CASTING_IMPLEMENT =
            register("casting_implement", DataComponentType.<Unit>builder().persistent(Codec.of(u -> new CompoundTag(), t -> Unit.INSTANCE)).build());

    private static <T> DeferredHolder<DataComponentType<?>, DataComponentType<T>> register(String name, DataComponentType<T> type) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("irons_spellbooks", name);
        Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, id, type);
        return DeferredHolder.create(Registries.DATA_COMPONENT_TYPE, id);
    }
}
