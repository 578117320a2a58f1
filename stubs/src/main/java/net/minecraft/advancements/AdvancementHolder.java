// Stand-in for Minecraft's AdvancementHolder: an advancement as the server holds it.
package net.minecraft.advancements;

public record AdvancementHolder(Advancement value) {
}
