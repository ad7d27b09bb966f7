package com.velradex.skinchanger.utils;

import com.velradex.sgson.SGsonBase;
import com.velradex.skinchanger.packets.SkinPlayerPacket;

import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Server-side helper to send skin change packets to clients
 */
public class ServerPacketSender {

    private static final Logger LOGGER = LogManager.getLogger("ServerPacketSender");
    /**
     * Packets go out on the skinchanger:channel identifier. The receiving side has to listen on
     * the same identifier.
     */
    private static final class_2960 SKIN_CHANNEL = new class_2960("skinchanger", "channel");

    /**
     * Sends a skin change packet to a specific player
     *
     * @param target            The player to send to
     * @param playerUuid        The UUID of the player whose skin will be changed
     * @param playerName        The name of the player whose skin will be changed
     * @param skinUrl           The URL of the skin
     * @param animationStyle    The animation style
     * @param animationDuration The animation duration
     */
    public static void sendSkinPacket(class_3222 target, String playerUuid, String playerName, String skinUrl, String animationStyle, int animationDuration) {
        try {
            SkinPlayerPacket packet = new SkinPlayerPacket(
                    playerUuid,
                    playerName,
                    skinUrl,
                    true,
                    animationStyle,
                    animationDuration
            );

            String json = SGsonBase.create().fromObjectToJson(packet);
            // The payload is the bare UTF-8 JSON with no length prefix, so the whole buffer is the
            // JSON text.
            byte[] data = json.getBytes(StandardCharsets.UTF_8);

            class_2540 buf = new class_2540(Unpooled.buffer());
            buf.writeBytes(data);

            ServerPlayNetworking.send(target, SKIN_CHANNEL, buf);

            LOGGER.info("Sent skin packet to {}: skin={}, animation={}, duration={}",
                    target.method_5477().getString(), skinUrl, animationStyle, animationDuration);

        } catch (Exception e) {
            // Failures are logged per target and not rethrown, so sendSkinPacketToAll goes on to
            // the remaining players.
            LOGGER.error("Failed to send skin packet to {}", target.method_5477().getString(), e);
        }
    }

    /**
     * An empty list sends nothing. Each player gets its own buffer through sendSkinPacket.
     */
    public static void sendSkinPacketToAll(List<class_3222> players, String playerUuid, String playerName, String skinUrl, String animationStyle, int animationDuration) {
        for (class_3222 player : players) {
            sendSkinPacket(player, playerUuid, playerName, skinUrl, animationStyle, animationDuration);
        }
    }

    /**
     * Sends a packet to restore the original skin
     */
    public static void sendOriginalSkinPacket(class_3222 target, String playerUuid, String playerName, String animationStyle, int animationDuration) {
        // The literal "original" is sent in place of a skin URL to ask for the original skin.
        sendSkinPacket(target, playerUuid, playerName, "original", animationStyle, animationDuration);
    }

    /**
     * Sends an original skin packet to all players
     */
    public static void sendOriginalSkinPacketToAll(List<class_3222> players, String playerUuid, String playerName, String animationStyle, int animationDuration) {
        sendSkinPacketToAll(players, playerUuid, playerName, "original", animationStyle, animationDuration);
    }
}
