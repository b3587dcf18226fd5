// Stand-in for the host (Minecraft): an explosion and what set it off.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

public class Explosion {
    private final Entity source;

    public Explosion(Entity source) {
        this.source = source;
    }

    /**
     * Primed TNT, a creeper, a player, or null.
     */
    public Entity m_253049_() {
        return source;
    }
}
