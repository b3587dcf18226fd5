// Stand-in for the host (Minecraft): a menu open on a player's screen.
package net.minecraft.world.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractContainerMenu {
    /**
     * Set by ServerPlayer.m_5893_ when the menu is shown.
     */
    public Component title;
    public ServerPlayer viewer;

    /**
     * Moving items by hand is not played here: a click on a plain slot changes nothing.
     */
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
    }

    /**
     * Sends the slots to the client, here: shows the menu again.
     */
    public void m_38946_() {
        if (viewer != null) {
            viewer.showMenu(this);
        }
    }
}
