// The example host: it loads the mod as Fabric Loader would (fabric.mod.json's entrypoints, the mixin config's
// TAIL injections) and runs Minecraft's client part from typed lines, printing what the player would see.
// A stand-in for the real game, for trying the mod and for the tests; see README.
package host;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_642;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public class ExampleHost {
    private record Tail(Object mixin, Method handler) { }

    private final class_310 client = class_310.method_1551();
    private final class_329 hud = new class_329();
    private final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    private final FabricClientCommandSource source = new FabricClientCommandSource();
    private final Map<String, List<Tail>> tails = new HashMap<>();

    public static void main(String[] args) throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) host.run(line);
    }

    /** Loads the mod: its mixins, then its main and client entrypoints, then its client commands. */
    public void start() throws Exception {
        JsonObject mod = read("fabric.mod.json");
        for (JsonElement config : mod.getAsJsonArray("mixins")) loadMixins(read(config.getAsString()));
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        // Each entry is taken as a class name and constructed; Fabric Loader also accepts
        // Class::member references, which fail here.
        for (JsonElement e : entrypoints.getAsJsonArray("main")) ((ModInitializer) create(e.getAsString())).onInitialize();
        for (JsonElement e : entrypoints.getAsJsonArray("client")) ((ClientModInitializer) create(e.getAsString())).onInitializeClient();
        // The registry access argument is null here, while Fabric API passes a
        // CommandRegistryAccess.
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, null);
        System.out.println("host: started " + mod.get("id").getAsString());
    }

    private static JsonObject read(String resource) throws Exception {
        try (var in = ExampleHost.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) throw new IllegalStateException(resource + " is not on the classpath");
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    private static Object create(String className) throws Exception {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    private void loadMixins(JsonObject config) throws Exception {
        for (String side : new String[] {"mixins", "client"}) {
            if (!config.has(side)) continue;
            for (JsonElement name : config.getAsJsonArray(side)) {
                Class<?> mixinClass = Class.forName(config.get("package").getAsString() + "." + name.getAsString());
                Object mixin = mixinClass.getDeclaredConstructor().newInstance();
                for (Method m : mixinClass.getDeclaredMethods()) {
                    Inject inject = m.getAnnotation(Inject.class);
                    // Only TAIL injections are collected; Mixin also applies HEAD, RETURN and
                    // other injection points, which this host ignores.
                    if (inject == null || Arrays.stream(inject.at()).noneMatch(at -> at.value().equals("TAIL"))) continue;
                    m.setAccessible(true);
                    // Targets are read only from Mixin's value(), so classes named in its targets
                    // strings get no handlers here.
                    for (Class<?> target : mixinClass.getAnnotation(Mixin.class).value())
                        for (String method : inject.method())
                            tails.computeIfAbsent(target.getName() + "." + method, k -> new ArrayList<>()).add(new Tail(mixin, m));
                }
            }
        }
    }

    /** Calls a stand-in's method, then the mixin handlers injected at its TAIL. */
    private void call(Object target, String method, Object... args) throws Exception {
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method)) m.invoke(target, args);
        }
        Object[] withInfo = Arrays.copyOf(args, args.length + 1);
        withInfo[args.length] = new CallbackInfo();
        for (Tail t : tails.getOrDefault(target.getClass().getName() + "." + method, List.of())) t.handler().invoke(t.mixin(), withInfo);
    }

    /** Runs one typed line; a failure is printed, not thrown. */
    public void run(String line) {
        try {
            runLine(line);
        } catch (InvocationTargetException e) {
            System.out.println("error: " + e.getCause());
        } catch (Exception e) {
            System.out.println("error: " + e.getMessage());
        }
    }

    private void runLine(String line) throws Exception {
        if (line.startsWith("/")) {
            dispatcher.execute(line.substring(1), source);
            return;
        }
        if (line.isBlank() || line.trim().startsWith("#")) return;
        String[] w = line.trim().split("\\s+");
        String rest = line.trim().substring(w[0].length()).trim();
        switch (w[0]) {
            case "server" -> client.serverEntry = w.length > 1 ? new class_642(w[1]) : null;
            case "me" -> {
                if (client.field_1687 == null) client.field_1687 = new class_638();
                if (client.field_1724 == null || !client.field_1724.method_5477().getString().equals(w[1])) {
                    if (client.field_1724 != null) remove(client.field_1724.method_5477().getString());
                    client.field_1724 = add(w[1]);
                }
                move(client.field_1724, w);
                if (w.length > 6) look(w[5], w[6]);
                if (w.length > 7) client.field_1724.health = Float.parseFloat(w[7]);
            }
            case "player" -> {
                class_1657 p = find(w[1]);
                if (p == null) p = add(w[1]);
                move(p, w);
                if (w.length > 5) p.health = Float.parseFloat(w[5]);
            }
            case "remove" -> remove(w[1]);
            case "block" -> client.field_1687.blocks.add(new class_2338(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3])));
            case "look" -> look(w[1], w[2]);
            case "hold" -> { key(w[1]).pressed = true; key(w[1]).timesPressed++; }
            case "release" -> key(w[1]).pressed = false;
            case "press" -> key(w[1]).timesPressed++;
            case "tick" -> {
                for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) {
                    Thread.sleep(50);
                    client.runTasks();
                    ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
                }
            }
            case "chat" -> {
                System.out.println("chat: " + rest);
                ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(class_2561.method_43470(rest), false);
            }
            case "click" -> {
                for (class_339 widget : client.field_1755.children) {
                    if (widget instanceof class_4185 b && b.method_25369().getString().startsWith(rest)) {
                        b.method_25306();
                        return;
                    }
                }
                System.out.println("error: no button " + rest);
            }
            case "type" -> {
                for (class_339 widget : client.field_1755.children) {
                    if (widget instanceof class_342 field) field.method_1852(rest);
                }
            }
            case "frame" -> frame(w[1]);
            default -> System.out.println("error: unknown line: " + line);
        }
    }

    private class_1657 add(String name) {
        class_1657 p = new class_1657(name);
        client.field_1687.players.add(p);
        client.networkHandler.playerList.add(new class_640(new GameProfile(name)));
        return p;
    }

    private class_1657 find(String name) {
        for (class_1657 p : client.field_1687.players) {
            if (p.method_5477().getString().equals(name)) return p;
        }
        return null;
    }

    private void remove(String name) {
        client.field_1687.players.removeIf(p -> p.method_5477().getString().equals(name));
        client.networkHandler.playerList.removeIf(e -> e.method_2966().name().equals(name));
    }

    private static void move(class_1657 p, String[] w) {
        p.moveTo(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
    }

    private void look(String yaw, String pitch) {
        client.field_1724.yaw = Float.parseFloat(yaw);
        client.field_1724.pitch = Float.parseFloat(pitch);
    }

    private static class_304 key(String letter) {
        for (class_304 k : KeyBindingHelper.KEYS) {
            if (k.code == Character.toUpperCase(letter.charAt(0))) return k;
        }
        throw new IllegalArgumentException("no key bound to " + letter);
    }

    /** One frame: InGameHud with its mixins, HudRenderCallback, then the open screen; written as a PNG. */
    private void frame(String file) throws Exception {
        BufferedImage image = new BufferedImage(client.method_22683().method_4486(), client.method_22683().method_4502(), BufferedImage.TYPE_INT_ARGB);
        class_332 context = new class_332(image);
        context.method_25294(0, 0, image.getWidth(), image.getHeight(), 0xFF3A5F7F);
        class_9779 counter = new class_9779();
        call(hud, "method_1753", context, counter);
        HudRenderCallback.EVENT.invoker().onHudRender(context, counter);
        if (client.field_1755 != null) client.field_1755.method_25394(context, 0, 0, 1f);
        ImageIO.write(image, "png", new File(file));
        System.out.println("frame: " + file);
    }
}
