/*
 * Builds three render types that share a draw mode and state chain but differ in vertex format and
 * shader. Draws go through them with the depth test briefly off. The fog shader is compiled here
 * from the game's resources, and only fogReady creates it. Callers must therefore check fogReady
 * before drawFog, as ImmediateCanvas.fog does.
 */
package dev.selvevel.render.gpu;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_4668;
import net.minecraft.class_5944;
import net.minecraft.class_757;
import net.minecraft.class_9801;

import org.lwjgl.opengl.GL11;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The three shader paths: a textured quad, a solid quad, and the fog pass.
 */
final class LegacyShaders {

	private static final Logger LOGGER = LoggerFactory.getLogger("selvevel");

	/**
	 * Null until fogReady compiles it, and again after a reload closes it or a compile fails.
	 */
	private static class_5944 fogShader;

	private static final class_4668.class_5942 TEXTURED_SHADER = new class_4668.class_5942(class_757::method_34543);
	/**
	 * The supplier reads fogShader at draw time, so the FOG type built once picks up each newly
	 * compiled shader.
	 */
	private static final class_4668.class_5942 FOG_SHADER = new class_4668.class_5942(() -> fogShader);
	private static Object fogReload;
	/**
	 * Stops a failed compile from being retried every frame until a new reload is seen.
	 */
	private static boolean fogFailed;

	/**
	 * These initialisers read TEXTURED_SHADER and FOG_SHADER, which must stay declared above them.
	 */
	static final class_1921 TEXTURED = create("selvevel_textured", class_290.field_1575, TEXTURED_SHADER);
	static final class_1921 SOLID = create("selvevel_solid", class_290.field_1576, class_4668.field_29442);
	static final class_1921 FOG = create("selvevel_fog", class_290.field_1575, FOG_SHADER);

	private static class_1921 create(final String name, final class_293 format, final class_4668.class_5942 shader) {
		return class_1921.method_24048(name, format, class_293.class_5596.field_27382, 1536, class_1921.class_4688.method_23598()
			.method_34578(shader)
			.method_23615(class_4668.field_21370)
			.method_23604(class_4668.field_21346)
			.method_23603(class_4668.field_21345)
			.method_23616(class_4668.field_21350)
			.method_23617(false));
	}

	/** Compiled lazily, and re-compiled when the game's shaders are reloaded. */
	static boolean fogReady() {
		class_5944 reload = class_757.method_34543();
		// A different object from class_757.method_34543 counts as a reload. It clears the failure
		// flag and closes the old shader so a fresh one is compiled.
		if (reload != fogReload) {
			fogReload = reload;
			fogFailed = false;
			if (fogShader != null) {
				fogShader.close();
				fogShader = null;
			}
		}
		if (fogShader == null && !fogFailed) {
			try {
				fogShader = new class_5944(class_310.method_1551().method_1478(), "selvevel_fog", class_290.field_1575);
			} catch (Exception e) {
				// Any exception, not only a compile error, marks the failure.
				fogFailed = true;
				LOGGER.error("Selvevel's fog shader didn't compile; the map draws without fog", e);
			}
		}
		return fogShader != null;
	}

	/** Draws with the depth test off, turning it back on afterwards if it was on. */
	static void draw(final class_1921 type, final class_9801 mesh) {
		boolean depth = GL11.glIsEnabled(2929);
		RenderSystem.disableDepthTest();
		type.method_60895(mesh);
		if (depth) {
			RenderSystem.enableDepthTest();
		}
	}

	static void drawFog(final class_9801 mesh) {
		draw(FOG, mesh);
	}

	private LegacyShaders() {
	}
}
