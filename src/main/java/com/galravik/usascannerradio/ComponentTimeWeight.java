/*
 * Immutable value that pairs a component name with a time and a float weight, with value equality,
 * a matching hash and a debug string.
 */
package com.galravik.usascannerradio;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ComponentTimeWeight {
    public final ComponentName component;
    public final float weight;
    public final long time;

    public ComponentTimeWeight(ComponentName component, long time, float weight) {
        this.component = component;
        this.time = time;
        this.weight = weight;
    }

    /**
     * The string is parsed with ComponentName.unflattenFromString, which returns null for a string
     * without a slash; equals and hashCode both handle a null component.
     */
    public ComponentTimeWeight(String component, long time, float weight) {
        this(ComponentName.unflattenFromString(component), time, weight);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        if (getClass() != object.getClass()) {
            return false;
        }
        ComponentTimeWeight other = (ComponentTimeWeight)object;
        if (this.component == null) {
            if (other.component != null) {
                return false;
            }
        } else if (!this.component.equals(other.component)) {
            return false;
        }
        if (this.time != other.time) {
            return false;
        }
        // Weights are compared by bit pattern, so NaN equals NaN and 0.0f differs from -0.0f,
        // matching what hashCode mixes in.
        if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(other.weight)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int componentHash = this.component == null ? 0 : this.component.hashCode();
        // With a null component, result is 31 * (0 + 31) = 961 before time and weight are mixed
        // in.
        int result = 31 * (componentHash + 31);
        // Folds the 64-bit time into 32 bits by XOR of its high and low halves; a time of 5 gives
        // 5.
        int timeHash = (int)(this.time ^ this.time >>> 32);
        return 31 * (result + timeHash) + Float.floatToIntBits(this.weight);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("; activity:").append(this.component);
        builder.append("; time:").append(this.time);
        // BigDecimal prints the float's exact binary value, so a weight of 0.1f shows as
        // 0.100000001490116119384765625.
        builder.append("; weight:").append(new BigDecimal(this.weight));
        builder.append("]");
        return builder.toString();
    }
}
