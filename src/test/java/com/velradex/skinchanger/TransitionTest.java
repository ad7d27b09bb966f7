/*
 * Checks that skin changes can be animated. Packets with animation fade and /localskin loads are
 * followed tick by tick until the new skin shows. AnimatedSkinTransition is also run directly for
 * each TransitionStyle, to check how its frames mix the old and new image. The frame-by-frame
 * checks rely on every skinColor call running one client tick, because texture issues a textures
 * command through run. One static client is shared by all tests, so players use uuids of their own
 * and the animation toggle is put into a known state before use.
 */
package com.velradex.skinchanger;

import static com.velradex.skinchanger.TestClient.STEVE;
import static com.velradex.skinchanger.TestClient.png;
import static com.velradex.skinchanger.TestClient.skinPacket;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velradex.skinchanger.animation.AnimatedSkinTransition;
import com.velradex.skinchanger.animation.AnimatedSkinTransition.TransitionStyle;
import com.velradex.skinchanger.handlers.PacketHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TransitionTest {
    static final int BLACK = 0xFF000000;
    static final int WHITE = 0xFFFFFFFF;
    static TestClient client;

    @BeforeAll
    static void start() throws Exception {
        client = new TestClient();
    }

    /** The player's skin colour each tick, from its first change until it is the final colour. */
    static List<Integer> framesUntil(String uuid, int finalColor) throws Exception {
        // The colour before the change. await keeps ticking while the lambda returns null, that is
        // while the colour still equals this one, even when both are null.
        Integer first = client.skinColor(uuid);
        List<Integer> frames = new ArrayList<>();
        for (int color = client.await(() -> {
            Integer changed = client.skinColor(uuid);
            return Objects.equals(first, changed) ? null : changed;
        }); color != finalColor; color = client.skinColor(uuid))
            if (frames.isEmpty() || frames.get(frames.size() - 1) != color) frames.add(color);
        return frames;
    }

    @Test
    void animatedSkinPacketShowsInBetweenFramesAndEndsOnTheNewSkin() throws Exception {
        String alex = "22222222-2222-2222-2222-222222222222";
        client.run(skinPacket(alex, "Alex", client.serve("/black.png", BLACK), "none"));
        client.awaitSkinColor(alex, BLACK);
        // A fade over 10 ticks: a frame every second tick, the fifth being the new skin
        client.run(skinPacket(alex, "Alex", client.serve("/white.png", WHITE), "fade"));
        // Black 0 to white 255 in fifths gives 51, 102, 153 and 204, which are 0x33, 0x66, 0x99
        // and 0xCC per channel.
        assertEquals(List.of(0xFF333333, 0xFF666666, 0xFF999999, 0xFFCCCCCC), framesUntil(alex, WHITE));
    }

    @Test
    void withNoEarlierSkinTheStoredSkinOrADarkenedCopyIsAnimatedFrom() throws Exception {
        String gus = "33333333-3333-3333-3333-333333333333";
        String hal = "44444444-4444-4444-4444-444444444444";
        client.served.put("/SKIN/STORAGE/Gus", png(64, 64, 0xFF0000FF));
        client.run(skinPacket(gus, "Gus", client.serve("/red.png", 0xFFFF0000), "fade"));
        // Gus has no earlier skin, so the fade starts from his stored blue skin: a fifth of the
        // way to red gives red 51 (0x33) and blue 204 (0xCC).
        assertEquals(0xFF3300CC, framesUntil(gus, 0xFFFF0000).get(0));
        // Hal has no stored skin: the new skin at 30% brightness, (60, 30, 15), is the start
        client.run(skinPacket(hal, "Hal", client.serve("/brown.png", 0xFFC86432), "fade"));
        // A fifth of the way from (60, 30, 15) to (200, 100, 50) is (88, 44, 22), which is 0x58,
        // 0x2C and 0x16.
        assertEquals(0xFF582C16, framesUntil(hal, 0xFFC86432).get(0));
    }

    @Test
    void skinsFetchedFromStorageWhileOthersAnimateEachGetTheirTransition() throws Exception {
        // Four players fade slowly; meanwhile six with no earlier skin have their stored skins fetched on other threads
        for (int i = 0; i < 4; i++)
            client.run(skinPacket("66666666-6666-6666-6666-66666666666" + i, "Slow" + i, "lib:plain_blue", "none"),
                    skinPacket("66666666-6666-6666-6666-66666666666" + i, "Slow" + i, "lib:plain_green", "fade").replace(":10}", ":200}"));
        List<String> players = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            players.add("55555555-5555-5555-5555-55555555555" + i);
            // A black stored skin for each player gives each fade a starting colour other than its
            // final one.
            client.served.put("/SKIN/STORAGE/Fetched" + i, png(64, 64, BLACK));
            client.run(skinPacket(players.get(i), "Fetched" + i, client.serve("/white.png", WHITE), "fade"));
        }
        // Ticks as fast as it can for two seconds of wall time, so fetches on other threads land
        // and each ten-tick fade can finish.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; ) client.ticks(1);
        for (String uuid : players) assertEquals(WHITE, client.skinColor(uuid));
    }

    @Test
    void localskinStyleDurationAndToggleSetHowASkinIsApplied(@TempDir Path dir) throws Exception {
        Files.write(dir.resolve("black.png"), png(64, 64, BLACK));
        Files.write(dir.resolve("white.png"), png(64, 64, WHITE));
        // Animation is turned off first so the black skin is applied within the load's tick,
        // whatever an earlier test left.
        if (PacketHandler.isAnimationEnabled()) client.run("/localskin toggle");
        client.run("/localskin load " + dir.resolve("black.png"));
        assertEquals(BLACK, client.skinColor(STEVE));

        // All three commands go in one tick, turning animation on with a 40-tick fade.
        client.run("/localskin toggle", "/localskin style fade", "/localskin duration 40");
        client.run("/localskin load " + dir.resolve("white.png"));
        // With a frame every second tick, 40 ticks make 20 frames, the last being the new skin,
        // which leaves 19 in between.
        assertEquals(19, framesUntil(STEVE, WHITE).size());
    }

    @Test
    void stylesMixOldAndNewAsTheySay() throws Exception {
        // The old skin is 64x32: frames are 64x64, the old skin's missing half transparent
        byte[] newSkin = png(64, 64, WHITE);
        for (TransitionStyle style : TransitionStyle.values()) {
            // Duration 8 gives four tick calls: three decoded in-between frames, then the new
            // skin's bytes unchanged, which also marks the transition completed.
            AnimatedSkinTransition transition = new AnimatedSkinTransition(png(64, 32, BLACK), newSkin, style, 8);
            List<BufferedImage> frames = new ArrayList<>();
            for (int i = 0; i < 3; i++) frames.add(ImageIO.read(new ByteArrayInputStream(transition.tick())));
            assertFalse(transition.isCompleted());
            assertArrayEquals(newSkin, transition.tick(), style.name());
            assertTrue(transition.isCompleted());

            for (BufferedImage frame : frames) {
                assertEquals(64, frame.getHeight());
                for (int y = 0; y < 64; y++)
                    for (int x = 0; x < 64; x++) {
                        int color = frame.getRGB(x, y);
                        // Where the 64x32 old skin had no rows, its pixel counts as fully
                        // transparent 0.
                        int old = y < 32 ? BLACK : 0;
                        switch (style) {
                            // Only the middle frame is checked for FADE. Half of black to white is
                            // 0xFF808080, and half of 0x00000000 to 0xFFFFFFFF, alpha included, is
                            // 0x80808080.
                            case FADE -> assertEquals(frame == frames.get(1) ? (y < 32 ? 0xFF808080 : 0x80808080) : color, color);
                            // Each glitch band of four rows is all old or all new
                            case GLITCH -> assertEquals(frame.getRGB(0, y - y % 4), color);
                            // WAVE, RADIAL and PIXEL_DISSOLVE never blend: a pixel is either the
                            // old one or white.
                            default -> assertTrue(color == old || color == WHITE);
                        }
                        // Once turned over, a pixel stays new
                        if (style != TransitionStyle.FADE && style != TransitionStyle.GLITCH && frame != frames.get(2))
                            assertTrue(color != WHITE || frames.get(frames.indexOf(frame) + 1).getRGB(x, y) == WHITE);
                    }
            }
            BufferedImage half = frames.get(1);
            switch (style) {
                // Halfway, WAVE has turned the left edge of row 0 over but not the right edge.
                case WAVE -> assertTrue(half.getRGB(0, 0) == WHITE && half.getRGB(63, 0) == BLACK);
                // Halfway, RADIAL has turned (32, 16) over while the corner (0, 0) is still old.
                case RADIAL -> assertTrue(half.getRGB(32, 16) == WHITE && half.getRGB(0, 0) == BLACK);
                // Halfway, PIXEL_DISSOLVE shows between 1000 and 3000 of the 4096 pixels as new.
                case PIXEL_DISSOLVE -> assertTrue(countWhite(half) > 1000 && countWhite(half) < 3000);
                default -> {
                }
            }
        }
    }

    /**
     * Reads a fixed 64x64 area, so the image must be at least that large.
     */
    static int countWhite(BufferedImage image) {
        int count = 0;
        for (int y = 0; y < 64; y++)
            for (int x = 0; x < 64; x++) if (image.getRGB(x, y) == WHITE) count++;
        return count;
    }
}
