// Stand-in for the configuration service model: the answer to a domain deletion.
package com.amazonaws.services.a9searchcloudconfig.model;

import java.io.Serializable;

public class DeleteDomainResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private DomainStatus domainStatus;

    public DomainStatus getDomainStatus() {
        return domainStatus;
    }

    public void setDomainStatus(DomainStatus domainStatus) {
        this.domainStatus = domainStatus;
    }
}
