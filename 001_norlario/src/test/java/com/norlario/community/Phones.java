package com.norlario.community;

import com.norlario.GameProcess;

/** Players with phones on a dedicated server, each a game process driven through the console. */
public final class Phones {
    private Phones() {
    }

    /**
     * Boots each player's phone from the hand and opens the Social tile, waiting on the screen for the menu and for the
     * community screen (both come on real time).
     */
    public static void social(GameProcess... players) throws InterruptedException {
        for (GameProcess player : players) player.send("hold norlario:smart_rotom", "use", "tick 1", "release");
        for (GameProcess player : players) player.until("MenuScreen", "tick 5");
        for (GameProcess player : players) player.send("click 145 100");
        for (GameProcess player : players) player.until("Posts", "tick 5");
    }
}
