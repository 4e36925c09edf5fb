/*
 * A settings screen: a two-column grid of buttons that each step one Settings value through a
 * fixed list or toggle it, then a team code field with Join and Leave, then Done. option places
 * each button from a running counter that method_25426 resets first, and the team row's height
 * follows from that counter. Join and Leave change the saved team code for
 * AldeLinClient.currentServer and then drop the current ping server connection. Closing returns to
 * the screen this one was opened from.
 */
package com.aldelin.screen;

import com.aldelin.client.AldeLinClient;

import app.ping.PingClient;
import app.ping.Settings;

import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Settings and team code screen.
 */
public class AldeLinScreen extends class_437 {

    private final class_437 parent;
    private class_342 teamCode;
    /**
     * How many option buttons have been placed so far; sets the column and row of the next one.
     */
    private int buttons;

    public AldeLinScreen(class_437 parent) {
        super(class_2561.method_43470("Ping settings"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        Settings s = Settings.getInstance();
        // Reset so each run of this method starts the grid at the top left instead of below the
        // buttons of an earlier run.
        buttons = 0;
        option(() -> "Text scale: " + s.getTextScale(),
                () -> s.setTextScale(next(s.getTextScale(), 0.5f, 0.75f, 1f, 1.5f, 2f, 3f)));
        option(() -> "Ping lifetime: " + s.getPingLifetimeSeconds() + "s",
                () -> s.setPingLifetimeSeconds((int) next(s.getPingLifetimeSeconds(), 5, 10, 20, 30, 60)));
        option(() -> "Enemy ping lifetime: " + s.getEnemyPingLifetimeSeconds() + "s",
                () -> s.setEnemyPingLifetimeSeconds((int) next(s.getEnemyPingLifetimeSeconds(), 15, 30, 60)));
        option(() -> "Out of sight: " + s.getOutOfSightLifetimeSeconds() + "s",
                () -> s.setOutOfSightLifetimeSeconds((int) next(s.getOutOfSightLifetimeSeconds(), 5, 10, 30, 60)));
        option(() -> "Ping volume: " + s.getPingSoundVolume(),
                () -> s.setPingSoundVolume(next(s.getPingSoundVolume(), 0f, 0.5f, 1f, 2f, 3f)));
        option(() -> "Hold time: " + s.getHoldTimeMs() + "ms",
                () -> s.setHoldTimeMs((int) next(s.getHoldTimeMs(), 200, 350, 500, 1000)));
        option(() -> "Beams: " + (s.isBeamEnabled() ? "on" : "off"), () -> s.setBeamEnabled(!s.isBeamEnabled()));
        option(() -> "Beam width: " + s.getBeamWidth(),
                () -> s.setBeamWidth(next(s.getBeamWidth(), 0.5f, 1f, 2f, 3f)));
        option(() -> "Cross-planet pings: " + (s.isReceiveCrossPlanetPings() ? "on" : "off"),
                () -> s.setReceiveCrossPlanetPings(!s.isReceiveCrossPlanetPings()));

        // The team row goes one row below the last row of the grid: nine options fill (9 + 1) / 2
        // = 5 rows, so y = 40 + 5 * 24 = 160.
        int y = 40 + (buttons + 1) / 2 * 24;
        teamCode = method_37063(new class_342(field_22793, field_22789 / 2 - 155, y, 150, 20,
                class_2561.method_43470("Team code")));
        method_37063(class_4185.method_46430(class_2561.method_43470("Join"), b -> {
            String code = teamCode.method_1882();
            // An empty code is ignored: nothing is saved and the connection stays as it is.
            if (code.isEmpty()) return;
            Settings.getInstance().setSavedTeamCode(AldeLinClient.currentServer, code);
            // Only the new code is saved and the current connection dropped; this screen opens no
            // connection itself.
            PingClient.getInstance().disconnect();
        }).method_46434(field_22789 / 2 + 5, y, 72, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Leave"), b -> {
            Settings.getInstance().removeSavedTeamCode(AldeLinClient.currentServer);
            PingClient.getInstance().disconnect();
        }).method_46434(field_22789 / 2 + 83, y, 72, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Done"), b -> method_25419())
                .method_46434(field_22789 / 2 - 100, y + 30, 200, 20).method_46431());
    }

    /** A button labelled with its setting's value; a press moves the setting on and relabels it. */
    private void option(Supplier<String> label, Runnable press) {
        // Even counts go in the left column at centre − 155, odd ones at centre + 5, each 150
        // wide; the fourth button (count 3) lands in the right column at y = 40 + 1 * 24 = 64.
        int x = field_22789 / 2 + (buttons % 2 == 0 ? -155 : 5);
        int y = 40 + buttons / 2 * 24;
        buttons++;
        method_37063(class_4185.method_46430(class_2561.method_43470(label.get()), b -> {
            press.run();
            // The label is read again after the press, so the button shows the new value.
            b.method_25355(class_2561.method_43470(label.get()));
        }).method_46434(x, y, 150, 20).method_46431());
    }

    /** The first value above the current one, wrapping round to the first. */
    private static float next(float current, float... values) {
        for (float v : values) {
            // The 0.001 margin stops a stored value that equals a list entry from picking that
            // entry again: next(0.75, 0.5, 0.75, 1, ...) gives 1, while 2.5 gives 3 and 3 wraps to
            // 0.5.
            if (v > current + 0.001f) return v;
        }
        return values[0];
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // A translucent dark fill over the whole screen is drawn first, then the title centred at
        // y 15, then the widgets.
        context.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
        context.method_27535(field_22793, field_22785, field_22789 / 2 - field_22793.method_1727(field_22785.getString()) / 2, 15, 0xFFFFFFFF);
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public void method_25419() {
        // Goes back to the parent screen instead of closing every screen.
        field_22787.method_1507(parent);
    }
}
