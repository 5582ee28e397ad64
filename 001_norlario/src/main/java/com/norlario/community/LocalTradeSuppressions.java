/*
 * Keeps a set of ids, each passed through CommunityFiles.id, in the JSON file's ids array. The
 * constructor loads the set once, contains checks only memory, and add writes the whole set back
 * atomically after each batch.
 */
package com.norlario.community;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class LocalTradeSuppressions {
    private final Path file;
    private final Set<String> ids = new HashSet<>();

    public LocalTradeSuppressions(Path file) throws IOException {
        this.file = file;
        JsonObject data = CommunityFiles.read(file);
        if (data.has("ids")) for (JsonElement id : data.getAsJsonArray("ids"))
            ids.add(CommunityFiles.id(id.getAsString()));
    }

    /**
     * The argument is compared as given, without passing through CommunityFiles.id.
     */
    public boolean contains(String id) { return ids.contains(id); }

    public void add(Collection<String> entries) throws IOException {
        for (String id : entries) ids.add(CommunityFiles.id(id));
        CommunityFiles.atomic(file, CommunityFiles.object("ids", ids));
    }
}
