/*
 * Places a block-built defence around a core position in a server level, choosing one of five
 * fixed layouts by tier, or a sparse ruin pattern when the outpost is marked damaged. build clamps
 * the tier and first strips every block of a recognised fortification type from a box around the
 * core. It then hands off to exactly one layout method. Each layout relies on two primitives:
 * placeFooting fills downward beneath a post until it reaches other ground, and setSafe writes a
 * block unless the target already holds the outpost core. Every write uses flag 18, which sends
 * the change to clients without notifying neighbours and without shape updates.
 */
package net.zenvoza.brokentrees.guild;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.zenvoza.brokentrees.block.ModBlocks;

/**
 * Builds clearly readable outpost defenses around the outpost core.
 *
 * Uses fixed footprints per tier:
 *  - Tier 0: Camp       -> open ring posts
 *  - Tier 1: Palisade   -> perimeter wall + gate + corner towers
 *  - Tier 2: Stone Keep -> solid walls, battlements, iron-bar gate
 *  - Tier 3: Redoubt    -> deepslate brick walls, lava heat, corner bastions
 *  - Tier 4: Citadel    -> soul accents, sea lanterns, crowned corners
 */
public final class OutpostFortificationBuilder {
    /**
     * Never instantiated; every member is static and works only on the level passed in.
     */
    private OutpostFortificationBuilder() {}

    /**
     * Rebuilds the outpost fortification around the core.
     * Old fortification blocks in the footprint are cleared first.
     *
     * @param level         server level
     * @param corePos       position of the outpost core block
     * @param defenseTier   0-based tier, clamped to 0..4
     * @param isDamaged     if true, a ruined version of the build is placed
     */
    public static void build(ServerLevel level, BlockPos corePos, int defenseTier, boolean isDamaged) {
        // A null level or core returns before anything is cleared or placed.
        if (level == null || corePos == null) return;

        // Clamps out-of-range tiers to the nearest valid one, for example -2 becomes 0, 9 becomes
        // 4 and 3 stays 3.
        final int tier = Math.max(0, Math.min(4, defenseTier));
        // Clearing runs before both branches. A damaged rebuild therefore replaces an intact
        // build, and a lower tier leaves no remains of a higher one, as far as those remains are
        // in the recognised set.
        clearFortifications(level, corePos);

        // The ruin path uses the tier only to size its ring, and it places none of the tier's
        // normal layout.
        if (isDamaged) {
            buildDamagedRuin(level, corePos, tier);
            return;
        }

        switch (tier) {
            case 0 -> buildTier0Camp(level, corePos);
            case 1 -> buildTier1Palisade(level, corePos);
            case 2 -> buildTier2StoneKeep(level, corePos);
            case 3 -> buildTier3FortifiedRedoubt(level, corePos);
            case 4 -> buildTier4CitadelBastion(level, corePos);
            default -> {}
        }
    }

    // ------------------------------------------------------------------
    // Clear
    // ------------------------------------------------------------------

    public static void clearFortifications(ServerLevel level, BlockPos corePos) {
        // The box spans 21x21 columns and dy -1..9. That covers the widest footprint (radius 8 at
        // tier 4) and the highest placed block (the citadel tower lantern at y+8). Footings deeper
        // than y-1 stay in place, but placeFooting builds through them later because it treats
        // recognised blocks as fill space.
        int r = 10;
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                for (int dy = -1; dy <= 9; dy++) {
                    BlockPos p = corePos.offset(dx, dy, dz);
                    // The core itself is never touched, even if its block type were in the set.
                    if (p.equals(corePos)) continue;
                    BlockState st = level.getBlockState(p);
                    // Removal goes by block type alone, so any matching block inside the box
                    // becomes air, whatever placed it. Dirt is not in the set, so the tier 0 crate
                    // footing survives rebuilds.
                    if (isFortificationBlock(st.getBlock())) {
                        level.setBlock(p, Blocks.AIR.defaultBlockState(), 18);
                    }
                }
            }
        }
    }

    /**
     * Membership is checked by block identity. clearFortifications uses it to decide what to
     * erase, and placeFooting uses it to decide what it may overwrite. A block type added to a
     * layout but left out here is not cleared on rebuild.
     */
    private static boolean isFortificationBlock(Block b) {
        return b == Blocks.OAK_LOG || b == Blocks.STRIPPED_OAK_LOG || b == Blocks.OAK_PLANKS
                || b == Blocks.OAK_FENCE || b == Blocks.OAK_STAIRS || b == Blocks.OAK_SLAB
                || b == Blocks.SPRUCE_LOG || b == Blocks.SPRUCE_FENCE || b == Blocks.SPRUCE_PLANKS
                || b == Blocks.COBBLESTONE || b == Blocks.COBBLESTONE_WALL || b == Blocks.COBBLESTONE_STAIRS
                || b == Blocks.STONE_BRICKS || b == Blocks.STONE_BRICK_STAIRS || b == Blocks.STONE_BRICK_SLAB
                || b == Blocks.STONE_BRICK_WALL || b == Blocks.CHISELED_STONE_BRICKS || b == Blocks.CRACKED_STONE_BRICKS
                || b == Blocks.MOSSY_STONE_BRICKS || b == Blocks.DEEPSLATE_BRICKS || b == Blocks.DEEPSLATE_BRICK_STAIRS
                || b == Blocks.DEEPSLATE_BRICK_SLAB || b == Blocks.DEEPSLATE_BRICK_WALL || b == Blocks.POLISHED_DEEPSLATE
                || b == Blocks.IRON_BARS || b == Blocks.CHAIN || b == Blocks.LANTERN || b == Blocks.SOUL_LANTERN
                || b == Blocks.TORCH || b == Blocks.SOUL_TORCH || b == Blocks.CAMPFIRE || b == Blocks.SOUL_CAMPFIRE
                || b == Blocks.CAULDRON || b == Blocks.LAVA_CAULDRON || b == Blocks.WATER_CAULDRON
                || b == Blocks.HAY_BLOCK || b == Blocks.BARREL || b == Blocks.SMITHING_TABLE
                || b == Blocks.ANVIL || b == Blocks.BELL || b == Blocks.LADDER || b == Blocks.COBWEB
                || b == Blocks.GOLD_BLOCK || b == Blocks.CRYING_OBSIDIAN || b == Blocks.SEA_LANTERN
                || b == Blocks.IRON_BLOCK;
    }

    // ------------------------------------------------------------------
    // Tier 0 - CAMP (open footprint, hay/barrels, torch posts)
    // ------------------------------------------------------------------

    private static void buildTier0Camp(ServerLevel level, BlockPos core) {
        // Four light wooden posts far enough to avoid the core
        int[][] corners = {
                {-3, -3}, {3, -3}, {-3, 3}, {3, 3}
        };
        // Four fence posts sit on the diagonals at offset 3 in x and z, three blocks clear of the
        // core on each axis.
        for (int[] c : corners) {
            BlockPos p = core.offset(c[0], 0, c[1]);
            // The footing is laid before the post, so the post stands on filled ground when there
            // is a gap below.
            placeFooting(level, p, Blocks.COBBLESTONE.defaultBlockState());
            setSafe(level, p, Blocks.OAK_FENCE.defaultBlockState());
            setSafe(level, p.above(), Blocks.TORCH.defaultBlockState());
        }

        // Small campfire + supply crate next to core
        BlockPos firePos = core.offset(2, 0, -2);
        placeFooting(level, firePos, Blocks.COBBLESTONE.defaultBlockState());
        // LIT is set explicitly to true, so the camp fire starts burning.
        setSafe(level, firePos, Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, true));

        BlockPos cratePos = core.offset(-2, 0, 2);
        // The crate footing uses dirt, which the clear pass does not recognise.
        placeFooting(level, cratePos, Blocks.DIRT.defaultBlockState());
        setSafe(level, cratePos, Blocks.HAY_BLOCK.defaultBlockState());
        // The barrel sits one block east of the hay, at offset (-1, 0, 2).
        setSafe(level, cratePos.offset(1, 0, 0), Blocks.BARREL.defaultBlockState());
    }

    // ------------------------------------------------------------------
    // Tier 1 - PALISADE (radius-5 wooden wall ring, gate opening, corner towers)
    // ------------------------------------------------------------------

    private static void buildTier1Palisade(ServerLevel level, BlockPos core) {
        // The ring is the outline of an 11x11 square: 40 cells, minus the 3 gate cells, gives 37
        // posts.
        int r = 5;
        BlockState log = Blocks.OAK_LOG.defaultBlockState();
        BlockState fence = Blocks.OAK_FENCE.defaultBlockState();
        BlockState planks = Blocks.OAK_PLANKS.defaultBlockState();

        // Wall ring at radius r
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                // The edge test selects the square's outline, not a circle, so corners are part of
                // the ring.
                boolean edge = Math.abs(dx) == r || Math.abs(dz) == r;
                if (!edge) continue;

                // Gate: open the south wall (dz == r, dx in [-1..1])
                if (dz == r && Math.abs(dx) <= 1) continue;

                // Cells at dz == r with dx in -1..1 were skipped above, leaving a three-wide gap
                // on the +z side for the arch.
                BlockPos p = core.offset(dx, 0, dz);
                placeFooting(level, p, Blocks.COBBLESTONE.defaultBlockState());

                // Two-tall log posts with fence cap
                setSafe(level, p, log);
                setSafe(level, p.above(), log);
                // The fence cap at y2 is later overwritten at the four corners by tower logs and
                // at dx = ±2 on the gate side by arch logs.
                setSafe(level, p.above(2), fence);
            }
        }

        // Gate arch over the opening
        BlockPos gateLeft = core.offset(-2, 0, r);
        BlockPos gateRight = core.offset(2, 0, r);
        // The gate posts at dx = ±2 get a log in place of their fence cap. Planks at y2 then span
        // dx -1..1, so the opening stays two blocks high (y0 and y1), with a lantern above its
        // centre at y3.
        setSafe(level, gateLeft.above(2), log);
        setSafe(level, gateRight.above(2), log);
        setSafe(level, core.offset(-1, 2, r), planks);
        setSafe(level, core.offset(0, 2, r), planks);
        setSafe(level, core.offset(1, 2, r), planks);
        setSafe(level, core.offset(0, 3, r), Blocks.LANTERN.defaultBlockState());

        // Four corner watchtowers (4 blocks tall)
        int[][] corners = {
                {-r, -r}, {r, -r}, {-r, r}, {r, r}
        };
        // Corner cells already hold two logs and a fence. This loop rewrites y0..3 as logs,
        // replacing that fence, then adds a slab at y4 and a torch at y5.
        for (int[] c : corners) {
            BlockPos corner = core.offset(c[0], 0, c[1]);
            placeFooting(level, corner, Blocks.COBBLESTONE.defaultBlockState());
            for (int y = 0; y <= 3; y++) {
                setSafe(level, corner.above(y), log);
            }
            // Small slab lid + roof torch
            setSafe(level, corner.above(4), Blocks.OAK_SLAB.defaultBlockState());
            setSafe(level, corner.above(5), Blocks.TORCH.defaultBlockState());
        }

        // Low platforms inside near far corners for archer vantage
        buildArcherPlatform(level, core.offset(-r + 1, 0, -r + 1), planks, fence);
        // The platforms sit at (-4, -4) and (4, -4), one cell inside the two corners on the side
        // opposite the gate.
        buildArcherPlatform(level, core.offset(r - 1, 0, -r + 1), planks, fence);

        // Inner equipment: campfire + barrel near core
        setSafe(level, core.offset(2, 0, -2), Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, true));
        // Interior fittings are placed at core level without footings, so they rest on whatever
        // lies below.
        setSafe(level, core.offset(-2, 0, 2), Blocks.BARREL.defaultBlockState());
        setSafe(level, core.offset(-2, 0, 1), Blocks.SMITHING_TABLE.defaultBlockState());
    }

    // ------------------------------------------------------------------
    // Tier 2 - STONE KEEP (radius-6 stone walls with battlements and barred gate)
    // ------------------------------------------------------------------

    private static void buildTier2StoneKeep(ServerLevel level, BlockPos core) {
        // Radius 6 gives a 13x13 outline of 48 cells; the same three-wide south gap leaves 45 wall
        // columns.
        int r = 6;
        BlockState stoneBricks = Blocks.STONE_BRICKS.defaultBlockState();
        BlockState wall = Blocks.STONE_BRICK_WALL.defaultBlockState();
        BlockState stairs = Blocks.STONE_BRICK_STAIRS.defaultBlockState();
        BlockState ironBars = Blocks.IRON_BARS.defaultBlockState();

        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                boolean edge = Math.abs(dx) == r || Math.abs(dz) == r;
                if (!edge) continue;

                // Gate opening on south
                if (dz == r && Math.abs(dx) <= 1) continue;

                BlockPos p = core.offset(dx, 0, dz);
                placeFooting(level, p, Blocks.COBBLESTONE.defaultBlockState());

                // Three-block solid wall
                setSafe(level, p, stoneBricks);
                setSafe(level, p.above(), stoneBricks);
                setSafe(level, p.above(2), stoneBricks);
                // Battlement row alternating walls and stairs
                if ((dx + dz) % 2 == 0) {
                    // Even dx+dz gets a wall piece and odd gets stairs, which alternates along the
                    // outline. Java's remainder for a negative odd sum is -1, so the test still
                    // picks exactly the even sums: (6,-6) has sum 0 and gets a wall, (6,-5) has
                    // sum 1 and gets stairs, and (-6,-5) has sum -11, remainder -1, and gets
                    // stairs.
                    setSafe(level, p.above(3), wall);
                } else {
                    setSafe(level, p.above(3), stairs);
                }
            }
        }

        // Stone gatehouse
        BlockPos gateLeft = core.offset(-2, 0, r);
        BlockPos gateRight = core.offset(2, 0, r);
        // The pillars at dx = ±2 become solid brick from y0 to y3, replacing the battlement piece
        // those wall cells had at y3.
        for (int y = 0; y <= 3; y++) {
            setSafe(level, gateLeft.above(y), stoneBricks);
            setSafe(level, gateRight.above(y), stoneBricks);
        }
        setSafe(level, core.offset(-1, 3, r), stoneBricks);
        setSafe(level, core.offset(0, 3, r), stoneBricks);
        setSafe(level, core.offset(1, 3, r), stoneBricks);
        // Iron bar portcullis inside the gate opening
        setSafe(level, core.offset(-1, 1, r), ironBars);
        // Across dx -1..1 the gate holds bars at y1 and y2, leaving the ground row y0 open, with a
        // brick lintel at y3 and a lantern at y4.
        setSafe(level, core.offset(0, 1, r), ironBars);
        setSafe(level, core.offset(1, 1, r), ironBars);
        setSafe(level, core.offset(-1, 2, r), ironBars);
        setSafe(level, core.offset(0, 2, r), ironBars);
        setSafe(level, core.offset(1, 2, r), ironBars);
        setSafe(level, core.offset(0, 4, r), Blocks.LANTERN.defaultBlockState());

        // Four taller corner towers (4 tall + chiseled cap, wall and lantern)
        int[][] corners = {
                {-r, -r}, {r, -r}, {-r, r}, {r, r}
        };
        for (int[] c : corners) {
            // Each call rebuilds a corner cell as a height-4 stone tower, overwriting that cell's
            // wall and battlement, up to its lantern at y6.
            buildStoneTower(level, core.offset(c[0], 0, c[1]), 4);
        }

        // Inner keep equipment
        setSafe(level, core.offset(2, 0, -2), Blocks.ANVIL.defaultBlockState());
        // The anvil takes (2, 0, -2), the cell where tiers 0 and 1 put a campfire.
        setSafe(level, core.offset(-2, 0, -2), Blocks.CAULDRON.defaultBlockState());
        setSafe(level, core.offset(3, 0, 0), Blocks.SOUL_CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, true));
    }

    // ------------------------------------------------------------------
    // Tier 3 - FORTIFIED REDOUBT (radius-7 deepslate walls, lava heat, corner bastions)
    // ------------------------------------------------------------------

    private static void buildTier3FortifiedRedoubt(ServerLevel level, BlockPos core) {
        // Radius 7 gives 56 outline cells, minus 3 for the gate.
        int r = 7;
        BlockState deepslate = Blocks.DEEPSLATE_BRICKS.defaultBlockState();
        BlockState deepslateWall = Blocks.DEEPSLATE_BRICK_WALL.defaultBlockState();
        BlockState stoneBricks = Blocks.STONE_BRICKS.defaultBlockState();
        BlockState ironBars = Blocks.IRON_BARS.defaultBlockState();

        // Deep heavy walls
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                boolean edge = Math.abs(dx) == r || Math.abs(dz) == r;
                if (!edge) continue;
                if (dz == r && Math.abs(dx) <= 1) continue; // gate

                BlockPos p = core.offset(dx, 0, dz);
                placeFooting(level, p, Blocks.COBBLESTONE.defaultBlockState());

                // Four solid layers then battlement cap
                setSafe(level, p, deepslate);
                // Walls are layered deepslate, brick, brick, deepslate from y0 to y3, with
                // battlements starting at y4.
                setSafe(level, p.above(), stoneBricks);
                setSafe(level, p.above(2), stoneBricks);
                setSafe(level, p.above(3), deepslate);
                // Even-sum cells get a deepslate wall with a lantern above it at y5, and odd-sum
                // cells get bars at y4, using the same parity rule as tier 2.
                if ((dx + dz) % 2 == 0) {
                    setSafe(level, p.above(4), deepslateWall);
                    setSafe(level, p.above(5), Blocks.LANTERN.defaultBlockState());
                } else {
                    setSafe(level, p.above(4), ironBars);
                }
            }
        }

        // Deep gate
        for (int dx = -2; dx <= 2; dx++) {
            // This 5x5 block at dz = r refills the gap the ring loop left. Cells with |dx| < 2 and
            // y < 3 become bars, which is a 3x3 grate at dx -1..1 and y0..2 that includes the
            // ground row. The rest becomes deepslate, overwriting the wall columns at dx = ±2.
            for (int y = 0; y <= 4; y++) {
                BlockState b = (Math.abs(dx) < 2 && y < 3) ? ironBars : deepslate;
                setSafe(level, core.offset(dx, y, r), b);
            }
        }
        // A lava cauldron crowns the gate centre at y5, directly above the deepslate at y4.
        setSafe(level, core.offset(0, 5, r), Blocks.LAVA_CAULDRON.defaultBlockState());

        // Four heavy bastions (taller towers with corner lights)
        int[][] corners = {
                {-r, -r}, {r, -r}, {-r, r}, {r, r}
        };
        for (int[] c : corners) {
            // Bastions of height 5 replace the corner cells and top out with a soul lantern at y6.
            buildHeavyBastion(level, core.offset(c[0], 0, c[1]), 5);
        }

        // Redoubt bay: smithing + anvil + bell near core
        setSafe(level, core.offset(3, 0, -3), Blocks.SMITHING_TABLE.defaultBlockState());
        // The inner fittings sit on three of the four diagonals at offset 3; the fourth, (-3, 0,
        // 3), is left empty.
        setSafe(level, core.offset(-3, 0, -3), Blocks.ANVIL.defaultBlockState());
        setSafe(level, core.offset(3, 0, 3), Blocks.BELL.defaultBlockState());
    }

    // ------------------------------------------------------------------
    // Tier 4 - CITADEL BASTION (radius-8 polished deepslate, soul lights, sea lantern core)
    // ------------------------------------------------------------------

    private static void buildTier4CitadelBastion(ServerLevel level, BlockPos core) {
        // Radius 8 gives 64 outline cells; the wider gap skips 5 of them (dx -2..2), leaving 59
        // wall columns.
        int r = 8;
        BlockState deepslate = Blocks.DEEPSLATE_BRICKS.defaultBlockState();
        BlockState polishedDeepslate = Blocks.POLISHED_DEEPSLATE.defaultBlockState();
        BlockState chiseledStone = Blocks.CHISELED_STONE_BRICKS.defaultBlockState();
        BlockState ironBars = Blocks.IRON_BARS.defaultBlockState();
        BlockState wall = Blocks.DEEPSLATE_BRICK_WALL.defaultBlockState();

        // Grand citadel walls
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                boolean edge = Math.abs(dx) == r || Math.abs(dz) == r;
                if (!edge) continue;
                if (dz == r && Math.abs(dx) <= 2) continue; // wider gate

                BlockPos p = core.offset(dx, 0, dz);
                // Here the footing uses polished deepslate, which is in the recognised set, so
                // later rebuilds can clear or overwrite it.
                placeFooting(level, p, Blocks.POLISHED_DEEPSLATE.defaultBlockState());

                // Walls are layered polished deepslate, deepslate brick, chiseled stone brick,
                // deepslate brick and polished deepslate from y0 to y4.
                setSafe(level, p, polishedDeepslate);
                setSafe(level, p.above(), deepslate);
                setSafe(level, p.above(2), chiseledStone);
                setSafe(level, p.above(3), deepslate);
                setSafe(level, p.above(4), polishedDeepslate);
                // Even-sum cells reach y6 with a wall piece and a soul lantern, and odd-sum cells
                // stop at y5 with bars.
                if ((dx + dz) % 2 == 0) {
                    setSafe(level, p.above(5), wall);
                    setSafe(level, p.above(6), Blocks.SOUL_LANTERN.defaultBlockState());
                } else {
                    setSafe(level, p.above(5), ironBars);
                }
            }
        }

        // Citadel gatehouse
        for (int dx = -3; dx <= 3; dx++) {
            // In the 7x6 gatehouse, cells with |dx| < 3 and y < 4 become bars, a 5x4 grate at dx
            // -2..2 and y0..3. The frame is polished deepslate, and its side columns at dx = ±3
            // replace those wall cells.
            for (int y = 0; y <= 5; y++) {
                BlockState b = (Math.abs(dx) < 3 && y < 4) ? ironBars : polishedDeepslate;
                setSafe(level, core.offset(dx, y, r), b);
            }
        }
        // The y6 row above the gatehouse gets soul lanterns at dx = ±1 and a lava cauldron between
        // them.
        setSafe(level, core.offset(-1, 6, r), Blocks.SOUL_LANTERN.defaultBlockState());
        setSafe(level, core.offset(1, 6, r), Blocks.SOUL_LANTERN.defaultBlockState());
        setSafe(level, core.offset(0, 6, r), Blocks.LAVA_CAULDRON.defaultBlockState());

        // Four grand bastions (tall, crowned with soul lights)
        int[][] corners = {
                {-r, -r}, {r, -r}, {-r, r}, {r, r}
        };
        for (int[] c : corners) {
            // Height-6 citadel towers put their soul lantern at y+8, the highest block any layout
            // places, which still falls inside the clear pass's dy range.
            buildCitadelTower(level, core.offset(c[0], 0, c[1]), 6);
        }

        // Central banner pedestal near core (tall prestige marker)
        BlockPos bannerPedestal = core.offset(0, 0, -2);
        // The pedestal stacks gold, crying obsidian, sea lantern, bars and soul lantern from y0 to
        // y4 at (0, 0, -2). Every one of these types is in the recognised set.
        placeFooting(level, bannerPedestal, Blocks.POLISHED_DEEPSLATE.defaultBlockState());
        setSafe(level, bannerPedestal, Blocks.GOLD_BLOCK.defaultBlockState());
        setSafe(level, bannerPedestal.above(), Blocks.CRYING_OBSIDIAN.defaultBlockState());
        setSafe(level, bannerPedestal.above(2), Blocks.SEA_LANTERN.defaultBlockState());
        setSafe(level, bannerPedestal.above(3), Blocks.IRON_BARS.defaultBlockState());
        setSafe(level, bannerPedestal.above(4), Blocks.SOUL_LANTERN.defaultBlockState());

        // Inner citadel braziers
        setSafe(level, core.offset(3, 0, 0), Blocks.SOUL_CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, true));
        // The two soul campfires flank the core at dx = ±3 and are placed lit.
        setSafe(level, core.offset(-3, 0, 0), Blocks.SOUL_CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, true));
        setSafe(level, core.offset(4, 0, -4), Blocks.ANVIL.defaultBlockState());
        setSafe(level, core.offset(-4, 0, -4), Blocks.SMITHING_TABLE.defaultBlockState());
    }

    // ------------------------------------------------------------------
    // Damaged ruin
    // ------------------------------------------------------------------

    private static void buildDamagedRuin(ServerLevel level, BlockPos core, int tier) {
        // The radius is 4 + tier, so it runs from 4 to 8 and matches the wall radius of tiers 1 to
        // 4.
        int r = 4 + tier;
        // Crumbled partial wall pattern
        for (int dx = -r; dx <= r; dx += 2) {
            // Stepping by 2 from -r reaches +r, because 2r is even. For r = 5 each axis takes -5,
            // -3, -1, 1, 3, 5, and of the 36 grid points only the 20 on the outline (4r in
            // general) are kept. No gate gap is left.
            for (int dz = -r; dz <= r; dz += 2) {
                if (!(Math.abs(dx) == r || Math.abs(dz) == r)) continue;
                // Ruin blocks get no footing, so they may rest over air.
                BlockPos p = core.offset(dx, 0, dz);
                setSafe(level, p, Blocks.CRACKED_STONE_BRICKS.defaultBlockState());
                // A multiple of 3 has remainder 0 in Java even when negative. With r = 5, (-5,5)
                // (sum 0) and (-5,-1) (sum -6) get a cobweb on top, while (5,-3) (sum 2) does not.
                if ((dx + dz) % 3 == 0) {
                    setSafe(level, p.above(), Blocks.COBWEB.defaultBlockState());
                }
            }
        }
        setSafe(level, core.offset(2, 0, 2), Blocks.COBWEB.defaultBlockState());
        // The campfire is explicitly unlit.
        setSafe(level, core.offset(-2, 0, -2), Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, false));
    }

    // ------------------------------------------------------------------
    // Structures
    // ------------------------------------------------------------------

    private static void buildArcherPlatform(ServerLevel level, BlockPos pos, BlockState floor, BlockState railing) {
        // The platform is two logs high, with the given floor at y2, the railing at y3 and a torch
        // standing on the railing at y4.
        placeFooting(level, pos, Blocks.COBBLESTONE.defaultBlockState());
        setSafe(level, pos, Blocks.OAK_LOG.defaultBlockState());
        setSafe(level, pos.above(), Blocks.OAK_LOG.defaultBlockState());
        setSafe(level, pos.above(2), floor);
        setSafe(level, pos.above(3), railing);
        setSafe(level, pos.above(4), Blocks.TORCH.defaultBlockState());
    }

    private static void buildStoneTower(ServerLevel level, BlockPos corner, int height) {
        placeFooting(level, corner, Blocks.COBBLESTONE.defaultBlockState());
        // Solid brick fills y0 to height-1; the caps then go at height, height+1 and height+2. At
        // height 4 that is chiseled brick at y4, a wall at y5 and a lantern at y6.
        for (int y = 0; y < height; y++) {
            setSafe(level, corner.above(y), Blocks.STONE_BRICKS.defaultBlockState());
        }
        setSafe(level, corner.above(height), Blocks.CHISELED_STONE_BRICKS.defaultBlockState());
        setSafe(level, corner.above(height + 1), Blocks.STONE_BRICK_WALL.defaultBlockState());
        setSafe(level, corner.above(height + 2), Blocks.LANTERN.defaultBlockState());
    }

    private static void buildHeavyBastion(ServerLevel level, BlockPos corner, int height) {
        placeFooting(level, corner, Blocks.POLISHED_DEEPSLATE.defaultBlockState());
        for (int y = 0; y < height; y++) {
            // Even layers are deepslate brick and odd layers polished deepslate; at height 5 that
            // gives brick at y0, y2 and y4 and polished at y1 and y3.
            setSafe(level, corner.above(y), y % 2 == 0 ? Blocks.DEEPSLATE_BRICKS.defaultBlockState() : Blocks.POLISHED_DEEPSLATE.defaultBlockState());
        }
        setSafe(level, corner.above(height), Blocks.DEEPSLATE_BRICK_WALL.defaultBlockState());
        setSafe(level, corner.above(height + 1), Blocks.SOUL_LANTERN.defaultBlockState());
    }

    private static void buildCitadelTower(ServerLevel level, BlockPos corner, int height) {
        placeFooting(level, corner, Blocks.POLISHED_DEEPSLATE.defaultBlockState());
        // The shaft is solid polished deepslate from y0 to height-1, capped by chiseled brick, a
        // wall and a soul lantern above it.
        for (int y = 0; y < height; y++) {
            setSafe(level, corner.above(y), Blocks.POLISHED_DEEPSLATE.defaultBlockState());
        }
        setSafe(level, corner.above(height), Blocks.CHISELED_STONE_BRICKS.defaultBlockState());
        setSafe(level, corner.above(height + 1), Blocks.DEEPSLATE_BRICK_WALL.defaultBlockState());
        setSafe(level, corner.above(height + 2), Blocks.SOUL_LANTERN.defaultBlockState());
    }

    // Fills downward (up to 6 blocks) until solid, non-fortification ground is reached
    private static void placeFooting(ServerLevel level, BlockPos pos, BlockState foundation) {
        // Only the six cells below pos are examined; pos itself is left to the caller.
        for (int dy = -1; dy >= -6; dy--) {
            BlockPos check = pos.offset(0, dy, 0);
            BlockState st = level.getBlockState(check);
            // Air, replaceable blocks and recognised fortification blocks all count as fill space,
            // so a footing re-laid over an old one simply overwrites it.
            if (st.isAir() || st.canBeReplaced() || isFortificationBlock(st.getBlock())) {
                level.setBlock(check, foundation, 18);
            } else {
                // Filling stops at the first block that is none of those. If all six cells
                // qualify, the footing ends six blocks down without reaching ground.
                break;
            }
        }
    }

    // Places a block unless it would overwrite the outpost core
    private static void setSafe(ServerLevel level, BlockPos pos, BlockState state) {
        // Only the target cell is checked. The footing and clearing passes apply their own rules
        // and do not go through this guard.
        if (level.getBlockState(pos).is(ModBlocks.OUTPOST_CORE.get())) return;
        level.setBlock(pos, state, 18);
    }
}
