// Stand-in for Minecraft's OwnableEntity: plain, only what this project calls.
package net.minecraft.world.entity;

import java.util.UUID;

public interface OwnableEntity {
    UUID getOwnerUUID();
}
