// Stand-in for the host (Forge): a config spec whose values come from the loaded config file, or
// their defaults, kept inside their ranges.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.Config;

import java.util.ArrayList;
import java.util.List;

public class ForgeConfigSpec {
    private Config config;

    /**
     * The host hands in the loaded file; null gives every default.
     */
    public void setConfig(Config config) {
        this.config = config;
    }

    public static class Builder {
        private final ForgeConfigSpec spec = new ForgeConfigSpec();
        private final List<String> section = new ArrayList<>();

        public Builder push(String name) {
            section.add(name);
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        /**
         * Comments only document the file, which the host does not write.
         */
        public Builder comment(String comment) {
            return this;
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            return new IntValue(spec, path, defaultValue, min, max);
        }

        public ForgeConfigSpec build() {
            return spec;
        }
    }

    public static class IntValue {
        private final ForgeConfigSpec spec;
        private final List<String> path;
        private final int defaultValue;
        private final int min;
        private final int max;

        IntValue(ForgeConfigSpec spec, List<String> path, int defaultValue, int min, int max) {
            this.spec = spec;
            this.path = path;
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
        }

        public Integer get() {
            Object raw = spec.config == null ? null : spec.config.get(path);
            long value = raw instanceof Number number ? number.longValue() : defaultValue;
            return (int) Math.max(min, Math.min(max, value));
        }
    }
}
