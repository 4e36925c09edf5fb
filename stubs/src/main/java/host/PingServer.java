// Stand-in for the team ping server, for the example host and the tests: one JSON object a line.
// It keeps each hello's user, state and team code, sends the team list to every member of a team when it
// changes (no code is a team of one), relays status, report, enemy and timed messages with the sender's name
// to his team mates only, and each status to the chat subscribers of the sender's state, the sender excepted.
package host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class PingServer {
    private static final Gson gson = new Gson();
    private final ServerSocket server;
    private final List<Peer> peers = new CopyOnWriteArrayList<>();

    private static class Peer {
        final PrintWriter out;
        String user, state, team;
        boolean chat;

        Peer(Socket socket) throws IOException {
            out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
        }
    }

    public PingServer(int port) throws IOException {
        server = new ServerSocket(port);
    }

    public static void main(String[] args) throws IOException {
        PingServer s = new PingServer(Integer.parseInt(args[0]));
        System.out.println("ping server: listening on port " + s.port());
        s.run();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Accepts connections until the server socket closes. */
    public void run() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                new Thread(() -> serve(socket)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        Peer peer = null;
        try (socket; BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            peer = new Peer(socket);
            peers.add(peer);
            for (String line; (line = in.readLine()) != null; ) receive(peer, gson.fromJson(line, JsonObject.class));
        } catch (IOException | RuntimeException e) {
            System.err.println("ping server: " + e);
        }
        if (peer != null) leave(peer);
    }

    private synchronized void receive(Peer peer, JsonObject msg) {
        String type = msg.get("type").getAsString();
        if (type.equals("hello") || type.equals("chat")) {
            String oldTeam = peer.team;
            peer.user = msg.get("user").getAsString();
            peer.state = msg.get("state").getAsString();
            peer.chat = type.equals("chat");
            peer.team = peer.chat || !msg.has("team") || msg.get("team").isJsonNull() || msg.get("team").getAsString().isEmpty()
                    ? null : msg.get("team").getAsString();
            if (oldTeam != null) sendTeam(oldTeam);
            if (peer.team != null) sendTeam(peer.team);
            else if (!peer.chat) peer.out.println(gson.toJson(teamList(List.of(peer))));
            return;
        }
        msg.addProperty("from", peer.user);
        String line = gson.toJson(msg);
        for (Peer p : peers) {
            if (p == peer) continue;
            boolean mate = !p.chat && peer.team != null && peer.team.equals(p.team);
            boolean subscriber = p.chat && type.equals("status") && Objects.equals(p.state, peer.state)
                    && !Objects.equals(p.user, peer.user);
            if (mate || subscriber) p.out.println(line);
        }
    }

    private synchronized void leave(Peer peer) {
        peers.remove(peer);
        if (peer.team != null) sendTeam(peer.team);
    }

    private void sendTeam(String team) {
        List<Peer> members = peers.stream().filter(p -> !p.chat && team.equals(p.team)).toList();
        String line = gson.toJson(teamList(members));
        for (Peer p : members) p.out.println(line);
    }

    private static JsonObject teamList(List<Peer> members) {
        JsonArray players = new JsonArray();
        for (Peer p : members) {
            JsonObject member = new JsonObject();
            member.addProperty("username", p.user);
            players.add(member);
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "team");
        msg.add("players", players);
        return msg;
    }
}
