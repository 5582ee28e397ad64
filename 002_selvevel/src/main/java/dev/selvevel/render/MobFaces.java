package dev.selvevel.render;

import com.google.common.collect.MapMaker;

import dev.selvevel.render.gpu.MapCanvas;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_897;
import net.minecraft.class_922;

import org.jspecify.annotations.Nullable;

/**
 * Tiny stand-in renderings for mobs: a mob's own skin clipped to its head, so
 * a radar blip shows <em>what</em> it is, not just what it is <em>like</em>.
 *
 * <p>The texture is found through the entity's renderer. The result is cached
 * per entity and only looked up again every {@value REFRESH_TICKS} ticks.
 *
 * <p>Head geometry is per model and kept as data in {@link #FACES}, apart from
 * the rendering. Entity types without an entry have no face.
 */
public final class MobFaces {
	/** A region in the source texture, with optional hat and feature overlays. */
	record Face(int texW, int texH, int u, int v, int w, int h,
			@Nullable Piece hat, @Nullable Piece feature) {
		/**
		 * A face with no hat and no feature overlay.
		 */
		Face(int texW, int texH, int u, int v, int w, int h) {
			this(texW, texH, u, v, w, h, null, null);
		}
	}

	/** A second texture region, drawn at an offset over the face: hats, noses, snouts. */
	record Piece(int u, int v, int w, int h, int dx, int dy) {}

	/** A model's face plus the same model seen as a baby — different drop box, different proportions. */
	private record Faces(Face adult, @Nullable Face baby) {}

	/**
	 * Written only in the static block below and read afterwards.
	 */
	private static final Map<class_1299<?>, Faces> FACES = new HashMap<>();
	/**
	 * Guava weak keys compare by identity and let an entry go once its entity is collected, so the
	 * cache does not hold removed entities.
	 */
	private static final Map<class_1297, Looked> TEXTURES = new MapMaker().weakKeys().makeMap();
	private static final int REFRESH_TICKS = 40;

	/** The resolved texture, and the conditions it was resolved for. */
	private record Looked(@Nullable class_2960 texture, int age, boolean baby) {}

	/**
	 * Offset 0,0 and the face's own 8x8 size: laid exactly over the face.
	 */
	private static final Piece HUMANOID_HAT = new Piece(40, 8, 8, 8, 0, 0);
	private static final Piece BABY_ZOMBIE_HAT = new Piece(41, 9, 6, 6, 0, 0);
	private static final Piece VILLAGER_HAT = new Piece(40, 8, 8, 10, 0, 0);
	/**
	 * Offset 3,7 places it on the lower middle of an 8x10 face.
	 */
	private static final Piece VILLAGER_NOSE = new Piece(26, 2, 2, 3, 3, 7);

	/** The cow face; a cold cow swaps its feature for {@link #COLD_COW_MUZZLE}. */
	private static final Face COW = new Face(64, 32, 6, 6, 8, 8);
	/** The muzzle drawn over a cold cow's face. */
	private static final Piece COLD_COW_MUZZLE = new Piece(10, 34, 6, 3, 1, 5);

	private MobFaces() {}

	static {
		// Face regions per entity type: the adult layout and, where known, the baby one.
		Face zombie = new Face(64, 64, 8, 8, 8, 8, HUMANOID_HAT, null);
		Face babyZombie = new Face(64, 64, 9, 9, 6, 6, BABY_ZOMBIE_HAT, null);
		// These types share one Faces instance, and with it the cow check in draw by identity.
		for (class_1299<?> type : new class_1299<?>[] {class_1299.field_6051, class_1299.field_6071, class_1299.field_6123}) {
			FACES.put(type, new Faces(zombie, babyZombie));
		}

		FACES.put(class_1299.field_6054, new Faces(
				new Face(64, 64, 8, 8, 8, 10, VILLAGER_HAT, VILLAGER_NOSE),
				new Face(64, 64, 7, 7, 8, 8, new Piece(7, 38, 8, 8, 0, 0), null)));

		Face skeleton = new Face(64, 32, 8, 8, 8, 8, HUMANOID_HAT, null);
		for (class_1299<?> type : new class_1299<?>[] {
				class_1299.field_6137, class_1299.field_6098, class_1299.field_6076, class_1299.field_49148}) {
			FACES.put(type, new Faces(skeleton, null));
		}
		FACES.put(class_1299.field_6046, new Faces(new Face(64, 32, 8, 8, 8, 8), null));

		Face spider = new Face(64, 32, 40, 12, 8, 8);
		FACES.put(class_1299.field_6079, new Faces(spider, null));
		FACES.put(class_1299.field_6084, new Faces(spider, null));
		FACES.put(class_1299.field_6091, new Faces(new Face(64, 32, 8, 8, 8, 8), null));
		FACES.put(class_1299.field_6145, new Faces(new Face(64, 128, 8, 8, 8, 10, null, VILLAGER_NOSE), null));
		FACES.put(class_1299.field_6099, new Faces(new Face(64, 32, 8, 8, 8, 8), null));

		Face piglin = new Face(64, 64, 8, 8, 10, 8, null, new Piece(32, 2, 4, 4, 3, 4));
		Face babyPiglin = new Face(64, 64, 7, 7, 9, 6, null, new Piece(22, 31, 3, 3, 3, 3));
		FACES.put(class_1299.field_22281, new Faces(piglin, babyPiglin));
		FACES.put(class_1299.field_25751, new Faces(piglin, null));
		FACES.put(class_1299.field_6050, new Faces(piglin, babyPiglin));

		Face illager = new Face(64, 64, 8, 8, 8, 10, null, VILLAGER_NOSE);
		for (class_1299<?> type : new class_1299<?>[] {class_1299.field_6105, class_1299.field_6117, class_1299.field_6090}) {
			FACES.put(type, new Faces(illager, null));
		}

		FACES.put(class_1299.field_6134, new Faces(new Face(128, 128, 16, 16, 16, 20), null));
		FACES.put(class_1299.field_6077, new Faces(
				new Face(64, 64, 8, 8, 8, 10, VILLAGER_HAT, VILLAGER_NOSE),
				new Face(64, 64, 7, 7, 8, 8, new Piece(7, 37, 8, 8, 0, 0), null)));
		FACES.put(class_1299.field_17713, new Faces(new Face(64, 64, 8, 8, 8, 10, VILLAGER_HAT, VILLAGER_NOSE), null));
		FACES.put(class_1299.field_6147, new Faces(new Face(128, 128, 8, 8, 8, 10, null, VILLAGER_NOSE), null));

		Faces cow = new Faces(COW, new Face(64, 64, 5, 23, 6, 6, null, new Piece(13, 30, 4, 3, 1, 3)));
		FACES.put(class_1299.field_6085, cow);
		FACES.put(class_1299.field_6143, cow);
		FACES.put(class_1299.field_6093, new Faces(new Face(64, 32, 8, 8, 8, 8, null, new Piece(17, 17, 4, 3, 2, 4)), null));
		FACES.put(class_1299.field_6115, new Faces(new Face(64, 32, 8, 8, 6, 6), new Face(64, 32, 5, 5, 5, 5)));
		FACES.put(class_1299.field_6132, new Faces(new Face(64, 32, 3, 3, 4, 6, null, new Piece(16, 2, 4, 2, 0, 2)), new Face(16, 16, 4, 4, 4, 4)));
		FACES.put(class_1299.field_6055, new Faces(new Face(64, 32, 4, 4, 6, 6), new Face(32, 32, 5, 17, 6, 5)));
		FACES.put(class_1299.field_16281, new Faces(new Face(64, 32, 5, 5, 5, 4), new Face(32, 32, 4, 4, 5, 4)));
		FACES.put(class_1299.field_17943, new Faces(new Face(48, 32, 7, 11, 8, 6, null, new Piece(9, 21, 4, 2, 2, 4)), new Face(32, 32, 5, 5, 6, 5)));
		FACES.put(class_1299.field_6140, new Faces(new Face(64, 32, 37, 5, 5, 4), null));
		FACES.put(class_1299.field_6042, new Faces(new Face(128, 64, 7, 7, 7, 7), new Face(64, 64, 4, 4, 6, 5)));
		FACES.put(class_1299.field_6146, new Faces(new Face(64, 64, 9, 15, 13, 10, null, new Piece(47, 18, 7, 5, 3, 5)), new Face(64, 64, 5, 5, 7, 6)));
		FACES.put(class_1299.field_38384, new Faces(new Face(32, 32, 5, 5, 5, 5), null));
		FACES.put(class_1299.field_47244, new Faces(new Face(32, 32, 8, 8, 8, 8), null));
		FACES.put(class_1299.field_6087, new Faces(new Face(64, 64, 6, 6, 8, 7), new Face(64, 64, 4, 4, 6, 5)));
		FACES.put(class_1299.field_20346, new Faces(new Face(64, 64, 10, 10, 7, 7), new Face(32, 32, 5, 5, 4, 4)));
		FACES.put(class_1299.field_28315, new Faces(new Face(64, 64, 5, 6, 8, 5), new Face(32, 32, 4, 12, 6, 3)));
		FACES.put(class_1299.field_23214, new Faces(new Face(64, 128, 16, 16, 16, 14), new Face(32, 32, 8, 8, 7, 7)));
	}

	/** Whether the table knows a face for this entity's type. */
	public static boolean has(class_1297 entity) {
		return face(entity) != null;
	}

	/** Worth iterating: a face is known and its texture can be found. */
	public static boolean canDraw(class_1297 entity) {
		return face(entity) != null && texture(entity) != null;
	}

	/** The face for the entity's type; the adult row is used. */
	private static @Nullable Face face(class_1297 entity) {
		Faces faces = FACES.get(entity.method_5864());
		if (faces == null) return null;
		return faces.adult();
	}

	/**
	 * Draws the entity's face centred on {@code (x, y)} and fitting {@code size}
	 * pixels, tinted {@code color} like the dot it replaces. Returns false when
	 * there is no face to draw — the caller falls back to a dot.
	 */
	public static boolean draw(class_332 graphics, class_1297 entity, float x, float y, float size, int color) {
		Face face = face(entity);
		// The texture is looked up only when a face exists, so faceless entities never enter the
		// cache.
		class_2960 texture = face == null ? null : texture(entity);
		if (face == null || texture == null) return false;

		// Fits the longer side to size; a 8x10 face at size 9 scales by 0.9 to 7.2 by 9.
		float scale = size / Math.max(face.w(), face.h());
		float w = face.w() * scale, h = face.h() * scale;
		graphics.method_51448().method_22903();
		// Translating before scaling keeps this offset in screen units, while every later blit
		// coordinate, piece offsets included, is in texture pixels.
		graphics.method_51448().method_46416(x - w / 2f, y - h / 2f, 0f);
		graphics.method_51448().method_22905(scale, scale, 1f);
		MapCanvas canvas = MapCanvas.of(graphics);
		canvas.blit(texture, 0, 0, face.u(), face.v(), face.w(), face.h(), face.texW(), face.texH(), color);
		// Compares by identity, so only faces that share the COW instance can get the muzzle.
		Piece feature = face == COW && coldCow(entity) ? COLD_COW_MUZZLE : face.feature();
		// Drawn after the face and before the hat, so the hat covers the feature where they
		// overlap.
		if (feature != null) canvas.blit(texture, feature.dx(), feature.dy(), feature.u(), feature.v(), feature.w(), feature.h(), face.texW(), face.texH(), color);
		if (face.hat() != null) {
			Piece hat = face.hat();
			canvas.blit(texture, hat.dx(), hat.dy(), hat.u(), hat.v(), hat.w(), hat.h(), face.texW(), face.texH(), color);
		}
		graphics.method_51448().method_22909();
		return true;
	}

	/** Whether a cow gets the cold muzzle; currently never. */
	private static boolean coldCow(class_1297 entity) {
		return false;
	}

	/**
	 * The entity's skin, re-found only about every {@value REFRESH_TICKS} ticks,
	 * and whenever its age runs backwards or it stops or starts being a baby.
	 */
	private static @Nullable class_2960 texture(class_1297 entity) {
		Looked looked = TEXTURES.get(entity);
		int age = entity.field_6012;
		// Entities that are not class_1309 always count as not baby.
		boolean baby = entity instanceof class_1309 living && living.method_6109();
		// Refreshes when nothing is cached, when REFRESH_TICKS have passed, when age went
		// backwards, or when baby status flipped since the last lookup.
		if (looked == null || age - looked.age() >= REFRESH_TICKS || age < looked.age() || baby != looked.baby()) {
			// A null result is cached too, so a failed lookup is retried only on the next refresh.
			looked = new Looked(lookUp(entity), age, baby);
			TEXTURES.put(entity, looked);
		}
		return looked.texture();
	}

	/** Straight through the renderer registry: the renderer already knows where the skin is. */
	private static @Nullable class_2960 lookUp(class_1297 entity) {
		class_897<?> renderer = class_310.method_1551().method_1561().method_3953(entity);
		// A ClassCastException from the cast is a RuntimeException, so it ends up in the catch as
		// well.
		if (renderer instanceof class_922 living) {
			try {
				return living.method_3931((class_1309) entity);
			} catch (RuntimeException ignored) {
				return null; // no texture; the caller falls back to the dot
			}
		}
		return null;
	}
}
