package com.velradex.skinchanger.animation;

import com.velradex.skinchanger.textures.VisibilityTextureManager;

import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.veldanor.skin_changer.common.models.PlayerModel;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lazily created singleton. Hides a player by fading its skin out, tinted toward a colour on the way, and shows it
 * again by the reverse. Every frame goes to the player's visibility texture; a hidden player keeps its last, fully
 * invisible frame until it is shown again. Transitions may start from download threads, so the map is concurrent.
 */
public class PlayerVisibilityManager {
    private static final Logger LOGGER = LogManager.getLogger();
    private static PlayerVisibilityManager instance;

    private final Map<PlayerModel, VisibilityTransition> activeTransitions = new ConcurrentHashMap<>();
    private final VisibilityTextureManager textureManager = VisibilityTextureManager.getInstance();

    private PlayerVisibilityManager() {
        this.registerTickHandler();
    }

    public static synchronized PlayerVisibilityManager getInstance() {
        if (instance == null)
            instance = new PlayerVisibilityManager();
        return instance;
    }

    /**
     * Fades the player out to fully invisible over the duration, tinted toward the colour (hex RRGGBB).
     */
    public void hidePlayer(PlayerModel playerModel, byte[] skinData, String hexColor, String mode, int durationTicks) {
        this.startTransition(playerModel, skinData, hexColor, mode, durationTicks, true);
    }

    /**
     * Fades the player back in from the colour; at the end its visibility texture is cleared.
     */
    public void showPlayer(PlayerModel playerModel, byte[] skinData, String hexColor, String mode, int durationTicks) {
        this.startTransition(playerModel, skinData, hexColor, mode, durationTicks, false);
    }

    /**
     * In "linear" mode, the only one, the progress runs evenly over the duration.
     */
    private void startTransition(PlayerModel playerModel, byte[] skinData, String hexColor, String mode,
                                 int durationTicks, boolean hide) {
        LOGGER.info("Starting {} {} transition for {} (color #{}, {} ticks)",
                mode, hide ? "hide" : "show", playerModel.getName(), hexColor, durationTicks);
        this.activeTransitions.put(playerModel,
                new VisibilityTransition(skinData, Integer.parseInt(hexColor, 16), durationTicks, hide));
    }

    public boolean hasActiveTransition(PlayerModel playerModel) {
        return this.activeTransitions.containsKey(playerModel);
    }

    public void clearAll() {
        this.activeTransitions.clear();
        this.textureManager.clearAll();
        LOGGER.info("Cleared all visibility transitions");
    }

    /**
     * A copy of the skin as PNG bytes, each pixel's colour moved toward the tint colour by tint (0 to 1) and its
     * alpha scaled by opacity (0 to 1).
     */
    public static byte[] createFrame(byte[] skinData, int tintColor, float tint, float opacity) {
        BufferedImage skin = AnimatedSkinTransition.read(skinData);
        BufferedImage frame = new BufferedImage(skin.getWidth(), skin.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < skin.getHeight(); y++)
            for (int x = 0; x < skin.getWidth(); x++) {
                int color = skin.getRGB(x, y);
                int tinted = AnimatedSkinTransition.blend(color, (color & 0xFF000000) | tintColor, tint);
                int alpha = Math.round((color >>> 24) * opacity);
                frame.setRGB(x, y, (alpha << 24) | (tinted & 0xFFFFFF));
            }
        return AnimatedSkinTransition.write(frame);
    }

    private void registerTickHandler() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> this.activeTransitions.entrySet().removeIf(entry -> {
            PlayerModel playerModel = entry.getKey();
            VisibilityTransition transition = entry.getValue();
            try {
                transition.elapsed++;
                float progress = Math.min(1.0f, (float) transition.elapsed / transition.durationTicks);
                float shown = transition.hide ? 1 - progress : progress;
                this.textureManager.loadVisibilityFrame(playerModel,
                        createFrame(transition.skinData, transition.color, 1 - shown, shown));

                if (progress < 1.0f)
                    return false;
                if (!transition.hide)
                    this.textureManager.clearTexture(playerModel);
                LOGGER.info("Completed {} transition for {}", transition.hide ? "hide" : "show", playerModel.getName());
                return true;
            } catch (Exception e) {
                LOGGER.error("Error updating visibility transition for {}", playerModel.getName(), e);
                return true;
            }
        }));
    }

    private static final class VisibilityTransition {
        private final byte[] skinData;
        private final int color;
        private final int durationTicks;
        private final boolean hide;
        private int elapsed = 0;

        private VisibilityTransition(byte[] skinData, int color, int durationTicks, boolean hide) {
            this.skinData = skinData;
            this.color = color;
            this.durationTicks = durationTicks;
            this.hide = hide;
        }
    }
}
