// Stand-in for Minecraft's ChatHud (intermediary class_338): the chat lines shown on the HUD, here logged as "[CHAT] ..." like the game does.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class class_338 {
    private static final Logger LOGGER = LoggerFactory.getLogger("ChatHud");
    /** The lines added so far, oldest first (the chat screen's clickable text). */
    private final List<class_2561> messages = new ArrayList<>();

    public void method_1812(class_2561 message) {
        messages.add(message);
        LOGGER.info("[CHAT] {}", message.getString());
    }

    public List<class_2561> messages() {
        return messages;
    }
}
