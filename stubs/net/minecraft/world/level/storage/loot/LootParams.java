// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.storage.loot.LootParams (the level and parameters loot is generated with).
package net.minecraft.world.level.storage.loot;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

/**
 * Keeps the level, luck and parameters, but unlike Minecraft offers no getParameter or hasParam,
 * so stored parameters cannot be read back.
 */
public class LootParams {
    private final ServerLevel level;
    private final Map<LootContextParam<?>, Object> params;
    private final float luck;

    public LootParams(ServerLevel level, Map<LootContextParam<?>, Object> params, float luck) {
        this.level = level;
        this.params = Map.copyOf(params);
        this.luck = luck;
    }

    /** getLevel */
    public ServerLevel m_287258_() {
        return level;
    }

    public float getLuck() {
        return luck;
    }

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new LinkedHashMap<>();
        /**
         * Unlike Minecraft, the builder has no withLuck, so luck stays 0 in every params it
         * builds.
         */
        private float luck;

        public Builder(ServerLevel level) {
            this.level = level;
        }

        /** getLevel */
        public ServerLevel m_287258_() {
            return level;
        }

        /** withParameter */
        public <T> Builder m_287286_(LootContextParam<T> param, T value) {
            params.put(param, value);
            return this;
        }

        /** withOptionalParameter: a null value removes the parameter */
        public <T> Builder m_287289_(LootContextParam<T> param, @Nullable T value) {
            if (value == null) {
                params.remove(param);
            } else {
                params.put(param, value);
            }
            return this;
        }

        /**
         * create: the params for the set.
         *
         * @throws IllegalArgumentException when a required parameter is missing or one is not allowed
         */
        public LootParams m_287235_(LootContextParamSet set) {
            for (LootContextParam<?> param : params.keySet()) {
                if (!set.isAllowed(param)) throw new IllegalArgumentException("Parameters not allowed in this parameter set: " + param);
            }
            for (LootContextParam<?> param : set.getRequired()) {
                if (!params.containsKey(param)) throw new IllegalArgumentException("Missing required parameters: " + param);
            }
            return new LootParams(level, params, luck);
        }
    }
}
