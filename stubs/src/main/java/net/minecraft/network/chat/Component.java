// Stand-in for Minecraft's Component: chat text, and its JSON form (text, translate, fallback, with, extra).
package net.minecraft.network.chat;

import com.google.gson.Gson;
import net.minecraft.core.HolderLookup;

public interface Component {

    /** The plain text, as a server with no translations renders it. */
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null, null);
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return new MutableComponent(null, key, fallback, args);
    }

    final class Serializer {

        private static final Gson GSON = new Gson();

        public static String toJson(Component component, HolderLookup.Provider registries) {
            return GSON.toJson(component);
        }

        public static MutableComponent fromJson(String json, HolderLookup.Provider registries) {
            return GSON.fromJson(json, MutableComponent.class);
        }
    }
}
