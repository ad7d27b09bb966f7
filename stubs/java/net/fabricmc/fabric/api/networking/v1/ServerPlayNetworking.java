// Stand-in for Fabric API's ServerPlayNetworking: the one client is in this process, so a packet sent to a player
// reaches that client's receiver for the channel.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public final class ServerPlayNetworking {
    public static void send(class_3222 target, class_2960 channel, class_2540 buf) {
        ClientPlayNetworking.receive(channel, buf);
    }
}
