// Stand-in for the SDK's configuration service client: sends each call to the service stand-in.
package com.amazonaws.services.a9searchcloudconfig;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentials;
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

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.log4j.Logger;

public class A9SearchCloudConfigServiceClient implements A9SearchCloudConfigService {
    private static Logger log = Logger.getLogger(A9SearchCloudConfigServiceClient.class);

    private String endpoint;

    /**
     * The credentials are dropped here, so requests go unsigned; SDK clients keep them to sign
     * each request.
     */
    public A9SearchCloudConfigServiceClient(AWSCredentials credentials) {
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void createDomain(CreateDomainRequest req) {
        invoke("createDomain", req);
    }

    public DeleteDomainResult deleteDomain(DeleteDomainRequest req) {
        return (DeleteDomainResult) invoke("deleteDomain", req);
    }

    public DescribeDomainsResult describeDomains(DescribeDomainsRequest req) {
        return (DescribeDomainsResult) invoke("describeDomains", req);
    }

    public IndexDocumentsResult indexDocuments(IndexDocumentsRequest req) {
        return (IndexDocumentsResult) invoke("indexDocuments", req);
    }

    public DefineIndexFieldResult defineIndexField(DefineIndexFieldRequest req) {
        return (DefineIndexFieldResult) invoke("defineIndexField", req);
    }

    public void deleteIndexField(DeleteIndexFieldRequest req) {
        invoke("deleteIndexField", req);
    }

    public DescribeIndexFieldsResult describeIndexFields(DescribeIndexFieldsRequest req) {
        return (DescribeIndexFieldsResult) invoke("describeIndexFields", req);
    }

    public DefineRankExpressionResult defineRankExpression(DefineRankExpressionRequest req) {
        return (DefineRankExpressionResult) invoke("defineRankExpression", req);
    }

    public void deleteRankExpression(DeleteRankExpressionRequest req) {
        invoke("deleteRankExpression", req);
    }

    public DescribeRankExpressionsResult describeRankExpressions(DescribeRankExpressionsRequest req) {
        return (DescribeRankExpressionsResult) invoke("describeRankExpressions", req);
    }

    public void updateStopwordOptions(UpdateStopwordOptionsRequest req) {
        invoke("updateStopwordOptions", req);
    }

    public DescribeStopwordOptionsResult describeStopwordOptions(DescribeStopwordOptionsRequest req) {
        return (DescribeStopwordOptionsResult) invoke("describeStopwordOptions", req);
    }

    public void updateStemmingOptions(UpdateStemmingOptionsRequest req) {
        invoke("updateStemmingOptions", req);
    }

    public DescribeStemmingOptionsResult describeStemmingOptions(DescribeStemmingOptionsRequest req) {
        return (DescribeStemmingOptionsResult) invoke("describeStemmingOptions", req);
    }

    public void updateSynonymOptions(UpdateSynonymOptionsRequest req) {
        invoke("updateSynonymOptions", req);
    }

    public DescribeSynonymOptionsResult describeSynonymOptions(DescribeSynonymOptionsRequest req) {
        return (DescribeSynonymOptionsResult) invoke("describeSynonymOptions", req);
    }

    public void updateServiceAccessPolicies(UpdateServiceAccessPoliciesRequest req) {
        invoke("updateServiceAccessPolicies", req);
    }

    public DescribeServiceAccessPoliciesResult describeServiceAccessPolicies(
            DescribeServiceAccessPoliciesRequest req) {
        return (DescribeServiceAccessPoliciesResult) invoke("describeServiceAccessPolicies", req);
    }

    private Object invoke(String operation, Object request) {
        log.debug("Calling " + operation + " on " + endpoint);
        try {
            HttpsURLConnection conn = (HttpsURLConnection) new URL("https://" + endpoint + "/" + operation)
                    .openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            try (ObjectOutputStream out = new ObjectOutputStream(conn.getOutputStream())) {
                out.writeObject(request);
            }
            boolean isOk = conn.getResponseCode() == 200;
            try (ObjectInputStream in = new ObjectInputStream(isOk ? conn.getInputStream() : conn.getErrorStream())) {
                Object answer = in.readObject();
                if (!isOk) {
                    throw (AmazonServiceException) answer;
                }
                return answer;
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new AmazonClientException("Unable to execute request: " + e.getMessage(), e);
        }
    }
}
