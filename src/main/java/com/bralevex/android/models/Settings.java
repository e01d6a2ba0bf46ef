/*
 * Search preferences built via a Lombok builder and changeable through @Data setters; the distance
 * unit converts to and from lowercase text.
 */
package com.bralevex.android.models;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class Settings {
    public enum DistanceUnit {
        MILES,
        KMS
    }

    /**
     * Only the exact text "kms" maps to KMS; any other text, including "KMS", gives MILES, and a
     * null argument throws NullPointerException.
     */
    public static DistanceUnit parseUnit(String unit) {
        if (unit.equals("kms")) {
            return DistanceUnit.KMS;
        }

        return DistanceUnit.MILES;
    }

    /**
     * Inverse of parseUnit, so a null unit yields "miles".
     */
    public static String unitToString(DistanceUnit unit) {
        if (unit == DistanceUnit.KMS) {
            return "kms";
        }

        return "miles";
    }

    private int distance;
    private int minAgeLimit;
    private int maxAgeLimit;
    private boolean allAgeRange;
    private List<Integer> interests;
    private boolean showOnlyVerified;
    private DistanceUnit metrics;
}
