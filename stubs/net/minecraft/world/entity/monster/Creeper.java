// Stand-in for the host (Minecraft): a creeper.
package net.minecraft.world.entity.monster;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class Creeper extends Entity {

    public Creeper(Level level, BlockPos position) {
        super(UUID.randomUUID(), level, position);
    }
}
