package com.norlario.community;

import com.norlario.GameProcess;

/** Players with phones on a dedicated server, each a game process driven through the console. */
final class Phones {
    private Phones() {
    }

    /** Boots each player's phone from the hand, waits for the menu on the screen (the boot runs on real time) and opens the Social tile. */
    static void social(GameProcess... players) throws InterruptedException {
        for (GameProcess player : players) player.send("hold norlario:smart_rotom", "use", "tick 1", "release");
        for (GameProcess player : players) player.until("MenuScreen", "tick 5");
        for (GameProcess player : players) player.send("click 145 100", "tick 20");
    }
}
