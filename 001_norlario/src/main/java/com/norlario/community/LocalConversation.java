/*
 * Keeps one peer's message history as a JSON-lines file and a read cursor in that peer's
 * directory, mirrored in memory by a list and an id map holding the same row objects. append gives
 * each new row an increasing localSeq. unread counts text and photo rows from others past the
 * cursor, and markRead moves the cursor to the latest sequence. A shared activity.json in the
 * history root keeps a global counter and each peer's latest value. delivered and failed change
 * rows in place and rewrite the whole file, while delete removes the directory and the peer's
 * activity entry.
 */
package com.norlario.community;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class LocalConversation {
    private final Path directory;
    private final Path activityFile;
    private final String peerId;
    /**
     * The list and map share row objects, so flag changes made through byId appear in the list
     * that rewrite writes out.
     */
    private final List<JsonObject> messages = new ArrayList<>();
    private final Map<String, JsonObject> byId = new HashMap<>();
    private long readSequence;
    private long sequence;
    private long activity;

    public LocalConversation(Path historyRoot, UUID peer) throws IOException {
        this.peerId = peer.toString();
        activityFile = historyRoot.resolve("activity.json");
        // The absolute, normalized form is what delete compares walked paths against.
        directory = historyRoot.resolve(peerId).toAbsolutePath().normalize();
        JsonObject index = CommunityFiles.read(activityFile);
        if (index.has("peers")) activity = CommunityFiles.number(index.getAsJsonObject("peers"), peerId);
        Path file = directory.resolve("messages.jsonl");
        // A repeated id in the file keeps both rows in the list, but the map points to the later
        // one.
        if (Files.exists(file)) try (var in = Files.newBufferedReader(file)) {
            String line;
            while ((line = in.readLine()) != null) {
                JsonObject row = JsonParser.parseString(line).getAsJsonObject();
                messages.add(row);
                byId.put(CommunityFiles.str(row, "id"), row);
                sequence = Math.max(sequence, CommunityFiles.number(row, "localSeq"));
            }
        }
        Path cursor = directory.resolve("read.json");
        if (Files.exists(cursor)) {
            readSequence = CommunityFiles.number(CommunityFiles.read(cursor), "sequence");
        } else {
            // Without a cursor, every loaded message counts as read: a file with localSeq 1..5
            // gives readSequence 5 and an unread count of 0.
            readSequence = sequence;
            CommunityFiles.atomic(cursor, CommunityFiles.object("sequence", readSequence));
        }
    }
    /**
     * Only rows whose sender differs from self and whose op is text or photo count.
     */
    public long unread(String self) {
        return messages.stream().filter(m -> CommunityFiles.number(m, "localSeq") > readSequence
            && !CommunityFiles.str(m, "sender").equals(self)
            && Set.of("text", "photo").contains(CommunityFiles.str(m, "op"))).count();
    }
    public void markRead() throws IOException {
        if (readSequence == sequence) return;
        readSequence = sequence;
        CommunityFiles.atomic(directory.resolve("read.json"), CommunityFiles.object("sequence", readSequence));
    }
    public long receivedAt(String id) {
        JsonObject row = byId.get(id); return row == null ? 0 : CommunityFiles.number(row, "received");
    }
    /**
     * Deep copies keep callers from altering the shared rows.
     */
    public List<JsonObject> messages() {
        return messages.stream().map(JsonObject::deepCopy).toList();
    }
    public long activity() { return activity; }
    public Path attachments() throws IOException {
        Path path = directory.resolve("attachments"); Files.createDirectories(path); return path;
    }

    public boolean append(JsonObject message) throws IOException {
        String id = CommunityFiles.str(message, "id");
        if (byId.containsKey(id)) return false;
        JsonObject row = message.deepCopy();
        row.addProperty("localSeq", ++sequence);
        Files.createDirectories(directory);
        // The cursor is written again here because delete removes the whole directory, read.json
        // included.
        if (!Files.exists(directory.resolve("read.json")))
            CommunityFiles.atomic(directory.resolve("read.json"),
                CommunityFiles.object("sequence", readSequence));
        Files.writeString(directory.resolve("messages.jsonl"), CommunityFiles.JSON.toJson(row) + "\n",
            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        messages.add(row);
        byId.put(id, row);
        // The index is reread from disk on each append, and the global seq goes up by one and
        // becomes this peer's activity. Example: seq 41 becomes 42 in both places.
        JsonObject index = CommunityFiles.read(activityFile);
        activity = CommunityFiles.number(index, "seq") + 1;
        index.addProperty("seq", activity);
        if (!index.has("peers")) index.add("peers", new JsonObject());
        index.getAsJsonObject("peers").addProperty(peerId, activity);
        CommunityFiles.atomic(activityFile, index);
        return true;
    }

    public void delivered(String id) throws IOException { delivered(id, System.currentTimeMillis()); }
    public void delivered(String id, long received) throws IOException {
        JsonObject m = byId.get(id);
        // A delivered row is skipped unless it is also marked failed, so a failed message can
        // later be marked delivered.
        if (m == null || (m.has("delivered") && m.get("delivered").getAsBoolean()
            && (!m.has("failed") || !m.get("failed").getAsBoolean()))) return;
        m.addProperty("delivered", true);
        m.addProperty("failed", false);
        if (received > 0) m.addProperty("received", received);
        m.addProperty("acknowledged", System.currentTimeMillis());
        rewrite();
    }
    public void failed(String id) throws IOException {
        JsonObject m = byId.get(id);
        if (m == null || (m.has("failed") && m.get("failed").getAsBoolean())) return;
        m.addProperty("failed", true);
        rewrite();
    }

    /**
     * The rows are written to messages.tmp first and then moved over the original, which replaces
     * the whole file in one move.
     */
    private void rewrite() throws IOException {
        if (messages.isEmpty()) return;
        Path file = directory.resolve("messages.jsonl"), tmp = file.resolveSibling("messages.tmp");
        try (var out = Files.newBufferedWriter(tmp)) {
            for (JsonObject m : messages) { out.write(CommunityFiles.JSON.toJson(m)); out.newLine(); }
        }
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
    }

    public void delete() throws IOException {
        if (Files.exists(directory)) try (var paths = Files.walk(directory)) {
            // Reverse order deletes files before their parent directories, and any path that
            // normalizes outside the directory throws.
            for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) {
                if (!path.normalize().startsWith(directory)) throw new SecurityException();
                Files.delete(path);
            }
        }
        // sequence resets too, so the next append starts localSeq at 1 again.
        messages.clear(); byId.clear(); readSequence = sequence = activity = 0;
        JsonObject index = CommunityFiles.read(activityFile);
        if (index.has("peers")) {
            index.getAsJsonObject("peers").remove(peerId);
            CommunityFiles.atomic(activityFile, index);
        }
    }
}
