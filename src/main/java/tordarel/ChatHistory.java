/*
 * Keeps a server-wide event log as one JSON object per line. The log is held in memory in arrival
 * order and mirrored to history.jsonl under the server directory. The constructor loads the
 * existing lines, and add then appends each new entry to both the list and the file. Readers take
 * raw lines from lastN and pull fields from each line with parseComponent, playerOf, typeOf and
 * timePrefix. Each of these reparses the line on every call and turns any failure into a fallback
 * value instead of an exception.
 */
package tordarel;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务端聊天/事件历史：以 JSON Lines 追加记录，每行一个事件对象。
 *
 * 存储文件：{@code <服务器目录>/persistent-chat/history.jsonl}
 */
public final class ChatHistory {

    private static final Logger LOGGER = LoggerFactory.getLogger("persistent_chat");
    private static final DateTimeFormatter TIME_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Gson GSON = new Gson();

    private final MinecraftServer server;
    private final Path file;
    /** 已加载的历史行，按时间顺序 */
    private final List<String> lines = new ArrayList<>();

    public ChatHistory(MinecraftServer server) {
        this.server = server;
        // A failure to create the directory is only logged, so later reads and writes on the file
        // fail and are logged in turn.
        Path dir = server.getServerDirectory().resolve("persistent-chat");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            LOGGER.error("Failed to create persistent-chat directory {}", dir, e);
        }
        this.file = dir.resolve("history.jsonl");
        load();
    }

    private void load() {
        if (!Files.exists(file)) {
            LOGGER.info("Persistent Chat: no history file yet, will create at {}", file);
            return;
        }
        int valid = 0;
        try (BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines and lines Gson cannot parse are dropped, so one damaged line does
                // not stop the rest from loading; kept lines are stored as raw text, not as the
                // parsed tree.
                if (line.isBlank()) continue;
                try {
                    JsonParser.parseString(line);
                    lines.add(line);
                    valid++;
                } catch (Exception ignored) {
                    // 跳过损坏的行
                }
            }
        } catch (IOException e) {
            LOGGER.error("Failed to load chat history from {}", file, e);
        }
        LOGGER.info("Persistent Chat: loaded {} history entries from {}", valid, file);
    }

    public int size() {
        return lines.size();
    }

    /**
     * 追加一条消息到内存 + 文件。
     *
     * @param type       chat / join / leave / advancement
     * @param playerName 玩家名
     */
    public void add(String type, String playerName, Component message) {
        JsonObject obj = new JsonObject();
        // This is local server time with no zone; timePrefix relies on the time of day sitting at
        // characters 11 to 18 of this format.
        obj.addProperty("time", LocalDateTime.now().format(TIME_FMT));
        obj.addProperty("type", type);
        obj.addProperty("player", playerName);
        // The component is stored as a JSON string inside the object, which is why parseComponent
        // reads it with getAsString before deserializing it; the text field keeps a plain copy.
        obj.addProperty("component", Component.Serializer.toJson(message, server.registryAccess()));
        obj.addProperty("text", message.getString());
        String line = GSON.toJson(obj);
        // Memory is updated before the write, so if the append fails the entry is still replayed
        // until restart but is missing from the file.
        lines.add(line);
        try (BufferedWriter writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
            writer.write(line);
            writer.newLine();
        } catch (IOException e) {
            LOGGER.error("Failed to append entry to history file {}", file, e);
        }
    }

    /** 取最近 {@code n} 条历史（如果不足 n 条则全部返回，按时间从旧到新） */
    public List<String> lastN(int n) {
        if (n <= 0) return List.of();
        int size = lines.size();
        // With 250 entries and n = 100, from is 150 and entries 150 to 249 are returned oldest
        // first; with 30 entries, from clamps to 0 and all 30 are returned. The copy keeps the
        // result apart from later add calls.
        int from = Math.max(0, size - n);
        return new ArrayList<>(lines.subList(from, size));
    }

    /** 从历史行中解析出消息组件，失败时返回 null */
    public Component parseComponent(String line) {
        try {
            JsonObject obj = JsonParser.parseString(line).getAsJsonObject();
            return Component.Serializer.fromJson(obj.get("component").getAsString(), server.registryAccess());
        } catch (Exception e) {
            return null;
        }
    }

    public String playerOf(String line) {
        try {
            JsonObject obj = JsonParser.parseString(line).getAsJsonObject();
            return obj.has("player") ? obj.get("player").getAsString() : null;
        } catch (Exception e) {
            return null;
        }
    }

    public String typeOf(String line) {
        try {
            JsonObject obj = JsonParser.parseString(line).getAsJsonObject();
            return obj.has("type") ? obj.get("type").getAsString() : "";
        } catch (Exception e) {
            return "";
        }
    }

    public String timePrefix(String line) {
        try {
            JsonObject obj = JsonParser.parseString(line).getAsJsonObject();
            String time = obj.get("time").getAsString();
            // 格式："yyyy-MM-dd HH:mm:ss"，只取 HH:mm:ss
            return time.length() >= 19 ? time.substring(11, 19) : time;
        } catch (Exception e) {
            return "??:??:??";
        }
    }
}
