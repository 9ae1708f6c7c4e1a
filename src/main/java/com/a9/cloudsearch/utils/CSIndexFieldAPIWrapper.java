/*
 * Wraps the index-field calls of the config service for one domain: describing, defining and
 * deleting fields, and building an IndexField from parsed command arguments. getIndexFieldList
 * makes the single describe call, and getAllFieldNames and getAllIndexFields reshape its result
 * into a list of names or a name-keyed map. createIndexField only builds the object locally;
 * nothing reaches the service until that object is passed to defineIndexField. Service exceptions
 * are not caught here and propagate to the caller.
 */
package com.a9.cloudsearch.utils;

import com.a9.cloudsearch.arghandling.CSConfigureFieldsArgsHandler;
import com.a9.cloudsearch.arghandling.CSFieldOptions;
import com.amazonaws.services.a9searchcloudconfig.A9SearchCloudConfigService;
import com.amazonaws.services.a9searchcloudconfig.model.DefineIndexFieldRequest;
import com.amazonaws.services.a9searchcloudconfig.model.DefineIndexFieldResult;
import com.amazonaws.services.a9searchcloudconfig.model.DeleteIndexFieldRequest;
import com.amazonaws.services.a9searchcloudconfig.model.DescribeIndexFieldsRequest;
import com.amazonaws.services.a9searchcloudconfig.model.DescribeIndexFieldsResult;
import com.amazonaws.services.a9searchcloudconfig.model.IndexField;
import com.amazonaws.services.a9searchcloudconfig.model.IndexFieldStatus;
import com.amazonaws.services.a9searchcloudconfig.model.LiteralOptions;
import com.amazonaws.services.a9searchcloudconfig.model.SourceAttribute;
import com.amazonaws.services.a9searchcloudconfig.model.SourceData;
import com.amazonaws.services.a9searchcloudconfig.model.TextOptions;
import com.amazonaws.services.a9searchcloudconfig.model.UIntOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CSIndexFieldAPIWrapper {
    private static final Logger log = Logger.getLogger(CSIndexFieldAPIWrapper.class);

    /**
     * Sends one describe request covering the whole domain; the callers below treat a null list as
     * no fields.
     */
    public static List<IndexFieldStatus> getIndexFieldList(A9SearchCloudConfigService configService, String domainName) {
        DescribeIndexFieldsRequest req = new DescribeIndexFieldsRequest();
        req.setDomainName(domainName);
        DescribeIndexFieldsResult res = configService.describeIndexFields(req);
        return res.getIndexFields();
    }

    /**
     * Names keep the order in which the service listed the fields; a null list gives an empty
     * list, not null.
     */
    public static List<String> getAllFieldNames(A9SearchCloudConfigService configService, String domainName) {
        ArrayList<String> ret = new ArrayList<String>();

        List<IndexFieldStatus> indexFields = getIndexFieldList(configService, domainName);
        if (null != indexFields) {
            for (IndexFieldStatus status : indexFields) {
                ret.add(status.getOptions().getIndexFieldName());
            }
        }

        return ret;
    }

    /**
     * Keyed by field name, so if two entries shared a name, the later one would replace the
     * earlier; the result is an empty map, not null, when no fields come back.
     */
    public static Map<String, IndexField> getAllIndexFields(A9SearchCloudConfigService configService, String domainName) {
        Map<String, IndexField> ret = new HashMap<String, IndexField>();

        List<IndexFieldStatus> indexFields = getIndexFieldList(configService, domainName);
        if (null != indexFields) {
            for (IndexFieldStatus status : indexFields) {
                ret.put(status.getOptions().getIndexFieldName(), status.getOptions());
            }
        }

        return ret;
    }

    /**
     * The message is logged only after deleteIndexField returns; an exception from the service
     * skips it and propagates.
     */
    public static void deleteIndexField(A9SearchCloudConfigService configService, String domainName, String fieldName) {
        DeleteIndexFieldRequest req = new DeleteIndexFieldRequest();
        req.setDomainName(domainName);
        req.setIndexFieldName(fieldName);

        configService.deleteIndexField(req);
        log.info("Deleted 1 Index Field");
    }

    /**
     * Returns the status the service reports for the field after defining it.
     */
    public static IndexFieldStatus defineIndexField(A9SearchCloudConfigService configService, String domainName, IndexField field) {
        DefineIndexFieldRequest req = new DefineIndexFieldRequest();
        req.setDomainName(domainName);
        req.setIndexField(field);

        DefineIndexFieldResult result = configService.defineIndexField(req);
        return result.getIndexField();
    }

    /**
     * Attaches exactly one block of options, chosen from the argument handler: literal, text, or,
     * for any type that is neither, uint. Each flag is copied only when the user specified it, so
     * unspecified flags stay unset on the options object instead of being sent as false.
     */
    public static IndexField createIndexField(CSConfigureFieldsArgsHandler ah) {
        IndexField field = new IndexField().withIndexFieldName(ah.getFieldName()).withIndexFieldType(ah.getFieldType());

        if (ah.isLiteralField()) {
            LiteralOptions options = new LiteralOptions();
            CSFieldOptions fieldOptions = ah.getFieldOptions();
            if (fieldOptions.isFacetSpecified()) options.setFacetEnabled(fieldOptions.isFacet());
            if (fieldOptions.isResultSpecified()) options.setResultEnabled(fieldOptions.isResult());
            if (fieldOptions.isSearchSpecified()) options.setSearchEnabled(fieldOptions.isSearch());

            field.setLiteralOptions(options);
        } else if (ah.isTextField()) {
            // Text fields take the facet and result flags but, unlike literal fields, no search
            // flag.
            TextOptions options = new TextOptions();
            CSFieldOptions fieldOptions = ah.getFieldOptions();
            if (fieldOptions.isFacetSpecified()) options.setFacetEnabled(fieldOptions.isFacet());
            if (fieldOptions.isResultSpecified()) options.setResultEnabled(fieldOptions.isResult());

            field.setTextOptions(options);
        } else { // isUIntField
            UIntOptions options = new UIntOptions();
            // The default value is applied only when one was given; otherwise the UIntOptions
            // object stays empty.
            if (ah.hasDefaultValue()) options.setDefaultValue(ah.getDefaultValue());
            field.setUIntOptions(options);
        }

        // Source attributes are set for every field type; with no sources, the list is empty.
        field.setSourceAttributes(createSourceAttributes(ah));
        return field;
    }

    /**
     * Turns each source string into a Copy source attribute, with the handler extracting the
     * source name and an optional default from it; null or empty sources give an empty list.
     */
    private static Collection<SourceAttribute> createSourceAttributes(CSConfigureFieldsArgsHandler ah) {
        List<SourceAttribute> ret = new ArrayList<SourceAttribute>();
        String[] fieldSources = ah.getFieldSources();

        if (fieldSources != null && fieldSources.length > 0) {
            for (String fieldSource : fieldSources) {
                SourceData src = new SourceData().withSourceName(ah.sourceFieldName(fieldSource));
                String defaultValue = ah.sourceFieldDefault(fieldSource);
                // The default is added only when the handler finds one, so a source without a
                // default carries just its name.
                if (defaultValue != null) {
                    src.withDefaultValue(defaultValue);
                }
                // Every attribute built here uses the "Copy" function with the source data
                // attached as its copy settings.
                SourceAttribute sa = new SourceAttribute().withSourceDataCopy(src).withSourceDataFunction("Copy");
                log.debug("Adding source attribute: " + sa);
                ret.add(sa);
            }
        }

        return ret;
    }
}
