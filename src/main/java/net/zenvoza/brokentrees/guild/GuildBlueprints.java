package net.zenvoza.brokentrees.guild;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;

/**
 * Build blueprints. Each plan is a list of (dx, dy, dz, block) relative to a
 * build point, at natural orientation; {@link #rotate} turns offsets by facing.
 * Dead simple, data-driven shapes.
 */
public final class GuildBlueprints {

	/**
	 * NAMES and COSTS are parallel arrays. Index i of each describes plan i, so both must stay the
	 * same length and in the same order as the switch in plan().
	 */
	public static final String[] NAMES = {"Watchtower", "Wall Segment", "Storage Hut"};
	public static final int[] COSTS = {300, 120, 200};

	public record Step(int dx, int dy, int dz, BlockState block) {}
	public record Plan(String name, int cost, List<Step> steps) {}

	// small shared particle dusts for the projection
	private static final DustParticleOptions WALL =
			new DustParticleOptions(new Vector3f(0.35F, 0.80F, 1.0F), 0.9F);
	private static final DustParticleOptions ORIGIN =
			new DustParticleOptions(new Vector3f(1.0F, 0.85F, 0.2F), 1.3F);

	private GuildBlueprints() {}

	public static int count() { return NAMES.length; }

	/**
	 * floorMod wraps any index into range, negatives included: -1 gives index 2, "Storage Hut".
	 */
	public static String name(int idx) { return NAMES[Math.floorMod(idx, NAMES.length)]; }

	public static int cost(int idx) { return COSTS[Math.floorMod(idx, COSTS.length)]; }

	/** A plan by index (wraps), ordered bottom-up; the step at the build point itself is removed. */
	public static Plan plan(int idx) {
		// Index 0 and anything the switch does not list fall through to the watchtower.
		int i = Math.floorMod(idx, NAMES.length);
		List<Step> steps = switch (i) {
			case 1 -> wall();
			case 2 -> storageHut();
			default -> watchtower();
		};
		// Every shape here has a block at (0,0,0), so the plan never includes the build point
		// block itself.
		steps.removeIf(s -> s.dx() == 0 && s.dy() == 0 && s.dz() == 0);
		// List.sort is stable, so steps in the same layer keep their insertion order. In the
		// watchtower, each corner log therefore still follows the stone added at the same spot.
		steps.sort((a, b) -> Integer.compare(a.dy(), b.dy()));
		return new Plan(NAMES[i], COSTS[i], steps);
	}

	private static void add(List<Step> s, int dx, int dy, int dz, BlockState b) { s.add(new Step(dx, dy, dz, b)); }

	/** {minDx, minDz, maxDx, maxDz, maxDy} of a plan at natural orientation. */
	public static int[] bbox(int idx) {
		// The box starts at zero, so it always contains the build point even if no step lies
		// there. For the watchtower the deck overhang gives {-1, -1, 3, 3, 6}.
		int minX = 0, minZ = 0, maxX = 0, maxZ = 0, maxY = 0;
		// Rebuilds the whole plan on every call.
		for (Step s : plan(idx).steps()) {
			minX = Math.min(minX, s.dx()); maxX = Math.max(maxX, s.dx());
			minZ = Math.min(minZ, s.dz()); maxZ = Math.max(maxZ, s.dz());
			maxY = Math.max(maxY, s.dy());
		}
		return new int[]{minX, minZ, maxX, maxZ, maxY};
	}

	/** Rotate a horizontal offset from natural orientation to world space for the given facing. */
	public static int[] rotate(int dx, int dz, Direction facing) {
		return switch (facing) {
			case EAST -> new int[]{-dz, dx};
			case SOUTH -> new int[]{-dx, -dz};
			case WEST -> new int[]{dz, -dx};
			default -> new int[]{dx, dz};
		};
	}

	/** Draw the plan as a particle projection so the player can see what is
	 *  about to rise: footprint floor bright, the walls above it blue, the
	 *  build point gold. */
	public static void showOutline(ServerLevel level, BlockPos origin, int idx, Direction facing) {
		for (Step s : plan(idx).steps()) {
			int[] r = rotate(s.dx(), s.dz(), facing);
			ParticleOptions p = (s.dy() == 0) ? ParticleTypes.HAPPY_VILLAGER : WALL;
			// The +0.5 centres each particle in its block cell. A count of 1 with zero spread and
			// speed gives one still particle per step.
			level.sendParticles(p,
					origin.getX() + r[0] + 0.5, origin.getY() + s.dy() + 0.5, origin.getZ() + r[1] + 0.5,
					1, 0, 0, 0, 0);
		}
		// Drawn separately because plan() has already removed the step at the build point.
		level.sendParticles(ORIGIN, origin.getX() + 0.5, origin.getY() + 0.5, origin.getZ() + 0.5,
				1, 0, 0, 0, 0);
	}

	// ---- WATCHTOWER: 3x3 stone tower, log corners, torch top ----
	private static List<Step> watchtower() {
		List<Step> s = new ArrayList<>();
		BlockState stone = Blocks.COBBLESTONE.defaultBlockState();
		BlockState log = Blocks.OAK_LOG.defaultBlockState();
		for (int x = 0; x <= 2; x++) for (int z = 0; z <= 2; z++) add(s, x, 0, z, stone); // floor
		for (int y = 1; y <= 4; y++) {
			for (int x = 0; x <= 2; x++) for (int z = 0; z <= 2; z++) {
				boolean edge = x == 0 || x == 2 || z == 0 || z == 2;
				if (!edge) continue;
				// Leaves a two-high doorway in the middle of the z=0 wall.
				if (x == 1 && z == 0 && y <= 2) continue; // door
				add(s, x, y, z, (x == 1 && z == 1) ? stone : stone);
			}
		}
		for (int y = 1; y <= 4; y++) {
			add(s, 0, y, 0, log); add(s, 2, y, 0, log);
			add(s, 0, y, 2, log); add(s, 2, y, 2, log);
		}
		for (int x = -1; x <= 3; x++) for (int z = -1; z <= 3; z++) add(s, x, 5, z, stone); // deck
		for (int x = -1; x <= 3; x++) for (int z = -1; z <= 3; z++) {
			boolean edge = x == -1 || x == 3 || z == -1 || z == 3;
			// Alternating parapet: only rim cells with an even x+z get a block, e.g. (-1,-1),
			// (1,-1), (3,-1).
			if (edge && ((x + z) & 1) == 0) add(s, x, 6, z, stone);
		}
		add(s, 1, 6, 1, Blocks.TORCH.defaultBlockState());
		return s;
	}

	// ---- WALL: 5 long, 3 tall, crenellated ----
	private static List<Step> wall() {
		List<Step> s = new ArrayList<>();
		BlockState stone = Blocks.COBBLESTONE.defaultBlockState();
		for (int x = 0; x <= 4; x++) for (int y = 0; y <= 2; y++) add(s, x, y, 0, stone);
		// Crenels at x = 0, 2 and 4 leave gaps at 1 and 3.
		for (int x = 0; x <= 4; x += 2) add(s, x, 3, 0, stone); // crenels
		return s;
	}

	// ---- STORAGE HUT: 5x5 with plank walls and two chests ----
	private static List<Step> storageHut() {
		List<Step> s = new ArrayList<>();
		BlockState stone = Blocks.COBBLESTONE.defaultBlockState();
		BlockState planks = Blocks.OAK_PLANKS.defaultBlockState();
		for (int x = 0; x <= 4; x++) for (int z = 0; z <= 4; z++) add(s, x, 0, z, stone); // floor
		for (int y = 1; y <= 2; y++) for (int x = 0; x <= 4; x++) for (int z = 0; z <= 4; z++) {
			boolean edge = x == 0 || x == 4 || z == 0 || z == 4;
			if (!edge) continue;
			// One-block-wide door, two high, in the middle of the z=0 wall.
			if (x == 2 && z == 0) continue; // door
			add(s, x, y, z, planks);
		}
		for (int x = 0; x <= 4; x++) for (int z = 0; z <= 4; z++) add(s, x, 3, z, planks); // roof
		add(s, 1, 1, 2, Blocks.CHEST.defaultBlockState());
		add(s, 3, 1, 2, Blocks.CHEST.defaultBlockState());
		add(s, 2, 2, 2, Blocks.LANTERN.defaultBlockState());
		return s;
	}
}
