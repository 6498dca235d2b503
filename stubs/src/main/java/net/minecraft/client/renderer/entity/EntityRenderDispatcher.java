// Stand-in for Minecraft's EntityRenderDispatcher: plain, only what this project calls.
package net.minecraft.client.renderer.entity;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    /** The camera's turn, which name plates take to face it; the stand-in's camera is not turned. */
    private final Quaternionf cameraOrientation = new Quaternionf();

    public Quaternionf cameraOrientation() {
        return cameraOrientation;
    }
}
