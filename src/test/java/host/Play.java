package host;

import app.ping.PingClient;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/** Test helper: one ping server and one example host for the test class's JVM, and what the host prints. */
final class Play {
    static final PingServer server;
    static final ExampleHost host = new ExampleHost();
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    static {
        try {
            // Port 0 lets the system pick a free port, which is read back through port().
            server = new PingServer(0);
            Thread t = new Thread(server::run);
            t.setDaemon(true);
            t.start();
            // Set before the host starts, so the client's connections find this server.
            System.setProperty("ping.server", "localhost:" + server.port());
            PrintStream console = System.out;
            // Tees everything printed into the buffer as well as the console, so run() can slice
            // out its own output.
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public synchronized void write(int b) {
                    printed.write(b);
                    console.write(b);
                }
            }, true, StandardCharsets.UTF_8));
            host.start();
        } catch (Exception e) {
            // A failure here makes every test class that uses Play fail to load.
            throw new ExceptionInInitializerError(e);
        }
    }

    private Play() {
    }

    /** Runs the lines and returns what the host printed meanwhile. */
    static String run(String... lines) {
        // Only output printed after this offset is returned, so each call sees just its own lines.
        int from = printed.size();
        for (String line : lines) host.run(line);
        return new String(printed.toByteArray(), StandardCharsets.UTF_8).substring(from);
    }

    static BufferedImage frame() throws Exception {
        File f = File.createTempFile("frame", ".png");
        f.deleteOnExit();
        run("frame " + f);
        return ImageIO.read(f);
    }

    /** Ticks until the mod has its session with the ping server (it connects 5 s after joining). */
    static void awaitSession() {
        for (int i = 0; i < 400 && !PingClient.getInstance().hasSession(); i++) run("tick");
        if (!PingClient.getInstance().hasSession()) throw new AssertionError("no session with the ping server");
    }

    /** Whether a pixel of the colour is within the box. */
    static boolean painted(BufferedImage img, int rgb, int x1, int y1, int x2, int y2) {
        // The box is clipped to the image, with x2 and y2 exclusive, and alpha is masked off
        // before comparing.
        for (int x = Math.max(0, x1); x < Math.min(img.getWidth(), x2); x++)
            for (int y = Math.max(0, y1); y < Math.min(img.getHeight(), y2); y++)
                if ((img.getRGB(x, y) & 0xFFFFFF) == rgb) return true;
        return false;
    }

    /** Another player's client, speaking the ping server's protocol on a plain socket. */
    static final class Peer implements AutoCloseable {
        private final Socket socket;
        private final PrintWriter out;
        private final BufferedReader in;

        Peer(String user, String team) throws Exception {
            socket = new Socket("localhost", server.port());
            // A read timeout, so next() fails instead of hanging when a message never comes.
            socket.setSoTimeout(10_000);
            out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // A null team is written as a JSON null rather than a string.
            send("{\"type\":\"hello\",\"user\":\"" + user + "\",\"state\":\"\",\"team\":" + (team == null ? null : "\"" + team + "\"") + "}");
        }

        void send(String json) {
            out.println(json);
        }

        /** The next message of the type; fails on the read timeout. */
        JsonObject next(String type) throws Exception {
            while (true) {
                JsonObject msg = new Gson().fromJson(in.readLine(), JsonObject.class);
                // Messages of other types are read and discarded.
                if (msg.get("type").getAsString().equals(type)) return msg;
            }
        }

        @Override
        public void close() throws Exception {
            socket.close();
        }
    }
}
