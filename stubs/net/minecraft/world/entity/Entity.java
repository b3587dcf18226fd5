// Stand-in for the host (Minecraft): an entity at a block position, looking at a block or at none.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class Entity {
    private final UUID uuid;
    protected final Level level;
    private final BlockPos position;
    /**
     * The block the entity looks at, or null; set by the host.
     */
    public BlockPos lookTarget;

    public Entity(UUID uuid, Level level, BlockPos position) {
        this.uuid = uuid;
        this.level = level;
        this.position = position;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public BlockPos m_20183_() {
        return position;
    }

    /**
     * Hits the looked-at block when its centre lies within reach of this entity's block.
     */
    public HitResult m_19907_(double reach, float partialTick, boolean hitFluids) {
        if (lookTarget == null) {
            return new HitResult();
        }
        double dx = lookTarget.m_123341_() - position.m_123341_();
        double dy = lookTarget.m_123342_() - position.m_123342_();
        double dz = lookTarget.m_123343_() - position.m_123343_();
        return dx * dx + dy * dy + dz * dz <= reach * reach ? new BlockHitResult(lookTarget) : new HitResult();
    }

    public Component m_7755_() {
        return Component.m_237113_(getClass().getSimpleName());
    }
}
