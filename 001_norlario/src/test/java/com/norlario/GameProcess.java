package com.norlario;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Plays the game the way start.sh does: host.Launcher in a JVM of its own, driven by console lines on standard input.
 * Each process has its own static state, as each real player does.
 */
public final class GameProcess implements AutoCloseable {
    private final Process process;
    private final PrintWriter console;
    private final StringBuffer output = new StringBuffer();

    private GameProcess(Path run, String main, List<String> args) throws IOException {
        Files.createDirectories(run);
        List<String> command = new ArrayList<>(List.of(ProcessHandle.current().info().command().orElse("java"),
                "--enable-native-access=ALL-UNNAMED", "-cp", System.getProperty("surefire.test.class.path",
                        System.getProperty("java.class.path")), main));
        command.addAll(args);
        process = new ProcessBuilder(command).directory(run.toFile()).redirectErrorStream(true).start();
        console = new PrintWriter(process.getOutputStream(), true, StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) output.append(line).append('\n');
            } catch (IOException ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** Starts {@code host.Launcher} with these arguments (e.g. {@code client --world <file>}) in the run folder. */
    public static GameProcess start(Path run, String... args) throws IOException {
        return new GameProcess(run, "host.Launcher", List.of(args));
    }

    /** The same through another main class that plays as {@code host.Launcher} does, then reports on the game. */
    public static GameProcess start(Path run, Class<?> main, String... args) throws IOException {
        return new GameProcess(run, main.getName(), List.of(args));
    }

    /** A dedicated server on a free port of 127.0.0.1 (run folder {@code <run>/server}), listening once this returns. */
    public static GameProcess server(Path run, Path world) throws Exception {
        String port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = String.valueOf(free.getLocalPort());
        }
        GameProcess server = start(run.resolve("server"), "server", "--world", world.toString(), "--port", port);
        server.await("Listening on");
        return server;
    }

    /** A player joining that server (run folder {@code <run>/<name>}) once it is in the world. */
    public static GameProcess join(Path run, Path world, GameProcess server, String name) throws Exception {
        GameProcess player = start(run.resolve(name), "client", "--world", world.toString(), "--port", server.port(),
                "--name", name, "--chunks", "1");
        player.await("[game] Joined as " + name);
        return player;
    }

    /** The port a server started by {@link #server} listens on. */
    public String port() {
        String out = output();
        return out.substring(out.indexOf("Listening on")).replaceAll("(?s)^Listening on [^:]*:(\\d+).*", "$1");
    }

    /** Single player on a world file with this text: runs the console lines, quits and returns all it printed. */
    public static String play(Path run, String world, String... lines) throws Exception {
        Path file = Files.writeString(run.resolve("world.txt"), world);
        try (GameProcess game = start(run, "client", "--world", file.toString(), "--chunks", "2")) {
            game.send(lines);
            return game.finish();
        }
    }

    public GameProcess send(String... lines) {
        for (String line : lines) console.println(line);
        return this;
    }

    /** Waits (at most 60 s) until the output holds {@code text}, and returns the output so far. */
    public String await(String text) throws InterruptedException {
        for (long end = System.nanoTime() + 60_000_000_000L; !output.toString().contains(text); Thread.sleep(50)) {
            if (System.nanoTime() > end || !process.isAlive() && !output.toString().contains(text))
                throw new AssertionError("No \"" + text + "\" in:\n" + output);
        }
        return output.toString();
    }

    /** Sends the lines and a {@code screen} until the screen shows the text (at most 60 s; "" takes the first); returns that dump. */
    public String until(String text, String... lines) throws InterruptedException {
        return until("screen", "[hud]", text, lines);
    }

    /** Sends the lines and a {@code textures} until the screen drew a texture whose line holds the text (at most 60 s); returns that dump. */
    public String untilDrawn(String text, String... lines) throws InterruptedException {
        return until("textures", "[hud textures]", text, lines);
    }

    /** Sends the lines and the dump command until the dump's screen part (up to {@code end}) holds the text. */
    private String until(String command, String end, String text, String... lines) throws InterruptedException {
        for (long stop = System.nanoTime() + 60_000_000_000L; System.nanoTime() < stop; ) {
            int mark = output().length();
            send(lines).send(command);
            while (output().indexOf(end, mark) < 0 && System.nanoTime() < stop) Thread.sleep(20);
            String out = output();
            int at = out.indexOf("[" + command + "]", mark);
            String dump = at < 0 ? "" : out.substring(at, Math.max(at, out.indexOf(end, mark)));
            if (dump.contains(text)) return dump;
        }
        throw new AssertionError("The " + command + " never showed \"" + text + "\":\n" + output());
    }

    /** Quits and returns everything it printed. */
    public String finish() throws InterruptedException {
        send("quit");
        console.close();
        if (!process.waitFor(120, TimeUnit.SECONDS)) throw new AssertionError("Did not quit:\n" + output);
        Thread.sleep(100);
        return output.toString();
    }

    public String output() {
        return output.toString();
    }

    @Override
    public void close() {
        process.destroyForcibly();
    }
}
