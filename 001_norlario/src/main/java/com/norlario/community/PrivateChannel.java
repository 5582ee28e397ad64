/*
 * Runs a Noise XX handshake over Curve25519, ChaChaPoly and SHA-256 with a long-lived 32-byte
 * local key, then encrypts and decrypts frames. Callers follow action() and alternate
 * writeHandshake and readHandshake. When the handshake reaches SPLIT, finish records the remote
 * static key and creates the transport ciphers. encrypt and decrypt refuse to run until verify has
 * matched the remote key against a pinned hex string, and safetyCode gives both sides the same
 * code to compare. close clears verification and destroys the key state.
 */
package com.norlario.community;

import com.southernstorm.noise.protocol.CipherStatePair;
import com.southernstorm.noise.protocol.HandshakeState;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HexFormat;

public final class PrivateChannel implements AutoCloseable {
    public static final String PROTOCOL = "Noise_XX_25519_ChaChaPoly_SHA256";
    private final HandshakeState handshake;
    private CipherStatePair transport;
    private final byte[] localPublic = new byte[32];
    private byte[] remotePublic;
    private boolean verified;

    public PrivateChannel(byte[] privateKey, boolean initiator, String context) throws Exception {
        handshake = new HandshakeState(PROTOCOL,
            initiator ? HandshakeState.INITIATOR : HandshakeState.RESPONDER);
        handshake.getLocalKeyPair().setPrivateKey(privateKey, 0);
        handshake.getLocalKeyPair().getPublicKey(localPublic, 0);
        // Noise mixes the prologue into the handshake hash, so both sides must pass the same
        // context or the handshake fails.
        byte[] prologue = ("NorlaRio Community v1\n" + context).getBytes(StandardCharsets.UTF_8);
        handshake.setPrologue(prologue, 0, prologue.length);
        handshake.start();
    }

    public static byte[] identity(Path file) throws Exception {
        if (Files.exists(file)) {
            byte[] key = Files.readAllBytes(file);
            if (key.length != 32) throw new IOException("Invalid local identity");
            return key;
        }
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        Files.createDirectories(file.getParent());
        // CREATE_NEW fails instead of overwriting if the file appears in the meantime. Owner-only
        // permissions apply only where POSIX attributes are supported.
        Files.write(file, key, StandardOpenOption.CREATE_NEW);
        try { Files.setPosixFilePermissions(file,
            PosixFilePermissions.fromString("rw-------")); }
        catch (UnsupportedOperationException ignored) {}
        return key;
    }

    public int action() { return handshake.getAction(); }
    public byte[] writeHandshake() throws Exception {
        byte[] data = new byte[256];
        int len = handshake.writeMessage(data, 0, new byte[0], 0, 0);
        finish();
        return Arrays.copyOf(data, len);
    }
    public void readHandshake(byte[] data) throws Exception {
        // Oversized handshake messages are rejected before parsing, matching the 256-byte buffers
        // used on both paths.
        if (data.length > 256) throw new SecurityException();
        handshake.readMessage(data, 0, data.length, new byte[256], 0);
        finish();
    }
    private void finish() {
        // The null check makes sure split runs only once, even if finish is reached again.
        if (transport == null && handshake.getAction() == HandshakeState.SPLIT) {
            remotePublic = new byte[32];
            handshake.getRemotePublicKey().getPublicKey(remotePublic, 0);
            transport = handshake.split();
        }
    }
    public boolean ready() { return transport != null; }
    public String remoteIdentity() {
        if (!ready()) return "";
        return HexFormat.of().formatHex(remotePublic);
    }
    public String safetyCode() {
        if (!ready()) return "";
        String localHex = HexFormat.of().formatHex(localPublic);
        String remoteHex = remoteIdentity();
        // Sorting the two hex keys means both peers concatenate them in the same order and get the
        // same digest.
        String ordered = localHex.compareTo(remoteHex) < 0
            ? localHex + remoteHex : remoteHex + localHex;
        String digest = CommunityFiles.digest(ordered.getBytes(StandardCharsets.US_ASCII));
        // The first 48 hex characters are split into eight space-separated groups of six, for
        // example abc123 def456 and so on.
        return String.join(" ", digest.substring(0, 48).split("(?<=\\G.{6})"));
    }
    public void verify(String pinned) {
        // The comparison is constant-time and on exact bytes, so the pinned value must be the
        // lowercase hex that HexFormat.of produces.
        verified = ready() && MessageDigest.isEqual(
            pinned.getBytes(StandardCharsets.US_ASCII),
            remoteIdentity().getBytes(StandardCharsets.US_ASCII));
    }
    public boolean verified() { return verified; }
    public byte[] encrypt(byte[] plain) throws Exception {
        // Plaintext is capped at 24_576 bytes, and the 16-byte tag brings ciphertext to at most
        // 24_592, the cap in decrypt.
        if (!verified || plain.length > 24_576) throw new SecurityException(
            "Unverified identity or invalid frame");
        byte[] out = new byte[plain.length + 16];
        int n = transport.getSender().encryptWithAd(null, plain, 0, out, 0, plain.length);
        return Arrays.copyOf(out, n);
    }
    public byte[] decrypt(byte[] cipher) throws Exception {
        if (!verified || cipher.length > 24_592) throw new SecurityException(
            "Unverified identity or invalid frame");
        byte[] out = new byte[cipher.length];
        int n = transport.getReceiver().decryptWithAd(null, cipher, 0, out, 0, cipher.length);
        return Arrays.copyOf(out, n);
    }
    @Override public void close() {
        verified = false; if (transport != null) transport.destroy(); handshake.destroy();
    }
}
