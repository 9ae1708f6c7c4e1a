// Stand-in for the configuration service model: an index field and its state.
package com.amazonaws.services.a9searchcloudconfig.model;

import java.io.Serializable;

public class IndexFieldStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    private IndexField options;
    private OptionStatus status;

    public IndexField getOptions() {
        return options;
    }

    public void setOptions(IndexField options) {
        this.options = options;
    }

    public OptionStatus getStatus() {
        return status;
    }

    public void setStatus(OptionStatus status) {
        this.status = status;
    }
}
