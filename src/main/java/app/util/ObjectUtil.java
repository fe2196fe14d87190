/*
 * Helpers for writing hashCode and toString: hash combines field values, and ToStringHelper
 * collects name=value pairs for one instance.
 */
package app.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ObjectUtil {
    private ObjectUtil() {
    }

    /**
     * The hash of the values taken together, so equal values give equal hashes.
     */
    public static int hash(Object... values) {
        // Order matters: each value is mixed in by position, so hash(1, 2) is 994 and hash(2, 1)
        // is 1024.
        return Arrays.hashCode(values);
    }

    public static ToStringHelper toStringHelper(Object instance) {
        return new ToStringHelper(instance);
    }

    /**
     * Builds "ClassName{name=value, name=value}" from the values added.
     */
    public static final class ToStringHelper {
        private final Object instance;
        private final List<String> parts = new ArrayList<>();

        ToStringHelper(Object instance) {
            this.instance = instance;
        }

        public ToStringHelper add(String name, Object value) {
            // The value is turned into text at once, so a null shows as null and later changes to
            // the value are not seen.
            parts.add(name + "=" + value);
            return this;
        }

        @Override
        public String toString() {
            return instance.getClass().getSimpleName() + "{" + String.join(", ", parts) + "}";
        }
    }
}
