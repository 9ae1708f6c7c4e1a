// Stand-in for the configuration service model: an access policy document and its state.
package com.amazonaws.services.a9searchcloudconfig.model;

import java.io.Serializable;

public class AccessPoliciesStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    private String options;
    private OptionStatus status;

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public OptionStatus getStatus() {
        return status;
    }

    public void setStatus(OptionStatus status) {
        this.status = status;
    }
}
