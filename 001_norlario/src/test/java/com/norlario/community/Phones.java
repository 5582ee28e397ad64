package com.norlario.community;

import com.norlario.GameProcess;

/** Players with phones on a dedicated server, each a game process driven through the console. */
final class Phones {
    /** Boots the phone from the hand and opens the Social tile. */
    static final String[] SOCIAL = {"hold norlario:smart_rotom", "use", "tick 1", "release", "tick 200", "click 145 100", "tick 20"};

    private Phones() {
    }

    /** Sends the lines and a {@code screen} until the screen shows the text (at most 60 s); returns that dump. */
    static String until(GameProcess game, String text, String... lines) throws InterruptedException {
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() < end; ) {
            int mark = game.output().length();
            game.send(lines).send("screen");
            while (game.output().indexOf("[hud]", mark) < 0 && System.nanoTime() < end) Thread.sleep(20);
            String out = game.output();
            int at = out.indexOf("[screen]", mark);
            String dump = at < 0 ? "" : out.substring(at, Math.max(at, out.indexOf("[hud]", mark)));
            if (dump.contains(text)) return dump;
        }
        throw new AssertionError("The screen never showed \"" + text + "\":\n" + game.output());
    }
}
