// Stand-in for the configuration service model: the described access policies.
package com.amazonaws.services.a9searchcloudconfig.model;

import java.io.Serializable;

public class DescribeServiceAccessPoliciesResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private AccessPoliciesStatus accessPolicies;

    public AccessPoliciesStatus getAccessPolicies() {
        return accessPolicies;
    }

    public void setAccessPolicies(AccessPoliciesStatus accessPolicies) {
        this.accessPolicies = accessPolicies;
    }
}
