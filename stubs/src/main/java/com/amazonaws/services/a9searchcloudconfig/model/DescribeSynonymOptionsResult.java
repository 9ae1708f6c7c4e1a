// Stand-in for the configuration service model: the described synonyms.
package com.amazonaws.services.a9searchcloudconfig.model;

import java.io.Serializable;

public class DescribeSynonymOptionsResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private String synonyms;

    public String getSynonyms() {
        return synonyms;
    }

    public void setSynonyms(String synonyms) {
        this.synonyms = synonyms;
    }
}
