/*
 * Tracks one reaction counter and drives its animation. A local click or an observed increase
 * starts a scale pulse, and any observed change restarts an alpha fade. A click opens a two-second
 * window in which the next observed change counts as the echo of that click, so it doesn't pulse a
 * second time.
 */
package com.norlario.client;

final class CommunityReaction {
    static final long PULSE_NANOS = 240_000_000L;
    static final long FADE_NANOS = 140_000_000L;
    private long count;
    private long changed;
    private long pulse;
    private long echoUntil;
    private boolean pulsed;
    private boolean fading;
    private boolean awaitingEcho;
    private int starts;

    CommunityReaction(long count) {
        this.count = count;
    }

    void click(long now) {
        start(now);
        awaitingEcho = true;
        echoUntil = now + 2_000_000_000L;
    }

    void observe(long value, long now) {
        if (count == value) {
            return;
        }
        boolean increased = value > count;
        count = value;
        changed = now;
        fading = true;
        // Subtracting before comparing keeps the deadline check correct even if nanosecond
        // timestamps wrap around.
        boolean echo = awaitingEcho && now - echoUntil <= 0L;
        awaitingEcho = false;
        if (increased && !echo) {
            start(now);
        }
    }

    private void start(long now) {
        // Debounce: a start within 240 ms of the last pulse is ignored and is not counted in
        // starts.
        if (pulsed && now - pulse < PULSE_NANOS) {
            return;
        }
        pulse = now;
        pulsed = true;
        starts++;
    }

    double scale(long now) {
        if (!pulsed) {
            return 1.0;
        }
        double t = Math.clamp((now - pulse) / (double) PULSE_NANOS, 0.0, 1.0);
        // 16·t²·(1−t)² is 0 at both ends and 1 at t = 0.5, so the scale peaks at 1.10 halfway
        // through the pulse.
        double bell = 16.0 * t * t * (1.0 - t) * (1.0 - t);
        return 1.0 + 0.10 * bell;
    }

    int alpha(long now) {
        if (!fading) {
            return 255;
        }
        double t = Math.clamp((now - changed) / (double) FADE_NANOS, 0.0, 1.0);
        // Cubic ease-out from 100 back to 255; at t = 0.5 that is 100 + 155 · 0.875 ≈ 236.
        return (int) Math.round(100.0 + 155.0 * (1.0 - Math.pow(1.0 - t, 3.0)));
    }

    long count() {
        return count;
    }

    long pulseStarted() {
        return pulse;
    }

    int starts() {
        return starts;
    }
}
