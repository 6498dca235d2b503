// Stand-in for Minecraft's ServerLevelAccessor: plain, only what this project calls.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel getLevel();
    boolean addFreshEntity(net.minecraft.world.entity.Entity entity);
}
