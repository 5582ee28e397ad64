// Stand-in for Minecraft's SoundManager (intermediary class_1144): plays sounds; no audio here, each sound played is logged by its id.
package net.minecraft;

import org.slf4j.LoggerFactory;

public class class_1144 {
    public void method_4873(class_1113 sound) {
        LoggerFactory.getLogger("SoundManager").info("Playing sound {}", sound.method_4775());
    }
}
