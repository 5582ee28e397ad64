package dev.selvevel.data;

import dev.selvevel.mixin.BiomeManagerAccessor;

import net.minecraft.class_1944;
import net.minecraft.class_1959;
import net.minecraft.class_1972;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_2804;
import net.minecraft.class_2806;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_2841;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3568;
import net.minecraft.class_4076;
import net.minecraft.class_638;
import net.minecraft.class_6880;
import net.minecraft.class_7522;
import net.minecraft.class_7924;

import org.jspecify.annotations.Nullable;

/**
 * A copy of one loaded chunk's block states, light, biomes and heights, taken on the client thread so that other
 * threads can read it while the live chunk changes or unloads. Block states and light layers are deep-copied.
 */
public final class ChunkSnapshot {
	public final int chunkX, chunkZ, minSectionY;
	/**
	 * Deep copies of each section's block states. Null for sections held in uniform and for empty
	 * ones.
	 */
	private final @Nullable class_2841<class_2680>[] states;
	/** The state of each section that holds a single state; such sections have no entry in {@link #states}. */
	private final @Nullable class_2680[] uniform;

	private final boolean hasSkyLight;
	/**
	 * Per-section copies of the light layers, null where the light engine had none.
	 */
	private final @Nullable class_2804[] blockLight, skyLight;

	public static final int BIOME_REACH = 12;

	/** Biome containers of this chunk's sections and of its eight neighbours' sections, indexed
	 * {@code (dx + 1) * 3 + dz + 1}; {@code null} for a neighbour that wasn't loaded, and an entry {@code null}
	 * where the section is missing. */
	private final @Nullable class_7522<class_6880<class_1959>>[] @Nullable [] biomes;

	/// The level's biome zoom seed and the client's biome blend radius, for biome lookups off the client thread.
	public final long biomeZoomSeed;
	public final int blendRadius;
	public final class_6880<class_1959> fallbackBiome; // used where no biome is known

	/** Tint color maps for this chunk, set after the snapshot is taken; null until then. */
	public record Tints(int[] grass, int[] foliage, int[] dryFoliage, int[] water) {}
	/**
	 * Volatile so that a reader on another thread sees tints once they are set.
	 */
	private volatile @Nullable Tints tints;

	public final int maxY; // The highest column surface, or Integer.MIN_VALUE if none rises above the chunk's bottom.
	public final int floorY; // 24 below the lowest solid column top: the chunk's baked floor.

	@SuppressWarnings("unchecked")
	private ChunkSnapshot(class_2818 chunk, class_638 level) {
		this.chunkX = chunk.method_12004().field_9181;
		this.chunkZ = chunk.method_12004().field_9180;
		this.minSectionY = chunk.method_32891();
		class_2826[] sections = chunk.method_12006();
		this.states = new class_2841[sections.length];
		this.uniform = new class_2680[sections.length];
		this.biomes = new class_7522[9][];
		for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
			// The chunk itself is in hand; neighbours come from the level's chunk source, if loaded.
			class_2791 around = dx == 0 && dz == 0 ? chunk : level.method_2935()
					.method_2857(chunkX + dx, chunkZ + dz, class_2806.field_12794, false);
			if (around == null) continue;
			class_2826[] aroundSections = around.method_12006();
			class_7522<class_6880<class_1959>>[] biomes = new class_7522[aroundSections.length];
			for (int i = 0; i < aroundSections.length; i++)
				biomes[i] = aroundSections[i] == null ? null : aroundSections[i].method_38294();
			this.biomes[(dx + 1) * 3 + dz + 1] = biomes;
		}
		this.biomeZoomSeed = ((BiomeManagerAccessor) level.method_22385()).selvevel$biomeZoomSeed();
		this.blendRadius = class_310.method_1551().field_1690.method_41805().method_41753();
		this.fallbackBiome = level.method_30349().method_46762(class_7924.field_41236).method_46747(class_1972.field_9451);
		this.hasSkyLight = level.method_8597().comp_642();
		this.blockLight = new class_2804[sections.length];
		this.skyLight = new class_2804[sections.length];
		class_3568 lightEngine = level.method_22336();
		for (int i = 0; i < sections.length; i++) {
			class_2826 section = sections[i];
			// Sections skipped here keep null in both states and uniform, which readers treat as
			// empty.
			if (section != null && !section.method_38292()) {
				class_2841<class_2680> states = section.method_12265();
				class_2680 single = Sections.singleValue(states);
				// Only sections with several states keep a copied container.
				if (single != null) uniform[i] = single;
				else this.states[i] = states.method_39957();
			}
			class_4076 pos = class_4076.method_18676(chunkX, minSectionY + i, chunkZ);
			class_2804 block = lightEngine.method_15562(class_1944.field_9282).method_15544(pos);
			class_2804 sky = lightEngine.method_15562(class_1944.field_9284).method_15544(pos);
			this.blockLight[i] = block == null ? null : block.method_12144();
			this.skyLight[i] = sky == null ? null : sky.method_12144();
		}
		int maxY = Integer.MIN_VALUE, floorY = Integer.MAX_VALUE;
		for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
			int top = chunk.method_12005(class_2902.class_2903.field_13202, x, z);
			int solid = chunk.method_12005(class_2902.class_2903.field_13197, x, z);
			maxY = Math.max(maxY, top);
			floorY = Math.min(floorY, solid);
			this.surface[z << 4 | x] = top;
		}
		// A surface at or below the chunk's bottom counts as none, so maxY becomes
		// Integer.MIN_VALUE.
		this.maxY = maxY <= chunk.method_31607() ? Integer.MIN_VALUE : maxY;
		// The floor sits 24 below the lowest solid column top, e.g. a lowest top of 60 gives
		// floorY 36.
		this.floorY = floorY == Integer.MAX_VALUE ? chunk.method_31607() : floorY - 24;
	}

	/**
	 * Field initializers run before the constructor body wherever they appear, so this array
	 * exists when the constructor fills it.
	 */
	private final int[] surface = new int[256]; // surface height per (x, z), indexed z << 4 | x

	public static ChunkSnapshot take(class_2818 chunk, class_638 level) {
		return new ChunkSnapshot(chunk, level);
	}

	public int sectionCount() {
		return states.length;
	}

	public @Nullable class_2841<class_2680> section(int index) {
		return states[index];
	}

	/** The single state filling section {@code index}, or null when it holds several or is empty. */
	public @Nullable class_2680 uniformSection(int index) {
		return uniform[index];
	}

	/** The block-light level (0-15) at a block's position in section {@code sectionIndex}, 0 when the section has
	 * no light data. */
	public int blockLight(int sectionIndex, int x, int y, int z) {
		class_2804 layer = blockLight[sectionIndex];
		return layer == null ? 0 : layer.method_12139(x, y, z);
	}

	/** The sky-light level (0-15) at a block's position: 0 in a dimension without skylight. A section without
	 * light data reads the bottom of the nearest section above it that has some, or 15 when none does. */
	public int skyLight(int sectionIndex, int x, int y, int z) {
		if (!hasSkyLight) return 0;
		class_2804 layer = skyLight[sectionIndex];
		if (layer != null) return layer.method_12139(x, y, z);
		// With no layer here, the bottom row (y = 0) of the nearest section above that has one is
		// read.
		for (int i = sectionIndex + 1; i < skyLight.length; i++) if (skyLight[i] != null) return skyLight[i].method_12139(x, 0, z);
		return 15;
	}

	/// The stored biome at a quart position, from this chunk or a neighbour; {@link #fallbackBiome} where none is known.
	public class_6880<class_1959> noiseBiome(int quartX, int quartY, int quartZ) {
		// A chunk spans 4 quarts, so quartX >> 2 is the chunk. Only offsets -1 to 1 have data.
		int dx = (quartX >> 2) - chunkX, dz = (quartZ >> 2) - chunkZ;
		class_7522<class_6880<class_1959>>[] sections =
				dx < -1 || dx > 1 || dz < -1 || dz > 1 ? null : biomes[(dx + 1) * 3 + dz + 1];
		if (sections == null) return fallbackBiome;
		int minQuart = this.minSectionY << 2;
		// Clamped into the section range. With minSectionY = -4 the quarts start at -16, so quartY
		// = -20 reads the bottom quart. Neighbours are indexed by this chunk's minSectionY.
		int y = class_3532.method_15340(quartY, minQuart, minQuart + (sections.length << 2) - 1);
		class_7522<class_6880<class_1959>> section = sections[(y >> 2) - this.minSectionY];
		return section == null ? this.fallbackBiome : section.method_12321(quartX & 3, y & 3, quartZ & 3);
	}

	/** Whether the neighbour at {@code dx, dz} was loaded when the snapshot was taken. */
	public boolean hasBiomesAround(int dx, int dz) {
		// dx and dz must each be -1, 0 or 1.
		return biomes[(dx + 1) * 3 + dz + 1] != null;
	}

	/** The surface height of a column, from the chunk's heightmap. */
	public int surface(int x, int z) {
		return surface[(z & 15) << 4 | (x & 15)];
	}

	/** @see #tints */
	public @Nullable Tints tints() {
		return tints;
	}

	/** @see #tints */
	public void setTints(Tints tints) {
		this.tints = tints;
	}

	public long key() {
		return key(chunkX, chunkZ);
	}

	public static long key(int chunkX, int chunkZ) {
		// chunkX fills the high 32 bits and chunkZ the low 32 bits. The mask stops a negative
		// chunkZ sign-extending over chunkX, so key(-1, 2) is 0xFFFFFFFF00000002.
		return (long) chunkX << 32 | (chunkZ & 0xFFFFFFFFL);
	}
}
