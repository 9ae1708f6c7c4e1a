// Stand-in for the configuration service model: a rank expression and its state.
package com.amazonaws.services.a9searchcloudconfig.model;

import java.io.Serializable;

public class RankExpressionStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    private NamedRankExpression options;
    private OptionStatus status;

    public NamedRankExpression getOptions() {
        return options;
    }

    public void setOptions(NamedRankExpression options) {
        this.options = options;
    }

    public OptionStatus getStatus() {
        return status;
    }

    public void setStatus(OptionStatus status) {
        this.status = status;
    }
}
