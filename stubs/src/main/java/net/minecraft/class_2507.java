// Stand-in for Minecraft's NbtIo (intermediary class_2507): reads and writes gzip-compressed NBT files.
package net.minecraft;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class class_2507 {
    private class_2507() {}

    /** Reads a file holding one named root compound. */
    public static class_2487 readCompressed(Path file) throws IOException {
        // Reads with no size limit in this stub, unlike Minecraft's NbtIo.readCompressed, which
        // takes an NbtSizeTracker that bounds the read.
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
            if (in.readByte() != 10) throw new IOException("Root tag must be a compound");
            in.readUTF();
            return class_2487.read(in);
        }
    }

    public static void writeCompressed(class_2487 nbt, Path file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
            out.writeByte(10);
            out.writeUTF("");
            nbt.method_10713(out);
        }
    }
}
