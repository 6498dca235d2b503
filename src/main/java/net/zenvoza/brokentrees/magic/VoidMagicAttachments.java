package net.zenvoza.brokentrees.magic;

import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class VoidMagicAttachments {
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "brokentrees");

    /** Void Mana pool — survives death so magic isn't wiped on respawn. */
    public static final Supplier<AttachmentType<Integer>> MANA = ATTACHMENTS.register("void_mana",
            () -> AttachmentType.builder(() -> 100).serialize(com.mojang.serialization.Codec.INT).copyOnDeath().build());

    /** The spell currently slotted in the spellbook by this player. */
    public static final Supplier<AttachmentType<String>> SELECTED_SPELL = ATTACHMENTS.register("void_selected_spell",
            () -> AttachmentType.builder(() -> "void_bolt").serialize(com.mojang.serialization.Codec.STRING).copyOnDeath().build());

    /** Chosen Void class id (VoidClass) — empty until a sigil is used. */
    public static final Supplier<AttachmentType<String>> VOID_CLASS = ATTACHMENTS.register("void_class",
            () -> AttachmentType.builder(() -> "").serialize(com.mojang.serialization.Codec.STRING).copyOnDeath().build());

    private VoidMagicAttachments() {
    }

    public static void register(IEventBus bus) {
        ATTACHMENTS.register(bus);
    }
}
