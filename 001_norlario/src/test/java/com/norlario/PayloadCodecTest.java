/*
 * Round-trips each network payload through its codec and checks that oversized or forged values
 * are refused on both the encoding and the decoding side. Each payload gets a fresh buffer, so no
 * bytes left over from one case can leak into the next.
 */
package com.norlario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.norlario.community.CommunityPayload;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import org.junit.jupiter.api.Test;

class PayloadCodecTest {

    /**
     * A fresh, empty buffer for the cases that only encode, or only decode bytes written by hand.
     */
    private static class_9129 buffer() {
        return new class_9129(Unpooled.buffer());
    }

    /** Encodes into a fresh buffer and decodes from it; the bytes must be read to their end. */
    private static <T> T roundTrip(class_9139<class_9129, T> codec, T value) {
        ByteBuf bytes = Unpooled.buffer();
        codec.encode(new class_9129(bytes), value);
        T decoded = codec.decode(new class_9129(bytes));
        // Leftover bytes would mean the decoder skips a field that the encoder wrote, which
        // equality of the values alone would not reveal.
        assertEquals(0, bytes.readableBytes());
        return decoded;
    }

    @Test
    void payloadsSurviveTheirCodecs() {
        assertEquals(new RotomPayload(RotomPayload.SCAN_STOP), roundTrip(RotomPayload.CODEC, new RotomPayload(RotomPayload.SCAN_STOP)));

        ScanDetailsPayload details = new ScanDetailsPayload(UUID.randomUUID(), 57, "GIGANTIC", true, 31, 0, 15, 30, 2, 29);
        assertEquals(details, roundTrip(ScanDetailsPayload.CODEC, details));

        // The entries cover two dimensions, negative and large coordinates, a name with an
        // accented letter and an empty name.
        WaystoneSyncPayload page = new WaystoneSyncPayload(UUID.randomUUID(), true, List.of(
                new WaystoneSyncPayload.Entry(UUID.randomUUID(), class_2960.method_60655("minecraft", "the_nether"), new class_2338(-300, 64, 12), "Puerto Árbol"),
                new WaystoneSyncPayload.Entry(UUID.randomUUID(), class_2960.method_60655("minecraft", "overworld"), new class_2338(30_000, -60, -7), "")));
        assertEquals(page, roundTrip(WaystoneSyncPayload.CODEC, page));

        // Non-ASCII characters, including a multi-byte symbol, must survive inside the JSON text.
        CommunityPayload community = new CommunityPayload("{\"op\":\"feed\",\"text\":\"¡hola! ☕\"}");
        assertEquals(community, roundTrip(CommunityPayload.CODEC, community));
    }

    @Test
    void oversizedValuesAreRefused() {
        // One character past the shared 128 KiB limit, on either side.
        String oversized = "x".repeat(128 * 1024 + 1);
        assertThrows(RuntimeException.class, () -> CommunityPayload.CODEC.encode(buffer(), new CommunityPayload(oversized)));
        // The string is written straight into the buffer, bypassing CommunityPayload.CODEC, so
        // only the decoder's own check can refuse it.
        class_9129 sent = buffer();
        sent.method_10788(oversized, oversized.length());
        assertThrows(RuntimeException.class, () -> CommunityPayload.CODEC.decode(sent));
        assertThrows(RuntimeException.class, () -> ScanDetailsPayload.CODEC.encode(buffer(),
                new ScanDetailsPayload(UUID.randomUUID(), 1, "x".repeat(17), false, -1, -1, -1, -1, -1, -1)));

        List<WaystoneSyncPayload.Entry> entries = new ArrayList<>();
        // With i running from 0 up to PAGE_SIZE inclusive, this builds PAGE_SIZE + 1 entries, one
        // more than a page may carry.
        for (int i = 0; i <= WaystoneSyncPayload.PAGE_SIZE; i++)
            entries.add(new WaystoneSyncPayload.Entry(UUID.randomUUID(), class_2960.method_60656("overworld"), new class_2338(i, 0, 0), "w" + i));
        assertThrows(IllegalArgumentException.class,
                () -> WaystoneSyncPayload.CODEC.encode(buffer(), new WaystoneSyncPayload(UUID.randomUUID(), true, entries)));

        // A page header claiming 129 entries fails before any entry is read.
        class_9129 forged = buffer();
        // The fields are written in the order the codec reads a page header, so decoding gets as
        // far as the count before it fails.
        forged.method_10797(UUID.randomUUID());
        forged.method_52964(true);
        forged.method_10804(WaystoneSyncPayload.PAGE_SIZE + 1);
        assertThrows(IllegalArgumentException.class, () -> WaystoneSyncPayload.CODEC.decode(forged));
    }
}
