// Stand-in for Minecraft's MutableComponent: a literal or translatable part, its siblings and formats.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import com.google.gson.annotations.SerializedName;
import net.minecraft.ChatFormatting;

public final class MutableComponent implements Component {

    private final String text;
    @SerializedName("translate")
    private final String key;
    private final String fallback;
    @SerializedName("with")
    private final List<MutableComponent> args;
    /** Null until the first append, so that no empty "extra" is written. */
    @SerializedName("extra")
    private List<MutableComponent> siblings;
    private final transient List<ChatFormatting> formats = new ArrayList<>();

    /** Gson makes parsed components through this. */
    private MutableComponent() {
        this(null, null, null, null);
    }

    MutableComponent(String text, String key, String fallback, Object[] args) {
        this.text = text;
        this.key = key;
        this.fallback = fallback;
        this.args = args == null ? null : Arrays.stream(args)
            .map(a -> a instanceof MutableComponent c ? c : Component.literal(String.valueOf(a))).toList();
    }

    public MutableComponent append(Component sibling) {
        if (siblings == null) siblings = new ArrayList<>();
        siblings.add((MutableComponent) sibling);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formatting) {
        formats.addAll(List.of(formatting));
        return this;
    }

    @Override
    public String getString() {
        // No translation is loaded on a server: the fallback, or else the key, is the pattern.
        String own = key == null ? text
            : String.format(fallback != null ? fallback : key, args.stream().map(Component::getString).toArray());
        return siblings == null ? own : own + siblings.stream().map(Component::getString).collect(Collectors.joining());
    }
}
