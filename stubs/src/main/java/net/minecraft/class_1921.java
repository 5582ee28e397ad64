// Stand-in for Minecraft's RenderLayer (intermediary class_1921): a named layer (format, draw mode, phases) that draws meshes; inert.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1921 extends class_4668 {
    private final class_293 format;
    private final class_293.class_5596 drawMode;
    private final class_4688 phases;

    private class_1921(String name, class_293 format, class_293.class_5596 drawMode, class_4688 phases) {
        super(name);
        this.format = format;
        this.drawMode = drawMode;
        this.phases = phases;
    }

    /**
     * expectedBufferSize is ignored in this stub, since no buffer is allocated.
     */
    public static class_1921 method_24048(String name, class_293 format, class_293.class_5596 drawMode, int expectedBufferSize, class_4688 phases) {
        return new class_1921(name, format, drawMode, phases);
    }

    /**
     * Drawing only closes the buffer in this stub; the game's layer sets up its phases, draws the
     * buffer and then resets them.
     */
    public void method_60895(class_9801 buffer) {
        buffer.close();
    }

    // Stand-in for RenderLayer.MultiPhaseParameters (intermediary class_1921.class_4688).
    public static final class class_4688 {
        private final List<class_4668> phases;

        private class_4688(List<class_4668> phases) {
            this.phases = phases;
        }

        public static class_4689 method_23598() {
            return new class_4689();
        }

        // Stand-in for MultiPhaseParameters.Builder (intermediary class_1921.class_4688.class_4689).
        public static final class class_4689 {
            private final List<class_4668> phases = new ArrayList<>();

            public class_4689 method_34578(class_4668.class_5942 program) {
                phases.add(program);
                return this;
            }

            public class_4689 method_23615(class_4668.class_4685 transparency) {
                phases.add(transparency);
                return this;
            }

            public class_4689 method_23604(class_4668.class_4672 depthTest) {
                phases.add(depthTest);
                return this;
            }

            public class_4689 method_23603(class_4668.class_4671 cull) {
                phases.add(cull);
                return this;
            }

            public class_4689 method_23616(class_4668.class_4686 writeMask) {
                phases.add(writeMask);
                return this;
            }

            /**
             * affectsOutline is ignored in this stub.
             */
            public class_4688 method_23617(boolean affectsOutline) {
                return new class_4688(List.copyOf(phases));
            }
        }
    }
}
