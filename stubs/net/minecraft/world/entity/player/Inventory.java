// Stand-in for the host (Minecraft): a player's own inventory, which no job reads.
package net.minecraft.world.entity.player;

public class Inventory {
}
