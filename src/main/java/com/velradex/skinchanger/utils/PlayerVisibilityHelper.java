/*
 * Works out a player's render alpha in 0..1 by finding two manager classes by name and calling
 * their getInstance and query methods reflectively. An explicit alpha wins, an active transition
 * gives 0.5, and everything else, including any reflective failure, gives 1.0. The two predicates
 * test that value.
 */
package com.velradex.skinchanger.utils;

import me.veldanor.skin_changer.common.models.PlayerModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PlayerVisibilityHelper {

    private static final Logger LOGGER = LogManager.getLogger();

    public static float getPlayerAlpha(PlayerModel playerModel) {
        try {
            Class<?> alphaManagerClass = Class.forName("com.velradex.skinchanger.alpha.PlayerAlphaManager");
            Object alphaManager = alphaManagerClass.getMethod("getInstance").invoke(null);

            Boolean hasAlpha = (Boolean) alphaManagerClass.getMethod("hasAlpha", PlayerModel.class).invoke(alphaManager, playerModel);

            if (hasAlpha != null && hasAlpha) {
                Integer alphaValue = (Integer) alphaManagerClass.getMethod("getAlpha", PlayerModel.class).invoke(alphaManager, playerModel);
                if (alphaValue != null) {
                    // Scales a 0–255 alpha, so 128 gives about 0.502.
                    return alphaValue / 255.0f;
                }
            }

            Class<?> visManagerClass = Class.forName("com.velradex.skinchanger.animation.PlayerVisibilityManager");
            Object visManager = visManagerClass.getMethod("getInstance").invoke(null);

            Boolean hasTransition = (Boolean) visManagerClass.getMethod("hasActiveTransition", PlayerModel.class).invoke(visManager, playerModel);

            if (hasTransition != null && hasTransition) {
                return 0.5f;
            }

            return 1.0f;
        } catch (Exception e) {
            // A missing class or method, or a failed call, falls back to fully opaque.
            return 1.0f;
        }
    }

    public static boolean isPlayerTransparent(PlayerModel playerModel) {
        return getPlayerAlpha(playerModel) < 1.0f;
    }

    public static boolean isPlayerInvisible(PlayerModel playerModel) {
        // With the 0.01 threshold, alpha 2 (about 0.0078) counts as invisible while 3 (about
        // 0.0118) does not.
        return getPlayerAlpha(playerModel) <= 0.01f;
    }
}
