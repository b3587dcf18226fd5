// Stand-in for the host (Forge): the block a placement replaced.
package net.minecraftforge.common.util;

import net.minecraft.world.level.block.state.BlockState;

public class BlockSnapshot {
    private final BlockState replaced;

    public BlockSnapshot(BlockState replaced) {
        this.replaced = replaced;
    }

    public BlockState getReplacedBlock() {
        return replaced;
    }
}
