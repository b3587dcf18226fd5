// Stand-in for the host (Minecraft): what a block such as a chest holds.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
