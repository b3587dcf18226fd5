// Stand-in for the host (Minecraft): a player, with its profile, inventory and open menu.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;

public class Player extends Entity {
    private final GameProfile profile;
    protected final Inventory inventory = new Inventory();
    /**
     * The open menu, or null.
     */
    public AbstractContainerMenu containerMenu;

    public Player(Level level, BlockPos position, GameProfile profile) {
        super(profile.getId(), level, position);
        this.profile = profile;
    }

    public GameProfile m_36316_() {
        return profile;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(profile.getName());
    }
}
