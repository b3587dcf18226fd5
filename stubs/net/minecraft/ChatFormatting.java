// Stand-in for the host (Minecraft): chat colours.
package net.minecraft;

public enum ChatFormatting {
    GREEN, RED, GOLD, AQUA, YELLOW, LIGHT_PURPLE, WHITE, GRAY, DARK_GRAY, BLUE
}
