/*
 * Process-wide holder for the config-service and S3 clients used by the tools, letting a client be
 * injected in place of one built from credentials. A client set through a setter is returned on
 * every later request and the credentials argument is then ignored; otherwise each getter call
 * builds a new client from the given credentials.
 */
package com.a9.cloudsearch.tools;

import com.amazonaws.auth.PropertiesCredentials;
import com.amazonaws.services.a9searchcloudconfig.A9SearchCloudConfigService;
import com.amazonaws.services.a9searchcloudconfig.A9SearchCloudConfigServiceClient;
import com.amazonaws.services.s3.AmazonS3Client;

public class CSCLToolResourcesFactory {
    /**
     * Created lazily on the first getInstance call; synchronizing getInstance keeps two threads
     * from each creating an instance.
     */
    private static CSCLToolResourcesFactory instance;
    private A9SearchCloudConfigService configService = null;
    private AmazonS3Client s3Client = null;

    private CSCLToolResourcesFactory() {
    }

    /**
     * Returns the singleton instance of the CSCLToolResourcesFactory.
     */
    public static synchronized CSCLToolResourcesFactory getInstance() {
        if (instance == null)
            instance = new CSCLToolResourcesFactory();
        return instance;
    }

    public void setConfigService(A9SearchCloudConfigService configService) {
        this.configService = configService;
    }

    public void setS3Client(AmazonS3Client s3Client) {
        this.s3Client = s3Client;
    }

    public A9SearchCloudConfigService getConfigService(PropertiesCredentials creds) {
        if (this.configService != null) {
            return this.configService;
        }
        return new A9SearchCloudConfigServiceClient(creds);
    }

    public AmazonS3Client getS3Client(PropertiesCredentials creds) {
        if (this.s3Client != null) {
            return this.s3Client;
        }
        return new AmazonS3Client(creds);
    }

}
