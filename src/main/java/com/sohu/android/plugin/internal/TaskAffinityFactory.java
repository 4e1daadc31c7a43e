package com.sohu.android.plugin.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * One stack of plugin activities per task affinity.
 */
public class TaskAffinityFactory {

    private static final Map<String, PluginActivityStack> stacks = new HashMap<String, PluginActivityStack>();

    /**
     * The stack of the affinity, made on first use; a null affinity has its own stack.
     */
    public static synchronized PluginActivityStack getStack(String taskAffinity) {
        PluginActivityStack stack = stacks.get(taskAffinity);
        if (stack == null) {
            stack = new PluginActivityStack();
            stacks.put(taskAffinity, stack);
        }
        return stack;
    }
}
