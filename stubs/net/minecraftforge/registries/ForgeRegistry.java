// Stand-in for the host (Forge): a registry of ids and values.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> {
    private final Map<ResourceLocation, V> values = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keys = new LinkedHashMap<>();

    public <T extends V> T register(String path, T value) {
        ResourceLocation key = new ResourceLocation("minecraft", path);
        values.put(key, value);
        keys.put(value, key);
        return value;
    }

    /**
     * Null when absent.
     */
    public V getValue(ResourceLocation key) {
        return values.get(key);
    }

    /**
     * Null when absent.
     */
    public ResourceLocation getKey(V value) {
        return keys.get(value);
    }
}
