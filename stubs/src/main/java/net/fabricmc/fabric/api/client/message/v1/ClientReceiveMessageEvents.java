// Stand-in for Fabric API's ClientReceiveMessageEvents: the game stand-in passes each game message through MODIFY_GAME,
// then fires GAME with the result.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_2561;

/**
 * Only the game-message events exist here; Fabric API also has chat events and the ALLOW and
 * CANCELED events.
 */
public final class ClientReceiveMessageEvents {
    private ClientReceiveMessageEvents() {
    }

    public static final Event<Game> GAME = EventFactory.createArrayBacked(Game.class,
            listeners -> (message, overlay) -> { for (Game l : listeners) l.onReceiveGameMessage(message, overlay); });
    public static final Event<ModifyGame> MODIFY_GAME = EventFactory.createArrayBacked(ModifyGame.class,
            listeners -> (message, overlay) -> {
                for (ModifyGame l : listeners) message = l.modifyReceivedGameMessage(message, overlay);
                return message;
            });

    @FunctionalInterface
    public interface Game {
        void onReceiveGameMessage(class_2561 message, boolean overlay);
    }

    @FunctionalInterface
    public interface ModifyGame {
        class_2561 modifyReceivedGameMessage(class_2561 message, boolean overlay);
    }
}
