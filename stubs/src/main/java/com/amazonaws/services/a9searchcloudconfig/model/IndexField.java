// Stand-in for the configuration service model: an index field's configuration.
package com.amazonaws.services.a9searchcloudconfig.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IndexField implements Serializable {
    private static final long serialVersionUID = 1L;

    private String indexFieldName;
    private String indexFieldType;
    private UIntOptions uIntOptions;
    private LiteralOptions literalOptions;
    private TextOptions textOptions;
    private List<SourceAttribute> sourceAttributes;

    public String getIndexFieldName() {
        return indexFieldName;
    }

    public void setIndexFieldName(String indexFieldName) {
        this.indexFieldName = indexFieldName;
    }

    public IndexField withIndexFieldName(String indexFieldName) {
        this.indexFieldName = indexFieldName;
        return this;
    }

    public String getIndexFieldType() {
        return indexFieldType;
    }

    public void setIndexFieldType(String indexFieldType) {
        this.indexFieldType = indexFieldType;
    }

    public IndexField withIndexFieldType(String indexFieldType) {
        this.indexFieldType = indexFieldType;
        return this;
    }

    public UIntOptions getUIntOptions() {
        return uIntOptions;
    }

    public void setUIntOptions(UIntOptions uIntOptions) {
        this.uIntOptions = uIntOptions;
    }

    public LiteralOptions getLiteralOptions() {
        return literalOptions;
    }

    public void setLiteralOptions(LiteralOptions literalOptions) {
        this.literalOptions = literalOptions;
    }

    public TextOptions getTextOptions() {
        return textOptions;
    }

    public void setTextOptions(TextOptions textOptions) {
        this.textOptions = textOptions;
    }

    public List<SourceAttribute> getSourceAttributes() {
        return sourceAttributes;
    }

    public void setSourceAttributes(Collection<SourceAttribute> sourceAttributes) {
        this.sourceAttributes = new ArrayList<SourceAttribute>(sourceAttributes);
    }
}
