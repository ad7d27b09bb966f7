/*
 * Tests the bundled skin library through one TestClient: the /skinlibrary commands, skin packets
 * naming lib: ids, and skinchanger:library packets for one target and for everyone within a
 * radius. Each test compares the reported skin colour with the BLUE and GREEN constants.
 */
package com.velradex.skinchanger;

import static com.velradex.skinchanger.TestClient.STEVE;
import static com.velradex.skinchanger.TestClient.skinPacket;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velradex.skinchanger.handlers.PacketHandler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LibraryTest {
    static final int BLUE = 0xFF2050C0;
    static final int GREEN = 0xFF30A040;
    /**
     * Made once in start and shared by every test, so nothing is reset between them.
     */
    static TestClient client;

    @BeforeAll
    static void start() throws Exception {
        client = new TestClient();
    }

    @Test
    void skinlibraryCommandsUseTheBundledSkins() {
        client.run("/skinlibrary");
        assertTrue(client.printed().contains("[CHAT] === Skin Library Commands ==="));
        client.run("/skinlibrary list");
        // Exactly two ids, in index order; plain_red is absent, which the later tests rely on.
        assertTrue(client.printed().contains("[CHAT] Library skins:\n[CHAT]   - plain_blue\n[CHAT]   - plain_green\n"));
        // With animation off the colour is checked at once, with no await.
        PacketHandler.setAnimationEnabled(false);
        client.run("/skinlibrary load plain_green");
        assertTrue(client.printed().contains("[CHAT] Applied library skin: plain_green"));
        assertEquals(GREEN, client.skinColor(STEVE));
        client.run("/skinlibrary load plain_red");
        assertTrue(client.printed().contains("[CHAT] Skin not found in library: plain_red"));
    }

    @Test
    void libSkinPacketAppliesTheLibrarySkin() {
        String alex = "22222222-2222-2222-2222-222222222222";
        String bob = "33333333-3333-3333-3333-333333333333";
        client.run(skinPacket(alex, "Alex", "lib:plain_blue", "none"));
        assertEquals(BLUE, client.skinColor(alex));
        // plain_red is not in the library, so Bob ends with no skin.
        client.run(skinPacket(bob, "Bob", "lib:plain_red", "none"));
        assertNull(client.skin(bob));
    }

    @Test
    void libraryPacketForOnePlayerAndForAllAround() throws Exception {
        PacketHandler.setAnimationEnabled(true);
        String carl = "44444444-4444-4444-4444-444444444444";
        String near = "55555555-5555-5555-5555-555555555555";
        String far = "66666666-6666-6666-6666-666666666666";
        client.run(skinPacket(carl, "Carl", "lib:plain_green", "none"));
        // A fade over 4 ticks: one frame halfway between green and blue, then blue
        client.run("packet skinchanger:library {\"skinId\":\"plain_blue\",\"targetUuid\":\"" + carl
                + "\",\"targetName\":\"Carl\",\"animationStyle\":\"fade\",\"animationDuration\":4}");
        // Four ticks at two ticks a frame make two frames; the first, at progress 0.5, averages
        // each channel: 0x30 and 0x20 give 0x28, 0xA0 and 0x50 give 0x78, 0x40 and 0xC0 give 0x80.
        client.awaitSkinColor(carl, 0xFF287880);
        client.awaitSkinColor(carl, BLUE);

        // Near lies 5 blocks and Far 50 blocks from the origin, either side of radius 10.
        client.run("spawn Near " + near + " 3 0 4", "spawn Far " + far + " 30 0 40");
        client.run("packet skinchanger:library {\"skinId\":\"plain_green\",\"applyToAllAround\":true,\"radius\":10}");
        client.awaitSkinColor(near, GREEN);
        assertNull(client.skin(far));
    }
}
