// Stand-in for Iron's Spells' CastType: plain, only what this project calls.
package io.redspace.ironsspellbooks.api.spells;

public enum CastType {
    INSTANT, CONTINUOUS
}
