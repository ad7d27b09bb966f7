package com.velradex.skinchanger.library;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lazily created singleton holding the skins bundled with the mod. They lie in the mod's resources beside an index
 * that names one skin id a line; each skin is the PNG named by its id.
 */
public class SkinLibrary {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final String SKINS_PATH = "/assets/skin_changer/skins/";
    private static SkinLibrary instance;

    private final Map<String, byte[]> skins = new LinkedHashMap<>();

    private SkinLibrary() {
    }

    public static synchronized SkinLibrary getInstance() {
        if (instance == null)
            instance = new SkinLibrary();
        return instance;
    }

    public void loadSkinsFromResources() throws IOException {
        try (InputStream index = SkinLibrary.class.getResourceAsStream(SKINS_PATH + "index.txt")) {
            if (index == null) {
                LOGGER.warn("No bundled skin index found");
                return;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(index, StandardCharsets.UTF_8));
            for (String id; (id = reader.readLine()) != null; ) {
                id = id.strip();
                if (id.isEmpty()) continue;
                try (InputStream skin = SkinLibrary.class.getResourceAsStream(SKINS_PATH + id + ".png")) {
                    if (skin == null) {
                        LOGGER.warn("Bundled skin '{}' is listed but missing", id);
                        continue;
                    }
                    this.skins.put(id, skin.readAllBytes());
                }
            }
        }
        LOGGER.info("Loaded {} bundled skins: {}", this.skins.size(), this.skins.keySet());
    }

    public boolean hasSkin(String skinId) {
        return this.skins.containsKey(skinId);
    }

    /**
     * The skin's PNG bytes, or null when the library has no such skin.
     */
    public byte[] loadSkinData(String skinId) {
        return this.skins.get(skinId);
    }

    public Set<String> getSkinIds() {
        return this.skins.keySet();
    }
}
