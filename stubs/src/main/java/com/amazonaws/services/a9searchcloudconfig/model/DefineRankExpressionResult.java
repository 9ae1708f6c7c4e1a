// Stand-in for the configuration service model: the defined rank expression.
package com.amazonaws.services.a9searchcloudconfig.model;

import java.io.Serializable;

public class DefineRankExpressionResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private RankExpressionStatus rankExpression;

    public RankExpressionStatus getRankExpression() {
        return rankExpression;
    }

    public void setRankExpression(RankExpressionStatus rankExpression) {
        this.rankExpression = rankExpression;
    }
}
