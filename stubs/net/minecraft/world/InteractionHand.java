// Stand-in for the host (Minecraft): the hand that clicks.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND
}
