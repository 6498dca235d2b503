/*
 * Registers a string attachment named attunement that defaults to none, is saved with the string
 * codec and is copied to the player after death.
 */
package net.zenvoza.brokentrees.attunement;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class ModAttachments {

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "brokentrees");

    public static final Supplier<AttachmentType<String>> ATTUNEMENT =
            ATTACHMENT_TYPES.register("attunement", () -> AttachmentType
                    .builder(() -> "none")
                    .serialize(Codec.STRING)
                    .copyOnDeath()
                    .build());

    /**
     * Binds the deferred register to the mod event bus; ATTUNEMENT has no registered type until
     * this runs.
     */
    public static void register(IEventBus bus) {
        ATTACHMENT_TYPES.register(bus);
    }
}
