// Stand-in for the configuration service model: a uint field's options.
package com.amazonaws.services.a9searchcloudconfig.model;

import java.io.Serializable;

public class UIntOptions implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer defaultValue;

    public Integer getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Integer defaultValue) {
        this.defaultValue = defaultValue;
    }
}
