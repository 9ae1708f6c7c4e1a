package com.a9.cloudsearch.sdf.util;

import com.a9.cloudsearch.sdf.analysis.FieldStatistics;
import com.amazonaws.services.a9searchcloudconfig.model.IndexField;
import com.amazonaws.services.a9searchcloudconfig.model.LiteralOptions;
import com.amazonaws.services.a9searchcloudconfig.model.TextOptions;
import com.amazonaws.services.a9searchcloudconfig.model.UIntOptions;

/**
 * Proposes an index field from the statistics of a field's values.
 */
public final class StatsToIndexFieldUtil {

    private StatsToIndexFieldUtil() {
    }

    /**
     * uint when every value is an unsigned integer, literal (searchable and facetable) when no
     * value holds white space, text otherwise.
     */
    public static IndexField createIndexField(String name, FieldStatistics stats) {
        IndexField field = new IndexField().withIndexFieldName(name);
        if (stats.isUInt()) {
            field.setUIntOptions(new UIntOptions());
            return field.withIndexFieldType("uint");
        }
        if (!stats.hasWhitespace()) {
            LiteralOptions options = new LiteralOptions();
            options.setSearchEnabled(true);
            options.setFacetEnabled(true);
            field.setLiteralOptions(options);
            return field.withIndexFieldType("literal");
        }
        field.setTextOptions(new TextOptions());
        return field.withIndexFieldType("text");
    }
}
