// Stand-in for Mojang Brigadier's Message: plain, only what this project calls.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
