// Stand-in for the host (Minecraft): lit TNT.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class PrimedTnt extends Entity {

    public PrimedTnt(Level level, BlockPos position) {
        super(UUID.randomUUID(), level, position);
    }
}
