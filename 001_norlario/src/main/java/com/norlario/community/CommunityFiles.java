package com.norlario.community;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.UUID;

/**
 * JSON rows, ids and digests shared by the community store, the server and the client. Every
 * member is stateless, so it may be called from any thread.
 */
public final class CommunityFiles {
    /** Compact output: one JSON value per line. */
    public static final Gson JSON = new Gson();

    private CommunityFiles() {}

    /**
     * Alternating key and value. JSON values are added as they are; anything else goes through
     * JSON, so collections become arrays.
     */
    public static JsonObject object(Object... keyValues) {
        JsonObject out = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) out.add((String) keyValues[i],
            keyValues[i + 1] instanceof JsonElement value ? value : JSON.toJsonTree(keyValues[i + 1]));
        return out;
    }

    /**
     * "" when the key is missing or null.
     */
    public static String str(JsonObject row, String key) {
        JsonElement value = row.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /**
     * 0 when the key is missing, null or not a number.
     */
    public static long number(JsonObject row, String key) {
        return row.get(key) instanceof JsonPrimitive value && value.isNumber() ? value.getAsLong() : 0;
    }

    /**
     * The error message is sent to the client as its error key.
     */
    public static String text(JsonObject row, String key, int max) {
        String text = str(row, key);
        if (text.length() > max) throw new IllegalArgumentException("invalid_request");
        return text;
    }

    /**
     * Ids are UUID strings. The canonical form is safe as a single file or folder name.
     */
    public static String id(String id) {
        try {
            return UUID.fromString(id).toString();
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("invalid_request");
        }
    }

    /**
     * Lowercase hex SHA-256, 64 characters.
     */
    public static String digest(byte[] data) {
        return HexFormat.of().formatHex(sha256().digest(data));
    }

    public static String digest(Path file) throws IOException {
        MessageDigest sha = sha256();
        try (InputStream in = Files.newInputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) sha.update(buffer, 0, n);
        }
        return HexFormat.of().formatHex(sha.digest());
    }

    private static MessageDigest sha256() {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * An empty object when the file does not exist. A file that is not a JSON object throws.
     */
    public static JsonObject read(Path file) throws IOException {
        if (!Files.exists(file)) return new JsonObject();
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    /**
     * Writes to a uniquely named sibling and moves it over the target, so readers never see a
     * half-written file. Missing parent folders are created.
     */
    public static void atomic(Path file, JsonElement value) throws IOException {
        Files.createDirectories(file.getParent());
        Path tmp = file.resolveSibling(file.getFileName() + "." + UUID.randomUUID() + ".tmp");
        try {
            Files.writeString(tmp, JSON.toJson(value), StandardCharsets.UTF_8);
            try {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } finally {
            Files.deleteIfExists(tmp);
        }
    }
}
