// Stand-in for the configuration service model: a request to update synonyms.
package com.amazonaws.services.a9searchcloudconfig.model;

import java.io.Serializable;

public class UpdateSynonymOptionsRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    private String domainName;
    private String synonyms;

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getSynonyms() {
        return synonyms;
    }

    public void setSynonyms(String synonyms) {
        this.synonyms = synonyms;
    }
}
