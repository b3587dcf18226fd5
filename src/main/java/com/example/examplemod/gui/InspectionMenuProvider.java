/*
 * Supplies a fixed title and builds an InspectionMenu for the player given at construction.
 */
package com.example.examplemod.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class InspectionMenuProvider implements MenuProvider {
    private final ServerPlayer player;

    public InspectionMenuProvider(ServerPlayer player) {
        this.player = player;
    }

    @Override
    public Component m_5446_() {
        return Component.m_237113_("BlockTrace GUI");
    }

    /**
     * The Player argument is not used; the menu reads state for the stored player, which can
     * differ from the player it is opened for.
     */
    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player ignored) {
        return new InspectionMenu(containerId, inventory, player);
    }
}
