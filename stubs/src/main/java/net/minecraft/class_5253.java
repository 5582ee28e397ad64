// Stand-in for Minecraft's ColorHelper (intermediary class_5253): packing and unpacking of ARGB colours.
package net.minecraft;

public final class class_5253 {
    private class_5253() {}

    public static final class class_5254 {
        private class_5254() {}

        public static int method_27765(int argb) {
            return argb >> 16 & 0xFF;
        }

        public static int method_27766(int argb) {
            return argb >> 8 & 0xFF;
        }

        public static int method_27767(int argb) {
            return argb & 0xFF;
        }

        /** Opaque ARGB from red, green and blue. */
        public static int method_57173(int red, int green, int blue) {
            return 0xFF000000 | red << 16 | green << 8 | blue;
        }
    }
}
