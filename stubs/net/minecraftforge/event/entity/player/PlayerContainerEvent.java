// Stand-in for the host (Forge): a player's menu opened or closed.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

public class PlayerContainerEvent extends Event {
    private final Player player;

    public PlayerContainerEvent(Player player) {
        this.player = player;
    }

    public Player getEntity() {
        return player;
    }

    public static class Open extends PlayerContainerEvent {

        public Open(Player player) {
            super(player);
        }
    }

    public static class Close extends PlayerContainerEvent {

        public Close(Player player) {
            super(player);
        }
    }
}
