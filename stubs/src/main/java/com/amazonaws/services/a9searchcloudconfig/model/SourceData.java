// Stand-in for the configuration service model: a source field and its default value.
package com.amazonaws.services.a9searchcloudconfig.model;

import java.io.Serializable;

public class SourceData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String sourceName;
    private String defaultValue;

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public SourceData withSourceName(String sourceName) {
        this.sourceName = sourceName;
        return this;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public SourceData withDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }
}
