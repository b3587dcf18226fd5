/*
 * Registers the /blocktrace command. With or without the gui literal, it opens the inspection menu
 * for the calling player and confirms this in chat.
 */
package com.example.examplemod.command;

import com.example.examplemod.gui.InspectionMenuProvider;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CoreProtectCommands {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The bare root and the gui child both execute openGui. The requires predicate m_6761_(2)
        // sits on the root, so it gates both forms.
        dispatcher.register(
            Commands.m_82127_("blocktrace")
                .requires(source -> source.m_6761_(2))
                .then(
                    Commands.m_82127_("gui")
                        .executes(ctx -> openGui(ctx.getSource()))
                )
                .executes(ctx -> openGui(ctx.getSource()))
        );
    }

    private static int openGui(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        player.m_5893_(new InspectionMenuProvider(player));
        source.m_288197_(() -> Component.m_237113_("[BlockTrace] GUI ouverte").m_130940_(ChatFormatting.GREEN), false);
        // Returns 1 to Brigadier as the command's result value.
        return 1;
    }
}
