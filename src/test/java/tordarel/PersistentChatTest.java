/*
 * Drives the mod end to end: the mod is constructed once for all tests, and each test writes a
 * server config into its own temporary directory, starts a MinecraftServer there, plays out joins,
 * chats, advancements or leaves, and stops it. Results are checked through the JSON object on each
 * line of persistent-chat/history.jsonl and through the text a player received on joining, which
 * is when history is replayed; history written by one server in a test is read back by the next.
 */
package tordarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.ModContainer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the mod as the start does: loaded once, servers started and stopped over a temporary directory. */
final class PersistentChatTest {

    /**
     * Matches the replay prefix, a bracketed hh:mm:ss and a space, as in "[10:00:00] ".
     */
    private static final String TIME = "\\[\\d\\d:\\d\\d:\\d\\d] ";
    private static ModContainer mod;

    @TempDir
    Path dir;

    @BeforeAll
    static void load() throws Exception {
        mod = MinecraftServer.loadMod(TordaRelMod.class.getName());
    }

    /**
     * Each argument becomes one line of the TOML file; with none the file is empty and every value
     * keeps its default. The file name must equal modId-server.toml for start to read it, so this
     * only takes effect for the mod id persistent_chat.
     */
    private MinecraftServer start(String... config) throws IOException {
        Path file = dir.resolve("world/serverconfig/persistent_chat-server.toml");
        Files.createDirectories(file.getParent());
        Files.write(file, List.of(config));
        MinecraftServer server = new MinecraftServer(dir, List.of(mod));
        server.start();
        return server;
    }

    private List<JsonObject> history() throws IOException {
        return Files.readAllLines(dir.resolve("persistent-chat/history.jsonl")).stream()
            .map(l -> JsonParser.parseString(l).getAsJsonObject()).toList();
    }

    private List<String> replayTo(String name, String... config) throws IOException {
        MinecraftServer server = start(config);
        List<String> received = server.join(name).received;
        server.stop();
        return received;
    }

    /**
     * One whole session, which leaves Steve's join and then his chat in history; stop posts no
     * leave for him.
     */
    private void steveSays(String text) throws IOException {
        MinecraftServer server = start();
        server.join("Steve");
        server.chat("Steve", text);
        server.stop();
    }

    @Test
    void chatIsRecorded() throws IOException {
        steveSays("hello");
        // Index 1, because index 0 is Steve's join.
        JsonObject chat = history().get(1);
        assertEquals("chat", chat.get("type").getAsString());
        assertEquals("Steve", chat.get("player").getAsString());
        assertEquals("{\"text\":\"hello\"}", chat.get("component").getAsString());
        assertEquals("hello", chat.get("text").getAsString());
        assertTrue(chat.get("time").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    void joinsAndLeavesAreRecordedButOwnJoinIsNotReplayed() throws IOException {
        MinecraftServer server = start();
        server.join("Steve");
        server.leave("Steve");
        List<String> alex = server.join("Alex").received;
        server.stop();
        assertEquals(List.of("join:Steve", "leave:Steve", "join:Alex"),
            history().stream().map(h -> h.get("type").getAsString() + ":" + h.get("player").getAsString()).toList());
        // Three lines: Steve's join and leave, then the footer; Alex's own join, though recorded,
        // is not among them.
        assertEquals(3, alex.size());
        assertTrue(alex.get(1).matches(TIME + "Steve 离开了游戏"));
    }

    @Test
    void advancementIsRecordedOnlyWithDisplayInfo() throws IOException {
        MinecraftServer server = start("captureJoinLeave = false");
        server.join("Steve");
        server.advancement("Steve", "Stone Age");
        server.advancement("Steve", null);
        server.stop();
        // One entry: join and leave capture is off, and the advancement with a null title has no
        // display info.
        assertEquals(1, history().size());
        assertEquals("Steve 完成了进度 [Stone Age]", history().get(0).get("text").getAsString());
    }

    @Test
    void replayIsTheLastEntriesThenTheFooter() throws IOException {
        MinecraftServer server = start("replayCount = 2");
        server.join("Steve");
        server.chat("Steve", "a");
        server.chat("Steve", "b");
        List<String> alex = server.join("Alex").received;
        server.stop();
        assertEquals(3, alex.size());
        assertTrue(alex.get(0).matches(TIME + "Steve: a"));
        assertTrue(alex.get(1).matches(TIME + "Steve: b"));
        assertEquals("— 以上是服务器历史记录，共 2 条 —", alex.get(2));
    }

    @Test
    void historySurvivesRestartAndSwitchesApply() throws IOException {
        steveSays("hi");
        MinecraftServer server = start("captureChat = false", "captureJoinLeave = false", "captureAdvancements = false",
            "showTimePrefix = false");
        // The two entries from the first session are replayed without time prefixes even with
        // every capture switch off; Alex's chat, advancement and leave add nothing, so the file
        // keeps 2 lines.
        assertEquals(List.of("Steve 加入了游戏", "Steve: hi", "— 以上是服务器历史记录，共 2 条 —"), server.join("Alex").received);
        server.chat("Alex", "hi");
        server.advancement("Alex", "Stone Age");
        server.leave("Alex");
        server.stop();
        assertEquals(2, history().size());
        // A replay count of 0 sends nothing, not even the footer.
        assertEquals(List.of(), replayTo("Bob", "replayCount = 0"));
    }

    @Test
    void loadingSkipsBlankAndCorruptLinesAndFooterCountsUnparsedComponents() throws IOException {
        Files.createDirectories(dir.resolve("persistent-chat"));
        // One good entry, a blank line, a line that is not JSON, and an entry whose component JSON
        // is broken.
        Files.write(dir.resolve("persistent-chat/history.jsonl"), List.of(
            "{\"time\":\"2026-01-01 10:00:00\",\"type\":\"chat\",\"player\":\"Steve\",\"component\":\"{\\\"text\\\":\\\"hi\\\"}\"}",
            "", "{broken", "{\"type\":\"chat\",\"component\":\"{broken\"}"));
        // Only the good entry is shown, its time taken from the time field, yet the footer counts
        // 2: that entry and the one with the broken component.
        assertEquals(List.of("[10:00:00] Steve: hi", "— 以上是服务器历史记录，共 2 条 —"),
            replayTo("Alex", "captureJoinLeave = false"));
    }

    @Test
    void historyHelpersHandleEdgeCases() {
        ChatHistory history = new ChatHistory(new MinecraftServer(dir, List.of()));
        history.add("chat", "Steve", Component.literal("hi"));
        // With one entry, a count of 0 gives an empty list and a count of 5 gives just that entry;
        // a missing time gives "??:??:??" and a missing type an empty string.
        assertEquals(List.of(), history.lastN(0));
        assertEquals(1, history.lastN(5).size());
        assertEquals("??:??:??", history.timePrefix("{\"type\":\"chat\"}"));
        assertEquals("", history.typeOf("{\"time\":\"2026-01-01 10:00:00\"}"));
    }
}
