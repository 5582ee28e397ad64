/*
 * Receives one photo upload chunk by chunk into original.part in the given directory. The
 * constructor checks the declared size and a 64-character lowercase hex hash, then creates a fresh
 * part file. append accepts only the chunk that starts at the current offset. finish checks size
 * and digest, writes a thumbnail and renames the part to original.png, and close removes any part
 * left behind.
 */
package com.norlario.community;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.UUID;

public final class PhotoTransfer implements AutoCloseable {
    public final UUID id;
    public final long expected;
    private final String hash;
    private final Path directory;
    private final Path part;
    private long offset;
    private long lastProgress = System.nanoTime();

    public PhotoTransfer(Path directory, UUID id, long expected, String hash) throws IOException {
        if (expected <= 0 || !hash.matches("[0-9a-f]{64}")) throw new IOException("invalid_image");
        this.directory = directory; this.id = id; this.expected = expected; this.hash = hash;
        Files.createDirectories(directory);
        if (Files.getFileStore(directory).getUsableSpace() < expected) throw new IOException("disk_full");
        part = directory.resolve("original.part"); Files.deleteIfExists(part); Files.createFile(part);
    }
    public long offset() { return offset; }
    /**
     * A transfer counts as expired once 60 seconds pass on the monotonic clock with no accepted
     * chunk.
     */
    public boolean expired() { return System.nanoTime() - lastProgress > 60_000_000_000L; }
    public void append(long at, byte[] data) throws IOException {
        // The chunk must also fit within the declared size: with expected 30000, the chunk at
        // offset 24576 may be at most 5424 bytes.
        if (at != offset || data.length == 0 || data.length > 24_576
            || data.length > expected - offset) throw new IOException("transfer_order");
        if (Files.getFileStore(directory).getUsableSpace() < data.length) throw new IOException("disk_full");
        Files.write(part, data, StandardOpenOption.APPEND); offset += data.length;
        lastProgress = System.nanoTime();
    }
    public boolean complete() { return offset == expected; }
    public Path finish() throws IOException {
        if (!complete() || !CommunityFiles.digest(part).equals(hash)) throw new IOException("invalid_image");
        ImageTiles.prepare(part, directory.resolve("thumbnail.png"));
        Path original = directory.resolve("original.png");
        Files.move(part, original, StandardCopyOption.REPLACE_EXISTING);
        return original;
    }
    @Override public void close() throws IOException { Files.deleteIfExists(part); }
}
