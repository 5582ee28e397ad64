/*
 * Turns a world UUID into an identifier string by digesting its UTF-8 text behind a fixed prefix.
 */
package com.norlario.community;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class HistoryScope {
    public static String world(UUID id) {
        return CommunityFiles.digest(("norlario-community-world:" + id).getBytes(
            StandardCharsets.UTF_8));
    }
}
