// Stand-in for the host (Minecraft): the state of one block.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block m_60734_() {
        return block;
    }

    public boolean m_60795_() {
        return block == Blocks.f_50016_;
    }

    /**
     * Water and lava hold a fluid; every other block an empty one.
     */
    public FluidState m_60819_() {
        return new FluidState(block != Blocks.f_49990_ && block != Blocks.f_49991_);
    }
}
