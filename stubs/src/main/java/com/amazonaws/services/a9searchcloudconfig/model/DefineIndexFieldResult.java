// Stand-in for the configuration service model: the defined index field.
package com.amazonaws.services.a9searchcloudconfig.model;

import java.io.Serializable;

public class DefineIndexFieldResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private IndexFieldStatus indexField;

    public IndexFieldStatus getIndexField() {
        return indexField;
    }

    public void setIndexField(IndexFieldStatus indexField) {
        this.indexField = indexField;
    }
}
