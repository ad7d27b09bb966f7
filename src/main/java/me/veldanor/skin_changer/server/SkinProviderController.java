package me.veldanor.skin_changer.server;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.veldanor.skin_changer.client.ImageUtils;
import me.veldanor.skin_changer.common.NetworkUtils;
import me.veldanor.skin_changer.common.models.PlayerModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * One shared instance. Keeps the skin downloaded for each player; downloads run on worker threads, so the map is
 * concurrent.
 */
public class SkinProviderController {
    private static final Logger LOGGER = LogManager.getLogger();
    private static SkinProviderController instance;

    private final Map<PlayerModel, PlayerSkinData> skins = new ConcurrentHashMap<>();

    private SkinProviderController() {
    }

    public static synchronized SkinProviderController GetInstance() {
        if (instance == null)
            instance = new SkinProviderController();
        return instance;
    }

    /**
     * Downloads the image at the URL and keeps it for the player when it is a PNG.
     *
     * @param slim whether the skin has slim arms; every caller passes false, and nothing reads it
     * @return whether the skin was downloaded and kept
     */
    public boolean setPlayerSkinByURL(PlayerModel playerModel, URL url, boolean slim) {
        byte[] data = NetworkUtils.downloadFile(url.toString(), null, 2);
        if (ImageUtils.isNotValidData(data)) {
            LOGGER.warn("No PNG skin at {} for {}", url, playerModel.getName());
            return false;
        }
        this.skins.put(playerModel, new PlayerSkinData(data));
        return true;
    }

    public PlayerSkinData getPlayerSkinData(PlayerModel playerModel) {
        return this.skins.get(playerModel);
    }

    public void clearPlayerSkin(String name, String uuid) {
        this.skins.remove(new PlayerModel(name, uuid));
    }

    public static final class PlayerSkinData {
        private final byte[] skin;

        private PlayerSkinData(byte[] skin) {
            this.skin = skin;
        }

        public byte[] getSkin() {
            return this.skin;
        }
    }
}
