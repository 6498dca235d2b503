// Stand-in for Minecraft's Util: plain, only what this project calls.
package net.minecraft;

import java.util.function.Consumer;

public final class Util {
    private Util() {
    }

    /** Hands the object to the initializer and returns it. */
    public static <T> T make(T object, Consumer<? super T> initializer) {
        initializer.accept(object);
        return object;
    }
}
