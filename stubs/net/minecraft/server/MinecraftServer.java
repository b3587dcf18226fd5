// Stand-in for the host (Minecraft): the server; the example server extends it.
package net.minecraft.server;

public class MinecraftServer {
}
