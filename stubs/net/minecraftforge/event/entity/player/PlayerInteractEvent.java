// Stand-in for the host (Forge): a player clicks a block.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

public class PlayerInteractEvent extends Event {
    private final Player player;
    private final BlockPos pos;
    private final Direction face;
    private final ItemStack stack;

    public PlayerInteractEvent(Player player, BlockPos pos, Direction face, ItemStack stack) {
        this.player = player;
        this.pos = pos;
        this.face = face;
        this.stack = stack;
    }

    public Player getEntity() {
        return player;
    }

    public BlockPos getPos() {
        return pos;
    }

    public Direction getFace() {
        return face;
    }

    public ItemStack getItemStack() {
        return stack;
    }

    /**
     * Always reports the main hand, whereas Forge returns the hand the player actually used.
     */
    public InteractionHand getHand() {
        return InteractionHand.MAIN_HAND;
    }

    public static class LeftClickBlock extends PlayerInteractEvent {

        public LeftClickBlock(Player player, BlockPos pos, Direction face, ItemStack stack) {
            super(player, pos, face, stack);
        }
    }

    public static class RightClickBlock extends PlayerInteractEvent {
        private InteractionResult cancellationResult;

        public RightClickBlock(Player player, BlockPos pos, Direction face, ItemStack stack) {
            super(player, pos, face, stack);
        }

        /**
         * The result is only stored and nothing reads it, while Forge returns it as the
         * interaction's result when the event is canceled.
         */
        public void setCancellationResult(InteractionResult result) {
            this.cancellationResult = result;
        }
    }
}
