// Stand-in for Minecraft's SkinTextures (intermediary class_8685): a player's skin texture id, cape, elytra and model.
package net.minecraft;

public record class_8685(class_2960 comp_1626, String comp_1911, class_2960 comp_1627, class_2960 comp_1628, class_7920 comp_1629, boolean comp_1630) {
    // Stand-in for SkinTextures.Model (intermediary class_8685.class_7920).
    public enum class_7920 {
        field_41122("slim"),
        field_41123("wide");

        private final String name;

        class_7920(String name) {
            this.name = name;
        }
    }
}
