/*
 * Drives one client through skinchanger:channel packets, /localskin commands, a disconnect and
 * ServerPacketSender calls. Each result is checked through the skin texture registered under
 * skin_changer:skins/<uuid>, mostly by its pixel at (32, 16). Downloads run on other threads, so
 * most checks tick and poll with awaitSkinColor or await instead of reading once. All tests share
 * one static client, so textures, served files and animation settings carry over from test to test
 * in any order. Each test therefore uses its own player uuids, and the settings test compares
 * against the state it finds.
 */
package com.velradex.skinchanger;

import static com.velradex.skinchanger.TestClient.STEVE;
import static com.velradex.skinchanger.TestClient.png;
import static com.velradex.skinchanger.TestClient.skinPacket;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.velradex.skinchanger.handlers.PacketHandler;
import com.velradex.skinchanger.utils.ServerPacketSender;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SkinApplyTest {
    static final String ALEX = "22222222-2222-2222-2222-222222222222";
    static final String BOB = "33333333-3333-3333-3333-333333333333";
    /**
     * Created once in start and never reset between tests; the HTTP server behind it serves
     * whatever any test has put in served.
     */
    static TestClient client;

    @BeforeAll
    static void start() throws Exception {
        client = new TestClient();
    }

    @Test
    void urlSkinPacketIsAppliedToThatPlayerAlone() throws Exception {
        // serve puts a 64x64 opaque red PNG at /alex.png and returns its URL. With animation none
        // the skin is applied whole, so polling for red at (32, 16) is enough, and Steve having no
        // texture shows that no other player got it.
        client.run(skinPacket(ALEX, "Alex", client.serve("/alex.png", 0xFFFF0000), "none"));
        client.awaitSkinColor(ALEX, 0xFFFF0000);
        assertNull(client.skin(STEVE));
    }

    @Test
    void urlThatIsNotWebOrFailsIsOnlyLogged() throws Exception {
        // A file: URL and then a URL the local server answers with 404; the half-second sleep lets
        // both download attempts end, after which Bob must still have no texture.
        client.run(skinPacket(BOB, "Bob", "file:///bob.png", "none"));
        client.run(skinPacket(BOB, "Bob", client.base + "/missing.png", "none"));
        Thread.sleep(500);
        assertNull(client.skin(BOB));
    }

    @Test
    void defaultDropsTheSkinAndOriginalAppliesTheStoredOne() throws Exception {
        String carl = "44444444-4444-4444-4444-444444444444";
        // The storage address is the local server's /SKIN/STORAGE/, so original fetches the stored
        // skin named after the player (Carl, green) and original:Dora fetches the one named after
        // Dora (blue).
        client.served.put("/SKIN/STORAGE/Carl", png(64, 64, 0xFF00FF00));
        client.served.put("/SKIN/STORAGE/Dora", png(64, 64, 0xFF0000FF));
        client.run(skinPacket(carl, "Carl", "original", "none"));
        client.awaitSkinColor(carl, 0xFF00FF00);
        client.run(skinPacket(carl, "Carl", "original:Dora", "none"));
        client.awaitSkinColor(carl, 0xFF0000FF);
        // default leaves Carl with no registered skin texture at all, checked at once with no
        // waiting.
        client.run(skinPacket(carl, "Carl", "default", "none"));
        assertNull(client.skin(carl));
    }

    @Test
    void localskinLoadAppliesAPngSkinAndRefusesBadFiles(@TempDir Path dir) throws Exception {
        // With animation off a load replaces the texture within the command's tick; the setting is
        // static and stays off for later tests of this class.
        PacketHandler.setAnimationEnabled(false);
        Files.write(dir.resolve("text.png"), "not a png".getBytes());
        Files.write(dir.resolve("small.png"), png(32, 16, 0xFF123456));
        Files.write(dir.resolve("odd.png"), png(64, 48, 0xFF123456));
        Files.write(dir.resolve("skin.txt"), png(64, 64, 0xFF123456));
        Files.write(dir.resolve("skin.png"), png(64, 32, 0xFF123456));
        // The refused cases are a missing file, bytes that are no PNG, 32x16 and 64x48 images, and
        // a proper 64x64 PNG with a .txt name. printed drains the output, so each check sees only
        // its own command's lines.
        for (String bad : List.of("missing.png", "text.png", "small.png", "odd.png", "skin.txt")) {
            client.run("/localskin load " + dir.resolve(bad));
            assertTrue(client.printed().contains("[CHAT] Failed to load skin! Check the file path and format."), bad);
        }
        assertNull(client.skin(STEVE));

        client.run("/localskin load " + dir.resolve("skin.png"));
        assertTrue(client.printed().contains("[CHAT] Successfully loaded skin from: " + dir.resolve("skin.png")));
        // The 64x32 file is accepted and kept 32 rows high, and (32, 16) still falls inside it.
        assertEquals(32, client.skin(STEVE).getHeight());
        assertEquals(0xFF123456, client.skinColor(STEVE));
    }

    @Test
    void localskinSettingsAndHelp() {
        client.run("/localskin");
        String help = client.printed();
        assertTrue(help.contains("[CHAT] === Local Skin Commands ===") && help.contains("Styles: FADE, PIXEL_DISSOLVE, WAVE, RADIAL, GLITCH"), help);
        client.run("/localskin style wave");
        assertTrue(client.printed().contains("[CHAT] Animation style set to: WAVE"));
        client.run("/localskin style spiral");
        String invalid = client.printed();
        assertTrue(invalid.contains("[CHAT] Invalid style! Available styles:") && invalid.contains("[CHAT]   - GLITCH"), invalid);
        client.run("/localskin duration 30");
        // 30 ticks are reported as 1.5 seconds, that is 20 ticks a second.
        assertTrue(client.printed().contains("[CHAT] Animation duration set to: 30 ticks (1.5 seconds)"));
        client.run("/localskin duration 101");
        assertTrue(client.printed().contains("must not be more than 100"));
        // Compared with the state found, since earlier tests may have left animation either way.
        boolean enabled = PacketHandler.isAnimationEnabled();
        client.run("/localskin toggle");
        assertNotEquals(enabled, PacketHandler.isAnimationEnabled());
        assertTrue(client.printed().contains("[CHAT] Skin animations: " + (enabled ? "DISABLED" : "ENABLED")));
    }

    @Test
    void disconnectEmptiesTheCachesAndLoadedSkins() throws Exception {
        String dan = "55555555-5555-5555-5555-555555555555";
        String packet = skinPacket(dan, "Dan", client.serve("/dan.png", 0xFF654321), "none");
        client.run(packet);
        // await with a texture supplier ticks until the texture is non-null.
        client.await(() -> client.skin(dan));
        client.run("disconnect");
        assertNull(client.skin(dan));
        // With the player's last skin forgotten, the same packet applies it again
        client.run(packet);
        client.awaitSkinColor(dan, 0xFF654321);
    }

    @Test
    void serverPacketSenderCallsReachTheSkinReceiver() throws Exception {
        String eve = "66666666-6666-6666-6666-666666666666";
        String fay = "77777777-7777-7777-7777-777777777777";
        class_3222 target = new class_3222(new GameProfile(UUID.fromString(STEVE), "Steve"));
        client.served.put("/SKIN/STORAGE/Eve", png(64, 64, 0xFF778899));
        client.served.put("/SKIN/STORAGE/Fay", png(64, 64, 0xFF998877));

        ServerPacketSender.sendSkinPacket(target, eve, "Eve", client.serve("/eve.png", 0xFF445566), "none", 10);
        client.awaitSkinColor(eve, 0xFF445566);
        // No URL here: the client fetches Eve's stored skin from /SKIN/STORAGE/Eve, so the colour
        // turns from 0xFF445566 to 0xFF778899.
        ServerPacketSender.sendOriginalSkinPacket(target, eve, "Eve", "none", 10);
        client.awaitSkinColor(eve, 0xFF778899);
        // target is listed twice; the test checks only that Fay's skin arrives, not how many
        // packets reach the client.
        ServerPacketSender.sendSkinPacketToAll(List.of(target, target), fay, "Fay", client.serve("/fay.png", 0xFF112233), "none", 10);
        client.awaitSkinColor(fay, 0xFF112233);
        ServerPacketSender.sendOriginalSkinPacketToAll(List.of(target), fay, "Fay", "none", 10);
        client.awaitSkinColor(fay, 0xFF998877);
    }
}
