// Stand-in for Minecraft's DefaultSkinHelper (intermediary class_1068): the default skin picked from a player's UUID.
package net.minecraft;

import java.util.UUID;

public final class class_1068 {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};

    private class_1068() {
    }

    /** Eighteen skins (nine names, slim and wide), chosen by the UUID's hash as the game does. */
    public static class_8685 method_4648(UUID uuid) {
        int index = Math.floorMod(uuid.hashCode(), NAMES.length * 2);
        boolean slim = index < NAMES.length;
        String name = NAMES[index % NAMES.length];
        String model = slim ? "slim" : "wide";
        return new class_8685(class_2960.method_60656("textures/entity/player/" + model + "/" + name + ".png"), null, null, null,
                slim ? class_8685.class_7920.field_41122 : class_8685.class_7920.field_41123, true);
    }
}
