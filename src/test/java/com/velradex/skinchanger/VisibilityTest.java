/*
 * Checks the skinchanger:visibility and skinchanger:alpha packets. These draw a player through a
 * separate texture under skin_changer:visibility/<uuid> while the skin texture stays as it was.
 * PlayerVisibilityHelper reports each player's alpha for a PlayerModel. Hiding fades that texture
 * out while tinting it, showing fades it back in and then removes it, alpha sets a fixed
 * transparency until reset, and a disconnect clears all of it. Tests share one static client, so
 * each uses its own players.
 */
package com.velradex.skinchanger;

import static com.velradex.skinchanger.TestClient.png;
import static com.velradex.skinchanger.TestClient.skinPacket;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velradex.skinchanger.utils.PlayerVisibilityHelper;

import java.awt.image.BufferedImage;

import me.veldanor.skin_changer.common.models.PlayerModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class VisibilityTest {
    static final int WHITE = 0xFFFFFFFF;
    static TestClient client;

    @BeforeAll
    static void start() throws Exception {
        client = new TestClient();
    }

    /**
     * rest is extra JSON fields, each led by a comma, put before the closing brace; alpha below
     * builds its packets the same way.
     */
    static String visibility(String uuid, String name, String rest) {
        return "packet skinchanger:visibility {\"uuid\":\"" + uuid + "\",\"name\":\"" + name + "\"" + rest + "}";
    }

    static String alpha(String uuid, String name, String rest) {
        return "packet skinchanger:alpha {\"uuid\":\"" + uuid + "\",\"name\":\"" + name + "\"" + rest + "}";
    }

    static BufferedImage visibilityTexture(String uuid) {
        return client.texture("skin_changer:visibility/" + uuid);
    }

    @Test
    void hideFadesOutTintedAndShowBringsTheSkinBack() throws Exception {
        String ann = "22222222-2222-2222-2222-222222222222";
        // A model with Ann's name and uuid, used only to ask PlayerVisibilityHelper for her alpha.
        PlayerModel model = new PlayerModel("Ann", ann);
        client.run(skinPacket(ann, "Ann", client.serve("/ann.png", WHITE), "none"));
        client.awaitSkinColor(ann, WHITE);

        client.run(visibility(ann, "Ann", ",\"hide\":true,\"hexColor\":\"0000FF\",\"mode\":\"linear\",\"duration\":10"));
        // Halfway from white to blue, red and green are 255/2 = 0x80 while blue stays 0xFF, and
        // alpha halves from 0xFF to 0x80, giving 0x808080FF.
        client.ticks(4);
        // Five ticks of ten: half transparent, half way to blue
        assertEquals(0x808080FF, visibilityTexture(ann).getRGB(10, 10));
        assertEquals(0.5f, PlayerVisibilityHelper.getPlayerAlpha(model));
        // While it runs, a skin packet for Ann is not applied
        client.run(skinPacket(ann, "Ann", client.serve("/ann-red.png", 0xFFFF0000), "fade"));
        // The sleep lets the red skin's download end; ten more ticks finish the hide, leaving
        // alpha 0 and the skin texture still white.
        Thread.sleep(500);
        client.ticks(10);
        assertEquals(0, visibilityTexture(ann).getRGB(10, 10) >>> 24);
        assertEquals(WHITE, client.skinColor(ann));

        // Showing starts from the hidden state over 4 ticks. After two ticks it is back at half,
        // the same tinted 0x808080FF, and once fully shown the visibility texture is removed.
        client.run(visibility(ann, "Ann", ",\"hide\":false,\"hexColor\":\"0000FF\",\"duration\":4"));
        client.ticks(1);
        assertEquals(0x808080FF, visibilityTexture(ann).getRGB(10, 10));
        client.ticks(4);
        assertNull(visibilityTexture(ann));
    }

    @Test
    void hideWithoutColourModeOrDurationFetchesTheSkinAndFadesToRedOverTwentyTicks() throws Exception {
        String bea = "33333333-3333-3333-3333-333333333333";
        client.served.put("/SKIN/STORAGE/Bea", png(64, 64, WHITE));
        // Bea has no skin texture yet, so her stored white skin is fetched first; await ticks
        // until the visibility texture appears.
        client.run(visibility(bea, "Bea", ",\"hide\":true"));
        int before = client.await(() -> visibilityTexture(bea)).getRGB(10, 10) >>> 24;
        // Each tick takes a twentieth of the way, toward red
        for (int color; (color = visibilityTexture(bea).getRGB(10, 10)) >>> 24 != 0; before = color >>> 24) {
            assertTrue(before - (color >>> 24) == 12 || before - (color >>> 24) == 13, Integer.toHexString(color));
            assertTrue((color & 0xFF0000) == 0xFF0000 && (color & 0xFF) < 0xFF, Integer.toHexString(color));
        }
    }

    @Test
    void alphaPacketSetsAndResetsTransparency() throws Exception {
        String cid = "44444444-4444-4444-4444-444444444444";
        PlayerModel model = new PlayerModel("Cid", cid);
        client.run(skinPacket(cid, "Cid", client.serve("/cid.png", WHITE), "none"));
        client.awaitSkinColor(cid, WHITE);

        // Alpha 128 shows as pixel alpha 0x80 with the colour kept, and the skin texture itself is
        // unchanged.
        client.run(alpha(cid, "Cid", ",\"alpha\":128"));
        assertEquals(0x80FFFFFF, visibilityTexture(cid).getRGB(10, 10));
        assertEquals(WHITE, client.skinColor(cid));
        assertEquals(128 / 255f, PlayerVisibilityHelper.getPlayerAlpha(model));
        assertTrue(PlayerVisibilityHelper.isPlayerTransparent(model) && !PlayerVisibilityHelper.isPlayerInvisible(model));
        // An alpha of 2 already counts as invisible.
        client.run(alpha(cid, "Cid", ",\"alpha\":2"));
        assertTrue(PlayerVisibilityHelper.isPlayerInvisible(model));

        // reset removes the visibility texture and makes the player opaque again.
        client.run(alpha(cid, "Cid", ",\"reset\":true"));
        assertNull(visibilityTexture(cid));
        assertFalse(PlayerVisibilityHelper.isPlayerTransparent(model));
    }

    @Test
    void disconnectClearsBothManagers() throws Exception {
        String dee = "55555555-5555-5555-5555-555555555555";
        String eli = "66666666-6666-6666-6666-666666666666";
        client.served.put("/SKIN/STORAGE/Dee", png(64, 64, WHITE));
        client.served.put("/SKIN/STORAGE/Eli", png(64, 64, WHITE));
        // Dee hides over 100 ticks, so that hide is still running at the disconnect, while Eli has
        // a fixed alpha; both stored skins are white.
        client.run(visibility(dee, "Dee", ",\"hide\":true,\"duration\":100"), alpha(eli, "Eli", ",\"alpha\":100"));
        // The supplier gives Boolean.FALSE until both textures exist, which await treats like null
        // and keeps ticking.
        client.await(() -> visibilityTexture(dee) != null && visibilityTexture(eli) != null);

        client.run("disconnect");
        client.ticks(2);
        assertNull(visibilityTexture(dee));
        assertNull(visibilityTexture(eli));
        // Fresh models with the same name and uuid report full opacity after the disconnect.
        assertEquals(1.0f, PlayerVisibilityHelper.getPlayerAlpha(new PlayerModel("Dee", dee)));
        assertEquals(1.0f, PlayerVisibilityHelper.getPlayerAlpha(new PlayerModel("Eli", eli)));
    }
}
