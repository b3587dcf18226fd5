// Stand-in for the host (Minecraft): blocks a bucket can pick up (water, lava).
package net.minecraft.world.level.block;

public interface BucketPickup {
}
