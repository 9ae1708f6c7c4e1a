// Stand-in for the configuration service model: a request to delete an index field.
package com.amazonaws.services.a9searchcloudconfig.model;

import java.io.Serializable;

public class DeleteIndexFieldRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    private String domainName;
    private String indexFieldName;

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getIndexFieldName() {
        return indexFieldName;
    }

    public void setIndexFieldName(String indexFieldName) {
        this.indexFieldName = indexFieldName;
    }
}
