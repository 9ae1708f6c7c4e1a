// Stand-in for the configuration service interface: the calls that the tools and utils make.
package com.amazonaws.services.a9searchcloudconfig;

import com.amazonaws.services.a9searchcloudconfig.model.CreateDomainRequest;
import com.amazonaws.services.a9searchcloudconfig.model.DefineIndexFieldRequest;
import com.amazonaws.services.a9searchcloudconfig.model.DefineIndexFieldResult;
import com.amazonaws.services.a9searchcloudconfig.model.DefineRankExpressionRequest;
import com.amazonaws.services.a9searchcloudconfig.model.DefineRankExpressionResult;
import com.amazonaws.services.a9searchcloudconfig.model.DeleteDomainRequest;
import com.amazonaws.services.a9searchcloudconfig.model.DeleteDomainResult;
import com.amazonaws.services.a9searchcloudconfig.model.DeleteIndexFieldRequest;
import com.amazonaws.services.a9searchcloudconfig.model.DeleteRankExpressionRequest;
import com.amazonaws.services.a9searchcloudconfig.model.DescribeDomainsRequest;
import com.amazonaws.services.a9searchcloudconfig.model.DescribeDomainsResult;
import com.amazonaws.services.a9searchcloudconfig.model.DescribeIndexFieldsRequest;
import com.amazonaws.services.a9searchcloudconfig.model.DescribeIndexFieldsResult;
import com.amazonaws.services.a9searchcloudconfig.model.DescribeRankExpressionsRequest;
import com.amazonaws.services.a9searchcloudconfig.model.DescribeRankExpressionsResult;
import com.amazonaws.services.a9searchcloudconfig.model.DescribeServiceAccessPoliciesRequest;
import com.amazonaws.services.a9searchcloudconfig.model.DescribeServiceAccessPoliciesResult;
import com.amazonaws.services.a9searchcloudconfig.model.DescribeStemmingOptionsRequest;
import com.amazonaws.services.a9searchcloudconfig.model.DescribeStemmingOptionsResult;
import com.amazonaws.services.a9searchcloudconfig.model.DescribeStopwordOptionsRequest;
import com.amazonaws.services.a9searchcloudconfig.model.DescribeStopwordOptionsResult;
import com.amazonaws.services.a9searchcloudconfig.model.DescribeSynonymOptionsRequest;
import com.amazonaws.services.a9searchcloudconfig.model.DescribeSynonymOptionsResult;
import com.amazonaws.services.a9searchcloudconfig.model.IndexDocumentsRequest;
import com.amazonaws.services.a9searchcloudconfig.model.IndexDocumentsResult;
import com.amazonaws.services.a9searchcloudconfig.model.UpdateServiceAccessPoliciesRequest;
import com.amazonaws.services.a9searchcloudconfig.model.UpdateStemmingOptionsRequest;
import com.amazonaws.services.a9searchcloudconfig.model.UpdateStopwordOptionsRequest;
import com.amazonaws.services.a9searchcloudconfig.model.UpdateSynonymOptionsRequest;

public interface A9SearchCloudConfigService {
    void setEndpoint(String endpoint);

    void createDomain(CreateDomainRequest createDomainRequest);

    DeleteDomainResult deleteDomain(DeleteDomainRequest deleteDomainRequest);

    DescribeDomainsResult describeDomains(DescribeDomainsRequest describeDomainsRequest);

    IndexDocumentsResult indexDocuments(IndexDocumentsRequest indexDocumentsRequest);

    DefineIndexFieldResult defineIndexField(DefineIndexFieldRequest defineIndexFieldRequest);

    void deleteIndexField(DeleteIndexFieldRequest deleteIndexFieldRequest);

    DescribeIndexFieldsResult describeIndexFields(DescribeIndexFieldsRequest describeIndexFieldsRequest);

    DefineRankExpressionResult defineRankExpression(DefineRankExpressionRequest defineRankExpressionRequest);

    void deleteRankExpression(DeleteRankExpressionRequest deleteRankExpressionRequest);

    DescribeRankExpressionsResult describeRankExpressions(DescribeRankExpressionsRequest describeRankExpressionsRequest);

    void updateStopwordOptions(UpdateStopwordOptionsRequest updateStopwordOptionsRequest);

    DescribeStopwordOptionsResult describeStopwordOptions(DescribeStopwordOptionsRequest describeStopwordOptionsRequest);

    void updateStemmingOptions(UpdateStemmingOptionsRequest updateStemmingOptionsRequest);

    DescribeStemmingOptionsResult describeStemmingOptions(DescribeStemmingOptionsRequest describeStemmingOptionsRequest);

    void updateSynonymOptions(UpdateSynonymOptionsRequest updateSynonymOptionsRequest);

    DescribeSynonymOptionsResult describeSynonymOptions(DescribeSynonymOptionsRequest describeSynonymOptionsRequest);

    void updateServiceAccessPolicies(UpdateServiceAccessPoliciesRequest updateServiceAccessPoliciesRequest);

    DescribeServiceAccessPoliciesResult describeServiceAccessPolicies(
            DescribeServiceAccessPoliciesRequest describeServiceAccessPoliciesRequest);
}
