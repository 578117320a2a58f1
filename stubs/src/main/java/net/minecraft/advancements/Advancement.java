// Stand-in for Minecraft's Advancement: display info is empty for hidden ones such as recipe unlocks.
package net.minecraft.advancements;

import java.util.Optional;

public record Advancement(Optional<DisplayInfo> display) {
}
