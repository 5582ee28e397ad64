/*
 * Draws the phone boot animation on a clock built from frame deltas: dimming and flickering text
 * until 5400 ms, confetti after that, then a fade into a MenuScreen between 7650 and 8400 ms. Once
 * the fade completes, render sets finalFrame. The next tick sends COMPLETE_BOOT once, and after
 * menuConfirmed it opens a new MenuScreen. Timing depends only on visibleMs, so stalls advance it
 * by at most 100 ms per frame.
 */
package com.norlario.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.norlario.RotomPayload;

import java.util.Random;

import net.minecraft.class_2561;
import net.minecraft.class_332;

public final class BootScreen extends PhoneScreen {
	private long lastFrame;
	private double visibleMs;
	private boolean sent;
	private boolean confirmed;
	private boolean finalFrame;
	private int transitionFrames;
	private MapAperture aperture;

	public static final long DURATION_MS = 8400;

	private MenuScreen transitionMenu;

	/**
	 * Each piece holds start x, start y, x speed, y speed, colour index into COLORS, and start
	 * delay in seconds.
	 */
	private final float[][] confetti = new float[65][6];
	private static final int[] COLORS = {0xFFFFAF53, 0xFF81F4FF, 0xFFAAFF99, 0xFFEE96FF};

	public BootScreen() {
		super("norlario.boot.title");
		Random random = new Random();
		for (float[] piece : confetti) {
			piece[0] = 180f + random.nextFloat() * 364f;
			piece[1] = 175f + random.nextFloat() * 100f;
			piece[2] = random.nextFloat() * 25f - 12f;
			piece[3] = 8f + random.nextFloat() * 14f;
			piece[4] = random.nextInt(4);
			piece[5] = random.nextFloat() * 0.6f;
		}
	}

	@Override
	protected void method_25426() {
		super.method_25426();
		// Resetting to 0 makes the next render only store a timestamp, so re-initialising adds no
		// time and keeps visibleMs.
		lastFrame = 0;
		aperture = new MapAperture();
		transitionMenu = new MenuScreen(true);
		transitionMenu.method_25423(field_22787, field_22789, field_22790);
	}

	public long elapsedMs() {
		return (long) visibleMs;
	}

	public void menuConfirmed() {
		confirmed = true;
	}

	int transitionFrames() {
		return transitionFrames;
	}

	@Override
	public void method_25393() {
		// sent keeps COMPLETE_BOOT from being requested on every later tick.
		if (!sent && finalFrame) {
			sent = true;
			NorlaRioClient.request(RotomPayload.COMPLETE_BOOT);
		}
		if (confirmed && finalFrame) field_22787.method_1507(new MenuScreen(true));
	}

	@Override
	public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
		long now = System.nanoTime();
		if (lastFrame != 0)
			visibleMs += Math.clamp((now - lastFrame) / 1_000_000.0, 0.0, 100.0);
		lastFrame = now;
		long elapsed = elapsedMs();
		float dim;
		if (elapsed < 5400L) {
			dim = bootDim(elapsed);
		} else {
			// Past 5400 ms the dim eases from bootDim(5400), about 0.066, to 0 over 1100 ms,
			// reaching 0 at 6500 ms.
			float atEnd = bootDim(5400L);
			float t = Math.clamp((elapsed - 5400L) / 1100f, 0f, 1f);
			dim = atEnd * (1f - t * t * (3f - 2f * t));
		}

		graphics.method_51452();
		RenderSystem.setShaderColor(1, 1, 1, 1);
		art(graphics, "fondo");
		header(graphics, BootIndicators.clock(elapsed), BootIndicators.wifi(elapsed),
				BootIndicators.charge(elapsed), BootIndicators.battery(elapsed));
		// Dim becomes the overlay alpha: 0.86 gives 219 in the top byte.
		aperture.shade(graphics, this, Math.round(dim * 255f) << 24);
		float brightness = 1f - dim;
		float letters = brightness * textFlicker(elapsed);
		// 0–1799 ms is stage 0, 1800–3599 stage 1, 3600–5399 stage 2, and 5400 onward stage 3.
		int stage = (int) Math.min(3, elapsed / 1800);
		float progress = Math.min(1f, elapsed / 5400f);
		text(graphics, class_2561.method_43470("Smart Rotom"), 362, 210, 1.8f, lit(0xFFE6FCFF, letters), true);
		// Shows zero to three dots, one more every 350 ms, cycling every 1400 ms. Stage 3 has
		// none.
		text(graphics, class_2561.method_43471("norlario.boot." + stage)
				.method_27693(stage < 3 ? ".".repeat((int) (elapsed / 350 % 4)) : ""), 362, 265, 0.95f, lit(0xFFC4F9FF, letters), true);
		rect(graphics, 180, 306, 364, 17, lit(0xFF65CBDD, brightness));
		rect(graphics, 182, 308, 360, 13, lit(0xFF09273D, brightness));
		// Fills 356 one-pixel columns in proportion to progress, full at 5400 ms.
		for (int i = 0; i < Math.round(356 * progress); i++) {
			float t = i / 356f;
			// Red runs from 0x3A to 0x6C and green from 0xBE to 0xF0 across the bar; blue stays
			// 0xFF.
			rect(graphics, 184 + i, 310, 1, 9,
					lit(0xFF000000 | (int) (0x3A + 0x32 * t) << 16 | (int) (0xBE + 0x32 * t) << 8 | 0xFF, brightness));
		}
		clip(graphics, 85, 145, 554, 307);
		if (stage == 3) {
			for (float[] piece : confetti) {
				// Pieces wait out their delay after 5400 ms before appearing.
				float time = (elapsed - 5400) / 1000f - piece[5];
				if (time < 0) continue;
				double x = piece[0] + piece[2] * time;
				// Drifts at a constant speed plus 8·time² downward, so pieces fall faster over
				// time.
				double y = piece[1] + piece[3] * time + 8f * time * time;
				float fade = Math.min(1f, time / 0.3f);
				fade = fade * fade * (3f - 2f * fade);
				// Fades in over 0.3 s and out over the last second before DURATION_MS, both with
				// smoothstep.
				float ending = Math.clamp((DURATION_MS - elapsed) / 1000f, 0f, 1f);
				fade *= ending * ending * (3f - 2f * ending);
				rect(graphics, x, y, 3, 2, (int) (fade * 220) << 24 | COLORS[(int) piece[4]] & 0xFFFFFF);
			}
		}
		graphics.method_44380();

		graphics.method_51452();
		RenderSystem.setShaderColor(1, 1, 1, 1);
		// Cross-fade into the menu during the last 750 ms
		float cross = Math.clamp((elapsed - 7650L) / 750f, 0f, 1f);
		if (cross > 0 && transitionMenu != null) {
			transitionFrames++;
			cross = cross * cross * (3f - 2f * cross);
			graphics.method_51452();
			RenderSystem.setShaderColor(1, 1, 1, cross);
			// Mouse coordinates of -1000 keep the menu from reacting to the cursor while it fades
			// in.
			transitionMenu.method_25394(graphics, -1000, -1000, delta);
			graphics.method_51452();
			RenderSystem.setShaderColor(1, 1, 1, 1);
		}
		// Reached once elapsed is at least 8400 ms. The tick then acts on it.
		if (cross >= 1f) finalFrame = true;
	}

	/**
	 * Scales each RGB channel by light and forces full alpha: 0xFFE6FCFF at 0.5 gives 0xFF737E80.
	 */
	private static int lit(int color, float light) {
		return 0xFF000000 | Math.round((color >> 16 & 0xFF) * light) << 16
				| Math.round((color >> 8 & 0xFF) * light) << 8 | Math.round((color & 0xFF) * light);
	}

	/**
	 * Two dips per 1150 ms cycle, at 100 ms (depth 0.8) and 255 ms (depth 0.6), shrinking linearly
	 * to none at 5400 ms. At elapsed 100 the factor is about 0.215.
	 */
	static float textFlicker(long elapsed) {
		if (elapsed >= 5400L) return 1f;
		double phase = elapsed % 1150;
		double dips = 0.80 * Math.exp(-Math.pow((phase - 100) / 32.0, 2))
				+ 0.60 * Math.exp(-Math.pow((phase - 255) / 48.0, 2));
		return (float) (1.0 - (1.0 - elapsed / 5400.0) * dips);
	}

	/**
	 * Smoothstep from 0.86 at 0 ms to 0 at 6500 ms.
	 */
	static float bootDim(long elapsed) {
		float t = Math.clamp(elapsed / 6500f, 0f, 1f);
		return 0.86f * (1f - t * t * (3f - 2f * t));
	}
}
