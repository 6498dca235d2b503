// Stand-in for Mojang Brigadier's CommandExceptionType: plain, only what this project calls.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
