// Stand-in for the configuration service model: a named rank expression.
package com.amazonaws.services.a9searchcloudconfig.model;

import java.io.Serializable;

public class NamedRankExpression implements Serializable {
    private static final long serialVersionUID = 1L;

    private String rankName;
    private String rankExpression;

    public String getRankName() {
        return rankName;
    }

    public void setRankName(String rankName) {
        this.rankName = rankName;
    }

    public NamedRankExpression withRankName(String rankName) {
        this.rankName = rankName;
        return this;
    }

    public String getRankExpression() {
        return rankExpression;
    }

    public void setRankExpression(String rankExpression) {
        this.rankExpression = rankExpression;
    }

    public NamedRankExpression withRankExpression(String rankExpression) {
        this.rankExpression = rankExpression;
        return this;
    }
}
