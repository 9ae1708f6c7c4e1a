// Stand-in for the configuration service model: the described index fields.
package com.amazonaws.services.a9searchcloudconfig.model;

import java.io.Serializable;
import java.util.List;

public class DescribeIndexFieldsResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<IndexFieldStatus> indexFields;

    public List<IndexFieldStatus> getIndexFields() {
        return indexFields;
    }

    public void setIndexFields(List<IndexFieldStatus> indexFields) {
        this.indexFields = indexFields;
    }
}
