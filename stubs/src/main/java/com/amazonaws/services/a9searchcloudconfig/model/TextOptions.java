// Stand-in for the configuration service model: a text field's options.
package com.amazonaws.services.a9searchcloudconfig.model;

import java.io.Serializable;

public class TextOptions implements Serializable {
    private static final long serialVersionUID = 1L;

    private Boolean facetEnabled;
    private Boolean resultEnabled;

    public Boolean getFacetEnabled() {
        return facetEnabled;
    }

    public void setFacetEnabled(Boolean facetEnabled) {
        this.facetEnabled = facetEnabled;
    }

    public Boolean getResultEnabled() {
        return resultEnabled;
    }

    public void setResultEnabled(Boolean resultEnabled) {
        this.resultEnabled = resultEnabled;
    }
}
