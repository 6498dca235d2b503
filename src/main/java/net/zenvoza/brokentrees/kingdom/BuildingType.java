/*
 * Lists the four building kinds a kingdom can hold, each with a display label and a short benefit
 * text.
 */
package net.zenvoza.brokentrees.kingdom;

public enum BuildingType {
    HOUSE("House", "housing +4"),
    FARM("Farm", "food +3/cycle"),
    BARRACKS("Barracks", "military +5"),
    MARKET("Market", "income +6/cycle");

    public final String display; public final String benefit;
    BuildingType(String display, String benefit) { this.display=display; this.benefit=benefit; }
}
