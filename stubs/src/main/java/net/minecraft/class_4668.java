// Stand-in for Minecraft's RenderPhase (intermediary class_4668): named pieces of render state; inert.
package net.minecraft;

import java.util.function.Supplier;

public abstract class class_4668 {
    public static final class_4685 field_21370 = new class_4685("translucent_transparency");
    public static final class_4672 field_21346 = new class_4672("always");
    public static final class_4671 field_21345 = new class_4671("no_cull");
    public static final class_4686 field_21350 = new class_4686("color_mask");
    public static final class_5942 field_29442 = new class_5942(class_757::method_34540);

    protected final String field_21363;

    protected class_4668(String name) {
        this.field_21363 = name;
    }

    @Override
    public String toString() {
        return field_21363;
    }

    // Stand-in for RenderPhase.ShaderProgram (intermediary class_4668.class_5942).
    public static class class_5942 extends class_4668 {
        private final Supplier<class_5944> supplier;

        public class_5942(Supplier<class_5944> supplier) {
            super("shader");
            this.supplier = supplier;
        }
    }

    // Stand-in for RenderPhase.Transparency (intermediary class_4668.class_4685).
    public static class class_4685 extends class_4668 {
        public class_4685(String name) {
            super(name);
        }
    }

    // Stand-in for RenderPhase.DepthTest (intermediary class_4668.class_4672).
    public static class class_4672 extends class_4668 {
        public class_4672(String name) {
            super(name);
        }
    }

    // Stand-in for RenderPhase.Cull (intermediary class_4668.class_4671).
    public static class class_4671 extends class_4668 {
        public class_4671(String name) {
            super(name);
        }
    }

    // Stand-in for RenderPhase.WriteMaskState (intermediary class_4668.class_4686).
    public static class class_4686 extends class_4668 {
        public class_4686(String name) {
            super(name);
        }
    }
}
