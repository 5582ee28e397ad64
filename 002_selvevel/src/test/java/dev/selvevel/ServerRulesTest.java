/*
 * Checks how ServerRules turns sentinel strings in server messages into rule flags. A plain
 * message keeps the defaults. FAIR_PLAY and NO_MINIMAP switch fog of war on and radar and minimap
 * off. NETHER_ALLOWED makes fogOfWar(true) false again. RESET, or a disconnect, brings the
 * defaults back.
 */
package dev.selvevel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_2561;

import org.junit.jupiter.api.Test;

class ServerRulesTest {

    @Test
    void sentinelsInGameMessagesSetRulesUntilResetOrDisconnect() {
        // ServerRules is used only through static calls, so it is cleared first in case another
        // test left rules set.
        ServerRules.onDisconnect();
        ServerRules.onServerMessage(class_2561.method_43470("Welcome to the server!"));
        assertFalse(ServerRules.fogOfWar(false));
        assertTrue(ServerRules.radarAllowed());

        // Both sentinels sit after other text in one message, and each one takes effect.
        ServerRules.onServerMessage(class_2561.method_43470("Rules: " + ServerRules.FAIR_PLAY + ServerRules.NO_MINIMAP));
        assertTrue(ServerRules.fogOfWar(false));
        assertTrue(ServerRules.fogOfWar(true));
        assertFalse(ServerRules.radarAllowed());
        assertFalse(ServerRules.minimapAllowed());

        ServerRules.onServerMessage(class_2561.method_43470(ServerRules.NETHER_ALLOWED));
        assertFalse(ServerRules.fogOfWar(true));
        assertTrue(ServerRules.fogOfWar(false));

        // Reset first, then the other sentinels of the same message.
        ServerRules.onServerMessage(class_2561.method_43470(ServerRules.FAIR_PLAY + ServerRules.RESET));
        // RESET runs first and FAIR_PLAY is then applied again, so fog is back on while the
        // minimap, turned off earlier by NO_MINIMAP, is allowed again.
        assertTrue(ServerRules.fogOfWar(true));
        assertTrue(ServerRules.minimapAllowed());

        // A disconnect clears what FAIR_PLAY set, just as RESET does.
        ServerRules.onDisconnect();
        assertFalse(ServerRules.fogOfWar(false));
        assertTrue(ServerRules.radarAllowed());
        assertTrue(ServerRules.minimapAllowed());
    }
}
