// Stand-in for Minecraft's DisplayInfo: the shown part of an advancement.
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;

public record DisplayInfo(Component getTitle) {
}
