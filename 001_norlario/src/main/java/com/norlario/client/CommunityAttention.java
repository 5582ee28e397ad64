/*
 * Repeating 1.8 s curves: bell swings within ±9 for the first 1.2 s then rests; lift rises to 1.5
 * and back.
 */
package com.norlario.client;

final class CommunityAttention {
	static double bell(double seconds) {
		double t = seconds % 1.8;
		if (t >= 1.2) return 0.0;
		double envelope = Math.pow(Math.sin(Math.PI * t / 1.2), 2.0);
		return Math.sin(t * Math.PI * 4.0) * 9.0 * envelope;
	}

	static double lift(double seconds) {
		return 1.5 * Math.pow(Math.sin(Math.PI * (seconds % 1.8) / 1.8), 2.0);
	}
}
