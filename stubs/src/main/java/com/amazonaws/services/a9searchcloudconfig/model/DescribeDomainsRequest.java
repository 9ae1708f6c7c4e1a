// Stand-in for the configuration service model: a request to describe domains.
package com.amazonaws.services.a9searchcloudconfig.model;

import java.io.Serializable;
import java.util.List;

public class DescribeDomainsRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<String> domainNames;

    public List<String> getDomainNames() {
        return domainNames;
    }

    public void setDomainNames(List<String> domainNames) {
        this.domainNames = domainNames;
    }
}
