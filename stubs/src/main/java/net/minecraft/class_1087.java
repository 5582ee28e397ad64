// Stand-in for Minecraft's BakedModel (intermediary class_1087): a block model's quads per face and its particle sprite.
package net.minecraft;

import java.util.List;

public interface class_1087 {
    /** Quads culled against face, or the unculled ones for a null face. */
    List<class_777> method_4707(class_2680 state, class_2350 face, class_5819 random);

    class_1058 method_4711();
}
