/*
 * Runs a client-side team ping and enemy-report mod. At init it registers three key bindings, an
 * end-of-tick handler, a client command tree, a game-message listener and a HUD callback. Each
 * tick the handler maps the connected server address to a state string and reconnects PingClient
 * when that state changes or the link drops. In some states it also opens a second chat channel,
 * follows tracked EnemyPing targets to send their positions, and turns presses of the hold key
 * into location pings through PingManager. Chat messages set pendingServer, and the next tick
 * applies it by resetting the send timers and clearing the trackers.
 */
package com.aldelin.client;

import com.aldelin.AldeLin;
import com.aldelin.obf.StringDecoder;
import com.aldelin.screen.AldeLinScreen;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import app.ping.AlertPing;
import app.ping.EnemyPing;
import app.ping.PingClient;
import app.ping.PingManager;
import app.ping.PingOverlay;
import app.ping.PingTracker;
import app.ping.Settings;
import app.ping.Waypoint;
import app.ping.WaypointRegistry;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3675;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5250;
import org.lwjgl.glfw.GLFW;

/**
 * Instance fields are timers and flags read and written only inside the tick callback and its
 * helpers. The key bindings and the server strings are static so that the command, message and
 * tick lambdas all see the same values.
 */
@Environment(EnvType.CLIENT)
public class AldeLinClient implements ClientModInitializer {

    /**
     * Default V. How long it stays down, measured against Settings.getHoldTimeMs, decides between
     * a ping at the player's own block and a ping at the block under the crosshair.
     */
    private static class_304 holdKey;
    /**
     * Default U. Each press opens AldeLinScreen, but only while field_1755 is null.
     */
    private static class_304 screenKey;
    /**
     * Default G. Each press runs announceNearestPlayer.
     */
    private static class_304 enemyKey;

    /**
     * Holds the state last passed to PingClient.connect. Null makes the next comparison count as a
     * change, and it makes the chat-channel block fall back to a default state.
     */
    private String lastState = null;
    /**
     * Zero means nothing has been sent since the last reset. In that case the first send waits
     * MIN_INTERVAL_MS instead of MAX_INTERVAL_MS.
     */
    private long lastSendTime = 0;
    /**
     * Worked example: after a reset at time t0, stateStartTime becomes t0 and lastSendTime is 0,
     * so the delay is 5000 ms. The first connect fires at t0+5000, and each later one needs 10000
     * ms since the previous send.
     */
    private static final long MIN_INTERVAL_MS = 5_000;
    private static final long MAX_INTERVAL_MS = 10_000;
    /**
     * Zero means unset. The first tick with a player sets it to now, and it is zeroed again when
     * the player disappears or the server switches, which restarts the 5 s wait.
     */
    private long stateStartTime = 0;

    /**
     * Edge detector for holdKey. The ping fires on the release edge, not on the press.
     */
    private boolean holdActive = false;
    private long holdStartTime = 0;

    /**
     * Compared against pendingServer each tick and against a fixed StringDecoder value when
     * choosing the state. It is volatile because the message listener and the tick handler both
     * touch the server fields.
     */
    public static volatile String currentServer = StringDecoder.decode("", 27);
    /**
     * Written by the game-message listener and consumed, then set back to null, by the next tick
     * that sees it differ from currentServer.
     */
    private static volatile String pendingServer = null;

    /**
     * A single timer shared by all tracked enemies. positionDue is computed once per tick, so on a
     * due tick every visible tracked enemy is sent, and the following ticks send none until 500 ms
     * have passed.
     */
    private static final long POSITION_INTERVAL_MS = 500;
    private long lastPositionTime = 0;

    public static final String EMPTY_LABEL = "";
    private static final String EMPTY_PREFIX = "";

    /**
     * 10 * 60 * 1000 = 600000 ms. Because lastRefreshTime starts at 0, the first tick that has a
     * player fetches the notice at once.
     */
    private static final long REFRESH_INTERVAL_MS = 10 * 60 * 1000L;
    private long lastRefreshTime = 0;
    /**
     * Makes the default notice appear once per client run. A non-default notice is shown on every
     * refresh.
     */
    private boolean noticeShown = false;

    /**
     * One category shared by all three key bindings.
     */
    private static final class_304.class_11900 keyCategory = class_304.class_11900.method_74698(
            class_2960.method_60655(StringDecoder.decode("", 127), StringDecoder.decode("", 31)));
    private static final String EMPTY_SUFFIX = "";

    @Override
    public void onInitializeClient() {
        holdKey = KeyBindingHelper.registerKeyBinding(new class_304(
                StringDecoder.decode("", 117), class_3675.class_307.field_1668, GLFW.GLFW_KEY_V, keyCategory));
        screenKey = KeyBindingHelper.registerKeyBinding(new class_304(
                StringDecoder.decode("", 120), class_3675.class_307.field_1668, GLFW.GLFW_KEY_U, keyCategory));
        enemyKey = KeyBindingHelper.registerKeyBinding(new class_304(
                StringDecoder.decode("", 115), class_3675.class_307.field_1668, GLFW.GLFW_KEY_G, keyCategory));

        // Runs once per client tick. Its steps are ordered: pick and send the state, apply a
        // pending server switch, manage the chat channel, handle key presses, follow enemies, then
        // handle the hold ping.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // With no player, the else branch only clears tracked enemies and resets the state
            // timer. No connect and no notice fetch happen then.
            if (client.field_1724 != null) {
                // The state used when method_1558 returns null. Otherwise it is replaced from the
                // lowercased server address below.
                String state = StringDecoder.decode("", 121);

                // The address is lowercased and tested by substring. An address matching neither
                // StringDecoder text becomes the state itself, so every other server gets its own
                // state.
                if (client.method_1558() != null) {
                    String address = client.method_1558().field_3761.toLowerCase();
                    if (address.contains(StringDecoder.decode("", 43))) {
                        // The state here also depends on currentServer, which is why a server
                        // switch from chat changes the state without any change of address.
                        state = StringDecoder.decode("", 54).equals(currentServer)
                                ? StringDecoder.decode("", 75) : StringDecoder.decode("", 30);
                    } else if (address.contains(StringDecoder.decode("", 79))) {
                        state = StringDecoder.decode("", 24);
                    } else {
                        state = address;
                    }
                }

                // A null lastState always counts as a change, which forces a send after a reset
                // once readyToSend holds.
                boolean stateChanged = !state.equals(lastState);
                long now = System.currentTimeMillis();

                if (stateStartTime == 0) stateStartTime = now;
                long delay = lastSendTime == 0 ? MIN_INTERVAL_MS : MAX_INTERVAL_MS;
                // Both conditions must hold: the current state must have lasted at least 5 s, and
                // enough time must have passed since the last send (5 s the first time, 10 s
                // afterwards).
                boolean readyToSend = (now - stateStartTime >= MIN_INTERVAL_MS)
                        && (now - lastSendTime >= delay);

                // A send happens on a state change or while PingClient reports no connection, so a
                // dropped link is retried at the readyToSend pace instead of every tick.
                if ((!PingClient.getInstance().isConnected() || stateChanged) && readyToSend) {
                    // The timers are updated before the thread starts, so later ticks do not
                    // launch a second connect while this one is still running.
                    lastSendTime = now;
                    lastState = state;
                    // state is reassigned above, so it is not effectively final and cannot be
                    // captured by the lambda. The copy is what lets it be captured.
                    String stateCopy = state;
                    String usernameCopy = client.field_1724.method_5477().getString();
                    // connect runs on its own thread so the tick handler never waits on the
                    // network.
                    new Thread(() -> PingClient.getInstance().connect(usernameCopy, stateCopy)).start();
                }

                if (now - lastRefreshTime >= REFRESH_INTERVAL_MS) {
                    lastRefreshTime = now;
                    // The fetch runs off the client thread. fetchRemoteNotice queues its chat
                    // output back through client.execute.
                    new Thread(() -> fetchRemoteNotice(client)).start();
                }

            } else {
                PingTracker.getInstance().clear();
                stateStartTime = 0;
            }

            // Applies a server switch queued by the message listener. Zeroing the timers and
            // lastState makes the next eligible tick reconnect with the new state after the 5 s
            // wait, and the chat channel plus both trackers are cleared so pings from the old
            // server do not linger.
            if (pendingServer != null && !pendingServer.equals(currentServer)) {
                currentServer = pendingServer;
                pendingServer = null;
                // WaypointRegistry.dimension is kept equal to currentServer on every switch.
                WaypointRegistry.dimension = currentServer;
                lastSendTime = 0;
                stateStartTime = 0;
                lastState = null;
                PingClient.getInstance().disconnectChat();
                PingTracker.getInstance().clear();
                PingManager.getInstance().clear();
                AldeLin.LOGGER.info(StringDecoder.decode("", 86), currentServer);
            }

            // This runs only when connected, and only for the two states tested on the next lines.
            // The chat channel is opened or closed here according to the setting.
            if (client.field_1724 != null && PingClient.getInstance().isConnected()) {
                // The fallback applies only while lastState is null, that is, before the first
                // send after a reset.
                String currentState = lastState != null ? lastState : StringDecoder.decode("", 34);
                boolean onPlanet = currentState.equals(StringDecoder.decode("", 54))
                        || currentState.equals(StringDecoder.decode("", 91));
                if (onPlanet) {
                    // Maps the current state to the state string used for connectChat. The
                    // listener closure captures it to choose its message prefix.
                    String state = currentState.equals(StringDecoder.decode("", 97))
                            ? StringDecoder.decode("", 44) : StringDecoder.decode("", 40);
                    boolean wantChat = Settings.getInstance().isReceiveCrossPlanetPings();
                    // On every tick where wantChat holds and isChatBusy is false, a fresh listener
                    // is set and connectChat starts on a new thread. isChatBusy is the only thing
                    // that keeps this from repeating each tick.
                    if (wantChat && !PingClient.getInstance().isChatBusy()) {
                        String usernameCopy = client.field_1724.method_5477().getString();
                        // The listener may be called off the client thread. mc.execute queues the
                        // work on the client, and the null check inside covers a player who left
                        // before it ran.
                        PingClient.getInstance().setChatListener(msg -> {
                            class_310 mc = class_310.method_1551();
                            mc.execute(() -> {
                                if (mc.field_1724 == null) return;
                                String prefix = state.equals(StringDecoder.decode("", 24))
                                        ? StringDecoder.decode("", 113)
                                        : StringDecoder.decode("", 89);
                                String sender = msg.has(StringDecoder.decode("", 62))
                                        ? msg.get(StringDecoder.decode("", 9)).getAsString()
                                        : StringDecoder.decode("", 98);
                                // A missing value gives hp 0. Tier examples: hp 15 goes to the
                                // first tier, hp 10 to the second, and hp 7 to the third, because
                                // 7 is not greater than 7.
                                float hp = msg.has(StringDecoder.decode("", 43))
                                        ? msg.get(StringDecoder.decode("", 35)).getAsFloat() : 0f;
                                String tier = hp > 14f ? StringDecoder.decode("", 70)
                                        : hp > 7f ? StringDecoder.decode("", 56) : StringDecoder.decode("", 47);
                                // The raw field is used only when present, not JSON null and
                                // non-empty. Otherwise the label field is used, and if neither
                                // exists the chat line ends with no location.
                                String dimRaw = msg.has(StringDecoder.decode("", 11))
                                        && !msg.get(StringDecoder.decode("", 63)).isJsonNull()
                                        ? msg.get(StringDecoder.decode("", 74)).getAsString() : "";
                                String dimLabel = msg.has(StringDecoder.decode("", 100))
                                        ? msg.get(StringDecoder.decode("", 25)).getAsString() : "";
                                String dim = dimRaw.isEmpty() ? dimLabel : dimRaw;
                                mc.field_1724.method_7353(class_2561.method_43470(
                                        "" + prefix + "" + sender + " " + tier + ""
                                                + Math.round(hp) + "" + dim), false);
                                float vol = Settings.getInstance().getPingSoundVolume();
                                if (vol > 0) {
                                    // The alert sound is scaled to 0.7 of the configured volume at
                                    // pitch 1.8. A volume of 0 plays nothing.
                                    mc.field_1724.method_5783(class_3417.field_14622.comp_349(), vol * 0.7f, 1.8f);
                                }
                            });
                        });
                        new Thread(() -> PingClient.getInstance().connectChat(usernameCopy, state)).start();
                    } else if (!wantChat && PingClient.getInstance().isChatOpen()) {
                        PingClient.getInstance().disconnectChat();
                    }
                }
            }

            // Loops until method_1436 returns false, so every press queued for this tick is
            // handled in the same tick.
            while (screenKey.method_1436()) {
                if (client.field_1755 == null)
                    client.method_1507(new AldeLinScreen(null));
            }

            while (enemyKey.method_1436()) {
                // continue still drains the queued presses, so presses made while a screen is open
                // are dropped instead of firing later.
                if (client.field_1755 != null) continue;
                if (client.field_1724 == null || client.field_1687 == null) continue;
                announceNearestPlayer(client);
            }

            // For each tracked, active EnemyPing, the player is looked up by UUID among
            // field_1687's players. Enemies that are missing or out of sight are marked lost with
            // a timed ping; visible ones get a position update.
            if (client.field_1724 != null && client.field_1687 != null) {
                long now = System.currentTimeMillis();
                boolean positionDue = now - lastPositionTime >= POSITION_INTERVAL_MS;
                for (EnemyPing enemy : PingTracker.getInstance().getActivePings()) {
                    if (!enemy.tracked || !enemy.active) continue;
                    class_1657 target = null;
                    for (class_1657 p : client.field_1687.method_18456()) {
                        if (p.method_5667().equals(enemy.entityId)) { target = p; break; }
                    }
                    if (target == null) {
                        // The cast truncates toward zero. A displayX of -10.6 becomes -10, not
                        // -11, so the last-known block can be off by one on negative axes.
                        class_2338 last = new class_2338((int) enemy.displayX, (int) enemy.displayY, (int) enemy.displayZ);
                        // markLost runs whether or not a session exists. Only the network report
                        // depends on hasSession.
                        enemy.markLost();
                        if (PingClient.getInstance().hasSession()) {
                            PingClient.getInstance().sendTimedPing(enemy.enemyName,
                                    last.method_10263(), last.method_10264(), last.method_10260());
                        }
                    } else {
                        // An enemy that is loaded but blocked from view is treated like a missing
                        // one, using its current block position. continue skips the position
                        // update.
                        if (!hasLineOfSight(client, target)) {
                            class_2338 last = target.method_24515();
                            enemy.markLost();
                            if (PingClient.getInstance().hasSession()) {
                                PingClient.getInstance().sendTimedPing(enemy.enemyName,
                                        last.method_10263(), last.method_10264(), last.method_10260());
                            }
                            continue;
                        }
                        // The local target is updated every tick, but the network update is
                        // throttled by positionDue.
                        enemy.setTarget(target.method_23317(), target.method_23318(), target.method_23321());
                        if (PingClient.getInstance().hasSession() && positionDue) {
                            lastPositionTime = now;
                            PingClient.getInstance().sendEnemyPing(enemy.enemyName,
                                    target.method_31477(), target.method_31478(), target.method_31479());
                        }
                    }
                }
            }

            boolean keyDown = holdKey.method_1434();

            if (keyDown && !holdActive) {
                holdActive = true;
                holdStartTime = System.currentTimeMillis();
            } else if (!keyDown && holdActive) {
                holdActive = false;
                // Example with a hold time of 300 ms: a release after 120 ms is a quick tap and
                // pings the player's own block. A release after 800 ms pings the raycast target
                // stored while the key was held.
                boolean wasQuickTap = System.currentTimeMillis() - holdStartTime
                        < Settings.getInstance().getHoldTimeMs();
                // The target is read before clearTarget so that it survives the clear. The marker
                // is removed on every release.
                class_2338 targetPos = PingManager.getInstance().getTarget();
                PingManager.getInstance().clearTarget();
                // A long hold with no stored target also falls back to the player's own block.
                // That happens when a screen was open for the whole hold.
                if (wasQuickTap || targetPos == null) {
                    if (client.field_1724 != null) {
                        targetPos = client.field_1724.method_24515();
                        announcePingAt(client, targetPos);
                    }
                } else {
                    announcePingAt(client, targetPos);
                }
            }

            // While the key is held past the threshold, the target follows the crosshair every
            // tick. Below the threshold it is cleared, so a short press never leaves a marker
            // behind.
            if (holdActive && client.field_1724 != null && client.field_1687 != null && client.field_1755 == null) {
                long held = System.currentTimeMillis() - holdStartTime;
                if (held >= Settings.getInstance().getHoldTimeMs()) {
                    class_2338 pos = raycastTargetPos(client);
                    PingManager.getInstance().setTarget(pos);
                } else {
                    PingManager.getInstance().clearTarget();
                }
            }
        });

        // Registers a root literal with a sub-literal that has two branches. The first takes a
        // word label and two integers, x then z, to set a waypoint. The second lists the active
        // waypoints.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(ClientCommandManager.literal(StringDecoder.decode("", 7))
                        .then(ClientCommandManager.literal(StringDecoder.decode("", 56))
                                .then(ClientCommandManager.literal(StringDecoder.decode("", 16))
                                        .then(ClientCommandManager.argument(StringDecoder.decode("", 27), StringArgumentType.word())
                                                .then(ClientCommandManager.argument(StringDecoder.decode("", 93), IntegerArgumentType.integer())
                                                        .then(ClientCommandManager.argument(StringDecoder.decode("", 101), IntegerArgumentType.integer())
                                                                .executes(ctx -> {
                                                                    String label = StringArgumentType.getString(ctx, StringDecoder.decode("", 110));
                                                                    int x = IntegerArgumentType.getInteger(ctx, StringDecoder.decode("", 106));
                                                                    int z = IntegerArgumentType.getInteger(ctx, StringDecoder.decode("", 38));
                                                                    // Only x and z are stored. The waypoint has no
                                                                    // height.
                                                                    WaypointRegistry.getInstance().setWaypoint(label, x, z);
                                                                    ctx.getSource().sendFeedback(
                                                                            class_2561.method_43470("" + label + "" + x + "" + z)
                                                                                    .method_27692(class_124.field_1060));
                                                                    // Brigadier reads the returned 1 as one successful
                                                                    // execution.
                                                                    return 1;
                                                                })))))
                                .then(ClientCommandManager.literal(StringDecoder.decode("", 9))
                                        .executes(ctx -> {
                                            ctx.getSource().sendFeedback(class_2561.method_43470(StringDecoder.decode("", 99))
                                                    .method_27692(class_124.field_1054));
                                            for (Waypoint wp : WaypointRegistry.getInstance().getActiveWaypoints()) {
                                                ctx.getSource().sendFeedback(class_2561.method_43470(
                                                        "  " + wp.getDisplayName() + "" + wp.x + "" + wp.z)
                                                        .method_27692(class_124.field_1068));
                                            }
                                            return 1;
                                        })))
                ));

        // Overlay messages are ignored. A message queues a server switch only when both of a pair
        // of StringDecoder substrings appear in its lowercased text, and the first pair is checked
        // before the second.
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            if (overlay) return;
            String msg = message.getString().toLowerCase();
            if (msg.contains(StringDecoder.decode("", 12)) && msg.contains(StringDecoder.decode("", 46))) {
                pendingServer = StringDecoder.decode("", 122);
            } else if (msg.contains(StringDecoder.decode("", 56)) && msg.contains(StringDecoder.decode("", 82))) {
                pendingServer = StringDecoder.decode("", 57);
            }
        });

        AldeLin.LOGGER.info(StringDecoder.decode("", 35));

        HudRenderCallback.EVENT.register((drawContext, renderTickCounter) ->
                PingOverlay.renderHud(drawContext, renderTickCounter));
    }

    /**
     * Needs method_1558 to be non-null. The target is the nearest player matched by
     * findNearestEnemy, skipping everyone whose username is listed by PingClient.getPlayers. The
     * target is then tracked locally, reported when a session exists, and echoed to local chat.
     */
    private void announceNearestPlayer(class_310 client) {
        if (client.method_1558() == null) {
            client.field_1724.method_7353(class_2561.method_43470(StringDecoder.decode("", 117))
                    .method_27692(class_124.field_1061), true);
            return;
        }

        List<String> teamMates = PingClient.getInstance().getPlayers().stream()
                .map(m -> m.username)
                .collect(Collectors.toList());

        class_1657 nearest = findNearestEnemy(client, teamMates);

        if (nearest == null) {
            client.field_1724.method_7353(class_2561.method_43470(StringDecoder.decode("", 65))
                    .method_27692(class_124.field_1061), true);
            return;
        }

        class_2338 nearestPos = nearest.method_24515();
        EnemyPing enemyEntry = new EnemyPing(nearest.method_5667(), nearest.method_5477().getString(), nearestPos);
        // The EnemyPing is added even without a session, so the tick loop can still mark it lost
        // or follow it locally.
        PingTracker.getInstance().addPing(enemyEntry);

        float hp     = client.field_1724.method_6032();
        float maxHp  = client.field_1724.method_6063();
        float eHp    = nearest.method_6032();
        float eMaxHp = nearest.method_6063();

        // If maximum health is 0, the ratio defaults to 1, which avoids a division by zero and
        // gives the top tier. Example: hp 8 of 20 gives 0.4, the middle tier, because 0.4 is not
        // above 0.5 but is above 0.2.
        float ratio  = maxHp  > 0 ? hp  / maxHp  : 1f;
        float eRatio = eMaxHp > 0 ? eHp / eMaxHp : 1f;
        String hpTier    = ratio  > 0.5f ? StringDecoder.decode("", 102)
                : ratio  > 0.2f ? StringDecoder.decode("", 20) : StringDecoder.decode("", 53);
        String enemyTier = eRatio > 0.5f ? StringDecoder.decode("", 69)
                : eRatio > 0.2f ? StringDecoder.decode("", 13) : StringDecoder.decode("", 22);

        String playerName = client.field_1724.method_5477().getString();
        String enemyName  = nearest.method_5477().getString();

        class_2338 playerPos = client.field_1724.method_24515();
        // The coordinates are the local player's block, not the enemy's. The enemy's block is sent
        // separately as the last three report arguments.
        String coords    = playerPos.method_10263() + "" + playerPos.method_10264() + "" + playerPos.method_10260();
        String dimId     = client.field_1687.method_27983().method_29177().toString();
        String knownDim  = dimensionToLabel(dimId);
        String location;
        // The location is chosen in order: a known dimension label, then the nearest fixed
        // waypoint when the id contains a StringDecoder text, then the nearest waypoint, then the
        // normalized dimension id.
        if (knownDim != null) {
            location = knownDim;
        } else if (dimId.toLowerCase().contains(StringDecoder.decode("", 93))) {
            Waypoint fw = WaypointRegistry.getInstance().findNearestFixedWaypoint(
                    playerPos.method_10263(), playerPos.method_10260());
            location = fw != null ? fw.name : StringDecoder.decode("", 101);
        } else {
            Waypoint nearestWp = WaypointRegistry.getInstance().findNearestWaypoint(
                    playerPos.method_10263(), playerPos.method_10260());
            location = nearestWp != null ? nearestWp.name : normalizeDimension(dimId);
        }

        if (PingClient.getInstance().hasSession()) {
            PingClient.getInstance().sendPingReport(
                    playerName, hp, hpTier,
                    enemyName, eHp, enemyTier,
                    location, coords,
                    nearestPos.method_10263(), nearestPos.method_10264(), nearestPos.method_10260());
        }

        float vol = Settings.getInstance().getPingSoundVolume();
        if (vol > 0) {
            // Uses a different sound from the location ping, at full configured volume and pitch
            // 2.0.
            client.field_1724.method_5783(class_3417.field_14793.comp_349(), vol * 1.0f, 2.0f);
        }

        Settings cfg = Settings.getInstance();
        // The bold code is prefixed only when the setting is on. The colour name is the palette
        // entry nearest to the configured RGB.
        String coordBoldCode = cfg.isChatCoordBold() ? StringDecoder.decode("", 11) : "";
        String colorName = colorNameForRgb(cfg.getChatCoordColor());

        String colorCode = locationColorCode(location);
        client.field_1724.method_7353(class_2561.method_43470(
                "" + playerName + " " + hpTier + ""
                        + Math.round(hp) + ""
                        + enemyName + " " + enemyTier + ""
                        + Math.round(eHp) + ""
                        + colorCode + location + " "
                        + colorName + coordBoldCode
                        + "" + coords + ""), false);
    }

    /**
     * Casts one ray from the local player's eye position to the target's eye position. If that
     * result type is not field_1333, it casts a second ray to a point raised by half of
     * method_17682 above the target's position. Either ray returning field_1333 counts as visible.
     */
    private static boolean hasLineOfSight(class_310 client, class_1657 target) {
        class_243 eye       = client.field_1724.method_33571();
        class_243 targetEye = target.method_33571();
        class_243 center    = new class_243(
                target.method_23317(), target.method_23318() + target.method_17682() * 0.5, target.method_23321());

        class_239 hr = client.field_1687.method_17742(new class_3959(
                eye, targetEye, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, client.field_1724));
        if (hr.method_17783() == class_239.class_240.field_1333) return true;

        hr = client.field_1687.method_17742(new class_3959(
                eye, center, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, client.field_1724));
        return hr.method_17783() == class_239.class_240.field_1333;
    }

    /**
     * Works in two passes over field_1687's players, each skipping the local player and teammates.
     * The first pass takes the closest player whose box, grown by 0.3, intersects a 100-unit ray
     * along the view direction. Only if none is hit does the second pass pick the player whose eye
     * is closest in angle inside a 5° cone.
     */
    private static class_1657 findNearestEnemy(class_310 client, List<String> teamMates) {
        class_243 eye = client.field_1724.method_33571();
        class_243 look = client.field_1724.method_5828(1.0f);
        class_243 end  = eye.method_1019(look.method_1021(100.0));

        class_1657 lookTarget = null;
        double lookDist = Double.MAX_VALUE;
        for (class_1657 p : client.field_1687.method_18456()) {
            if (p == client.field_1724 || teamMates.contains(p.method_5477().getString())) continue;
            Optional<class_243> hit = p.method_5829().method_1014(0.3).method_992(eye, end);
            if (hit.isPresent()) {
                double d = eye.method_1025(hit.get());
                // Candidates are compared by method_1025 from the eye to the hit point. The
                // smallest value wins, so a player behind another along the same ray loses.
                if (d < lookDist) { lookDist = d; lookTarget = p; }
            }
        }
        if (lookTarget != null) return lookTarget;

        // cos 5° is about 0.99619. A player 3° off-axis has a dot of about 0.99863 and qualifies;
        // one 6° off has about 0.99452 and is rejected. Raising bestDot on each match keeps the
        // most central player.
        double bestDot = Math.cos(Math.toRadians(5.0)); // 5° cone half-angle
        class_1657 coneTarget = null;
        for (class_1657 p : client.field_1687.method_18456()) {
            if (p == client.field_1724 || teamMates.contains(p.method_5477().getString())) continue;
            class_243 toPlayer = p.method_33571().method_1020(eye).method_1029();
            double dot = toPlayer.method_1026(look);
            if (dot > bestDot) { bestDot = dot; coneTarget = p; }
        }
        return coneTarget;
    }

    /**
     * Returns early when there is no player or field_1687. With no method_1558 or no session, it
     * shows a red action-bar message and returns. Otherwise it adds an AlertPing locally, plays a
     * sound, sends the status, and prints a chat line.
     */
    private void announcePingAt(class_310 client, class_2338 pos) {
        if (client.field_1724 == null || client.field_1687 == null) return;
        if (client.method_1558() == null) {
            client.field_1724.method_7353(class_2561.method_43470(StringDecoder.decode("", 104))
                    .method_27692(class_124.field_1061), true);
            return;
        }
        if (!PingClient.getInstance().hasSession()) {
            client.field_1724.method_7353(class_2561.method_43470(StringDecoder.decode("", 39))
                    .method_27692(class_124.field_1061), true);
            return;
        }

        // dimension is the normalized id used for the AlertPing and the network status. dimId is
        // the raw id, kept for label matching.
        String dimension = normalizeDimension(client.field_1687.method_27983().method_29177().toString());
        String direction = compassDirection(client.field_1724.method_36454());
        float hp = client.field_1724.method_6032();

        String location      = null;
        // 0xAAAAAA is kept when no waypoint is found. For a known dimension the colour comes from
        // its colour code, and for waypoints from the waypoint's own colour.
        int    locationColor = 0xAAAAAA;
        String dimId         = client.field_1687.method_27983().method_29177().toString();
        String knownDim      = dimensionToLabel(dimId);
        if (knownDim != null) {
            location      = knownDim;
            locationColor = colorCodeToRgb(locationColorCode(knownDim));
        } else if (dimId.toLowerCase().contains(StringDecoder.decode("", 122))) {
            Waypoint fw = WaypointRegistry.getInstance().findNearestFixedWaypoint(pos.method_10263(), pos.method_10260());
            // Waypoint names are trimmed here but not in announceNearestPlayer.
            if (fw != null) { location = fw.name.trim(); locationColor = fw.color; }
        } else {
            Waypoint wp = WaypointRegistry.getInstance().findNearestWaypoint(pos.method_10263(), pos.method_10260());
            if (wp != null) { location = wp.name.trim(); locationColor = wp.color; }
        }

        AlertPing alert = new AlertPing(UUID.randomUUID(), client.field_1724.method_5477().getString(), pos, hp,
                direction, dimension, AlertPing.Type.LOCATION, location, locationColor);
        PingManager.getInstance().addPing(alert);

        float vol = Settings.getInstance().getPingSoundVolume();
        if (vol > 0) {
            client.field_1724.method_5783(class_3417.field_14622.comp_349(), vol * 1.2f, 1.8f);
        }

        // The status is sent with a null location when no label or waypoint matched.
        PingClient.getInstance().sendPlayerStatus(
                pos.method_10263(), pos.method_10264(), pos.method_10260(), dimension, hp, direction, location);

        String resolvedDim = location != null ? location : "";
        String pingCoords  = pos.method_10263() + "" + pos.method_10264() + "" + pos.method_10260();
        String playerName  = client.field_1724.method_5477().getString();
        String hpTier      = healthTier(hp);
        // The colour code is looked up from the resolved location, or from the normalized
        // dimension when none was found.
        String colorCode   = locationColorCode(resolvedDim.isEmpty() ? dimension : resolvedDim);

        String hpStr   = hpTier + "" + Math.round(hp);
        String locDisp = resolvedDim.isEmpty()
                ? colorCode + dimension
                : colorCode + resolvedDim;
        Settings cfg = Settings.getInstance();
        String coordBoldCode = cfg.isChatCoordBold() ? StringDecoder.decode("", 116) : "";
        String coordStr = colorNameForRgb(cfg.getChatCoordColor()) + coordBoldCode + "" + pingCoords + "";

        client.field_1724.method_7353(class_2561.method_43470(
                "" + hpTier + playerName + " " + hpStr + ""
                        + locDisp + " " + coordStr), false);
    }

    /**
     * Casts a ray 166 units along the view direction. On a field_1332 result it returns the hit
     * block. Otherwise it returns the point 83 units out, truncated. Example: eye at (0.5, 64.6,
     * 0.5) looking along +x gives (83.5, 64.6, 0.5) and returns block (83, 64, 0).
     */
    private class_2338 raycastTargetPos(class_310 client) {
        class_243 camPos = client.field_1724.method_33571();
        class_243 lookVec = client.field_1724.method_5828(1.0f);
        class_243 endPos = camPos.method_1019(lookVec.method_1021(166.0));
        class_239 hr = client.field_1687.method_17742(new class_3959(
                camPos, endPos, class_3959.class_3960.field_17559,
                class_3959.class_242.field_1348, client.field_1724));
        if (hr.method_17783() == class_239.class_240.field_1332) {
            return ((class_3965) hr).method_17777();
        }
        class_243 projected = camPos.method_1019(lookVec.method_1021(83.0));
        return new class_2338((int) projected.field_1352, (int) projected.field_1351, (int) projected.field_1350);
    }

    /**
     * Runs on a background thread, with 5 s limits on both connecting and the whole request. A
     * non-200 status or a missing key ends the method silently, and any exception is only logged
     * at debug level.
     */
    private void fetchRemoteNotice(class_310 client) {
        try {
            HttpClient http = HttpClient.newBuilder()
                    .connectTimeout(Duration.ofSeconds(5))
                    .build();
            HttpRequest req = HttpRequest.newBuilder()
                    .uri(URI.create(StringDecoder.decode("", 28)))
                    .timeout(Duration.ofSeconds(5))
                    .GET()
                    .build();
            HttpResponse<String> resp = http.send(req, HttpResponse.BodyHandlers.ofString());
            if (resp.statusCode() != 200) return;
            JsonObject obj = new Gson().fromJson(resp.body(), JsonObject.class);
            if (!obj.has(StringDecoder.decode("", 11))) return;
            String notice = obj.get(StringDecoder.decode("", 4)).getAsString().trim();
            boolean isDefault = notice.equals(StringDecoder.decode("", 11));

            // Chat output is queued on the client and skipped if the player has left by then.
            // noticeShown is also written there, inside the queued work.
            client.execute(() -> {
                if (client.field_1724 == null) return;
                // The default notice prints once per run. Any other text prints with an appended
                // clickable link on every refresh, that is, every ten minutes.
                if (isDefault) {
                    if (!noticeShown) {
                        noticeShown = true;
                        client.field_1724.method_7353(class_2561.method_43470(
                                StringDecoder.decode("", 71)), false);
                    }
                } else {
                    noticeShown = true;
                    class_5250 body = class_2561.method_43470("" + notice + "");
                    class_5250 link = class_2561.method_43470(StringDecoder.decode("", 25))
                            .method_27694(s -> s
                                    .method_10958(new class_2558.class_10608(
                                            URI.create(StringDecoder.decode("", 21))))
                                    .method_30938(true));
                    client.field_1724.method_7353(body.method_10852(link), false);
                }
            });
        } catch (Exception e) {
            AldeLin.LOGGER.debug(StringDecoder.decode("", 93), e.getMessage());
        }
    }

    /**
     * Splits the RGB into channels and returns the name of the nearest of the 16 palette colours
     * by squared distance. A strict < keeps the lower index on ties. Example: 0xFF0000 is 7225
     * from 0xAA0000 (index 4) and 14450 from 0xFF5555 (index 12), so names[4] is returned.
     */
    private static String colorNameForRgb(int rgb) {
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        // The palette is rebuilt from colorCodeToRgb on every call, so the two methods cannot
        // disagree about the colours.
        int[][] pal = new int[16][];
        for (int i = 0; i < pal.length; i++) {
            int c = colorCodeToRgb("§" + "0123456789abcdef".charAt(i));
            pal[i] = new int[]{(c >> 16) & 0xFF, (c >> 8) & 0xFF, c & 0xFF};
        }
        String[] names = {
                StringDecoder.decode("", 39), StringDecoder.decode("", 119), StringDecoder.decode("", 88), StringDecoder.decode("", 55),
                StringDecoder.decode("", 25), StringDecoder.decode("", 84), StringDecoder.decode("", 21), StringDecoder.decode("", 31),
                StringDecoder.decode("", 18), StringDecoder.decode("", 70), StringDecoder.decode("", 125), StringDecoder.decode("", 112),
                StringDecoder.decode("", 96), StringDecoder.decode("", 93), StringDecoder.decode("", 30), StringDecoder.decode("", 95)
        };
        int best = 0;
        double bestDist = Double.MAX_VALUE;
        for (int i = 0; i < pal.length; i++) {
            double d = Math.pow(r-pal[i][0],2)+Math.pow(g-pal[i][1],2)+Math.pow(b-pal[i][2],2);
            if (d < bestDist) { bestDist = d; best = i; }
        }
        return names[best];
    }

    /**
     * Uses absolute health with the same thresholds as the chat listener: above 14, above 7,
     * otherwise the lowest tier.
     */
    private static String healthTier(float hp) {
        return hp > 14f ? StringDecoder.decode("", 98) : hp > 7f ? StringDecoder.decode("", 52) : StringDecoder.decode("", 59);
    }

    /**
     * Only the second character is read, so a two-character code such as "§c" maps to 0xFF5555.
     * Null, short or unknown codes give 0xAAAAAA.
     */
    private static int colorCodeToRgb(String code) {
        if (code == null || code.length() < 2) return 0xAAAAAA;
        return switch (code.charAt(1)) {
            case '0' -> 0x000000; case '1' -> 0x0000AA; case '2' -> 0x00AA00;
            case '3' -> 0x00AAAA; case '4' -> 0xAA0000; case '5' -> 0xAA00AA;
            case '6' -> 0xFFAA00; case '7' -> 0xAAAAAA; case '8' -> 0x555555;
            case '9' -> 0x5555FF; case 'a' -> 0x55FF55; case 'b' -> 0x55FFFF;
            case 'c' -> 0xFF5555; case 'd' -> 0xFF55FF; case 'e' -> 0xFFFF55;
            case 'f' -> 0xFFFFFF; default -> 0xAAAAAA;
        };
    }

    /**
     * The first matching substring wins, so the order of the checks decides overlapping names.
     * Empty or null input has its own return value.
     */
    private static String locationColorCode(String loc) {
        if (loc == null || loc.isEmpty()) return StringDecoder.decode("", 101);
        String s = loc.toLowerCase();
        if (s.startsWith(StringDecoder.decode("", 45))) {
            if (s.contains(StringDecoder.decode("", 72))) return StringDecoder.decode("", 73);
            if (s.contains(StringDecoder.decode("", 68))) return StringDecoder.decode("", 17);
            return StringDecoder.decode("", 62);
        }
        if (s.contains(StringDecoder.decode("", 115)) || s.contains(StringDecoder.decode("", 121))
                || s.contains(StringDecoder.decode("", 116)) || s.contains(StringDecoder.decode("", 115))
                || s.contains(StringDecoder.decode("", 109))) return StringDecoder.decode("", 30);
        if (s.contains(StringDecoder.decode("", 100)) || s.contains(StringDecoder.decode("", 68))) return StringDecoder.decode("", 66);
        if (s.contains(StringDecoder.decode("", 119)) || s.contains(StringDecoder.decode("", 54))
                || s.contains(StringDecoder.decode("", 31)) || s.contains(StringDecoder.decode("", 34))) return StringDecoder.decode("", 105);
        if (s.contains(StringDecoder.decode("", 75))) return StringDecoder.decode("", 77);
        if (s.contains(StringDecoder.decode("", 16))) return StringDecoder.decode("", 80);
        if (s.contains(StringDecoder.decode("", 89))) return StringDecoder.decode("", 87);
        if (s.contains(StringDecoder.decode("", 91))) return StringDecoder.decode("", 53);
        if (s.contains(StringDecoder.decode("", 53))) return StringDecoder.decode("", 3);
        if (s.contains(StringDecoder.decode("", 79))) return StringDecoder.decode("", 91);
        if (s.contains(StringDecoder.decode("", 37))) return StringDecoder.decode("", 44);
        if (s.contains(StringDecoder.decode("", 82))) return StringDecoder.decode("", 27);
        if (s.contains(StringDecoder.decode("", 70))) return StringDecoder.decode("", 121);
        if (s.contains(StringDecoder.decode("", 60))) return StringDecoder.decode("", 92);
        if (s.contains(StringDecoder.decode("", 61))) return StringDecoder.decode("", 112);
        if (s.contains(StringDecoder.decode("", 23)) || s.contains(StringDecoder.decode("", 123))
                || s.contains(StringDecoder.decode("", 49))) return StringDecoder.decode("", 56);
        if (s.contains(StringDecoder.decode("", 80)) || s.contains(StringDecoder.decode("", 59))
                || s.contains(StringDecoder.decode("", 84))) return StringDecoder.decode("", 3);
        return StringDecoder.decode("", 49);
    }

    /**
     * A regex replaceAll runs first, then lowercasing, and the first contained text wins. null
     * means no known label, and both announce methods then fall back to waypoint lookup.
     */
    private static String dimensionToLabel(String dimId) {
        String s = dimId.replaceAll(StringDecoder.decode("", 86), "").toLowerCase();
        if (s.contains(StringDecoder.decode("", 34))) return StringDecoder.decode("", 42);
        if (s.contains(StringDecoder.decode("", 14))) return StringDecoder.decode("", 79);
        if (s.contains(StringDecoder.decode("", 85))) return StringDecoder.decode("", 92);
        if (s.contains(StringDecoder.decode("", 10))) return StringDecoder.decode("", 118);
        if (s.contains(StringDecoder.decode("", 49))) return StringDecoder.decode("", 81);
        if (s.contains(StringDecoder.decode("", 32))) return StringDecoder.decode("", 104);
        if (s.contains(StringDecoder.decode("", 35))) return StringDecoder.decode("", 36);
        if (s.contains(StringDecoder.decode("", 74))) return StringDecoder.decode("", 20);
        if (s.contains(StringDecoder.decode("", 19))) return StringDecoder.decode("", 89);
        if (s.contains(StringDecoder.decode("", 9))) return StringDecoder.decode("", 37);
        if (s.contains(StringDecoder.decode("", 12))) return StringDecoder.decode("", 12);
        if (s.contains(StringDecoder.decode("", 101))) return StringDecoder.decode("", 120);
        if (s.contains(StringDecoder.decode("", 11))) return StringDecoder.decode("", 48);
        if (s.contains(StringDecoder.decode("", 51))) return StringDecoder.decode("", 8);
        if (s.contains(StringDecoder.decode("", 78))) return StringDecoder.decode("", 22);
        if (s.contains(StringDecoder.decode("", 98))) return StringDecoder.decode("", 116);
        if (s.contains(StringDecoder.decode("", 36))) return StringDecoder.decode("", 73);
        if (s.contains(StringDecoder.decode("", 57))) return StringDecoder.decode("", 11);
        if (s.contains(StringDecoder.decode("", 122))) return StringDecoder.decode("", 67);
        if (s.contains(StringDecoder.decode("", 19))) return StringDecoder.decode("", 11);
        if (s.contains(StringDecoder.decode("", 69))) return StringDecoder.decode("", 53);
        if (s.contains(StringDecoder.decode("", 6))) return StringDecoder.decode("", 97);
        if (s.contains(StringDecoder.decode("", 81))) return StringDecoder.decode("", 11);
        return null;
    }

    /**
     * Unlike dimensionToLabel this matching is case-sensitive. The fourth branch keeps the text
     * after the first ':', and without a ':' indexOf gives -1, so the whole string is returned.
     */
    private static String normalizeDimension(String dim) {
        if (dim.contains(StringDecoder.decode("", 60))) return StringDecoder.decode("", 104);
        if (dim.contains(StringDecoder.decode("", 3))) return StringDecoder.decode("", 108);
        if (dim.contains(StringDecoder.decode("", 115))) return StringDecoder.decode("", 40);
        if (dim.contains(StringDecoder.decode("", 18))) return dim.substring(dim.indexOf(':') + 1);
        return dim;
    }

    /**
     * Normalizes the yaw into the range [0, 360) even for negative input, then returns one of
     * eight 45° sectors centred on multiples of 45. Example: -90 becomes ((-90 % 360) + 360) % 360
     * = 270, which falls in [247.5, 292.5).
     */
    private static String compassDirection(float yaw) {
        yaw = ((yaw % 360) + 360) % 360;
        if (yaw >= 337.5 || yaw < 22.5)  return StringDecoder.decode("", 27);
        if (yaw < 67.5)  return StringDecoder.decode("", 19);
        if (yaw < 112.5) return StringDecoder.decode("", 20);
        if (yaw < 157.5) return StringDecoder.decode("", 10);
        if (yaw < 202.5) return StringDecoder.decode("", 38);
        if (yaw < 247.5) return StringDecoder.decode("", 44);
        if (yaw < 292.5) return StringDecoder.decode("", 102);
        return StringDecoder.decode("", 3);
    }
}
