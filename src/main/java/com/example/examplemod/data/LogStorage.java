/*
 * Records block and container changes made by players, keeping every entry in an in-memory list in
 * log order and appending each one as a JSON line plus a readable text line under the game
 * directory. On construction the JSON file is read back, so the list starts with the entries
 * already on disk, in file order. Queries walk the list from newest to oldest and stop at the
 * first entry older than the time window, which relies on entries being appended in time order.
 * Per-player GUI state, inspect flags, armed actions and a logging-suppression flag live in
 * concurrent maps keyed by UUID, while the entry list is only touched from the constructor and
 * synchronized methods. Rollback and restore pick matching entries and write blocks back while
 * logging is suppressed for the acting player.
 */
package com.example.examplemod.data;

import com.example.examplemod.CoreProtectMod;
import com.example.examplemod.ModConfigHolder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.fml.loading.FMLPaths;

public class LogStorage {
    private static final Gson GSON = new GsonBuilder().create();
    /**
     * A fixed pattern with Locale.ROOT gives the same timestamp text in chat and in the readable
     * file whatever the server locale; times use the JVM default time zone.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
    /**
     * Finds lowercase namespaced ids such as minecraft:oak_log inside free metadata text so
     * prettyMetadata can rewrite them; uppercase text is left alone.
     */
    private static final Pattern RESOURCE_ID_PATTERN = Pattern.compile("[a-z0-9_.-]+:[a-z0-9_/.-]+");
    private static final int DEFAULT_INSPECT_LINES = 5;
    /**
     * Entries per GUI page; it also sizes the GUI source list, 45 * 6 = 270 entries.
     */
    private static final int GUI_PAGE_SIZE = 45;

    private final Path logDirectory;
    private final Path logFile;
    private final Path readableLogFile;
    /**
     * Every logged entry in append order, oldest first; the backward scans and their early break
     * depend on this order.
     */
    private final List<LogEntry> entries = new ArrayList<>();
    private final Set<UUID> inspectPlayers = ConcurrentHashMap.newKeySet();
    /**
     * A TRUE value for a UUID makes log drop entries for that player; rollbackAt sets it only
     * while it writes blocks.
     */
    private final ConcurrentMap<UUID, Boolean> suppressLogging = new ConcurrentHashMap<>();
    private final ConcurrentMap<UUID, PendingAction> pendingActions = new ConcurrentHashMap<>();
    private final ConcurrentMap<UUID, GuiState> guiStates = new ConcurrentHashMap<>();

    /**
     * Throws a RuntimeException when the log folder can't be created, so a storage object never
     * exists without its directory.
     */
    public LogStorage(MinecraftServer server) {
        this.logDirectory = FMLPaths.GAMEDIR.get().toAbsolutePath().resolve("blocktrace_logs");
        try {
            Files.createDirectories(logDirectory);
        } catch (IOException e) {
            throw new RuntimeException("Unable to create BlockTrace log directory", e);
        }
        this.logFile = logDirectory.resolve("block-log.jsonl");
        this.readableLogFile = logDirectory.resolve("block-log-readable.txt");
        loadExisting();
        CoreProtectMod.LOGGER.info("BlockTrace logs folder: {}", logDirectory.toAbsolutePath());
    }

    private void loadExisting() {
        // No file yet means a fresh start with an empty list.
        if (!Files.exists(logFile)) return;
        try {
            // readAllLines loads the whole file before the loop, so a read error leaves the list
            // empty rather than half loaded.
            for (String line : Files.readAllLines(logFile, StandardCharsets.UTF_8)) {
                if (line.isBlank()) continue;
                try {
                    // Bad lines are skipped one at a time and a null result is dropped, so one
                    // corrupt line never loses the rest of the file.
                    LogEntry entry = GSON.fromJson(line, LogEntry.class);
                    if (entry != null) entries.add(entry);
                } catch (JsonSyntaxException ignored) {
                    CoreProtectMod.LOGGER.warn("Skipped malformed BlockTrace log line.");
                }
            }
        } catch (IOException e) {
            CoreProtectMod.LOGGER.error("Failed to load BlockTrace log file", e);
        }
    }

    public Path getLogDirectory() {
        return logDirectory;
    }

    public synchronized void log(ServerLevel level, BlockPos pos, UUID playerUuid, String playerName, ActionType action, Block before, Block after) {
        log(level, pos, playerUuid, playerName, action, before, after, null);
    }

    public synchronized void log(ServerLevel level, BlockPos pos, UUID playerUuid, String playerName, ActionType action, Block before, Block after, String metadata) {
        // Suppression is checked first, before any work on the level or blocks.
        if (Boolean.TRUE.equals(suppressLogging.get(playerUuid))) return;

        String dimension = level.m_46472_().m_135782_().toString();
        String beforeId = blockId(before);
        String afterId = blockId(after);
        // An unchanged block id is kept only when metadata is present: a container change on a
        // chest keeps chest to chest because its item summary sits in metadata, while stone
        // replaced by stone with no metadata is dropped.
        if (beforeId.equals(afterId) && (metadata == null || metadata.isBlank())) return;

        LogEntry entry = new LogEntry(
                System.currentTimeMillis(),
                dimension,
                pos,
                playerUuid.toString(),
                playerName,
                action,
                beforeId,
                afterId,
                metadata
        );
        // Added to memory before the disk write, so an entry whose write fails still shows in
        // queries until the next load.
        entries.add(entry);
        append(entry);
    }

    /**
     * Each call opens, appends and closes both files, so nothing is buffered between calls; a
     * failure on one file is logged and does not stop the other.
     */
    private void append(LogEntry entry) {
        try (BufferedWriter writer = Files.newBufferedWriter(logFile, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
            writer.write(GSON.toJson(entry));
            writer.newLine();
        } catch (IOException e) {
            CoreProtectMod.LOGGER.error("Failed to append BlockTrace log entry", e);
        }
        try (BufferedWriter writer = Files.newBufferedWriter(readableLogFile, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
            writer.write(formatReadableLine(entry));
            writer.newLine();
        } catch (IOException e) {
            CoreProtectMod.LOGGER.error("Failed to append readable BlockTrace log entry", e);
        }
    }

    public synchronized List<LogEntry> query(ServerLevel level, BlockPos center, int radius, int minutes) {
        // Long arithmetic keeps large windows from overflowing int: 720 minutes gives 43,200,000
        // ms.
        long minTimestamp = System.currentTimeMillis() - minutes * 60_000L;
        String dimension = level.m_46472_().m_135782_().toString();
        List<LogEntry> results = new ArrayList<>();
        for (int i = entries.size() - 1; i >= 0; i--) {
            LogEntry entry = entries.get(i);
            // Break, not continue: with entries in time order, every earlier entry is older too.
            if (entry.timestamp < minTimestamp) break;
            if (!dimension.equals(entry.dimension)) continue;
            // A per-axis cube test, not a sphere: radius 10 accepts anything within 10 on x, y and
            // z, a box 21 blocks wide.
            if (Math.abs(entry.x - center.m_123341_()) > radius || Math.abs(entry.y - center.m_123342_()) > radius || Math.abs(entry.z - center.m_123343_()) > radius) continue;
            results.add(entry);
            // The cap is never below 256: a configured 100 still allows 256 results, while 1000
            // allows 1000.
            if (results.size() >= Math.max(ModConfigHolder.maxHistoryResults.get(), 256)) break;
        }
        return results;
    }

    public synchronized List<LogEntry> queryExact(ServerLevel level, BlockPos pos, int minutes) {
        // Radius 0 collapses the cube to the single position.
        return query(level, pos, 0, minutes);
    }

    /**
     * Ignores time and returns up to 512 entries for one position, newest first;
     * queryVisibleForBlock applies its own time cutoff to this list.
     */
    public synchronized List<LogEntry> queryExactAll(ServerLevel level, BlockPos pos) {
        String dimension = level.m_46472_().m_135782_().toString();
        List<LogEntry> results = new ArrayList<>();
        for (int i = entries.size() - 1; i >= 0; i--) {
            LogEntry entry = entries.get(i);
            if (!dimension.equals(entry.dimension)) continue;
            if (entry.x != pos.m_123341_() || entry.y != pos.m_123342_() || entry.z != pos.m_123343_()) continue;
            results.add(entry);
            if (results.size() >= 512) break;
        }
        return results;
    }

    public synchronized List<LogEntry> queryLatestNearby(ServerPlayer player, int radius, int minutes, int limit) {
        // Uses a BlockPos taken from the player and the player's saved filter; the filter runs
        // after query's cap, then the list is cut to limit.
        return trimmed(filterByPlayer(query(player.m_284548_(), player.m_20183_(), radius, minutes), getGuiState(player).playerFilter), limit);
    }

    public synchronized List<LogEntry> queryLatestForBlock(ServerLevel level, BlockPos pos, int minutes, int limit) {
        return trimmed(queryExact(level, pos, minutes), limit);
    }

    public synchronized List<LogEntry> queryVisibleForBlock(ServerLevel level, BlockPos pos, int minutes, int limit) {
        return queryVisibleForBlock(level, pos, minutes, limit, null);
    }

    /**
     * Only these action types are shown. At least 128 entries, or six times the limit, are
     * gathered because aggregation can fold several container entries into one. The player filter
     * runs after this cap, so fewer than the limit may remain. As in query, the scan stops at the
     * first entry older than the time window.
     */
    public synchronized List<LogEntry> queryVisibleForBlock(ServerLevel level, BlockPos pos, int minutes, int limit, String playerFilter) {
        // Example: limit 5 gathers up to 128 visible entries and limit 64 up to 384, out of the at
        // most 512 that queryExactAll returns.
        long minTimestamp = System.currentTimeMillis() - minutes * 60_000L;
        List<LogEntry> visible = new ArrayList<>();
        for (LogEntry entry : queryExactAll(level, pos)) {
            if (entry.timestamp < minTimestamp) break;
            if (entry.action == ActionType.CONTAINER_CHANGE || entry.action == ActionType.PLACE || entry.action == ActionType.BREAK || entry.action == ActionType.BUCKET_EMPTY || entry.action == ActionType.BUCKET_FILL) {
                visible.add(entry);
            }
            if (visible.size() >= Math.max(limit * 6, 128)) break;
        }
        List<LogEntry> filtered = filterByPlayer(visible, playerFilter);
        return trimmed(aggregateForDisplay(filtered), limit);
    }

    public synchronized List<LogEntry> getGuiEntries(ServerPlayer player) {
        GuiState state = getGuiState(player);
        // The source cap is max(270, 256) = 270, so at most six pages of 45.
        List<LogEntry> source = resolveGuiSource(player, Math.max(GUI_PAGE_SIZE * 6, 256));

        // An empty source resets the page so later navigation starts from the first page.
        if (source.isEmpty()) {
            state.page = 0;
            return new ArrayList<>();
        }
        // Clamps a page left over from a longer list: 100 entries give maxPage 99 / 45 = 2, and
        // page 2 holds entries 90 to 99.
        int maxPage = Math.max(0, (source.size() - 1) / GUI_PAGE_SIZE);
        if (state.page > maxPage) {
            state.page = maxPage;
        }
        int from = state.page * GUI_PAGE_SIZE;
        int to = Math.min(from + GUI_PAGE_SIZE, source.size());
        // Copied so the caller can't change the source through the sublist view.
        return new ArrayList<>(source.subList(from, to));
    }

    public synchronized int getGuiPageCount(ServerPlayer player) {
        List<LogEntry> source = resolveGuiSource(player, Math.max(GUI_PAGE_SIZE * 6, 256));
        // Ceiling division with a minimum of one: 0 entries give 1 page, 45 give 1, 46 give 2.
        return Math.max(1, (source.size() + GUI_PAGE_SIZE - 1) / GUI_PAGE_SIZE);
    }

    public synchronized void nextPage(ServerPlayer player) {
        GuiState state = getGuiState(player);
        int pages = getGuiPageCount(player);
        // Wraps from the last page back to 0; the source is resolved again, so the count matches
        // what the player targets right now.
        state.page = (state.page + 1) % Math.max(1, pages);
    }

    public synchronized void previousPage(ServerPlayer player) {
        GuiState state = getGuiState(player);
        int pages = getGuiPageCount(player);
        // Adding the page count before the modulo keeps the result non-negative: page 0 of 3 goes
        // to page 2.
        state.page = (state.page - 1 + Math.max(1, pages)) % Math.max(1, pages);
    }

    public synchronized void cyclePlayerFilter(ServerPlayer player) {
        GuiState state = getGuiState(player);
        List<String> names = getAvailablePlayerFilters(player);
        // A filter missing from the list gives index -1, so the next pick is index 0, the empty
        // no-filter entry; that entry is always present, so the size is never zero.
        int index = names.indexOf(state.playerFilter);
        state.playerFilter = names.get((index + 1) % names.size());
        // A new filter changes the list, so paging starts over.
        state.page = 0;
    }

    public synchronized List<String> getAvailablePlayerFilters(ServerPlayer player) {
        LinkedHashSet<String> names = new LinkedHashSet<>();
        // The empty string stands for no filter and is the first choice in the cycle.
        names.add("");
        // A null filter collects names from the unfiltered view, so the choices don't shrink to
        // the current filter; the linked set keeps first-seen order, newest entries first.
        for (LogEntry entry : resolveGuiSource(player, 256, null)) {
            if (entry.playerName != null && !entry.playerName.isBlank()) {
                names.add(entry.playerName);
            }
        }
        return new ArrayList<>(names);
    }

    private List<LogEntry> resolveGuiSource(ServerPlayer player, int limit) {
        return resolveGuiSource(player, limit, getGuiState(player).playerFilter);
    }

    private List<LogEntry> resolveGuiSource(ServerPlayer player, int limit, String playerFilter) {
        GuiState state = getGuiState(player);
        // A BlockHitResult from this call selects that block's history; any other result falls
        // back to entries within radius 8 around a BlockPos taken from the player.
        HitResult hit = player.m_19907_(20.0D, 0.0F, false);
        if (hit instanceof BlockHitResult blockHit) {
            return queryVisibleForBlock(player.m_284548_(), blockHit.m_82425_(), state.minutes, limit, playerFilter);
        }
        // Filtering runs before aggregation, so merges only join entries the viewer will see; the
        // cut to limit comes last.
        List<LogEntry> source = aggregateForDisplay(filterByPlayer(query(player.m_284548_(), player.m_20183_(), 8, state.minutes), playerFilter));
        if (source.size() > limit) {
            source = new ArrayList<>(source.subList(0, limit));
        }
        return source;
    }

    /**
     * Input is newest first; non-container entries pass through as copies, and a container change
     * merges into the previous output entry when canMergeContainer allows. The copies matter
     * because merging rewrites timestamp and metadata, which must not touch the stored log
     * entries.
     */
    private static List<LogEntry> aggregateForDisplay(List<LogEntry> source) {
        List<LogEntry> aggregated = new ArrayList<>();
        for (LogEntry entry : source) {
            if (entry.action != ActionType.CONTAINER_CHANGE) {
                aggregated.add(copyEntry(entry));
                continue;
            }
            if (!aggregated.isEmpty()) {
                LogEntry previous = aggregated.get(aggregated.size() - 1);
                if (canMergeContainer(previous, entry)) {
                    // Keeps the newest time of the group, so the 15 s window is measured from the
                    // group's first entry: entries at 30 s, 20 s and 10 s merge 30 and 20, while
                    // 10 starts a new row because 30 - 10 > 15.
                    previous.timestamp = Math.max(previous.timestamp, entry.timestamp);
                    previous.metadata = mergeContainerMetadata(previous.metadata, entry.metadata);
                    continue;
                }
            }
            aggregated.add(copyEntry(entry));
        }
        return aggregated;
    }

    private static List<LogEntry> filterByPlayer(List<LogEntry> source, String playerFilter) {
        // A null or blank filter returns every entry as a new list; otherwise matching is
        // case-insensitive, and entries with a null name never match a non-blank filter.
        if (playerFilter == null || playerFilter.isBlank()) {
            return new ArrayList<>(source);
        }
        List<LogEntry> filtered = new ArrayList<>();
        for (LogEntry entry : source) {
            if (playerFilter.equalsIgnoreCase(safe(entry.playerName))) {
                filtered.add(entry);
            }
        }
        return filtered;
    }

    /**
     * Merges only container changes at the same coordinates, dimension and player UUID within
     * 15,000 ms of each other; a null dimension or UUID compares as an empty string.
     */
    private static boolean canMergeContainer(LogEntry previous, LogEntry next) {
        return previous.action == ActionType.CONTAINER_CHANGE
                && next.action == ActionType.CONTAINER_CHANGE
                && previous.x == next.x
                && previous.y == next.y
                && previous.z == next.z
                && safe(previous.dimension).equals(safe(next.dimension))
                && safe(previous.playerUuid).equals(safe(next.playerUuid))
                && Math.abs(previous.timestamp - next.timestamp) <= 15_000L;
    }

    /**
     * Sums both summaries per item into net counts and writes them back in the same format:
     * 'ajouté: +3 minecraft:stone' with 'retiré: -1 minecraft:stone' gives 'ajouté: +2
     * minecraft:stone'; items that net to zero are dropped.
     */
    private static String mergeContainerMetadata(String first, String second) {
        // The linked map keeps items in first-seen order, items of the first summary before new
        // ones from the second.
        Map<String, Integer> totals = new LinkedHashMap<>();
        addMetadataToTotals(first, totals);
        addMetadataToTotals(second, totals);
        StringBuilder added = new StringBuilder();
        StringBuilder removed = new StringBuilder();
        for (Map.Entry<String, Integer> entry : totals.entrySet()) {
            int value = entry.getValue();
            if (value > 0) {
                if (!added.isEmpty()) added.append(", ");
                added.append('+').append(value).append(' ').append(entry.getKey());
            } else if (value < 0) {
                if (!removed.isEmpty()) removed.append(", ");
                removed.append('-').append(-value).append(' ').append(entry.getKey());
            }
        }
        if (!added.isEmpty() && !removed.isEmpty()) {
            return "ajouté: " + added + " | retiré: " + removed;
        }
        if (!added.isEmpty()) {
            return "ajouté: " + added;
        }
        if (!removed.isEmpty()) {
            return "retiré: " + removed;
        }
        // When every item nets to zero, e.g. +2 then -2 of one item, the second summary is
        // returned unchanged, or the first when the second is null.
        return second == null ? first : second;
    }

    private static void addMetadataToTotals(String metadata, Map<String, Integer> totals) {
        if (metadata == null || metadata.isBlank()) return;
        // Sections are split on '|' and recognized by prefix; any other section adds nothing.
        for (String part : metadata.split("\\|")) {
            String trimmed = part.trim();
            if (trimmed.startsWith("ajouté:")) {
                addSignedItems(trimmed.substring("ajouté:".length()).trim(), totals, 1);
            } else if (trimmed.startsWith("retiré:")) {
                addSignedItems(trimmed.substring("retiré:".length()).trim(), totals, -1);
            }
        }
    }

    private static void addSignedItems(String payload, Map<String, Integer> totals, int sign) {
        if (payload.isBlank()) return;
        for (String token : payload.split(",")) {
            String trimmed = token.trim();
            if (trimmed.isBlank()) continue;
            // Splits on the first space only, so an item name may contain spaces; a token without
            // a space is skipped.
            String[] pieces = trimmed.split(" ", 2);
            if (pieces.length < 2) continue;
            // Every plus and minus sign is stripped, so the section prefix alone sets the sign:
            // '-4' under ajouté still counts as +4.
            String amountText = pieces[0].replace("+", "").replace("-", "");
            int amount;
            try {
                amount = Integer.parseInt(amountText);
            } catch (NumberFormatException ignored) {
                // An unparsable count skips that token rather than failing the merge.
                continue;
            }
            totals.merge(pieces[1], amount * sign, Integer::sum);
        }
    }

    /**
     * Field-by-field copy so aggregation can edit the copy's timestamp and metadata.
     */
    private static LogEntry copyEntry(LogEntry entry) {
        LogEntry copy = new LogEntry();
        copy.timestamp = entry.timestamp;
        copy.dimension = entry.dimension;
        copy.x = entry.x;
        copy.y = entry.y;
        copy.z = entry.z;
        copy.playerUuid = entry.playerUuid;
        copy.playerName = entry.playerName;
        copy.action = entry.action;
        copy.beforeBlock = entry.beforeBlock;
        copy.afterBlock = entry.afterBlock;
        copy.metadata = entry.metadata;
        return copy;
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }

    /**
     * Returns the same list object when it already fits, otherwise a copied prefix of limit
     * entries.
     */
    private static List<LogEntry> trimmed(List<LogEntry> results, int limit) {
        if (results.size() <= limit) return results;
        return new ArrayList<>(results.subList(0, limit));
    }

    public synchronized int rollback(ServerPlayer actor, int radius, int minutes, boolean restore) {
        // Centers on a BlockPos taken from the actor and uses the actor's current GUI player
        // filter.
        return rollbackAt(actor, actor.m_20183_(), radius, minutes, restore, getGuiState(actor).playerFilter);
    }

    public synchronized int rollbackAt(ServerPlayer actor, BlockPos center, int radius, int minutes, boolean restore) {
        return rollbackAt(actor, center, radius, minutes, restore, getGuiState(actor).playerFilter);
    }

    public synchronized int rollbackAt(ServerPlayer actor, BlockPos center, int radius, int minutes, boolean restore, String playerFilter) {
        ServerLevel level = actor.m_284548_();
        // Same window arithmetic as query.
        long minTimestamp = System.currentTimeMillis() - minutes * 60_000L;
        String dimension = level.m_46472_().m_135782_().toString();
        List<LogEntry> matches = new ArrayList<>();
        for (int i = entries.size() - 1; i >= 0; i--) {
            LogEntry entry = entries.get(i);
            if (entry.timestamp < minTimestamp) break;
            if (!dimension.equals(entry.dimension)) continue;
            if (playerFilter != null && !playerFilter.isBlank() && !playerFilter.equalsIgnoreCase(safe(entry.playerName))) continue;
            if (Math.abs(entry.x - center.m_123341_()) > radius || Math.abs(entry.y - center.m_123342_()) > radius || Math.abs(entry.z - center.m_123343_()) > radius) continue;
            // Only rollbackable entries are added, and the cap below counts matches alone, so
            // other entries in range never use it up.
            if (entry.action.isRollbackable()) matches.add(entry);
            // Unlike query, the configured cap is used directly, with no minimum.
            if (matches.size() >= ModConfigHolder.maxRollbackEntries.get()) break;
        }

        // Only the first entry per position is applied: the newest one for restore, the oldest one for rollback.
        // Matches run newest first; a rollback takes them oldest first, so that changes logged in
        // the same millisecond keep their log order through the stable sort.
        if (!restore) Collections.reverse(matches);
        Comparator<LogEntry> byTime = Comparator.comparingLong((LogEntry e) -> e.timestamp);
        matches.sort(restore ? byTime.reversed() : byTime);
        // While set, log drops every entry for the actor's UUID, so no log call made under that
        // UUID during this loop records anything; finally clears it even if a block write throws.
        suppressLogging.put(actor.m_20148_(), true);
        int changed = 0;
        try {
            // Positions already written in this run; later entries for the same spot are skipped,
            // so each position changes and counts at most once.
            Set<BlockPos> touched = new HashSet<>();
            for (LogEntry entry : matches) {
                BlockPos pos = entry.pos();
                if (touched.contains(pos)) continue;
                Block targetBlock = restore ? entry.afterBlock() : entry.beforeBlock();
                if (targetBlock == Blocks.f_50016_) {
                    level.m_7471_(pos, false);
                } else {
                    level.m_7731_(pos, targetBlock.m_49966_(), 3);
                }
                touched.add(pos);
                changed++;
            }
        } finally {
            suppressLogging.remove(actor.m_20148_());
        }
        // The count is of positions written, not of matching entries.
        return changed;
    }

    /**
     * Returns the new state: true when inspect was just turned on.
     */
    public boolean toggleInspect(ServerPlayer player) {
        UUID uuid = player.m_20148_();
        if (inspectPlayers.contains(uuid)) {
            inspectPlayers.remove(uuid);
            return false;
        }
        inspectPlayers.add(uuid);
        return true;
    }

    public void setInspect(ServerPlayer player, boolean enabled) {
        if (enabled) {
            inspectPlayers.add(player.m_20148_());
        } else {
            inspectPlayers.remove(player.m_20148_());
        }
    }

    public boolean isInspecting(ServerPlayer player) {
        return inspectPlayers.contains(player.m_20148_());
    }

    public GuiState getGuiState(ServerPlayer player) {
        // Created on first use with radius 10 and 60 minutes and kept for the life of this storage
        // object, so settings persist between GUI openings.
        return guiStates.computeIfAbsent(player.m_20148_(), id -> new GuiState(10, 60));
    }

    public void cycleRadius(ServerPlayer player) {
        GuiState state = getGuiState(player);
        // Steps 5, 10, 20, 30 and back to 5; any other value goes to 5. The page is not reset
        // because the GUI list does not read state.radius, which reaches only armAction.
        state.radius = switch (state.radius) {
            case 5 -> 10;
            case 10 -> 20;
            case 20 -> 30;
            default -> 5;
        };
    }

    public void cycleMinutes(ServerPlayer player) {
        GuiState state = getGuiState(player);
        // Steps 15, 60, 180, 720 and back to 15; any other value goes to 15. The page resets
        // because a new window changes the list.
        state.minutes = switch (state.minutes) {
            case 15 -> 60;
            case 60 -> 180;
            case 180 -> 720;
            default -> 15;
        };
        state.page = 0;
    }

    public void armAction(ServerPlayer player, PendingMode mode) {
        GuiState state = getGuiState(player);
        // Snapshots radius, minutes and filter now, so later GUI changes don't alter an armed
        // action; arming again replaces the earlier one.
        pendingActions.put(player.m_20148_(), new PendingAction(mode, state.radius, state.minutes, state.playerFilter));
    }

    public PendingAction consumePendingAction(ServerPlayer player) {
        // Removes and returns the armed action, or null when none, so an armed action is handed
        // out once; getPendingAction reads without removing.
        return pendingActions.remove(player.m_20148_());
    }

    public PendingAction getPendingAction(ServerPlayer player) {
        return pendingActions.get(player.m_20148_());
    }

    public void sendLookupResult(ServerPlayer player, BlockPos pos) {
        String filter = getGuiState(player).playerFilter;
        // Gathers up to 64 visible entries in the configured default window, with container
        // changes merged, then shows only the newest 5.
        List<LogEntry> results = trimmed(queryVisibleForBlock(player.m_284548_(), pos, ModConfigHolder.defaultLookupMinutes.get(), 64, filter), DEFAULT_INSPECT_LINES);
        if (results.isEmpty()) {
            player.m_213846_(Component.m_237113_("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501").m_130940_(ChatFormatting.DARK_GRAY));
            player.m_213846_(Component.m_237113_("Aucun log trouvé pour ce bloc.").m_130940_(ChatFormatting.GRAY));
            player.m_213846_(Component.m_237113_("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501").m_130940_(ChatFormatting.DARK_GRAY));
            return;
        }

        player.m_213846_(Component.m_237113_("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 BlockTrace \u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501").m_130940_(ChatFormatting.GOLD));
        player.m_213846_(Component.m_237113_("Bloc: " + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_()).m_130940_(ChatFormatting.YELLOW));
        if (filter != null && !filter.isBlank()) {
            player.m_213846_(Component.m_237113_("Filtre joueur: " + filter).m_130940_(ChatFormatting.AQUA));
        }
        for (LogEntry entry : results) {
            // One color per action type; bucket actions share blue.
            ChatFormatting actionColor = switch (entry.action) {
                case PLACE -> ChatFormatting.GREEN;
                case BREAK -> ChatFormatting.RED;
                case CONTAINER_CHANGE -> ChatFormatting.AQUA;
                case BUCKET_EMPTY, BUCKET_FILL -> ChatFormatting.BLUE;
            };
            String when = DATE_FORMAT.format(new Date(entry.timestamp));

            player.m_213846_(Component.m_237113_("• ").m_130940_(ChatFormatting.GRAY)
                    .m_7220_(Component.m_237113_(actionLabel(entry.action)).m_130940_(actionColor))
                    .m_7220_(Component.m_237113_(" | ").m_130940_(ChatFormatting.DARK_GRAY))
                    .m_7220_(Component.m_237113_(entry.playerName).m_130940_(ChatFormatting.YELLOW))
                    .m_7220_(Component.m_237113_(" | ").m_130940_(ChatFormatting.DARK_GRAY))
                    .m_7220_(Component.m_237113_(when).m_130940_(ChatFormatting.WHITE)));

            // Block ids are shown through prettyResource, so 'minecraft:oak_log' reads 'Oak Log'.
            player.m_213846_(Component.m_237113_("  Avant: " + prettyResource(entry.beforeBlock) + "  →  Après: " + prettyResource(entry.afterBlock)).m_130940_(ChatFormatting.GRAY));
            if (entry.metadata != null && !entry.metadata.isBlank()) {
                player.m_213846_(Component.m_237113_("  Détail: " + prettyMetadata(entry.metadata)).m_130940_(ChatFormatting.AQUA));
            }
        }
        player.m_213846_(Component.m_237113_("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501").m_130940_(ChatFormatting.DARK_GRAY));
    }

    /**
     * Builds one line such as '[time] dimension (x, y, z) LABEL | player | avant=... | après=...',
     * appending the metadata only when present.
     */
    private static String formatReadableLine(LogEntry entry) {
        StringBuilder line = new StringBuilder();
        line.append('[').append(DATE_FORMAT.format(new Date(entry.timestamp))).append("] ");
        line.append(entry.dimension).append(' ');
        line.append('(').append(entry.x).append(", ").append(entry.y).append(", ").append(entry.z).append(") ");
        line.append(actionLabel(entry.action)).append(" | ");
        line.append(entry.playerName);
        line.append(" | avant=").append(prettyResource(entry.beforeBlock));
        line.append(" | après=").append(prettyResource(entry.afterBlock));
        if (entry.metadata != null && !entry.metadata.isBlank()) {
            line.append(" | ").append(prettyMetadata(entry.metadata));
        }
        return line.toString();
    }

    /**
     * French labels shared by chat output and the readable file.
     */
    public static String actionLabel(ActionType action) {
        return switch (action) {
            case PLACE -> "BLOC POSÉ";
            case BREAK -> "BLOC CASSÉ";
            case CONTAINER_CHANGE -> "COFFRE MODIFIÉ";
            case BUCKET_EMPTY -> "SEAU VIDÉ";
            case BUCKET_FILL -> "SEAU REMPLI";
        };
    }

    /**
     * Drops the namespace, turns '_' and '/' into spaces and capitalizes each word:
     * 'minecraft:oak_planks' becomes 'Oak Planks'. Null or blank gives 'Inconnu', and when no word
     * remains, as with 'minecraft:', the raw id is returned.
     */
    public static String prettyResource(String id) {
        if (id == null || id.isBlank()) return "Inconnu";
        String raw = id;
        int idx = raw.indexOf(':');
        if (idx >= 0) raw = raw.substring(idx + 1);
        raw = raw.replace('_', ' ').replace('/', ' ');
        String[] parts = raw.split(" ");
        StringBuilder out = new StringBuilder();
        for (String part : parts) {
            if (part.isBlank()) continue;
            if (!out.isEmpty()) out.append(' ');
            out.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return out.isEmpty() ? id : out.toString();
    }

    /**
     * Rewrites every namespaced id in the text through prettyResource: 'ajouté: +3
     * minecraft:oak_log' becomes 'ajouté: +3 Oak Log'.
     */
    public static String prettyMetadata(String metadata) {
        if (metadata == null || metadata.isBlank()) return "";
        Matcher matcher = RESOURCE_ID_PATTERN.matcher(metadata);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // quoteReplacement keeps a '$' or '\' in the result from being read as a group
            // reference.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(prettyResource(matcher.group())));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * The text id kept in entries' before and after fields; log compares these strings to spot
     * unchanged blocks.
     */
    private static String blockId(Block block) {
        return block.m_204297_().m_205785_().m_135782_().toString();
    }

    /**
     * Nothing to flush because append opens and closes both files for every entry.
     */
    public void flush() {
        // Files are written immediately.
    }

    /**
     * Mutable per-player GUI settings read and written directly by the methods above; page indexes
     * the current source and is clamped in getGuiEntries.
     */
    public static class GuiState {
        public int radius;
        public int minutes;
        public int page;
        /**
         * Empty means no player filter.
         */
        public String playerFilter = "";

        public GuiState(int radius, int minutes) {
            this.radius = radius;
            this.minutes = minutes;
            this.page = 0;
        }
    }

    public enum PendingMode {
        ROLLBACK,
        RESTORE
    }

    /**
     * Immutable snapshot created by armAction and handed back by consumePendingAction.
     */
    public record PendingAction(PendingMode mode, int radius, int minutes, String playerFilter) {
    }
}
