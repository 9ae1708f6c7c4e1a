// Stand-in for the configuration service model: a request to delete a rank expression.
package com.amazonaws.services.a9searchcloudconfig.model;

import java.io.Serializable;

public class DeleteRankExpressionRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    private String domainName;
    private String rankName;

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getRankName() {
        return rankName;
    }

    public void setRankName(String rankName) {
        this.rankName = rankName;
    }
}
