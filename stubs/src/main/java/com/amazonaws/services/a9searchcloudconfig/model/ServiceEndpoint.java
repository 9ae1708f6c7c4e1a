// Stand-in for the configuration service model: a domain's service endpoint and its ARN.
package com.amazonaws.services.a9searchcloudconfig.model;

import java.io.Serializable;

public class ServiceEndpoint implements Serializable {
    private static final long serialVersionUID = 1L;

    private String arn;
    private String endpoint;

    public String getArn() {
        return arn;
    }

    public void setArn(String arn) {
        this.arn = arn;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }
}
