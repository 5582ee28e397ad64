// Stand-in for Minecraft's RenderTickCounter (intermediary class_9779): the frame's tick progress.
package net.minecraft;

public interface class_9779 {
    float method_60637(boolean ignoreFreeze);

    // Stand-in for RenderTickCounter.Dynamic (intermediary class_9779.class_9781): counts whole ticks and the fraction into the next from wall time.
    final class class_9781 implements class_9779 {
        private final float tickTime;
        private long prevTimeMillis;
        private float tickDelta;

        public class_9781(float tps, long timeMillis) {
            this.tickTime = 1000.0F / tps;
            this.prevTimeMillis = timeMillis;
        }

        /** Advances to timeMillis; returns how many ticks are due. */
        public int beginRenderTick(long timeMillis) {
            tickDelta += (timeMillis - prevTimeMillis) / tickTime;
            prevTimeMillis = timeMillis;
            int ticks = (int) tickDelta;
            tickDelta -= ticks;
            return ticks;
        }

        @Override
        public float method_60637(boolean ignoreFreeze) {
            return tickDelta;
        }
    }
}
