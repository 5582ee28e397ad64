/*
 * Uploads a small PNG through PhotoTransfer in two chunks and checks that finish accepts the file
 * only when its bytes match the digest declared when the transfer was opened. A matching upload
 * yields the exact bytes plus a thumbnail.png of the same 40 by 30 size; a mismatch makes finish
 * throw IOException with the message invalid_image.
 */
package com.norlario.community;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.UUID;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PhotoTransferTest {
    @Test
    void uploadFinishesOnlyWhenTheFileDigestMatches(@TempDir Path dir) throws Exception {
        var out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB), "png", out);
        byte[] png = out.toByteArray();

        try (var transfer = new PhotoTransfer(dir.resolve("good"), UUID.randomUUID(), png.length, CommunityFiles.digest(png))) {
            // Offsets are absolute: the second chunk starts at 10, right where the first one
            // ended.
            transfer.append(0, Arrays.copyOf(png, 10));
            transfer.append(10, Arrays.copyOfRange(png, 10, png.length));
            assertArrayEquals(png, Files.readAllBytes(transfer.finish()));
            assertEquals(new ImageTiles.Dimensions(40, 30), ImageTiles.dimensions(dir.resolve("good/thumbnail.png")));
        }
        try (var transfer = new PhotoTransfer(dir.resolve("bad"), UUID.randomUUID(), png.length, CommunityFiles.digest(new byte[0]))) {
            transfer.append(0, png);
            assertEquals("invalid_image", assertThrows(IOException.class, transfer::finish).getMessage());
        }
    }
}
