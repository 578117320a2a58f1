// Stand-in for NeoForge's ServerChatEvent: a player sent a chat message.
package net.neoforged.neoforge.event;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

/**
 * Not cancellable here, unlike NeoForge's, whose listeners can cancel the message.
 */
public class ServerChatEvent extends Event {

    private final ServerPlayer player;
    private final Component message;

    public ServerChatEvent(ServerPlayer player, Component message) {
        this.player = player;
        this.message = message;
    }

    public String getUsername() {
        return player.getGameProfile().getName();
    }

    public Component getMessage() {
        return message;
    }
}
