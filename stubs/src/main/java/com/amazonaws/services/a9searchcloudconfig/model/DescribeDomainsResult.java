// Stand-in for the configuration service model: the described domains.
package com.amazonaws.services.a9searchcloudconfig.model;

import java.io.Serializable;
import java.util.List;

public class DescribeDomainsResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<DomainStatus> domainStatusList;

    public List<DomainStatus> getDomainStatusList() {
        return domainStatusList;
    }

    public void setDomainStatusList(List<DomainStatus> domainStatusList) {
        this.domainStatusList = domainStatusList;
    }
}
