/*
 * Lazily created single instance that turns raw frame bytes into registered textures, with one
 * location per PlayerModel. loadVisibilityFrame copies the bytes into a buffer, reuses or creates
 * the player's location, registers a new StrongSkinTexture there and records both in the maps.
 * clearTexture undoes both entries and releases the location, and clearAll does that for every
 * player with a recorded texture.
 */
package com.velradex.skinchanger.textures;

import com.google.common.collect.Maps;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import me.veldanor.skin_changer.common.models.PlayerModel;

import net.minecraft.class_1060;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VisibilityTextureManager {
    private static final Logger LOGGER = LogManager.getLogger();
    private static VisibilityTextureManager instance;

    private final Map<PlayerModel, StrongSkinTexture> activeTextures = Maps.newHashMap();
    /**
     * Filled before the texture is registered, so a failed registration leaves a location here
     * with no entry in activeTextures. hasTexture reads only the texture map.
     */
    private final Map<PlayerModel, class_2960> textureLocations = Maps.newHashMap();

    private VisibilityTextureManager() {
    }

    public static VisibilityTextureManager getInstance() {
        if (instance == null) {
            instance = new VisibilityTextureManager();
        }
        return instance;
    }

    public class_2960 loadVisibilityFrame(PlayerModel playerModel, byte[] frameData) {
        try {
            ByteBuffer buffer = ByteBuffer.allocateDirect(frameData.length).order(ByteOrder.nativeOrder());
            buffer.put(frameData);
            // Rewinding moves the position back to 0 after the put; otherwise the texture would
            // find no remaining bytes to decode.
            buffer.rewind();

            class_2960 location = this.textureLocations.get(playerModel);

            if (location == null) {
                // Only the first frame gets a new location: an id "Steve" gives a path like
                // visibility/steve_ followed by a random UUID, and later frames for the same
                // player reuse it.
                location = new class_2960("skin_changer", "visibility/" + playerModel.getId().toLowerCase() + "_" + UUID.randomUUID());
                this.textureLocations.put(playerModel, location);
            }

            StrongSkinTexture texture = new StrongSkinTexture(location, buffer);

            class_1060 textureManager = class_310.method_1551().method_1531();
            textureManager.method_4616(location, texture);

            this.activeTextures.put(playerModel, texture);

            return location;
        } catch (Exception e) {
            LOGGER.error("Failed to load visibility frame", e);
            // Any failure, including a null frameData, is logged and returned to the caller as
            // null rather than thrown.
            return null;
        }
    }

    public class_2960 getTextureLocation(PlayerModel playerModel) {
        return this.textureLocations.get(playerModel);
    }

    public boolean hasTexture(PlayerModel playerModel) {
        return this.activeTextures.containsKey(playerModel);
    }

    public void clearTexture(PlayerModel playerModel) {
        // Calling this for an untracked player is harmless: both removals yield null and only the
        // log line runs.
        StrongSkinTexture texture = this.activeTextures.remove(playerModel);
        if (texture != null) {
            texture.cleanup();
        }

        class_2960 location = this.textureLocations.remove(playerModel);
        if (location != null) {
            class_1060 textureManager = class_310.method_1551().method_1531();
            textureManager.method_4615(location);
        }

        LOGGER.info("Cleared visibility texture for {}", playerModel.getName());
    }

    public void clearAll() {
        // Iterate over a copy, clearTexture removes entries from the map
        for (PlayerModel player : new ArrayList<>(this.activeTextures.keySet())) {
            this.clearTexture(player);
        }
        LOGGER.info("Cleared all visibility textures");
    }
}
