/*
 * Client entry point that hooks the skin features into the game's lifecycle. onInitializeClient
 * registers two callbacks. One adds the localskin and library command trees whenever the client
 * command dispatcher is built. The other fills the SkinLibrary singleton from bundled resources
 * once the client has started.
 */
package com.velradex.skinchanger;

import com.velradex.skinchanger.commands.LocalSkinCommand;
import com.velradex.skinchanger.commands.SkinLibraryCommand;
import com.velradex.skinchanger.library.SkinLibrary;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SkinChangerClient implements ClientModInitializer {
    private static final Logger LOGGER = LogManager.getLogger("SkinChangerClient");

    @Override
    public void onInitializeClient() {
        LOGGER.info("Initializing SkinChanger client features...");

        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            LocalSkinCommand.register(dispatcher, registryAccess);
            SkinLibraryCommand.register(dispatcher, registryAccess);
            LOGGER.info("Registered local skin and library commands");
        });

        ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
            LOGGER.info("Client started, loading bundled skins...");
            // Any exception while loading bundled skins is logged and swallowed, so client startup
            // carries on past a bad resource.
            try {
                SkinLibrary.getInstance().loadSkinsFromResources();
            } catch (Exception e) {
                LOGGER.error("Failed to load bundled skins", e);
            }
        });

        LOGGER.info("SkinChanger client initialized successfully!");
    }
}
