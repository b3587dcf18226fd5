/*
 * Wires the mod into Forge. The constructor registers the COMMON config spec and subscribes both
 * this instance and one BlockLoggingHandler to the Forge event bus. A single static LogStorage is
 * created when the server starts, flushed and dropped after it stops, and handed out through
 * getStorage. Outside that window getStorage returns null, so callers check it first. Command
 * registration is passed on to CoreProtectCommands.
 */
package com.example.examplemod;

import com.example.examplemod.command.CoreProtectCommands;
import com.example.examplemod.data.LogStorage;
import com.example.examplemod.event.BlockLoggingHandler;
import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(CoreProtectMod.MODID)
public class CoreProtectMod {

    public static final String MODID = "blocktrace";
    public static final Logger LOGGER = LogUtils.getLogger();
    private static LogStorage storage;

    public CoreProtectMod(FMLJavaModLoadingContext context) {
        context.registerConfig(ModConfig.Type.COMMON, ModConfigHolder.SPEC);
        MinecraftForge.EVENT_BUS.register(this);
        // Only one handler instance is registered, so its per-player container map and explosion
        // position set are shared by every player and level.
        MinecraftForge.EVENT_BUS.register(new BlockLoggingHandler());
    }

    public static LogStorage getStorage() {
        return storage;
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        storage = new LogStorage(event.getServer());
        LOGGER.info("BlockTrace storage initialized.");
    }

    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event) {
        // The null check tolerates a stop event with no earlier start. Clearing the field
        // afterwards makes any handler that runs later see null and skip logging.
        if (storage != null) {
            storage.flush();
            storage = null;
        }
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CoreProtectCommands.register(event.getDispatcher());
    }
}
