/*
 * Builds the COMMON config spec once, in a static initializer, under a "general" section. It holds
 * three bounded integer settings: the chat history line cap, the entry cap for one rollback or
 * restore, and the default inspect timespan in minutes. SPEC is registered by the mod constructor.
 */
package com.example.examplemod;

import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfigHolder {

    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.IntValue maxHistoryResults;
    public static final ForgeConfigSpec.IntValue maxRollbackEntries;
    public static final ForgeConfigSpec.IntValue defaultLookupMinutes;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        builder.push("general");
        maxHistoryResults = builder
                .comment("Maximum amount of history lines sent to chat.")
                .defineInRange("maxHistoryResults", 15, 1, 100);
        maxRollbackEntries = builder
                .comment("Maximum amount of entries processed by one rollback/restore.")
                .defineInRange("maxRollbackEntries", 10_000, 100, 500_000);
        defaultLookupMinutes = builder
                .comment("Default timespan for inspect mode.")
                .defineInRange("defaultLookupMinutes", 60, 1, 10080);
        builder.pop();

        SPEC = builder.build();
    }

    /**
     * The private constructor means the class only serves its static fields.
     */
    private ModConfigHolder() {
    }
}
