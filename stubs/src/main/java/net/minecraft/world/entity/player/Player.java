// Stand-in for Minecraft's Player: names and the messages the server sends to them.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;

public class Player {

    private final GameProfile profile;
    public final List<String> received = new ArrayList<>();

    public Player(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public String getScoreboardName() {
        return profile.getName();
    }

    public Component getDisplayName() {
        return Component.literal(profile.getName());
    }

    public void sendSystemMessage(Component message) {
        // Keeps the message as plain rendered text instead of sending it to a client.
        received.add(message.getString());
        System.out.println("[to " + profile.getName() + "] " + message.getString());
    }
}
