// Stand-in for the configuration service model: the fields being indexed.
package com.amazonaws.services.a9searchcloudconfig.model;

import java.io.Serializable;
import java.util.List;

public class IndexDocumentsResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<String> fieldNames;

    public List<String> getFieldNames() {
        return fieldNames;
    }

    public void setFieldNames(List<String> fieldNames) {
        this.fieldNames = fieldNames;
    }
}
