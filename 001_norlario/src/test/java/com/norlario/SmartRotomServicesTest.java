package com.norlario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The phone's server side played through the menu: boot, heal, PC, Pokédex, map, cooldown settings, world identity. */
class SmartRotomServicesTest {
    private static final String WORLD = "fill -8 60 -8 7 63 7 minecraft:stone\nspawn 0 64 0\n";
    // Menu tiles (GUI coordinates of MenuScreen at the console's window size).
    private static final String POKEDEX = "click 292 98", HEAL = "click 135 164", MAP = "click 213 164", PC = "click 292 164";
    private static final String[] OPEN = {"use", "tick 1", "release", "tick 3"};
    private static final Pattern IDENTITY = Pattern.compile("\\[packet] WorldIdentityPayload\\[id=([0-9a-f-]+)]");

    private static GameProcess start(Path run) throws Exception {
        return GameProcess.start(run, "client", "--world", Files.writeString(run.resolve("world.txt"), WORLD).toString(),
                "--chunks", "1", "--packets", "true");
    }

    /** Waits until the output holds {@code text} {@code count} times. */
    private static void await(GameProcess game, String text, int count) throws InterruptedException {
        for (long end = System.nanoTime() + 60_000_000_000L; game.output().split(Pattern.quote(text), -1).length <= count; Thread.sleep(20))
            assertTrue(System.nanoTime() < end, game.output());
    }

    @Test
    void bootedPhoneHealsOpensPcPokedexAndMapAcrossRestarts(@TempDir Path run) throws Exception {
        String first;
        try (GameProcess game = start(run)) {
            game.send("group tools_and_utilities", "hold norlario:smart_rotom", "use", "tick 1", "release", "tick 20", "screen");
            game.await("[packet] RotomPayload[action=1]");
            game.send("tick 5", "screen", "party bulbasaur 10 3", "battle", HEAL, "tick 12", "party", "battle end");
            game.send(OPEN).send(HEAL, "tick 3", "party").send(OPEN).send(HEAL, "tick 12");
            game.send("hold norlario:smart_rotom_pikachu").send(OPEN).send(POKEDEX, "tick 12");
            game.send("hold norlario:smart_rotom_sprigatito").send(OPEN).send(MAP, "tick 5", "screen");
            first = game.finish();
        }
        // The four phones in the tools tab.
        assertTrue(first.contains("[group] tools_and_utilities: [norlario:smart_rotom, norlario:smart_rotom_pikachu, "
                + "norlario:smart_rotom_sprigatito, norlario:smart_rotom_quaxly]"), first);
        // The first use opens the boot screen; the menu opens once the server accepted COMPLETE_BOOT.
        assertTrue(first.contains("[packet] RotomPayload[action=0]\n") && first.contains("[screen] com.norlario.client.BootScreen"), first);
        assertTrue(first.contains("[screen] com.norlario.client.MenuScreen"), first);
        // Refused in battle without using the cooldown, then healed, then the cooldown line.
        assertTrue(Pattern.compile("(?s)\\[CHAT] You can't do that during a battle\\.\n.*\\[CHAT] Party: bulbasaur Lv 10 HP 3/(\\d+);\n"
                + ".*\\[CHAT] Your Pokémon have been healed\\.\n.*\\[CHAT] Party: bulbasaur Lv 10 HP \\1/\\1;\n").matcher(first).find(), first);
        assertTrue(first.contains("[CHAT] Heal is available again in 30 seconds.\n"), first);
        assertTrue(first.contains("Playing sound cobblemon:block.healing_machine.active\n"), first);
        // The Pokédex screen packet.
        assertTrue(first.contains("PokedexUIPacket(RED, null) sent to") && first.contains("Playing sound cobblemon:item.pokedex.open\n"), first);
        // The map opens; without the waystones mod its request is answered by one empty last page.
        assertTrue(first.contains("[packet] RotomPayload[action=6]\n"), first);
        assertTrue(first.contains("[screen] com.norlario.client.RotomMapScreen"), first);
        // The map tile enters its section with the Pokédex click.
        assertTrue(first.contains("Playing sound cobblemon:item.pokedex.click\n"), first);
        assertTrue(Pattern.compile("\\[packet] WaystoneSyncPayload\\[snapshot=[0-9a-f-]+, last=true, entries=\\[]]").matcher(first).find(), first);
        // The settings file is written with its defaults; a new PC cooldown takes effect on the next start.
        Path settings = run.resolve("config/norlario.properties");
        assertTrue(Files.readString(settings).contains("pcCooldownSeconds=8\n"));
        Files.writeString(settings, Files.readString(settings).replace("pcCooldownSeconds=8", "pcCooldownSeconds=20"));

        String second;
        try (GameProcess game = start(run)) {
            game.send("hold norlario:smart_rotom_quaxly").send(OPEN).send("screen", PC, "tick 3", "pc").send(OPEN)
                    .send(PC, "tick 3", "battle", "pc", "battle end", "tick 12").send(OPEN).send(POKEDEX);
            game.await("PokedexUIPacket");
            // A player who reconnects is not held by the rate guard of the action just before.
            game.send("rejoin");
            await(game, "[game] Joined as", 2);
            game.send("hold norlario:smart_rotom_quaxly", "use", "release");
            await(game, "[packet] RotomPayload[action=1]", 4);
            second = game.send(POKEDEX, "tick 10").finish();
        }
        // The boot is saved: the menu opens at once.
        assertTrue(second.contains("[screen] com.norlario.client.MenuScreen") && !second.contains("action=0"), second);
        // A remote PC link usable while holding the phone out of battle, and the open-PC packet.
        assertTrue(second.contains("OpenPCPacket(") && second.contains("Playing sound cobblemon:block.pc.on\n"), second);
        assertTrue(second.contains("[CHAT] PC link to the PC of "), second);
        assertTrue(second.contains("[CHAT] No PC link\n"), second);
        // The Pokédex after reconnecting.
        assertEquals(2, second.split("PokedexUIPacket\\(").length - 1, second);
        // The edited cooldown.
        assertTrue(second.contains("[CHAT] PC is available again in 20 seconds.\n"), second);
        // The world identity is sent on join and kept in the world's saved data.
        Matcher a = IDENTITY.matcher(first), b = IDENTITY.matcher(second);
        assertTrue(a.find() && b.find(), second);
        assertEquals(a.group(1), b.group(1));
        assertTrue(Files.exists(run.resolve("saves/world/data/norlario_world_identity.dat")));
    }
}
