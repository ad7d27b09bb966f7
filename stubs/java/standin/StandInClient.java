// Stand-in for the Minecraft client with Fabric Loader (neither can be had here): loads the mod through
// fabric.mod.json's entry points, puts the local player into a world, ticks 20 times a second on its own (render)
// thread and takes input lines: /<command>, packet, spawn, wait, textures, disconnect, quit.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.netty.buffer.Unpooled;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1011;
import net.minecraft.class_1044;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_7157;

public class StandInClient {
    private final class_310 client = new class_310();
    private final GameProfile profile;
    private final PrintStream out;
    private final Queue<String> lines = new ConcurrentLinkedQueue<>();
    private final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    private final FabricClientCommandSource source = new FabricClientCommandSource() {
    };
    private long tick;
    private long readFromTick;
    private boolean running = true;

    public StandInClient(GameProfile profile, PrintStream out) {
        this.profile = profile;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        String name = "Player";
        UUID uuid = UUID.randomUUID();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--username")) name = args[i + 1];
            else if (args[i].equals("--uuid")) uuid = UUID.fromString(args[i + 1]);
        }
        StandInClient standIn = new StandInClient(new GameProfile(uuid, name), System.out);
        standIn.start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; )
                    standIn.input(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
            standIn.input("quit");
        }, "Input");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (standIn.tick()) {
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
        }
    }

    /** Loads the mod as Fabric Loader does, then starts the client and puts the local player into a world. */
    public void start() throws Exception {
        RenderSystem.initRenderThread();
        JsonObject entrypoints;
        try (var manifest = StandInClient.class.getResourceAsStream("/fabric.mod.json")) {
            if (manifest == null) throw new IllegalStateException("fabric.mod.json is not on the classpath");
            entrypoints = JsonParser.parseReader(new InputStreamReader(manifest, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("entrypoints");
        }
        // Fabric Loader also takes entry points written as objects with a value field; this host
        // needs each entry to be a plain class name string.
        for (JsonElement name : entrypoints.getAsJsonArray("main"))
            ((ModInitializer) Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
        for (JsonElement name : entrypoints.getAsJsonArray("client"))
            ((ClientModInitializer) Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();

        ClientLifecycleEvents.CLIENT_STARTED.callbacks().forEach(callback -> callback.onClientStarted(this.client));
        this.client.field_1687 = new class_638();
        this.client.field_1724 = new class_746(this.profile, new class_243(0, 0, 0), this.out);
        this.client.field_1687.method_18456().add(this.client.field_1724);
        // Fabric API fires this callback whenever the client gets a command tree from the server;
        // this host fires it once, at start.
        ClientCommandRegistrationCallback.EVENT.callbacks().forEach(callback -> callback.register(this.dispatcher, new class_7157()));
    }

    /** An input line arrives; it is handled on a coming tick. */
    public void input(String line) {
        this.lines.add(line);
    }

    /** One tick: the queued render calls, the input lines that have arrived, then END_CLIENT_TICK. False once stopped. */
    public boolean tick() {
        RenderSystem.replayQueue();
        String line;
        while (this.running && this.tick >= this.readFromTick && (line = this.lines.poll()) != null) {
            try {
                this.handle(line.strip());
            } catch (Exception e) {
                this.out.println("Bad input line '" + line + "': " + e);
            }
        }
        ClientTickEvents.END_CLIENT_TICK.callbacks().forEach(callback -> callback.onEndTick(this.client));
        this.tick++;
        return this.running;
    }

    private void handle(String line) throws Exception {
        String[] words = line.split(" ", 3);
        if (line.startsWith("/")) {
            try {
                this.dispatcher.execute(line.substring(1), this.source);
            } catch (CommandSyntaxException e) {
                this.client.field_1724.method_43496(class_2561.method_43470("§c" + e.getMessage()));
            }
        } else if (words[0].equals("packet")) {
            String[] channel = words[1].split(":", 2);
            class_2540 buf = new class_2540(Unpooled.buffer());
            buf.writeBytes(words[2].getBytes(StandardCharsets.UTF_8));
            if (!ClientPlayNetworking.receive(new class_2960(channel[0], channel[1]), buf))
                this.out.println("Nothing receives packets on " + words[1]);
        } else if (words[0].equals("spawn")) {
            String[] spawn = line.split(" ");
            GameProfile other = new GameProfile(UUID.fromString(spawn[2]), spawn[1]);
            class_243 position = new class_243(Double.parseDouble(spawn[3]), Double.parseDouble(spawn[4]), Double.parseDouble(spawn[5]));
            this.client.field_1687.method_18456().add(new class_742(other, position));
        } else if (words[0].equals("wait")) {
            this.readFromTick = this.tick + Integer.parseInt(words[1]);
        } else if (words[0].equals("textures")) {
            this.writeTextures(new File(line.substring("textures ".length())));
        } else if (line.equals("disconnect")) {
            // A real disconnect also sets the client's world and player to null; here both stay
            // set, so later ticks and commands still see them.
            ClientPlayConnectionEvents.DISCONNECT.callbacks().forEach(callback -> callback.onPlayDisconnect(new class_634(), this.client));
        } else if (line.equals("quit")) {
            this.running = false;
        } else if (!line.isEmpty()) {
            this.out.println("Unknown input line: " + line);
        }
    }

    /** Writes each registered texture, as last uploaded, to dir/namespace/path.png. */
    private void writeTextures(File dir) throws Exception {
        for (Map.Entry<String, class_1044> entry : this.client.method_1531().registered().entrySet()) {
            class_1011 image = TextureUtil.uploaded(entry.getValue().method_4624());
            if (image == null) continue;
            File file = new File(dir, entry.getKey().replace(':', '/') + ".png");
            file.getParentFile().mkdirs();
            ImageIO.write(image.image, "PNG", file);
            this.out.println(entry.getKey() + " " + image.method_4307() + "x" + image.method_4323());
        }
    }
}
