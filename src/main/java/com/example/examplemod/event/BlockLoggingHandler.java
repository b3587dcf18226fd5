/*
 * Turns Forge world events into LogStorage entries and routes block clicks to inspection or to
 * pending rollback actions. Break and place events log the player's old and new block. Explosions
 * log each affected block under a UUID derived from the source name, and bucket clicks log fills
 * and empties. Container open and close events pair up per player through trackedContainers, and
 * an item-count diff is logged only when the contents changed. Every handler returns early while
 * CoreProtectMod.getStorage() is null.
 */
package com.example.examplemod.event;

import com.example.examplemod.CoreProtectMod;
import com.example.examplemod.data.ActionType;
import com.example.examplemod.data.LogStorage;
import com.example.examplemod.gui.InspectionMenu;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BucketPickup;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockLoggingHandler {

    /**
     * Keyed by player UUID, so at most one open container is tracked per player. A second open
     * before a close replaces the earlier snapshot.
     */
    private final Map<UUID, TrackedContainer> trackedContainers = new HashMap<>();
    /**
     * Holds "dimension:packedPos" keys so each position is logged once per explosion. It is
     * cleared when each explosion starts, so a rebuilt block blown up again is logged again.
     */
    private final Set<String> explodedPositions = new HashSet<>();

    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player) || CoreProtectMod.getStorage() == null) {
            return;
        }
        BlockState state = event.getState();
        // Logs BREAK with the broken state's block as the before value and Blocks.f_50016_ as the
        // after value, tied to the player's UUID and profile name.
        CoreProtectMod.getStorage().log(
            player.m_284548_(),
            event.getPos(),
            player.m_20148_(),
            player.m_36316_().getName(),
            ActionType.BREAK,
            state.m_60734_(),
            Blocks.f_50016_
        );
    }

    @SubscribeEvent
    public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || CoreProtectMod.getStorage() == null) {
            return;
        }
        BlockState placedState = event.getPlacedBlock();
        // The snapshot's replaced block is stored as the before value, so the entry records what
        // occupied the position before the placement.
        BlockState replacedState = event.getBlockSnapshot().getReplacedBlock();
        CoreProtectMod.getStorage().log(
            player.m_284548_(),
            event.getPos(),
            player.m_20148_(),
            player.m_36316_().getName(),
            ActionType.PLACE,
            replacedState.m_60734_(),
            placedState.m_60734_()
        );
    }

    @SubscribeEvent
    public void onExplosionDetonate(ExplosionEvent.Detonate event) {
        if (CoreProtectMod.getStorage() == null || event.getLevel().m_5776_()) {
            return;
        }

        Explosion explosion = event.getExplosion();
        String sourceName = explosionSourceName(explosion);
        // A name-based UUID makes every explosion with the same source name share one identity.
        // For example, every TNT blast gets the UUID of "explosion:Explosion TNT", whichever TNT
        // it was and wherever it went off.
        UUID uuid = UUID.nameUUIDFromBytes(("explosion:" + sourceName).getBytes(StandardCharsets.UTF_8));

        explodedPositions.clear();
        for (BlockPos pos : event.getAffectedBlocks()) {
            // Skip positions already logged by this explosion (dimension + packed position)
            String key = event.getLevel().m_46472_().m_135782_() + ":" + pos.m_121878_();
            if (!explodedPositions.add(key)) {
                continue;
            }
            BlockState state = event.getLevel().m_8055_(pos);
            // Forge fires Detonate before the affected blocks are removed, so the state read here
            // is the block as it stood. Positions whose state passes m_60795_ produce no entry.
            if (state.m_60795_()) {
                continue;
            }
            // The source name stands in as the player name, "explosion" goes into the metadata and
            // Blocks.f_50016_ is the after block.
            CoreProtectMod.getStorage().log(
                (ServerLevel) event.getLevel(),
                pos,
                uuid,
                sourceName,
                ActionType.BREAK,
                state.m_60734_(),
                Blocks.f_50016_,
                "explosion"
            );
        }

        // The set is already cleared at the start of each explosion. This extra clear only
        // releases a large set once a single explosion has touched more than 4096 positions.
        if (explodedPositions.size() > 4096) {
            explodedPositions.clear();
        }
    }

    @SubscribeEvent
    public void onLeftClick(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || CoreProtectMod.getStorage() == null) {
            return;
        }
        // Cancelling stops the click from going on into normal block interaction when it was used
        // for a lookup or a rollback.
        if (handleLookupOrPending(player, event.getPos())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        // Forge fires RightClickBlock once per hand, so keeping only the main hand stops one click
        // from running a lookup or a pending action twice. An event that is already cancelled is
        // left alone.
        if (event.getHand() != InteractionHand.MAIN_HAND || event.isCanceled()) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player) || CoreProtectMod.getStorage() == null) {
            return;
        }
        if (handleLookupOrPending(player, event.getPos())) {
            event.setCanceled(true);
            // With the event cancelled, SUCCESS is the result reported for the interaction.
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    /**
     * Returns true when the click was used. A pending rollback or restore takes priority over
     * inspect mode. It is consumed before it runs, then rollbackAt works around the clicked
     * position with the pending radius, minutes, restore flag and player filter. Without a pending
     * action, inspect mode sends the lookup for pos. Otherwise the click is left to normal
     * handling.
     */
    private boolean handleLookupOrPending(ServerPlayer player, BlockPos pos) {
        LogStorage storage = CoreProtectMod.getStorage();
        LogStorage.PendingAction pending = storage.getPendingAction(player);
        if (pending != null) {
            storage.consumePendingAction(player);
            int changed = storage.rollbackAt(
                player,
                pos,
                pending.radius(),
                pending.minutes(),
                pending.mode() == LogStorage.PendingMode.RESTORE,
                pending.playerFilter()
            );
            // The chat line names Restore or Rollback, gives the count and adds the player only
            // for a non-blank filter. For example, a restore with 12 changes and filter "p1" ends
            // with "effectué : 12 blocs. Joueur: p1".
            player.m_213846_(
                Component.m_237113_(
                    "[BlockTrace] "
                        + (pending.mode() == LogStorage.PendingMode.RESTORE ? "Restore" : "Rollback")
                        + " effectué : "
                        + changed
                        + " blocs."
                        + (pending.playerFilter() == null || pending.playerFilter().isBlank()
                        ? ""
                        : " Joueur: " + pending.playerFilter())
                ).m_130940_(ChatFormatting.GOLD)
            );
            return true;
        }

        if (storage.isInspecting(player)) {
            storage.sendLookupResult(player, pos);
            return true;
        }

        return false;
    }

    @SubscribeEvent
    public void onContainerOpen(PlayerContainerEvent.Open event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || CoreProtectMod.getStorage() == null) {
            return;
        }
        // Players in inspect mode or with a pending action get no snapshot, so their later
        // container close logs nothing.
        if (CoreProtectMod.getStorage().isInspecting(player) || CoreProtectMod.getStorage().getPendingAction(player) != null) {
            return;
        }

        // The open event carries the menu but not a block position, so the position comes from the
        // block hit of m_19907_(8.0D, 0.0F, false). A miss, or a block entity there that is not a
        // Container, means nothing is tracked.
        HitResult hit = player.m_19907_(8.0D, 0.0F, false);
        if (!(hit instanceof BlockHitResult blockHit)) {
            return;
        }
        BlockPos pos = blockHit.m_82425_();
        BlockEntity blockEntity = player.m_284548_().m_7702_(pos);
        if (!(blockEntity instanceof Container container)) {
            return;
        }
        // A chest menu's own container holds both halves of a double chest; the mod's menu is
        // no chest.
        if (event.getContainer() instanceof ChestMenu menu && !(menu instanceof InspectionMenu)) {
            container = menu.m_39261_();
        }
        BlockState state = player.m_284548_().m_8055_(pos);
        // The before counts are taken here at open, so the diff at close covers every change made
        // while the menu was open.
        trackedContainers.put(player.m_20148_(), new TrackedContainer(pos, state.m_60734_(), container, snapshot(container)));
    }

    @SubscribeEvent
    public void onContainerClose(PlayerContainerEvent.Close event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || CoreProtectMod.getStorage() == null) {
            return;
        }
        // Removing the entry here matches each tracked open with at most one close.
        TrackedContainer tracked = trackedContainers.remove(player.m_20148_());
        if (tracked == null) {
            return;
        }

        BlockEntity blockEntity = player.m_284548_().m_7702_(tracked.pos());
        // If the block entity at the tracked position is no longer a Container when the menu
        // closes, for example because the block is gone, nothing is logged.
        if (!(blockEntity instanceof Container)) {
            return;
        }

        Map<String, Integer> after = snapshot(tracked.container());
        String diff = buildDiff(tracked.itemsBefore(), after);
        if (diff == null) {
            return;
        }
        // The before and after blocks are the same because only the contents changed; the diff
        // text goes into the metadata.
        CoreProtectMod.getStorage().log(
            player.m_284548_(),
            tracked.pos(),
            player.m_20148_(),
            player.m_36316_().getName(),
            ActionType.CONTAINER_CHANGE,
            tracked.block(),
            tracked.block(),
            diff
        );
    }

    /**
     * This is a second RightClickBlock listener next to onRightClick. If onRightClick runs first
     * and cancels the event, the isCanceled check stops that click from also being logged as
     * bucket use.
     */
    @SubscribeEvent
    public void onBucketUse(PlayerInteractEvent.RightClickBlock event) {
        if (event.getHand() != InteractionHand.MAIN_HAND || event.isCanceled()) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player) || CoreProtectMod.getStorage() == null) {
            return;
        }

        ItemStack stack = event.getItemStack();
        Item item = stack.m_41720_();
        BlockPos clickedPos = event.getPos();
        BlockState clickedState = player.m_284548_().m_8055_(clickedPos);

        if (item == Items.f_42446_) {
            // A fill is logged at the clicked position itself when the block is a BucketPickup other
            // than a waterloggable one, or its fluid check fails m_76178_; dry stairs log nothing.
            if ((clickedState.m_60734_() instanceof BucketPickup && !(clickedState.m_60734_() instanceof SimpleWaterloggedBlock)) || !clickedState.m_60819_().m_76178_()) {
                CoreProtectMod.getStorage().log(
                    player.m_284548_(),
                    clickedPos,
                    player.m_20148_(),
                    player.m_36316_().getName(),
                    ActionType.BUCKET_FILL,
                    clickedState.m_60734_(),
                    Blocks.f_50016_,
                    "seau rempli"
                );
            }
            // Returns whether or not anything was logged, so an f_42446_ item never reaches the
            // emptying branch below.
            return;
        }

        if (!(item instanceof BucketItem) || item == Items.f_42446_) {
            return;
        }

        Direction face = event.getFace();
        if (face == null) {
            return;
        }

        // targetPos is clickedPos moved by m_121945_ toward the clicked face. The block standing
        // there while the event runs is logged as the before value.
        BlockPos targetPos = clickedPos.m_121945_(face);
        BlockState targetState = player.m_284548_().m_8055_(targetPos);

        Block afterBlock = resolveBucketBlock(item);
        // Falls back to the item's toString when the registry has no key, so the metadata always
        // carries some item id.
        String bucketId = ForgeRegistries.ITEMS.getKey(item) == null
            ? item.toString()
            : ForgeRegistries.ITEMS.getKey(item).toString();

        CoreProtectMod.getStorage().log(
            player.m_284548_(),
            targetPos,
            player.m_20148_(),
            player.m_36316_().getName(),
            ActionType.BUCKET_EMPTY,
            targetState.m_60734_(),
            afterBlock,
            "seau vidé item=" + bucketId
        );
    }

    /**
     * The returned label becomes the logged player name and the seed of the explosion UUID.
     * Explosions caused by a player include that player's display name. Any other source entity,
     * or none at all, gives plain "Explosion".
     */
    private static String explosionSourceName(Explosion explosion) {
        Entity source = explosion.m_253049_();
        if (source instanceof PrimedTnt) {
            return "Explosion TNT";
        }
        if (source instanceof Creeper) {
            return "Explosion Creeper";
        }
        if (source instanceof Player player) {
            return "Explosion " + player.m_7755_().getString();
        }
        return "Explosion";
    }

    /**
     * Sums stack counts per item id across all slots, skipping stacks that pass m_41619_. For
     * example, two slots of the same item holding 32 and 16 give one entry of 48.
     */
    private static Map<String, Integer> snapshot(Container container) {
        Map<String, Integer> counts = new HashMap<>();
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (stack.m_41619_()) {
                continue;
            }
            String id = ForgeRegistries.ITEMS.getKey(stack.m_41720_()) == null
                ? stack.m_41720_().toString()
                : ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
            counts.merge(id, stack.m_41613_(), Integer::sum);
        }
        return counts;
    }

    /**
     * Compares per-id totals over the union of ids from both maps. Positive deltas go to added,
     * negative ones to removed, and ids with no change are dropped; when nothing changed it
     * returns null. For example, before {a=10} and after {a=4, b=2} gives "ajouté: +2 b | retiré:
     * -6 a". The order within each list follows HashSet iteration, so it is not fixed.
     */
    private static String buildDiff(Map<String, Integer> before, Map<String, Integer> after) {
        Set<String> keys = new HashSet<>();
        keys.addAll(before.keySet());
        keys.addAll(after.keySet());
        StringBuilder added = new StringBuilder();
        StringBuilder removed = new StringBuilder();

        for (String key : keys) {
            int oldValue = before.getOrDefault(key, 0);
            int newValue = after.getOrDefault(key, 0);
            int delta = newValue - oldValue;
            if (delta > 0) {
                if (!added.isEmpty()) {
                    added.append(", ");
                }
                added.append("+").append(delta).append(" ").append(key);
            } else if (delta < 0) {
                if (!removed.isEmpty()) {
                    removed.append(", ");
                }
                removed.append("-").append(-delta).append(" ").append(key);
            }
        }

        if (added.isEmpty() && removed.isEmpty()) {
            return null;
        }
        if (!added.isEmpty() && !removed.isEmpty()) {
            return "ajouté: " + added + " | retiré: " + removed;
        }
        return !added.isEmpty() ? "ajouté: " + added : "retiré: " + removed;
    }

    /**
     * Returns Blocks.f_49990_ for Items.f_42447_ and Blocks.f_49991_ for Items.f_42448_. Any other
     * bucket returns Blocks.f_50016_, which is then logged as the after block of the empty.
     */
    private static Block resolveBucketBlock(Item item) {
        if (item == Items.f_42447_) {
            return Blocks.f_49990_;
        }
        if (item == Items.f_42448_) {
            return Blocks.f_49991_;
        }
        return Blocks.f_50016_;
    }

    /**
     * The block, the container the menu edits and its item counts are captured when it opens.
     */
    private record TrackedContainer(BlockPos pos, Block block, Container container, Map<String, Integer> itemsBefore) {
    }
}
