// Stand-in for the configuration service model: a literal field's options.
package com.amazonaws.services.a9searchcloudconfig.model;

import java.io.Serializable;

public class LiteralOptions implements Serializable {
    private static final long serialVersionUID = 1L;

    private Boolean searchEnabled;
    private Boolean facetEnabled;
    private Boolean resultEnabled;

    public Boolean getSearchEnabled() {
        return searchEnabled;
    }

    public void setSearchEnabled(Boolean searchEnabled) {
        this.searchEnabled = searchEnabled;
    }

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
