// Stand-in for Minecraft's ChatHud (intermediary class_338): the chat lines shown on the HUD, here logged as "[CHAT] ..." like the game does.
package net.minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class class_338 {
    private static final Logger LOGGER = LoggerFactory.getLogger("ChatHud");

    public void method_1812(class_2561 message) {
        LOGGER.info("[CHAT] {}", message.getString());
    }
}
