package me.veldanor.skin_changer.client.api;

import com.velradex.skinchanger.textures.StrongSkinTexture;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.veldanor.skin_changer.common.models.PlayerModel;

import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * One shared instance. Keeps each player's custom skin, registered as a texture under one location per player.
 * Skins are loaded from packet, download and tick threads alike, so the map is concurrent.
 */
public class SkinLoaderService {
    private static final Logger LOGGER = LogManager.getLogger();
    private static SkinLoaderService instance;

    private final Map<PlayerModel, StrongSkinTexture> skins = new ConcurrentHashMap<>();

    private SkinLoaderService() {
    }

    public static synchronized SkinLoaderService GetInstance() {
        if (instance == null)
            instance = new SkinLoaderService();
        return instance;
    }

    /**
     * Registers the PNG as the player's skin, replacing the one before. A null PNG drops the custom skin.
     */
    public void loadPlayerSkin(PlayerModel playerModel, byte[] skinData) {
        class_2960 location = new class_2960("skin_changer", "skins/" + playerModel.getId().toLowerCase());
        if (skinData == null) {
            if (this.skins.remove(playerModel) != null)
                class_310.method_1551().method_1531().method_4615(location);
            LOGGER.info("Dropped custom skin of {}", playerModel.getName());
            return;
        }

        ByteBuffer buffer = ByteBuffer.allocateDirect(skinData.length);
        buffer.put(skinData);
        buffer.rewind();

        StrongSkinTexture texture = new StrongSkinTexture(location, buffer);
        class_310.method_1551().method_1531().method_4616(location, texture);
        this.skins.put(playerModel, texture);
    }

    /**
     * The skin loaded now, or null when the player has no custom skin.
     */
    public ISkin getSkin(PlayerModel playerModel) {
        return this.skins.get(playerModel);
    }

    public void clear() {
        for (StrongSkinTexture texture : this.skins.values())
            class_310.method_1551().method_1531().method_4615(texture.getLocation());
        this.skins.clear();
    }
}
