// Stand-in for Minecraft's ChatFormatting: the formats this mod applies.
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY, ITALIC
}
