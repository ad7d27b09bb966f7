// Stand-in for Fabric API's FabricClientCommandSource: the source of a client command; nothing on it is called.
package net.fabricmc.fabric.api.client.command.v2;

public interface FabricClientCommandSource {
}
