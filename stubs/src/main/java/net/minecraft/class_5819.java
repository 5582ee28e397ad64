// Stand-in for Minecraft's Random (intermediary class_5819): a seedable random source; method_43049 gives one with the java.util.Random sequence, as the game's CheckedRandom does.
package net.minecraft;

public interface class_5819 {
    static class_5819 method_43049(long seed) {
        java.util.Random random = new java.util.Random(seed);
        return new class_5819() {
            @Override
            public void method_43052(long seed) {
                random.setSeed(seed);
            }

            @Override
            public int method_43048(int bound) {
                return random.nextInt(bound);
            }
        };
    }

    void method_43052(long seed);

    int method_43048(int bound);
}
