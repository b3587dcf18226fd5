/*
 * Flat record of one logged change, with public mutable fields and a no-argument constructor. The
 * position is kept as three ints and the blocks as registry id strings. The accessors turn these
 * back into a BlockPos and Block instances.
 */
package com.example.examplemod.data;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

public class LogEntry {

    public long timestamp;
    public String dimension;
    public int x;
    public int y;
    public int z;
    public String playerUuid;
    public String playerName;
    public ActionType action;
    public String beforeBlock;
    public String afterBlock;
    public String metadata;

    /**
     * Leaves every field at its Java default: 0 for the numbers and null for the strings and the
     * action.
     */
    public LogEntry() {
    }

    public LogEntry(
            long timestamp,
            String dimension,
            BlockPos pos,
            String playerUuid,
            String playerName,
            ActionType action,
            String beforeBlock,
            String afterBlock,
            String metadata
    ) {
        this.timestamp = timestamp;
        this.dimension = dimension;
        this.x = pos.m_123341_();
        this.y = pos.m_123342_();
        this.z = pos.m_123343_();
        this.playerUuid = playerUuid;
        this.playerName = playerName;
        this.action = action;
        this.beforeBlock = beforeBlock;
        this.afterBlock = afterBlock;
        this.metadata = metadata;
    }

    public BlockPos pos() {
        return new BlockPos(x, y, z);
    }

    public Block beforeBlock() {
        return resolveBlock(beforeBlock);
    }

    public Block afterBlock() {
        return resolveBlock(afterBlock);
    }

    /**
     * Returns Blocks.f_50016_ instead of null in four cases: a null or blank id, the id
     * "minecraft:air", an id for which m_135820_ returns null, and an id that has no entry in the
     * block registry. For example, " " and "minecraft:air" both return Blocks.f_50016_ without
     * touching the registry.
     */
    private static Block resolveBlock(String id) {
        if (id == null || id.isBlank() || "minecraft:air".equals(id)) {
            return Blocks.f_50016_;
        }
        ResourceLocation location = ResourceLocation.m_135820_(id);
        if (location == null) {
            return Blocks.f_50016_;
        }
        Block block = ForgeRegistries.BLOCKS.getValue(location);
        return block == null ? Blocks.f_50016_ : block;
    }
}
