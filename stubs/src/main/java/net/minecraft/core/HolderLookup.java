// Stand-in for Minecraft's HolderLookup: the registries handed to the component serializer.
package net.minecraft.core;

public interface HolderLookup {

    interface Provider {
    }
}
