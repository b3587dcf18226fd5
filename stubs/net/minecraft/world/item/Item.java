// Stand-in for the host (Minecraft): an item type; its id comes from the item registry.
package net.minecraft.world.item;

public class Item {
}
