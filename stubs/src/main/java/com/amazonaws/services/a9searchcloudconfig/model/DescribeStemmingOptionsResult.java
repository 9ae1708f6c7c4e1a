// Stand-in for the configuration service model: the described stems.
package com.amazonaws.services.a9searchcloudconfig.model;

import java.io.Serializable;

public class DescribeStemmingOptionsResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private String stems;

    public String getStems() {
        return stems;
    }

    public void setStems(String stems) {
        this.stems = stems;
    }
}
