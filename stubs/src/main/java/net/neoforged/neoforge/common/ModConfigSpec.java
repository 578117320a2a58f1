// Stand-in for NeoForge's ModConfigSpec: named values with defaults, set from a config file.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.Config;

public final class ModConfigSpec {

    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Sets every value from the file; a missing, mistyped or out-of-range entry gives the default. */
    public void load(Config file) {
        for (ConfigValue<?> value : values) value.load(file.get(value.path));
    }

    public static final class Builder {

        private final List<ConfigValue<?>> values = new ArrayList<>();

        /**
         * The comment is dropped, unlike NeoForge, which writes it into the config file.
         */
        public Builder comment(String comment) {
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            BooleanValue value = new BooleanValue(path, defaultValue);
            values.add(value);
            return value;
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            IntValue value = new IntValue(path, defaultValue, min, max);
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }
    }

    public static class ConfigValue<T> {

        private final String path;
        private final T defaultValue;
        private final Predicate<Object> valid;
        private T value;

        ConfigValue(String path, T defaultValue, Predicate<Object> valid) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.valid = valid;
            this.value = defaultValue;
        }

        public T get() {
            // Returns the default before any load, where NeoForge's get throws.
            return value;
        }

        @SuppressWarnings("unchecked")
        void load(Object raw) {
            // An invalid entry falls back to the default in memory only; NeoForge also corrects
            // and saves the file.
            value = valid.test(raw) ? (T) raw : defaultValue;
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {

        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue, raw -> raw instanceof Boolean);
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {

        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue, raw -> raw instanceof Integer i && i >= min && i <= max);
        }
    }
}
