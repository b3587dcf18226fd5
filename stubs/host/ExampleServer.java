// Stand-in for the host: an example server that loads the mod named on its command line, plays
// the host from one typed action a line, and prints what the players would see. Its game dir is
// run/; a second run over the same folder is a restart.
package host;

import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.invoke.MethodHandles;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public class ExampleServer extends MinecraftServer {
    private final Path gameDir;
    private final PrintStream out;
    private final ServerLevel level = new ServerLevel(new ResourceKey<>(new ResourceLocation("minecraft", "overworld")));
    private final Map<String, ServerPlayer> players = new HashMap<>();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public ExampleServer(Path gameDir, PrintStream out) {
        this.gameDir = gameDir;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        ExampleServer server = new ExampleServer(Path.of("run"), System.out);
        server.start(Class.forName(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && server.run(line)) {
            // one action a line
        }
        server.stop();
    }

    /**
     * As a Forge server does: fills the registries, builds the @Mod class with its loading
     * context, loads each config that it registered, registers the commands and starts.
     */
    public void start(Class<?> modClass) throws ReflectiveOperationException {
        MethodHandles.lookup().ensureInitialized(Blocks.class);
        MethodHandles.lookup().ensureInitialized(Items.class);
        MinecraftForge.EVENT_BUS.clear();
        FMLPaths.GAMEDIR.set(gameDir);
        String modId = modClass.getAnnotation(Mod.class).value();
        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext();
        modClass.getConstructor(FMLJavaModLoadingContext.class).newInstance(context);
        for (Map.Entry<ModConfig.Type, ForgeConfigSpec> config : context.getConfigs().entrySet()) {
            Path file = gameDir.resolve("config").resolve(modId + "-" + config.getKey().name().toLowerCase(Locale.ROOT) + ".toml");
            // Nothing is written for a missing file here, whereas Forge creates it filled with the
            // spec's defaults.
            config.getValue().setConfig(Files.exists(file) ? new TomlParser().parse(file, FileNotFoundAction.THROW_ERROR) : null);
        }
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(this));
    }

    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent());
    }

    /**
     * Plays one action; false on stop. A line it cannot read, or an unknown id, prints an error.
     */
    public boolean run(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            switch (w[0]) {
                case "" -> {
                }
                case "stop" -> {
                    return false;
                }
                case "join" -> players.put(w[1], new ServerPlayer(level, pos(w, 2), new GameProfile(
                        UUID.nameUUIDFromBytes(("OfflinePlayer:" + w[1]).getBytes(StandardCharsets.UTF_8)), w[1]),
                        w.length > 5 && w[5].equals("op") ? 4 : 0, out));
                case "look" -> player(w[1]).lookTarget = w.length > 2 ? pos(w, 2) : null;
                case "place" -> {
                    BlockPos pos = pos(w, 2);
                    BlockState replaced = level.m_8055_(pos);
                    BlockState placed = registered(ForgeRegistries.BLOCKS, w[5]).m_49966_();
                    level.m_7731_(pos, placed, 3);
                    // The block is already set and the event's result is ignored, unlike Forge,
                    // which puts the snapshot back when a place event is canceled.
                    MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(pos, placed, new BlockSnapshot(replaced), player(w[1])));
                }
                case "hit" -> {
                    ServerPlayer player = lookAt(w);
                    BlockPos pos = player.lookTarget;
                    if (!MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, null, ItemStack.EMPTY))
                            && !MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(pos, level.m_8055_(pos), player))) {
                        level.m_7471_(pos, false);
                    }
                }
                case "use" -> use(lookAt(w), Direction.valueOf(w[5].toUpperCase(Locale.ROOT)), registered(ForgeRegistries.ITEMS, w[6]));
                case "open" -> {
                    ServerPlayer player = lookAt(w);
                    if (!(level.m_7702_(player.lookTarget) instanceof ChestBlockEntity chest)) {
                        throw new IllegalArgumentException("no chest at " + player.lookTarget);
                    }
                    // A chest with another beside it, east or west, opens as one double chest.
                    if (level.m_7702_(player.lookTarget.m_121945_(Direction.EAST)) instanceof ChestBlockEntity east) {
                        player.m_5893_(new DoubleChest(chest, east));
                    } else if (level.m_7702_(player.lookTarget.m_121945_(Direction.WEST)) instanceof ChestBlockEntity west) {
                        player.m_5893_(new DoubleChest(west, chest));
                    } else {
                        player.m_5893_(chest);
                    }
                }
                case "put" -> {
                    if (!(player(w[1]).containerMenu instanceof ChestMenu menu)) {
                        throw new IllegalArgumentException("no open chest");
                    }
                    int count = Integer.parseInt(w[4]);
                    menu.m_39261_().m_6836_(Integer.parseInt(w[2]), count == 0 ? ItemStack.EMPTY : new ItemStack(registered(ForgeRegistries.ITEMS, w[3]), count));
                }
                case "close" -> player(w[1]).m_6915_();
                case "click" -> {
                    ServerPlayer player = player(w[1]);
                    if (player.containerMenu == null) {
                        throw new IllegalArgumentException("no open menu");
                    }
                    player.containerMenu.m_150399_(Integer.parseInt(w[2]), 0, ClickType.PICKUP, player);
                }
                case "explode" -> explode(pos(w, 1), Integer.parseInt(w[4]), w.length > 5 ? w[5] : null);
                case "cmd" -> {
                    ServerPlayer player = player(w[1]);
                    try {
                        dispatcher.execute(line.trim().split("\\s+", 3)[2], player.createCommandSourceStack());
                    } catch (CommandSyntaxException e) {
                        player.m_213846_(Component.m_237113_(e.getMessage()));
                    }
                }
                case "block" -> out.println(ForgeRegistries.BLOCKS.getKey(level.m_8055_(pos(w, 1)).m_60734_()));
                default -> throw new IllegalArgumentException("unknown action " + w[0]);
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            out.println("error: " + line.trim() + ": " + e.getMessage());
        }
        return true;
    }

    /**
     * RightClickBlock with the item in the main hand; unless canceled, an empty bucket takes water
     * or lava away, a water or lava bucket puts it on the neighbour at the face.
     */
    private void use(ServerPlayer player, Direction face, Item item) {
        BlockPos pos = player.lookTarget;
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, pos, face, new ItemStack(item)))) {
            return;
        }
        // The whole clicked block is removed when it holds any fluid, and a full bucket overwrites
        // the neighbour at the face. In Minecraft, an empty bucket drains a waterlogged block and
        // leaves the block standing, and a water bucket waterlogs a block that can hold water.
        if (item == Items.f_42446_ && !level.m_8055_(pos).m_60819_().m_76178_()) {
            level.m_7471_(pos, false);
        } else if (item == Items.f_42447_ || item == Items.f_42448_) {
            level.m_7731_(pos.m_121945_(face), (item == Items.f_42447_ ? Blocks.f_49990_ : Blocks.f_49991_).m_49966_(), 3);
        }
    }

    /**
     * Detonate over the non-air blocks within the radius, then they become air.
     */
    private void explode(BlockPos center, int radius, String source) {
        Entity entity = source == null ? null : switch (source) {
            case "tnt" -> new PrimedTnt(level, center);
            case "creeper" -> new Creeper(level, center);
            default -> player(source);
        };
        List<BlockPos> affected = new ArrayList<>();
        // Every non-air block within the sphere breaks, unlike a Minecraft explosion, where blast
        // resistance and random rays decide which blocks break.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockPos pos = new BlockPos(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);
                    if (dx * dx + dy * dy + dz * dz <= radius * radius && !level.m_8055_(pos).m_60795_()) {
                        affected.add(pos);
                    }
                }
            }
        }
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, new Explosion(entity), affected));
        for (BlockPos pos : affected) {
            level.m_7471_(pos, false);
        }
    }

    private ServerPlayer lookAt(String[] w) {
        ServerPlayer player = player(w[1]);
        player.lookTarget = pos(w, 2);
        return player;
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("unknown player " + name);
        }
        return player;
    }

    private static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    /**
     * The block or item of that id; an unknown one is an error.
     */
    private static <T> T registered(ForgeRegistry<T> registry, String id) {
        ResourceLocation location = ResourceLocation.m_135820_(id);
        T value = location == null ? null : registry.getValue(location);
        if (value == null) {
            throw new IllegalArgumentException("unknown id " + id);
        }
        return value;
    }

    /**
     * Two chests side by side, the west one first, in one menu of six rows.
     */
    private record DoubleChest(ChestBlockEntity west, ChestBlockEntity east) implements MenuProvider {
        @Override
        public Component m_5446_() {
            return Component.m_237113_("Large Chest");
        }

        @Override
        public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
            return new ChestMenu(MenuType.f_39962_, containerId, inventory, new CompoundContainer(west, east), 6);
        }
    }
}
