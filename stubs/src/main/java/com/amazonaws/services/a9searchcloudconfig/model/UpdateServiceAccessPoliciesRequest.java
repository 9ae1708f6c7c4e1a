// Stand-in for the configuration service model: a request to update access policies.
package com.amazonaws.services.a9searchcloudconfig.model;

import java.io.Serializable;

public class UpdateServiceAccessPoliciesRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    private String domainName;
    private String accessPolicies;

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getAccessPolicies() {
        return accessPolicies;
    }

    public void setAccessPolicies(String accessPolicies) {
        this.accessPolicies = accessPolicies;
    }
}
