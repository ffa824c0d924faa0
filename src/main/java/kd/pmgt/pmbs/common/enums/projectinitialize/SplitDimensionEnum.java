package kd.pmgt.pmbs.common.enums.projectinitialize;

/**
 * The unit by which a WBS row's quantity is split into periods, as stored in splitdimension.
 */
public enum SplitDimensionEnum {
    BY_MONTH("month"), BY_DAY("day"), BY_HOUR("hour");

    private final String value;

    SplitDimensionEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
