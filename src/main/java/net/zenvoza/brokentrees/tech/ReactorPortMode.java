/*
 * Three port modes, each with a short label; next() cycles DISABLED to OUTPUT to INPUT and back to
 * DISABLED.
 */
package net.zenvoza.brokentrees.tech;

public enum ReactorPortMode {
    DISABLED("OFF"),
    OUTPUT("OUT"),
    INPUT("IN");

    private final String shortName;

    ReactorPortMode(String shortName) {
        this.shortName = shortName;
    }

    public String shortName() {
        return shortName;
    }

    public ReactorPortMode next() {
        return switch (this) {
            case DISABLED -> OUTPUT;
            case OUTPUT -> INPUT;
            case INPUT -> DISABLED;
        };
    }
}
