// Stand-in for the configuration service model: a request to delete a domain.
package com.amazonaws.services.a9searchcloudconfig.model;

import java.io.Serializable;

public class DeleteDomainRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    private String domainName;

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }
}
