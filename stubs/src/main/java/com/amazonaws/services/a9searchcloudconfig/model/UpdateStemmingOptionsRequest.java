// Stand-in for the configuration service model: a request to update stems.
package com.amazonaws.services.a9searchcloudconfig.model;

import java.io.Serializable;

public class UpdateStemmingOptionsRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    private String domainName;
    private String stems;

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getStems() {
        return stems;
    }

    public void setStems(String stems) {
        this.stems = stems;
    }
}
