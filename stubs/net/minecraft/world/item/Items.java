// Stand-in for the host (Minecraft): the three buckets and a few plain items, registered on load;
// Blocks registers the items of its blocks.
package net.minecraft.world.item;

import net.minecraftforge.registries.ForgeRegistries;

public class Items {
    public static final Item f_42446_ = ForgeRegistries.ITEMS.register("bucket", new BucketItem());
    public static final Item f_42447_ = ForgeRegistries.ITEMS.register("water_bucket", new BucketItem());
    public static final Item f_42448_ = ForgeRegistries.ITEMS.register("lava_bucket", new BucketItem());

    // Plain items; the menu icons below are any of them, as the menu always sets the shown name.
    private static final Item STICK = ForgeRegistries.ITEMS.register("stick", new Item());
    private static final Item BOOK = ForgeRegistries.ITEMS.register("book", new Item());
    private static final Item PAPER = ForgeRegistries.ITEMS.register("paper", new Item());
    private static final Item ARROW = ForgeRegistries.ITEMS.register("arrow", new Item());
    private static final Item DIAMOND = ForgeRegistries.ITEMS.register("diamond", new Item());

    public static final Item f_151059_ = STICK;
    public static final Item f_42516_ = BOOK;
    public static final Item f_41996_ = DIAMOND;
    public static final Item f_42402_ = DIAMOND;
    public static final Item f_42524_ = PAPER;
    public static final Item f_42676_ = PAPER;
    public static final Item f_42680_ = PAPER;
    public static final Item f_42412_ = ARROW;
    public static final Item f_42737_ = ARROW;
    public static final Item f_42304_ = STICK;
    public static final Item f_42313_ = STICK;
    public static final Item f_42009_ = BOOK;
}
