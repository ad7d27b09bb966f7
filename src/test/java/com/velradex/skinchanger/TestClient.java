package com.velradex.skinchanger;

import static org.junit.jupiter.api.Assertions.fail;

import com.mojang.authlib.GameProfile;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import standin.StandInClient;

/**
 * The stand-in client with the mod loaded, as its start does, for player Steve; the skin storage address points at
 * an HTTP server in this JVM that serves the files put in {@link #served}. Each test class starts one (in a JVM of
 * its own), and the test thread is the client's render thread.
 */
final class TestClient {
    static final String STEVE = "11111111-1111-1111-1111-111111111111";
    final Map<String, byte[]> served = new ConcurrentHashMap<>();
    final String base;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final StandInClient client;

    TestClient() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = this.served.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        this.base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("skinchanger.storage", this.base + "/SKIN/STORAGE/");
        this.client = new StandInClient(new GameProfile(UUID.fromString(STEVE), "Steve"), new PrintStream(this.output, true, StandardCharsets.UTF_8));
        this.client.start();
    }

    /** Feeds input lines and runs the tick that handles them. */
    void run(String... lines) {
        for (String line : lines) this.client.input(line);
        this.client.tick();
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) this.client.tick();
    }

    /** Ticks until the value is there (downloads run on other threads), and returns it. */
    <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            T result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) return result;
            this.client.tick();
            Thread.sleep(10);
        }
        return fail("timed out");
    }

    /** What the client printed since the last call: chat lines, as "[CHAT] text". */
    String printed() {
        String text = this.output.toString(StandardCharsets.UTF_8);
        this.output.reset();
        return text;
    }

    /** The first registered texture whose location starts with the prefix, as the client writes it out; or null. */
    BufferedImage texture(String prefix) {
        try {
            Path dir = Files.createTempDirectory("textures");
            this.run("textures " + dir);
            this.printed();
            try (var files = Files.walk(dir)) {
                File file = files.filter(f -> dir.relativize(f).toString().startsWith(prefix.replace(':', File.separatorChar)))
                        .findFirst().map(Path::toFile).orElse(null);
                return file == null ? null : ImageIO.read(file);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    BufferedImage skin(String uuid) {
        return this.texture("skin_changer:skins/" + uuid);
    }

    /** The pixel in the middle of the player's skin texture as ARGB, or null when it has none. */
    Integer skinColor(String uuid) {
        BufferedImage skin = this.skin(uuid);
        return skin == null ? null : skin.getRGB(32, 16);
    }

    void awaitSkinColor(String uuid, int argb) throws InterruptedException {
        this.await(() -> Integer.valueOf(argb).equals(this.skinColor(uuid)));
    }

    /** Serves a one-colour PNG at the path, and returns its URL. */
    String serve(String path, int argb) {
        this.served.put(path, png(64, 64, argb));
        return this.base + path;
    }

    static byte[] png(int width, int height, int argb) {
        try {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++) image.setRGB(x, y, argb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "PNG", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String skinPacket(String uuid, String name, String skin, String animation) {
        return "packet skinchanger:channel {\"uuid\":\"" + uuid + "\",\"name\":\"" + name + "\",\"skin\":\"" + skin
                + "\",\"animation\":\"" + animation + "\",\"animationDuration\":10}";
    }
}
