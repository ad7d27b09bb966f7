/*
 * Fabric startup hook: when the mod initializes, it builds a SkinChanger core, then registers the
 * packet handlers.
 */
package me.veldanor.skin_changer.fabric;

import com.velradex.skinchanger.handlers.PacketHandler;

import me.veldanor.skin_changer.SkinChanger;

import net.fabricmc.api.ModInitializer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SkinChangerFabric implements ModInitializer {
    public static final Logger LOGGER = LogManager.getLogger("SkinChanger");
    /**
     * Package-private; set only in onInitialize, so it stays null until Fabric calls that method.
     */
    SkinChanger instance;

    @Override
    public void onInitialize() {
        instance = new SkinChanger();
        PacketHandler.registerHandlers();
    }
}
