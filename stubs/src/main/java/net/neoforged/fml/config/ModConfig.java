// Stand-in for FML's ModConfig: a config spec registered by a mod, and the file it is read from.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public record ModConfig(Type type, ModConfigSpec spec, String fileName) {

    public enum Type {
        SERVER
    }
}
