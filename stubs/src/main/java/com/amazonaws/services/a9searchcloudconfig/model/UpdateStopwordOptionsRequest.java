// Stand-in for the configuration service model: a request to update stopwords.
package com.amazonaws.services.a9searchcloudconfig.model;

import java.io.Serializable;

public class UpdateStopwordOptionsRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    private String domainName;
    private String stopwords;

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getStopwords() {
        return stopwords;
    }

    public void setStopwords(String stopwords) {
        this.stopwords = stopwords;
    }
}
