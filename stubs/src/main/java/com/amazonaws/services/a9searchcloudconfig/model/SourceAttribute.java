// Stand-in for the configuration service model: where an index field takes its value from.
package com.amazonaws.services.a9searchcloudconfig.model;

import java.io.Serializable;

public class SourceAttribute implements Serializable {
    private static final long serialVersionUID = 1L;

    private String sourceDataFunction;
    private SourceData sourceDataCopy;

    public String getSourceDataFunction() {
        return sourceDataFunction;
    }

    public void setSourceDataFunction(String sourceDataFunction) {
        this.sourceDataFunction = sourceDataFunction;
    }

    public SourceAttribute withSourceDataFunction(String sourceDataFunction) {
        this.sourceDataFunction = sourceDataFunction;
        return this;
    }

    public SourceData getSourceDataCopy() {
        return sourceDataCopy;
    }

    public void setSourceDataCopy(SourceData sourceDataCopy) {
        this.sourceDataCopy = sourceDataCopy;
    }

    public SourceAttribute withSourceDataCopy(SourceData sourceDataCopy) {
        this.sourceDataCopy = sourceDataCopy;
        return this;
    }

    @Override
    public String toString() {
        return sourceDataFunction + "(" + (sourceDataCopy == null ? "" : sourceDataCopy.getSourceName()
                + (sourceDataCopy.getDefaultValue() == null ? "" : ":" + sourceDataCopy.getDefaultValue())) + ")";
    }
}
