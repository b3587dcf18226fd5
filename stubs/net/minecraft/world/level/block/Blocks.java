// Stand-in for the host (Minecraft): a small fixed set of vanilla blocks and the items of
// the solid ones, registered on load.
package net.minecraft.world.level.block;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraftforge.registries.ForgeRegistries;

public class Blocks {
    public static final Block f_50016_ = register("air", new Block());
    public static final Block f_49990_ = register("water", new LiquidBlock());
    public static final Block f_49991_ = register("lava", new LiquidBlock());

    static {
        for (String id : new String[] {"stone", "dirt", "grass_block", "cobblestone", "oak_planks", "oak_log", "sand", "glass", "tnt"}) {
            register(id, new Block());
            ForgeRegistries.ITEMS.register(id, new Item());
        }
        register("chest", new Block(ChestBlockEntity::new));
        ForgeRegistries.ITEMS.register("chest", new Item());
        register("oak_stairs", new WaterloggableBlock());
    }

    private static Block register(String id, Block block) {
        return ForgeRegistries.BLOCKS.register(id, block);
    }

    private static class LiquidBlock extends Block implements BucketPickup {
    }

    /**
     * Here always dry.
     */
    private static class WaterloggableBlock extends Block implements SimpleWaterloggedBlock {
    }
}
