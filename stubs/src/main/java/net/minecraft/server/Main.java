// Stand-in for the dedicated server's console: loads the mods named as arguments, then runs
// join NAME, chat NAME TEXT..., advancement NAME [TITLE...], leave NAME, stop.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.ModContainer;

public final class Main {

    public static void main(String[] args) throws Exception {
        List<ModContainer> mods = new ArrayList<>();
        // Each argument is taken as a mod class to load, unlike the game's Main, which parses
        // command-line options.
        for (String modClass : args) mods.add(MinecraftServer.loadMod(modClass));
        MinecraftServer server = new MinecraftServer(Path.of("").toAbsolutePath(), mods);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            String[] words = line.trim().split("\\s+", 3);
            String name = words.length > 1 ? words[1] : "";
            String rest = words.length > 2 ? words[2] : null;
            boolean online = switch (words[0]) {
                case "join" -> server.join(name) != null;
                case "chat" -> server.chat(name, rest == null ? "" : rest);
                case "advancement" -> server.advancement(name, rest);
                case "leave" -> server.leave(name);
                default -> {
                    if (!line.isBlank()) System.out.println("Unknown command: " + line);
                    yield true;
                }
            };
            if (!online) System.out.println(name + " is not online");
        }
        server.stop();
    }
}
