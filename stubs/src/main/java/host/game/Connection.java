// Stand-in for the game's network connection (Minecraft's ClientConnection): one end of a two-way pipe of byte frames
// between a client and a server. Payloads and the host's own packets are encoded to bytes before they enter it and
// decoded after they leave it (see Play), so single player (pair()) and a socket (socket()) carry the same.
package host.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public interface Connection {
    /** Hands one frame to the other end; dropped once closed. */
    void send(byte[] frame);

    /** The next frame from the other end, or null when none is waiting. */
    byte[] poll();

    /** Closes both directions. */
    void close();

    /** True once either end closed. */
    boolean closed();

    /** Two ends in one process: what one sends, the other polls (single player). */
    static Connection[] pair() {
        Queue<byte[]> toServer = new ConcurrentLinkedQueue<>(), toClient = new ConcurrentLinkedQueue<>();
        AtomicBoolean closed = new AtomicBoolean();
        return new Connection[] {new InProcess(toServer, toClient, closed), new InProcess(toClient, toServer, closed)};
    }

    record InProcess(Queue<byte[]> out, Queue<byte[]> in, AtomicBoolean shut) implements Connection {
        @Override public void send(byte[] frame) {
            if (!closed()) out.add(frame);
        }

        @Override public byte[] poll() {
            return in.poll();
        }

        @Override public void close() {
            shut.set(true);
        }

        @Override public boolean closed() {
            return shut.get();
        }
    }

    /** One end of a TCP connection: each frame goes as its length (an int) and its bytes; a thread reads what arrives. */
    static Connection socket(Socket socket) throws IOException {
        Queue<byte[]> in = new ConcurrentLinkedQueue<>();
        AtomicBoolean ended = new AtomicBoolean();
        DataInputStream input = new DataInputStream(socket.getInputStream());
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    byte[] frame = new byte[input.readInt()];
                    input.readFully(frame);
                    in.add(frame);
                }
            } catch (IOException e) {
                ended.set(true);
            }
        }, "Connection " + socket.getRemoteSocketAddress());
        reader.setDaemon(true);
        reader.start();
        return new Tcp(socket, new DataOutputStream(socket.getOutputStream()), in, ended);
    }

    /** Frames that arrived before the other end closed are still polled; closed() is true once they are gone. */
    record Tcp(Socket socket, DataOutputStream out, Queue<byte[]> in, AtomicBoolean ended) implements Connection {
        @Override public synchronized void send(byte[] frame) {
            if (socket.isClosed()) return;
            try {
                out.writeInt(frame.length);
                out.write(frame);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        @Override public byte[] poll() {
            return in.poll();
        }

        @Override public void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        @Override public boolean closed() {
            return socket.isClosed() || ended.get() && in.isEmpty();
        }
    }
}
