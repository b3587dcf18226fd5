// Stand-in for the host (Minecraft): the bucket items.
package net.minecraft.world.item;

public class BucketItem extends Item {
}
