// Stand-in for Minecraft's VertexFormat (intermediary class_293): a named vertex layout; DrawMode is how vertices join.
package net.minecraft;

public class class_293 {
    private final String name;

    public class_293(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    // Stand-in for VertexFormat.DrawMode (intermediary class_293.class_5596).
    public enum class_5596 {
        field_27382(4);

        public final int field_27384;

        class_5596(int vertexCount) {
            this.field_27384 = vertexCount;
        }
    }
}
