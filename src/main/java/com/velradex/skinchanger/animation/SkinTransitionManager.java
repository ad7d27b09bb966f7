/*
 * Plays animated skin transitions for players and pushes each frame to SkinLoaderService. If the
 * old skin is known, startTransition begins an AnimatedSkinTransition at once. Otherwise it
 * fetches the old skin off the client thread, then falls back to a darkened copy of the new skin,
 * and finally to an instant load. Running transitions live in a concurrent map keyed by
 * PlayerModel, one per player. A handler registered when the singleton is built advances them at
 * the end of client ticks and drops finished or failing ones.
 */
package com.velradex.skinchanger.animation;

import com.google.common.collect.Maps;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;

import me.veldanor.skin_changer.client.api.SkinLoaderService;
import me.veldanor.skin_changer.common.models.PlayerModel;
import me.veldanor.skin_changer.server.SkinProviderController;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1011;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SkinTransitionManager {
    private static final Logger LOGGER = LogManager.getLogger();
    private static SkinTransitionManager instance;

    /**
     * Written from the async completion in loadCurrentSkinAndAnimate and pruned from the client
     * tick handler, so it must tolerate access from more than one thread.
     */
    private final Map<PlayerModel, AnimatedSkinTransition> activeTransitions = Maps.newConcurrentMap();
    private final SkinLoaderService skinLoader = SkinLoaderService.GetInstance();

    /**
     * Where the players' stored skins lie; the skinchanger.storage system property points it elsewhere.
     */
    private static final String SKIN_SERVER_URL = System.getProperty("skinchanger.storage", "https://skin-host.example/SKIN/STORAGE/");

    /**
     * Building the singleton registers the tick handler, so the handler exists from the first
     * getInstance call onward.
     */
    private SkinTransitionManager() {
        this.registerTickHandler();
    }

    public static SkinTransitionManager getInstance() {
        if (instance == null)
            instance = new SkinTransitionManager();
        return instance;
    }

    /**
     * A null oldSkinData means no earlier custom skin is known; the call then returns at once and
     * any animation starts later on another thread.
     */
    public void startTransition(PlayerModel playerModel, byte[] oldSkinData, byte[] newSkinData,
                                AnimatedSkinTransition.TransitionStyle style, int durationTicks) {
        if (oldSkinData == null) {
            LOGGER.info("No previous custom skin for {}, downloading from server...", playerModel.getName());
            loadCurrentSkinAndAnimate(playerModel, newSkinData, style, durationTicks);
            return;
        }

        startAnimationInternal(playerModel, oldSkinData, newSkinData, style, durationTicks);
    }

    private void startAnimationInternal(PlayerModel playerModel,
                                        byte[] oldSkinData, byte[] newSkinData,
                                        AnimatedSkinTransition.TransitionStyle style, int durationTicks) {
        LOGGER.info("Starting {} skin transition for {} (duration: {} ticks)",
                style, playerModel.getName(), durationTicks);

        AnimatedSkinTransition transition = new AnimatedSkinTransition(
                oldSkinData, newSkinData, style, durationTicks
        );

        // Replacing a running transition keeps one per PlayerModel; the old one is dropped mid-way
        // and its remaining frames are never loaded.
        this.stopTransition(playerModel);
        this.activeTransitions.put(playerModel, transition);
    }

    private void loadCurrentSkinAndAnimate(PlayerModel playerModel, byte[] newSkinData,
                                           AnimatedSkinTransition.TransitionStyle style, int durationTicks) {
        SkinProviderController controller = SkinProviderController.GetInstance();

        // The download runs via supplyAsync and the result handling via thenAcceptAsync, both off
        // the client thread; every download failure turns into a null old skin rather than an
        // exception.
        CompletableFuture.supplyAsync(() -> {
            try {
                // The player name is appended straight to the base value, so an override of the
                // system property needs its own trailing slash; a malformed result throws in new
                // URL and is caught below.
                String skinUrl = SKIN_SERVER_URL + playerModel.getName();
                LOGGER.info("Downloading current skin from: {}", skinUrl);

                boolean success = controller.setPlayerSkinByURL(playerModel, new URL(skinUrl), false);

                if (success) {
                    byte[] currentSkin = controller.getPlayerSkinData(playerModel).getSkin();
                    LOGGER.info("Successfully downloaded current skin from server ({} bytes)", currentSkin.length);
                    return currentSkin;
                } else {
                    LOGGER.warn("Failed to download skin from server, will use darkened version");
                    return null;
                }
            } catch (Exception e) {
                LOGGER.warn("Error downloading skin from server: {}", e.getMessage());
                return null;
            }
        }).thenAcceptAsync(currentSkin -> {
            byte[] oldSkin = currentSkin;

            // Fallback order: downloaded skin, then a darkened copy of the new skin, then the new
            // skin loaded without animation if darkening also fails.
            if (oldSkin == null) {
                LOGGER.info("Using darkened version as fallback");
                oldSkin = createDarkenedSkin(newSkinData);
            }

            if (oldSkin != null) {
                startAnimationInternal(playerModel, oldSkin, newSkinData, style, durationTicks);
            } else {
                LOGGER.warn("All methods failed, loading skin without animation");
                this.skinLoader.loadPlayerSkin(playerModel, newSkinData);
            }
        });
    }

    /**
     * Decodes skinData, scales red, green and blue by 0.3 while keeping alpha, and re-encodes the
     * result as PNG; any decode or encode error returns null, which sends the caller to the
     * no-animation path.
     */
    private byte[] createDarkenedSkin(byte[] skinData) {
        try {
            try (class_1011 originalImage = class_1011.method_4309(new ByteArrayInputStream(skinData));
                 class_1011 darkenedImage = new class_1011(originalImage.method_4307(),
                         originalImage.method_4323(), true)
            ) {
                int width = originalImage.method_4307();
                int height = originalImage.method_4323();

                for (int x = 0; x < width; x++)
                    for (int y = 0; y < height; y++) {
                        int rgba = originalImage.method_4315(x, y);

                        // Values from method_4315 are unpacked with red in the low byte and alpha
                        // in the high byte (ABGR order).
                        int r = (rgba >> 0) & 0xFF;
                        int g = (rgba >> 8) & 0xFF;
                        int b = (rgba >> 16) & 0xFF;
                        int a = (rgba >> 24) & 0xFF;

                        // The cast truncates: a channel of 200 becomes 60, 255 becomes 76, and 0
                        // stays 0.
                        r = (int) (r * 0.3);
                        g = (int) (g * 0.3);
                        b = (int) (b * 0.3);

                        int darkened = (a << 24) | (b << 16) | (g << 8) | r;

                        darkenedImage.method_4305(x, y, darkened);
                    }

                // BufferedImage.setRGB expects ARGB, so red and blue trade places when repacking;
                // copying the raw value would swap those colours in the PNG.
                BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                for (int y = 0; y < height; y++)
                    for (int x = 0; x < width; x++) {
                        int rgba = darkenedImage.method_4315(x, y);

                        int a = (rgba >> 24) & 0xFF;
                        int b = (rgba >> 16) & 0xFF;
                        int g = (rgba >> 8) & 0xFF;
                        int r = (rgba >> 0) & 0xFF;

                        int argb = (a << 24) | (r << 16) | (g << 8) | b;
                        bufferedImage.setRGB(x, y, argb);
                    }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ImageIO.write(bufferedImage, "PNG", baos);
                return baos.toByteArray();
            }
        } catch (Exception e) {
            LOGGER.error("Failed to create darkened skin", e);
            return null;
        }
    }

    public void stopTransition(PlayerModel playerModel) {
        this.activeTransitions.remove(playerModel);
    }

    public boolean hasActiveTransition(PlayerModel playerModel) {
        return this.activeTransitions.containsKey(playerModel);
    }

    public void clearAll() {
        this.activeTransitions.clear();
        LOGGER.info("Cleared all active skin transitions");
    }

    /**
     * Counts client ticks since the last frame step; with UPDATE_INTERVAL 2, each transition's
     * tick runs on every second client tick, for example on ticks 2, 4 and 6.
     */
    private int tickCounter = 0;
    private static final int UPDATE_INTERVAL = 2;

    private void registerTickHandler() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // While no transition runs the counter is not advanced, so it keeps its last value
            // until the next transition arrives.
            if (this.activeTransitions.isEmpty()) return;

            this.tickCounter++;
            if (this.tickCounter < UPDATE_INTERVAL) return;
            this.tickCounter = 0;

            // Returning true removes the entry, either after a completed transition's last frame
            // has been loaded or after any exception, so a broken transition does not fail again
            // on every cycle.
            this.activeTransitions.entrySet().removeIf(entry -> {
                PlayerModel playerModel = entry.getKey();
                AnimatedSkinTransition transition = entry.getValue();

                try {
                    byte[] frameData = transition.tick();

                    this.skinLoader.loadPlayerSkin(playerModel, frameData);

                    if (transition.isCompleted()) {
                        LOGGER.info("Completed skin transition for {}", playerModel.getName());
                        return true;
                    }

                    return false;
                } catch (Exception e) {
                    LOGGER.error("Error updating skin transition for {}", playerModel.getName(), e);
                    return true;
                }
            });
        });
    }
}
