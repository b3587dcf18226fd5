// Stand-in for the host (Minecraft): blocks that can hold water, such as stairs; a bucket
// picks up only the water they hold.
package net.minecraft.world.level.block;

public interface SimpleWaterloggedBlock extends BucketPickup {
}
