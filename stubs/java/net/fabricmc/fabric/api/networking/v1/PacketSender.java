// Stand-in for Fabric API's PacketSender: handed to receivers; nothing on it is called.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
