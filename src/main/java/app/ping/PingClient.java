/*
 * Keeps two line-delimited JSON connections to the server named by the ping.server property. The
 * team connection sends a hello, then status, report, enemy and timed messages. The chat
 * connection only subscribes and hands what arrives to a listener. Each connection gets a daemon
 * reader thread from listen; team messages are passed to the client executor and applied there,
 * updating the player list, the session flag, PingManager and PingTracker. A reader that ends
 * disconnects only if its socket is still the current one, and chat failures or closes set a retry
 * time that isChatBusy reports until it passes.
 */
package app.ping;

import com.aldelin.AldeLin;
import com.aldelin.client.AldeLinClient;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_3417;

/**
 * Link to the team ping server (system property ping.server, host:port):
 * one JSON object a line, the team connection and the cross-planet chat connection.
 */
public class PingClient {

    /**
     * The single shared instance; the constructor is private, so getInstance is the only way to
     * reach it.
     */
    private static final PingClient instance = new PingClient();
    private static final Gson gson = new Gson();
    /**
     * How long isChatBusy keeps reporting busy after a chat connection fails or is closed, in
     * milliseconds.
     */
    private static final long CHAT_RETRY_MS = 10_000;

    /** A team member, as the server lists it. */
    public static class Member {
        /**
         * Filled by Gson from the "players" array of a team message; other fields of each entry
         * are dropped.
         */
        public String username;
    }

    /**
     * Volatile because reader threads and the client thread read these fields while connect and
     * disconnect write them under the instance lock.
     */
    private volatile Socket socket;
    private volatile PrintWriter out;
    /**
     * Set only when a team message is applied and cleared by disconnect, so hasSession means the
     * server has answered the hello on this connection.
     */
    private volatile boolean session;
    /**
     * Replaced as a whole, never changed in place; stays empty until a team message arrives.
     */
    private volatile List<Member> players = List.of();

    private volatile Socket chatSocket;
    private volatile boolean chatConnecting;
    /**
     * Wall-clock time in milliseconds before which isChatBusy stays true; 0 until the first chat
     * failure or close.
     */
    private volatile long chatRetryAt;
    private volatile Consumer<JsonObject> chatListener;

    public static PingClient getInstance() {
        return instance;
    }

    private PingClient() {
    }

    // ── Team connection ────────────────────────────────────────────────────

    public synchronized void connect(String username, String state) {
        // Drops any earlier connection first, so its reader's close callback later finds a
        // different socket and does nothing; this also resets the session and the player list.
        disconnect();
        try {
            Socket s = open();
            // The writer autoflushes, so each println goes out at once; it is set before socket so
            // send works as soon as the connection counts as open.
            out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
            socket = s;
            JsonObject hello = message("hello");
            hello.addProperty("user", username);
            hello.addProperty("state", state);
            hello.addProperty("team", Settings.getInstance().getSavedTeamCode(AldeLinClient.currentServer));
            send(hello);
            // Each parsed line is passed to execute, so apply runs on the client thread; the close
            // callback compares sockets so that a reader left over from an older connection cannot
            // disconnect a newer one.
            listen(s, msg -> class_310.method_1551().execute(() -> apply(msg)), () -> {
                if (socket == s) disconnect();
            });
        } catch (IOException | RuntimeException e) {
            // Failures are only logged. An unset ping.server, for example, splits to one empty
            // part and open throws ArrayIndexOutOfBoundsException, which ends here.
            AldeLin.LOGGER.warn("Ping server connection failed: {}", e.getMessage());
        }
    }

    public synchronized void disconnect() {
        // The fields are cleared before the socket is closed, so isConnected turns false and send
        // does nothing at once; closing then ends the reader, whose callback finds socket no
        // longer equal to s.
        Socket s = socket;
        socket = null;
        out = null;
        session = false;
        players = List.of();
        close(s);
    }

    public boolean isConnected() {
        Socket s = socket;
        return s != null && !s.isClosed();
    }

    public boolean hasSession() {
        return isConnected() && session;
    }

    public List<Member> getPlayers() {
        return players;
    }

    /**
     * Like every send method, this silently drops the message while no connection is open, because
     * send checks out.
     */
    public void sendPlayerStatus(int x, int y, int z, String dimension, float hp, String direction, String location) {
        JsonObject msg = position("status", x, y, z);
        msg.addProperty("dimension", dimension);
        msg.addProperty("hp", hp);
        msg.addProperty("direction", direction);
        msg.addProperty("location", location);
        send(msg);
    }

    public void sendPingReport(String player, float hp, String hpTier, String enemy, float enemyHp, String enemyTier,
                               String location, String coords, int x, int y, int z) {
        JsonObject msg = position("report", x, y, z);
        msg.addProperty("player", player);
        msg.addProperty("hp", hp);
        msg.addProperty("hpTier", hpTier);
        msg.addProperty("enemy", enemy);
        msg.addProperty("enemyHp", enemyHp);
        msg.addProperty("enemyTier", enemyTier);
        msg.addProperty("location", location);
        msg.addProperty("coords", coords);
        send(msg);
    }

    public void sendEnemyPing(String name, int x, int y, int z) {
        JsonObject msg = position("enemy", x, y, z);
        msg.addProperty("name", name);
        send(msg);
    }

    public void sendTimedPing(String name, int x, int y, int z) {
        JsonObject msg = position("timed", x, y, z);
        msg.addProperty("name", name);
        // The sender's clock time goes with the message; receivers pass it to updateEnemy as the
        // time the enemy was last seen.
        msg.addProperty("time", System.currentTimeMillis());
        send(msg);
    }

    /** Applies what the server sent; runs on the client thread. */
    private void apply(JsonObject msg) {
        // Types other than the five handled here fall to default and are ignored.
        switch (msg.get("type").getAsString()) {
            case "team" -> {
                // The TypeToken keeps the generic List<Member> type, so Gson builds Member objects
                // and not maps.
                players = gson.fromJson(msg.get("players"), new TypeToken<List<Member>>() { }.getType());
                session = true;
            }
            case "status" -> {
                // Each status becomes a LOCATION alert with a fresh random id, its note taken from
                // "location" and colour 0. Absent text fields become null through text.
                PingManager.getInstance().addPing(new AlertPing(UUID.randomUUID(), text(msg, "from"), pos(msg),
                        msg.get("hp").getAsFloat(), text(msg, "direction"), text(msg, "dimension"),
                        AlertPing.Type.LOCATION, text(msg, "location"), 0));
                class_310 mc = class_310.method_1551();
                float vol = Settings.getInstance().getPingSoundVolume();
                // The sound plays only when the volume setting is above zero and field_1724 is not
                // null, at 0.7 times the setting: a setting of 2 gives 1.4.
                if (vol > 0 && mc.field_1724 != null) {
                    mc.field_1724.method_5783(class_3417.field_14622.comp_349(), vol * 0.7f, 1.8f);
                }
            }
            // A report adds a new enemy ping, while enemy and timed messages act on an enemy
            // already tracked under that name.
            case "report" -> PingTracker.getInstance().addPing(new EnemyPing(text(msg, "enemy"), pos(msg)));
            case "enemy" -> PingTracker.getInstance().moveEnemy(text(msg, "name"),
                    msg.get("x").getAsInt(), msg.get("y").getAsInt(), msg.get("z").getAsInt());
            case "timed" -> PingTracker.getInstance().updateEnemy(text(msg, "name"), pos(msg), msg.get("time").getAsLong());
            default -> { }
        }
    }

    // ── Cross-planet chat connection ───────────────────────────────────────

    public void setChatListener(Consumer<JsonObject> listener) {
        this.chatListener = listener;
    }

    /** Subscribes to the status pings of players whose state is {@code state}. */
    public synchronized void connectChat(String username, String state) {
        // Set before the blocking connect so isChatBusy reports busy throughout; finally clears it
        // on success and on failure.
        chatConnecting = true;
        try {
            Socket s = open();
            JsonObject subscribe = message("chat");
            subscribe.addProperty("user", username);
            subscribe.addProperty("state", state);
            // The writer is not kept: after this subscribe line nothing more is written on the
            // chat socket.
            new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true)
                    .println(gson.toJson(subscribe));
            // Stored only after the subscribe line is written, so a failure before this point
            // leaves chatSocket null and sets the retry time.
            chatSocket = s;
            listen(s, msg -> {
                // The listener is read once into a local and called on the reader thread, not the
                // client thread.
                Consumer<JsonObject> listener = chatListener;
                if (listener != null) listener.accept(msg);
            }, () -> {
                if (chatSocket == s) disconnectChat();
            });
        } catch (IOException | RuntimeException e) {
            chatRetryAt = System.currentTimeMillis() + CHAT_RETRY_MS;
            AldeLin.LOGGER.warn("Ping chat connection failed: {}", e.getMessage());
        } finally {
            chatConnecting = false;
        }
    }

    public void disconnectChat() {
        Socket s = chatSocket;
        chatSocket = null;
        // The retry time moves only when a socket was open, so a second call in a row does not
        // push it further.
        if (s != null) chatRetryAt = System.currentTimeMillis() + CHAT_RETRY_MS;
        close(s);
    }

    public boolean isChatOpen() {
        Socket s = chatSocket;
        return s != null && !s.isClosed();
    }

    public boolean isChatBusy() {
        // Busy while connecting, while open, or for 10 s after a failure or close: a failure at
        // time t keeps this true until t + 10000.
        return chatConnecting || isChatOpen() || System.currentTimeMillis() < chatRetryAt;
    }

    // ── Helpers ────────────────────────────────────────────────────────────

    private static Socket open() throws IOException {
        // Expects "host:port": "localhost:4000" splits to host "localhost" and port 4000; a
        // missing port or non-numeric port throws a RuntimeException, which callers catch.
        String[] server = System.getProperty("ping.server", "").split(":");
        return new Socket(server[0], Integer.parseInt(server[1]));
    }

    /** Reads one JSON object a line on its own thread; onClose runs when the connection ends. */
    private static void listen(Socket s, Consumer<JsonObject> handler, Runnable onClose) {
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    // A line that is not a JSON object throws, which is caught below and ends the
                    // connection.
                    handler.accept(gson.fromJson(line, JsonObject.class));
                }
            } catch (IOException | RuntimeException e) {
                AldeLin.LOGGER.debug("Ping server connection ended: {}", e.getMessage());
            }
            // The socket is closed before onClose runs, whether the stream ended normally or with
            // an error.
            close(s);
            onClose.run();
        });
        // Daemon, so an open connection does not keep the JVM running.
        reader.setDaemon(true);
        reader.start();
    }

    private void send(JsonObject msg) {
        // out is read once into a local so a disconnect between the check and the write cannot
        // null it.
        PrintWriter w = out;
        if (w != null) w.println(gson.toJson(msg));
    }

    private static JsonObject message(String type) {
        JsonObject msg = new JsonObject();
        msg.addProperty("type", type);
        return msg;
    }

    private static JsonObject position(String type, int x, int y, int z) {
        JsonObject msg = message(type);
        msg.addProperty("x", x);
        msg.addProperty("y", y);
        msg.addProperty("z", z);
        return msg;
    }

    private static class_2338 pos(JsonObject msg) {
        // Throws if any of x, y or z is absent.
        return new class_2338(msg.get("x").getAsInt(), msg.get("y").getAsInt(), msg.get("z").getAsInt());
    }

    private static String text(JsonObject msg, String key) {
        JsonElement e = msg.get(key);
        // An absent key and JSON null both give null; other values go through getAsString, so a
        // number comes back as its text.
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static void close(Socket s) {
        // Accepts null so callers can pass a field that may never have been set.
        if (s == null) return;
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
