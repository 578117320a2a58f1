/*
 * Records chat, joins, leaves and earned advancements into a ChatHistory that exists only between
 * server start and server stopping. It also replays recent entries to each player who logs in.
 * Each recording handler first checks its config toggle, then skips while the history is null. The
 * login handler replays before it records the join, so a player never sees their own join line in
 * the replay.
 */
package tordarel;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

/**
 * 所有事件集中在一个类里：
 *   - {@link ServerStartedEvent}/{@link ServerStoppingEvent} 管理 ChatHistory 生命周期
 *   - {@link ServerChatEvent} 记录聊天
 *   - {@link PlayerEvent.PlayerLoggedInEvent}/{@link PlayerEvent.PlayerLoggedOutEvent} 记录入离
 *   - {@link AdvancementEvent.AdvancementEarnEvent} 记录进度
 */
public final class ServerEvents {

    /**
     * This is null before the first server start and after stopping, and every handler checks it
     * before use.
     */
    private ChatHistory history;

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        this.history = new ChatHistory(event.getServer());
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        this.history = null;
    }

    @SubscribeEvent
    public void onChat(ServerChatEvent event) {
        if (!TordaRelMod.captureChat.get()) return;
        if (history == null) return;
        history.add("chat", event.getUsername(), event.getMessage());
    }

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // replay 无论 captureJoinLeave 是什么开关都要执行
        if (event.getEntity() instanceof ServerPlayer player) {
            replayHistory(player);
        }
        if (!TordaRelMod.captureJoinLeave.get()) return;
        if (history == null) return;
        if (event.getEntity() instanceof ServerPlayer player) {
            Component msg = Component.translatableWithFallback("persistent_chat.joined",
                "%s 加入了游戏", player.getDisplayName());
            // Join and leave entries store the profile name, while advancements store the
            // scoreboard name and chat stores the event's username.
            history.add("join", player.getGameProfile().getName(), msg);
        }
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!TordaRelMod.captureJoinLeave.get()) return;
        if (history == null) return;
        if (event.getEntity() instanceof ServerPlayer player) {
            Component msg = Component.translatableWithFallback("persistent_chat.left",
                "%s 离开了游戏", player.getDisplayName());
            history.add("leave", player.getGameProfile().getName(), msg);
        }
    }

    @SubscribeEvent
    public void onAdvancement(AdvancementEvent.AdvancementEarnEvent event) {
        if (!TordaRelMod.captureAdvancements.get()) return;
        if (history == null) return;
        AdvancementHolder holder = event.getAdvancement();
        // Advancements with no display info are not recorded, since there is no title to show.
        if (holder.value().display().isEmpty()) return;
        DisplayInfo display = holder.value().display().get();
        Component msg = Component.translatableWithFallback("persistent_chat.advancement",
            "%s 完成了进度 [%s]", event.getEntity().getDisplayName(), display.getTitle());
        history.add("advancement", event.getEntity().getScoreboardName(), msg);
    }

    /** 把历史消息发给刚加入的玩家。 */
    private void replayHistory(ServerPlayer player) {
        if (history == null) return;
        // The count comes from the server config and is capped at 100000 by its range.
        int count = TordaRelMod.replayCount.get();
        if (count <= 0) return;
        List<String> lines = history.lastN(count);
        if (lines.isEmpty()) return;

        boolean prefix = TordaRelMod.showTimePrefix.get();
        for (String line : lines) {
            Component comp = history.parseComponent(line);
            // Lines whose component cannot be parsed are skipped, but the closing footer still
            // counts them through lines.size().
            if (comp == null) continue;
            // Only chat entries need the name added, because the stored chat component is just the
            // message body, whereas join, leave and advancement components already embed the
            // display name.
            if ("chat".equals(history.typeOf(line))) {
                // 聊天消息在文本前面补上玩家名
                String playerName = history.playerOf(line);
                if (playerName != null && !playerName.isEmpty()) {
                    comp = Component.literal(playerName + ": ").append(comp);
                }
            }
            if (prefix) {
                // The time prefix wraps the outside, giving for example [12:30:05] name: hello.
                // The message appended to the dark gray literal takes that colour wherever it sets
                // none of its own.
                comp = Component.literal("[" + history.timePrefix(line) + "] ")
                    .withStyle(ChatFormatting.DARK_GRAY)
                    .append(comp);
            }
            player.sendSystemMessage(comp);
        }
        player.sendSystemMessage(Component.literal("— 以上是服务器历史记录，共 " + lines.size() + " 条 —")
            .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
