/*
 * Defines the server-side config options that control replay length, the time prefix and which
 * events are recorded, and registers the handler that reads them. The constructor fills the static
 * values once, and the event handlers read them with get().
 */
package tordarel;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;

/**
 * 把聊天/玩家事件当作「历史记录」持久化到 persistent-chat/history.jsonl，
 * 玩家入服时自动把最近 N 条历史消息发给该玩家。
 */
@Mod(TordaRelMod.MODID)
public final class TordaRelMod {

    public static final String MODID = "persistent_chat";

    /** 入服时发送的历史消息条数（0 表示不发送） */
    public static ModConfigSpec.IntValue replayCount;
    /** 是否在历史消息前加 [HH:mm:ss] 时间戳前缀 */
    public static ModConfigSpec.BooleanValue showTimePrefix;
    /** 是否记录玩家聊天（由 ServerChatEvent 触发） */
    public static ModConfigSpec.BooleanValue captureChat;
    /** 是否记录玩家入服/离服（由 PlayerLoggedIn/LoggedOutEvent 触发） */
    public static ModConfigSpec.BooleanValue captureJoinLeave;
    /** 是否记录玩家进度完成（由 AdvancementEarnEvent 触发） */
    public static ModConfigSpec.BooleanValue captureAdvancements;

    public TordaRelMod(IEventBus modEventBus, ModContainer container) {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // The default is 100 entries and values are limited to the range 0 to 100000; 0 makes
        // replayHistory return before sending anything.
        replayCount = builder
                .comment("Number of history messages replayed to a player on join. 0 disables replay.")
                .defineInRange("replayCount", 100, 0, 100_000);
        showTimePrefix = builder
                .comment("Show a [HH:mm:ss] time prefix before each replayed message.")
                .define("showTimePrefix", true);
        captureChat = builder
                .comment("Record player chat messages.")
                .define("captureChat", true);
        captureJoinLeave = builder
                .comment("Record player join/leave messages.")
                .define("captureJoinLeave", true);
        captureAdvancements = builder
                .comment("Record advancement (achievement) messages.")
                .define("captureAdvancements", true);
        // A single ServerEvents instance is registered on the game event bus rather than the mod
        // bus, so all its handlers share one history field.
        container.registerConfig(ModConfig.Type.SERVER, builder.build());
        // 注册服务器事件处理器
        NeoForge.EVENT_BUS.register(new ServerEvents());
    }
}
