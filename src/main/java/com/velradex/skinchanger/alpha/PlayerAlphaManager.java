package com.velradex.skinchanger.alpha;

import com.velradex.skinchanger.animation.PlayerVisibilityManager;
import com.velradex.skinchanger.textures.VisibilityTextureManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.veldanor.skin_changer.common.models.PlayerModel;

/**
 * Lazily created singleton. Keeps each player's transparency (alpha 0 to 255) and shows it as a copy of the skin in
 * the player's visibility texture; the skin itself is left alone. PlayerVisibilityHelper reads hasAlpha and
 * getAlpha by reflection, so they stay public under these names.
 */
public class PlayerAlphaManager {
    private static PlayerAlphaManager instance;

    private final Map<PlayerModel, Integer> alphas = new ConcurrentHashMap<>();
    private final VisibilityTextureManager textureManager = VisibilityTextureManager.getInstance();

    private PlayerAlphaManager() {
    }

    public static synchronized PlayerAlphaManager getInstance() {
        if (instance == null)
            instance = new PlayerAlphaManager();
        return instance;
    }

    public void setPlayerAlpha(PlayerModel playerModel, byte[] skinData, int alpha) {
        int kept = Math.max(0, Math.min(255, alpha));
        this.alphas.put(playerModel, kept);
        this.textureManager.loadVisibilityFrame(playerModel, PlayerVisibilityManager.createFrame(skinData, 0, 0, kept / 255.0f));
    }

    public void resetPlayer(PlayerModel playerModel) {
        this.alphas.remove(playerModel);
        this.textureManager.clearTexture(playerModel);
    }

    public boolean hasAlpha(PlayerModel playerModel) {
        return this.alphas.containsKey(playerModel);
    }

    public int getAlpha(PlayerModel playerModel) {
        return this.alphas.getOrDefault(playerModel, 255);
    }

    public void clearAll() {
        for (PlayerModel playerModel : this.alphas.keySet())
            this.textureManager.clearTexture(playerModel);
        this.alphas.clear();
    }
}
