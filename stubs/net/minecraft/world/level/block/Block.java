// Stand-in for the host (Minecraft): a block type; its id comes from the block registry.
package net.minecraft.world.level.block;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class Block {
    private final BlockState defaultState = new BlockState(this);
    private final Supplier<BlockEntity> blockEntity;

    public Block() {
        this(null);
    }

    /**
     * A block whose placement creates a block entity, such as a chest.
     */
    public Block(Supplier<BlockEntity> blockEntity) {
        this.blockEntity = blockEntity;
    }

    public BlockState m_49966_() {
        return defaultState;
    }

    public Holder.Reference<Block> m_204297_() {
        return new Holder.Reference<>(new ResourceKey<>(ForgeRegistries.BLOCKS.getKey(this)));
    }

    /**
     * Null for a block without a block entity.
     */
    public BlockEntity newBlockEntity() {
        return blockEntity == null ? null : blockEntity.get();
    }
}
