// Stand-in for Minecraft's ShaderProgram (intermediary class_5944): a core shader; loading reads and parses shaders/core/<name>.json, nothing is compiled.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonParser;

public class class_5944 implements AutoCloseable {
    private final String name;
    private final class_293 format;

    public class_5944(class_3300 factory, String name, class_293 format) throws IOException {
        class_2960 id = class_2960.method_60654(name);
        try (InputStream in = factory.open(class_2960.method_60655(id.method_12836(), "shaders/core/" + id.method_12832() + ".json"))) {
            JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("Invalid shader definition " + name, e);
        }
        this.name = name;
        this.format = format;
    }

    /** The game's own programs, which need no files here. */
    class_5944(String name, class_293 format) {
        this.name = name;
        this.format = format;
    }

    @Override
    public void close() {
    }
}
