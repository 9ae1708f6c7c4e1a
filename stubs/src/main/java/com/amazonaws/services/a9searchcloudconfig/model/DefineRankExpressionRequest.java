// Stand-in for the configuration service model: a request to define a rank expression.
package com.amazonaws.services.a9searchcloudconfig.model;

import java.io.Serializable;

public class DefineRankExpressionRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    private String domainName;
    private NamedRankExpression rankExpression;

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public NamedRankExpression getRankExpression() {
        return rankExpression;
    }

    public void setRankExpression(NamedRankExpression rankExpression) {
        this.rankExpression = rankExpression;
    }
}
