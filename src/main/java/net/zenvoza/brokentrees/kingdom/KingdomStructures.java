/*
 * Holds the structure ids for kingdom buildings, each under the brokentrees namespace at path
 * kingdom/<name>, and maps each building type to its id.
 */
package net.zenvoza.brokentrees.kingdom;

import net.minecraft.resources.ResourceLocation;

/** Well-known structure-template ids for kingdom buildings. */
public final class KingdomStructures {
    public static final ResourceLocation CAPITAL  = id("capital");
    public static final ResourceLocation HOUSE    = id("house");
    public static final ResourceLocation FARM     = id("farm");
    public static final ResourceLocation BARRACKS = id("barracks");
    public static final ResourceLocation MARKET   = id("market");

    private KingdomStructures() {}

    public static ResourceLocation forBuilding(BuildingType t) {
        // A switch expression with no default must cover every BuildingType constant, so a new
        // constant needs a case here before this compiles.
        return switch (t) {
            case HOUSE -> HOUSE;
            case FARM -> FARM;
            case BARRACKS -> BARRACKS;
            case MARKET -> MARKET;
        };
    }

    private static ResourceLocation id(String name) {
        // For example, id("farm") gives brokentrees:kingdom/farm.
        return ResourceLocation.fromNamespaceAndPath("brokentrees", "kingdom/" + name);
    }
}
