// Stand-in for the configuration service model: the described rank expressions.
package com.amazonaws.services.a9searchcloudconfig.model;

import java.io.Serializable;
import java.util.List;

public class DescribeRankExpressionsResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<RankExpressionStatus> rankExpressions;

    public List<RankExpressionStatus> getRankExpressions() {
        return rankExpressions;
    }

    public void setRankExpressions(List<RankExpressionStatus> rankExpressions) {
        this.rankExpressions = rankExpressions;
    }
}
