/*
 * Registers the client-side /skinlibrary command: the bare word prints help, list prints the
 * bundled skin ids, and load applies a library skin to the local player. Every reply goes through
 * LocalSkinCommand.sendMessage, and load checks the player and the id before calling
 * PacketHandler.handleLibrarySkin.
 */
package com.velradex.skinchanger.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_7157;

/**
 * Client-only /skinlibrary command tree, for the skins bundled with the mod.
 */
public class SkinLibraryCommand {

    /**
     * StringArgumentType.word() takes one unquoted word, so a skin id holding spaces cannot be
     * typed.
     */
    public static void register(CommandDispatcher<FabricClientCommandSource> dispatcher,
                                class_7157 registryAccess) {
        // With no subcommand, the help text is shown. Each handler returns 1 on success and 0 on failure.
        dispatcher.register(
            ClientCommandManager.literal("skinlibrary")
                .then(
                    ClientCommandManager.literal("list")
                        .executes(SkinLibraryCommand::listSkins)
                )
                .then(
                    ClientCommandManager.literal("load")
                        .then(
                            ClientCommandManager.argument("skinId", StringArgumentType.word())
                                .executes(SkinLibraryCommand::loadSkin)
                        )
                )
                .executes(SkinLibraryCommand::showHelp)
        );
    }

    /**
     * The § codes at the start of each piece set the chat colour.
     */
    private static int showHelp(CommandContext<FabricClientCommandSource> context) {
        LocalSkinCommand.sendMessage("§6=== Skin Library Commands ===");
        LocalSkinCommand.sendMessage("§e/skinlibrary list §7- List the library's skins");
        LocalSkinCommand.sendMessage("§e/skinlibrary load <skinId> §7- Apply a library skin to yourself");
        return 1;
    }

    /**
     * Ids come in index order, since the library keeps them in a LinkedHashMap; an empty library
     * prints only the heading and still returns 1.
     */
    private static int listSkins(CommandContext<FabricClientCommandSource> context) {
        LocalSkinCommand.sendMessage("§6Library skins:");
        for (String skinId : com.velradex.skinchanger.library.SkinLibrary.getInstance().getSkinIds()) {
            LocalSkinCommand.sendMessage("§7  - " + skinId);
        }
        return 1;
    }

    private static int loadSkin(CommandContext<FabricClientCommandSource> context) {
        String skinId = StringArgumentType.getString(context, "skinId");

        net.minecraft.class_746 player = net.minecraft.class_310.method_1551().field_1724;
        // With no local player there is no one to dress, so the command fails before the library
        // is consulted.
        if (player == null) {
            LocalSkinCommand.sendMessage("§cNo player found!");
            return 0;
        }

        // An unknown id is reported here and returns 0 instead of reaching the handler.
        if (!com.velradex.skinchanger.library.SkinLibrary.getInstance().hasSkin(skinId)) {
            LocalSkinCommand.sendMessage("§cSkin not found in library: " + skinId);
            return 0;
        }

        // PlayerModel equality compares name and id, so this model equals any other made from the
        // same profile.
        com.mojang.authlib.GameProfile gameProfile = player.method_7334();
        me.veldanor.skin_changer.common.models.PlayerModel playerModel =
            new me.veldanor.skin_changer.common.models.PlayerModel(
                gameProfile.getName(),
                gameProfile.getId().toString()
            );

        com.velradex.skinchanger.handlers.PacketHandler.handleLibrarySkin(playerModel, skinId, true);
        LocalSkinCommand.sendMessage("§aApplied library skin: §e" + skinId);
        return 1;
    }
}
