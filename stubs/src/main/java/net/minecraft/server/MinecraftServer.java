// Stand-in for Minecraft's dedicated server and NeoForge's loader: loads mods, reads server
// configs, posts the game's events.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.authlib.GameProfile;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

public class MinecraftServer {

    private final Path directory;
    private final List<ModContainer> mods;
    private final HolderLookup.Provider registries = new HolderLookup.Provider() { };
    private final Map<String, ServerPlayer> online = new HashMap<>();

    public MinecraftServer(Path directory, List<ModContainer> mods) {
        this.directory = directory;
        this.mods = mods;
    }

    /** Constructs a mod's {@code @Mod} class as the loader does, with its own mod bus. */
    public static ModContainer loadMod(String className) throws ReflectiveOperationException {
        Class<?> modClass = Class.forName(className);
        ModContainer container = new ModContainer(modClass.getAnnotation(Mod.class).value());
        modClass.getConstructor(IEventBus.class, ModContainer.class)
            .newInstance(BusBuilder.builder().build(), container);
        return container;
    }

    public Path getServerDirectory() {
        return directory;
    }

    public HolderLookup.Provider registryAccess() {
        return registries;
    }

    /** Reads each mod's server config from world/serverconfig, then announces the start. */
    public void start() {
        for (ModContainer mod : mods) {
            for (ModConfig config : mod.configs) {
                Path file = directory.resolve("world/serverconfig").resolve(config.fileName());
                // A missing file is read as empty, so every value keeps its default and no file is
                // created; NeoForge instead writes one with the defaults.
                config.spec().load(new TomlParser().parse(file, FileNotFoundAction.READ_NOTHING));
            }
        }
        // Only ServerStartedEvent is posted; the game posts ServerAboutToStartEvent and
        // ServerStartingEvent before it.
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    public ServerPlayer join(String name) {
        ServerPlayer player = new ServerPlayer(new GameProfile(name));
        online.put(name, player);
        // Other players get no join message here, unlike the game, so received holds only what
        // listeners send.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** chat, advancement and leave post nothing and return false when the player is not online. */
    public boolean chat(String name, String text) {
        // The chat is only posted as an event, never broadcast to other players as the game does.
        return post(name, player -> new ServerChatEvent(player, Component.literal(text)));
    }

    /** A null title: no display info, as for recipe unlocks. */
    public boolean advancement(String name, String title) {
        Advancement advancement = new Advancement(Optional.ofNullable(title).map(t -> new DisplayInfo(Component.literal(t))));
        return post(name, player -> new AdvancementEvent.AdvancementEarnEvent(player, new AdvancementHolder(advancement)));
    }

    public boolean leave(String name) {
        return post(name, PlayerEvent.PlayerLoggedOutEvent::new) && online.remove(name) != null;
    }

    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
    }

    private boolean post(String name, Function<ServerPlayer, Event> event) {
        ServerPlayer player = online.get(name);
        if (player != null) NeoForge.EVENT_BUS.post(event.apply(player));
        return player != null;
    }
}
