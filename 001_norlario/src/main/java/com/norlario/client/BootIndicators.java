package com.norlario.client;

final class BootIndicators {
	private BootIndicators() {}

	/**
	 * Rises linearly over the 5400 ms boot, so 2700 ms gives 0.5.
	 */
	static float charge(long elapsed) {
		return Math.clamp(elapsed / 5400.0f, 0.0f, 1.0f);
	}

	static float clock(long elapsed) {
		return flicker(elapsed, 1370, 390, 58, 0.74);
	}

	static float wifi(long elapsed) {
		return flicker(elapsed, 1830, 820, 92, 0.85);
	}

	static float battery(long elapsed) {
		return elapsed >= 5400 ? 1.0f
				: (float) (0.83 + 0.17 * (0.5 + 0.5 * Math.sin(elapsed * Math.PI * 2.0 / 980.0)));
	}

	/**
	 * Gaussian dip centred offset ms into each period and width ms wide. Its depth shrinks
	 * linearly to none at 5400 ms, so the clock, with strength 0.74, never dips below 0.26.
	 */
	private static float flicker(long elapsed, int period, int offset, int width, double strength) {
		if (elapsed >= 5400) return 1.0f;
		double phase = elapsed % period;
		return (float) (1.0 - (1.0 - elapsed / 5400.0) * strength * Math.exp(-Math.pow((phase - offset) / width, 2.0)));
	}
}
