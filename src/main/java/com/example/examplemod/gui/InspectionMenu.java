/*
 * Builds a six-row chest menu that shows one player's block-log controls and log entries from
 * LogStorage, and turns clicks into storage actions instead of item moves. refresh reads that
 * player's GUI state, pending action, page count and current page of entries from the shared
 * storage. It then writes a nine-slot control bar followed by up to 45 entry items. Control-bar
 * clicks go to handleTopBarClick, which updates storage and then, for most buttons, calls refresh
 * again. Clicks on entry slots echo the item's name to chat.
 */
package com.example.examplemod.gui;

import com.example.examplemod.CoreProtectMod;
import com.example.examplemod.data.ActionType;
import com.example.examplemod.data.LogEntry;
import com.example.examplemod.data.LogStorage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class InspectionMenu extends ChestMenu {
    /**
     * The pattern has no year, so a timestamp renders like 05/03 14:07:09 in the JVM's default
     * time zone; Locale.ROOT keeps the output independent of the server locale.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM HH:mm:ss", Locale.ROOT);

    /**
     * Holds 54 slots: 0-8 are the control bar and 9-53 hold up to 45 log entries.
     */
    private final SimpleContainer container;
    /**
     * The display always reads this player's state, while button actions apply to whichever
     * ServerPlayer clicks.
     */
    private final ServerPlayer player;

    public InspectionMenu(int containerId, Inventory inventory, ServerPlayer player) {
        // The 54-slot container matches the six rows of nine passed to the parent constructor.
        this(containerId, inventory, new SimpleContainer(54), player);
    }

    private InspectionMenu(int containerId, Inventory inventory, SimpleContainer container, ServerPlayer player) {
        super(MenuType.f_39962_, containerId, inventory, container, 6);
        this.container = container;
        this.player = player;
        // Slots are filled as soon as the menu is built, so the first view already reflects the
        // stored state.
        refresh();
    }

    private void refresh() {
        container.m_6211_();
        LogStorage storage = CoreProtectMod.getStorage();
        LogStorage.GuiState state = storage.getGuiState(player);
        LogStorage.PendingAction pending = storage.getPendingAction(player);
        // Pages are shown one-based below, so a stored page of 0 with 3 pages reads Page 1/3.
        int pages = storage.getGuiPageCount(player);

        // Slots 0-8 form the control bar; the remaining slots list log entries
        container.m_6836_(0, namedItem(Items.f_151059_, "Inspect: " + (storage.isInspecting(player) ? "ON" : "OFF"),
                storage.isInspecting(player) ? ChatFormatting.GREEN : ChatFormatting.RED,
                "Active ou coupe l'inspection"));
        container.m_6836_(1, namedItem(Items.f_42516_, "Logs du bloc visé", ChatFormatting.GOLD,
                "Affiche les détails dans le chat"));
        container.m_6836_(2, namedItem(Items.f_41996_, "Rollback", ChatFormatting.RED,
                pendingText(pending, LogStorage.PendingMode.ROLLBACK),
                filterText(state.playerFilter),
                "Clique puis clique un bloc"));
        container.m_6836_(3, namedItem(Items.f_42402_, "Restore", ChatFormatting.AQUA,
                pendingText(pending, LogStorage.PendingMode.RESTORE),
                filterText(state.playerFilter),
                "Clique puis clique un bloc"));
        container.m_6836_(4, namedItem(Items.f_42524_, "Temps: " + state.minutes + " min", ChatFormatting.YELLOW,
                "Change la fenêtre temps"));
        container.m_6836_(5, namedItem(Items.f_42676_, "Rayon: " + state.radius + " blocs", ChatFormatting.YELLOW,
                "Change le rayon rollback"));
        container.m_6836_(6, namedItem(Items.f_42680_, state.playerFilter == null || state.playerFilter.isBlank() ? "Filtre: Tous" : "Filtre: " + state.playerFilter, ChatFormatting.LIGHT_PURPLE,
                "Cycle le filtre joueur"));
        container.m_6836_(7, namedItem(Items.f_42412_, "Page précédente", ChatFormatting.WHITE,
                "Page " + (state.page + 1) + "/" + pages));
        // Besides the page number, this label carries the absolute log directory path.
        container.m_6836_(8, namedItem(Items.f_42737_, "Page suivante", ChatFormatting.WHITE,
                "Page " + (state.page + 1) + "/" + pages,
                storage.getLogDirectory().toAbsolutePath().toString()));

        List<LogEntry> entries = storage.getGuiEntries(player);
        // Entries start after the control bar; the size check stops at the last slot, so any
        // entries past the 45th are not shown.
        int slot = 9;
        for (LogEntry entry : entries) {
            if (slot >= container.m_6643_()) {
                break;
            }
            container.m_6836_(slot++, entryItem(entry));
        }
    }

    @Override
    public void m_150399_(int slotId, int dragType, ClickType clickType, Player clickPlayer) {
        // Only server-side clicks run the custom logic; any other Player falls back to default
        // handling.
        if (!(clickPlayer instanceof ServerPlayer serverPlayer)) {
            super.m_150399_(slotId, dragType, clickType, clickPlayer);
            return;
        }

        // Control-bar clicks never reach the parent handler, so the default slot behavior never
        // runs for them.
        if (slotId >= 0 && slotId < 9) {
            handleTopBarClick(slotId, serverPlayer);
            return;
        }

        // Clicking a log entry echoes its text to chat instead of moving the item
        if (slotId >= 9 && slotId < 54) {
            ItemStack stack = container.m_8020_(slotId);
            // An empty entry slot sends no message, but the click is still swallowed.
            if (!stack.m_41619_()) {
                serverPlayer.m_213846_(Component.m_237113_(stack.m_41786_().getString()).m_130940_(ChatFormatting.AQUA));
            }
            return;
        }

        // Negative ids and slots past 53 (the player's own inventory) keep default handling, except
        // shift-clicks and double-clicks, which would move items into or out of the menu's slots.
        if (clickType != ClickType.QUICK_MOVE && clickType != ClickType.PICKUP_ALL) {
            super.m_150399_(slotId, dragType, clickType, clickPlayer);
        }
    }

    /**
     * Each case changes storage state for the clicking player; cases 0, 1 and 4-8 fall through to
     * refresh and m_38946_ so the menu shows the new state, while 2 and 3 return first.
     */
    private void handleTopBarClick(int slotId, ServerPlayer serverPlayer) {
        LogStorage storage = CoreProtectMod.getStorage();
        switch (slotId) {
            case 0 -> {
                boolean enabled = storage.toggleInspect(serverPlayer);
                serverPlayer.m_213846_(Component.m_237113_("[BlockTrace] Inspect " + (enabled ? "activé" : "désactivé"))
                        .m_130940_(enabled ? ChatFormatting.GREEN : ChatFormatting.RED));
            }
            case 1 -> {
                // Only a BlockHitResult triggers a lookup at its position; any other result sends
                // the hint in red.
                HitResult hit = serverPlayer.m_19907_(20.0D, 0.0F, false);
                if (hit instanceof BlockHitResult blockHit) {
                    storage.sendLookupResult(serverPlayer, blockHit.m_82425_());
                } else {
                    serverPlayer.m_213846_(Component.m_237113_("[BlockTrace] Regarde un bloc d'abord.")
                            .m_130940_(ChatFormatting.RED));
                }
            }
            case 2 -> {
                // Arming skips the refresh at the end of the switch and instead calls m_6915_
                // before telling the player to click a block.
                storage.armAction(serverPlayer, LogStorage.PendingMode.ROLLBACK);
                serverPlayer.m_6915_();
                serverPlayer.m_213846_(Component.m_237113_("[BlockTrace] Rollback armé. Clique maintenant un bloc dans le monde.")
                        .m_130940_(ChatFormatting.GOLD));
                return;
            }
            case 3 -> {
                storage.armAction(serverPlayer, LogStorage.PendingMode.RESTORE);
                serverPlayer.m_6915_();
                serverPlayer.m_213846_(Component.m_237113_("[BlockTrace] Restore armé. Clique maintenant un bloc dans le monde.")
                        .m_130940_(ChatFormatting.AQUA));
                return;
            }
            case 4 -> storage.cycleMinutes(serverPlayer);
            case 5 -> storage.cycleRadius(serverPlayer);
            case 6 -> storage.cyclePlayerFilter(serverPlayer);
            case 7 -> storage.previousPage(serverPlayer);
            case 8 -> storage.nextPage(serverPlayer);
            // Not reachable from m_150399_, which only passes ids 0-8; it returns without
            // refreshing.
            default -> {
                return;
            }
        }
        refresh();
        m_38946_();
    }

    /**
     * Only the button whose mode matches the pending action shows its radius and minutes; an armed
     * ROLLBACK with radius 10 and 60 minutes gives Armé: r=10 t=60 on Rollback while Restore shows
     * the idle text.
     */
    private static String pendingText(LogStorage.PendingAction pending, LogStorage.PendingMode mode) {
        if (pending == null || pending.mode() != mode) {
            return "Aucune action en attente";
        }
        return "Armé: r=" + pending.radius() + " t=" + pending.minutes();
    }

    /**
     * Null and blank filters both mean no filter.
     */
    private static String filterText(String filter) {
        return filter == null || filter.isBlank() ? "Filtre joueur: tous" : "Filtre joueur: " + filter;
    }

    /**
     * Label and lore are joined into one display name with the given color; null or blank lore
     * lines are skipped, so Rollback with lore A, blank, B becomes Rollback | A | B.
     */
    private static ItemStack namedItem(Item item, String label, ChatFormatting color, String... lore) {
        ItemStack stack = new ItemStack(item);
        StringBuilder full = new StringBuilder(label);
        for (String line : lore) {
            if (line == null || line.isBlank()) {
                continue;
            }
            full.append(" | ").append(line);
        }
        stack.m_41714_(Component.m_237113_(full.toString()).m_130940_(color));
        return stack;
    }

    private static ItemStack entryItem(LogEntry entry) {
        // The switch covers all five ActionType constants with no default, so adding a constant
        // fails compilation here and in colorFor until both are extended.
        ItemStack stack = switch (entry.action) {
            case PLACE -> new ItemStack(Items.f_42304_);
            case BREAK -> new ItemStack(Items.f_42313_);
            case CONTAINER_CHANGE -> new ItemStack(Items.f_42009_);
            case BUCKET_EMPTY -> new ItemStack(Items.f_42447_);
            case BUCKET_FILL -> new ItemStack(Items.f_42446_);
        };

        String line1 = LogStorage.actionLabel(entry.action) + " | " + entry.playerName + " | " + DATE_FORMAT.format(new Date(entry.timestamp));
        String line2 = LogStorage.prettyResource(entry.beforeBlock) + " -> " + LogStorage.prettyResource(entry.afterBlock);
        // Null or blank metadata drops the third segment along with its separator.
        String line3 = entry.metadata == null ? "" : LogStorage.prettyMetadata(entry.metadata);
        stack.m_41714_(Component.m_237113_(line1 + " | " + line2 + (line3.isBlank() ? "" : " | " + line3))
                .m_130940_(colorFor(entry.action)));
        return stack;
    }

    /**
     * Both bucket actions share blue, so only the item tells them apart.
     */
    private static ChatFormatting colorFor(ActionType action) {
        return switch (action) {
            case PLACE -> ChatFormatting.GREEN;
            case BREAK -> ChatFormatting.RED;
            case CONTAINER_CHANGE -> ChatFormatting.GOLD;
            case BUCKET_EMPTY, BUCKET_FILL -> ChatFormatting.BLUE;
        };
    }
}
