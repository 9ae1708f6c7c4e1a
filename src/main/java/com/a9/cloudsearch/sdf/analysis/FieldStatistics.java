package com.a9.cloudsearch.sdf.analysis;

/**
 * What the analysis learned about the values of one field.
 */
public class FieldStatistics {
    private static final long MAX_UINT = 4294967295L;
    private long valueCount = 0;
    private boolean isUInt = true;
    private boolean hasWhitespace = false;

    void addValue(String value) {
        valueCount++;
        isUInt = isUInt && value.matches("[0-9]{1,10}") && Long.parseLong(value) <= MAX_UINT;
        hasWhitespace = hasWhitespace || value.chars().anyMatch(Character::isWhitespace);
    }

    /**
     * True when the field has values and every one is an unsigned 32 bit integer.
     */
    public boolean isUInt() {
        return valueCount > 0 && isUInt;
    }

    public boolean hasWhitespace() {
        return hasWhitespace;
    }

    @Override
    public String toString() {
        return valueCount + " values, " + (isUInt() ? "all unsigned integers" : hasWhitespace ? "some with white space"
                : "none with white space");
    }
}
