// Stand-in for the host (Minecraft): a player on the server, whose chat and menus are printed.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.io.PrintStream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;

public class ServerPlayer extends Player {
    private final int permissionLevel;
    private final PrintStream out;
    /**
     * Counts up without bound, whereas Minecraft cycles container ids from 1 to 100.
     */
    private int nextContainerId = 1;

    public ServerPlayer(ServerLevel level, BlockPos position, GameProfile profile, int permissionLevel, PrintStream out) {
        super(level, position, profile);
        this.permissionLevel = permissionLevel;
        this.out = out;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) level;
    }

    public void m_213846_(Component message) {
        out.println("[" + m_36316_().getName() + "] " + message.getString());
    }

    /**
     * Closes the open menu, builds the new one, shows it, then posts PlayerContainerEvent.Open.
     */
    public void m_5893_(MenuProvider provider) {
        if (containerMenu != null) {
            m_6915_();
        }
        // A null menu from the provider is not checked here, whereas Minecraft then opens nothing.
        AbstractContainerMenu menu = provider.m_7208_(nextContainerId++, inventory, this);
        menu.title = provider.m_5446_();
        menu.viewer = this;
        containerMenu = menu;
        showMenu(menu);
        MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Open(this, menu));
    }

    public void m_6915_() {
        if (containerMenu != null) {
            MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Close(this, containerMenu));
            // Null means no menu here, whereas Minecraft falls back to the player's inventory
            // menu.
            containerMenu = null;
        }
    }

    /**
     * Prints the menu's title, then each non-empty slot and its shown name.
     */
    public void showMenu(AbstractContainerMenu menu) {
        out.println(menu.title.getString());
        if (menu instanceof ChestMenu chest) {
            Container container = chest.m_39261_();
            for (int slot = 0; slot < container.m_6643_(); slot++) {
                ItemStack stack = container.m_8020_(slot);
                if (!stack.m_41619_()) {
                    out.println("  " + slot + ": " + stack.m_41786_().getString());
                }
            }
        }
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, permissionLevel);
    }
}
