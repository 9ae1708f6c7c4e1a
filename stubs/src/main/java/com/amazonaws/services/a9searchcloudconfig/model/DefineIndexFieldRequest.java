// Stand-in for the configuration service model: a request to define an index field.
package com.amazonaws.services.a9searchcloudconfig.model;

import java.io.Serializable;

public class DefineIndexFieldRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    private String domainName;
    private IndexField indexField;

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public IndexField getIndexField() {
        return indexField;
    }

    public void setIndexField(IndexField indexField) {
        this.indexField = indexField;
    }
}
