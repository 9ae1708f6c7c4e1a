// Stand-in for the configuration service model: the state of a configured option.
package com.amazonaws.services.a9searchcloudconfig.model;

import java.io.Serializable;

public class OptionStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    private String state;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
