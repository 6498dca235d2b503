// Stand-in for Minecraft's SyncedDataHolder: plain, only what this project calls.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> accessor);
}
