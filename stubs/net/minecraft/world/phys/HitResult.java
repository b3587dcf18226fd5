// Stand-in for the host (Minecraft): what a look hits; a plain HitResult is a miss.
package net.minecraft.world.phys;

public class HitResult {
}
