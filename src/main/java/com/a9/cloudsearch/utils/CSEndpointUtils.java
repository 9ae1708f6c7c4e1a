package com.a9.cloudsearch.utils;

import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.exception.CSUnexpectedResultException;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.log4j.Logger;

/**
 * Resolves the configuration and document service endpoints that the tools talk to.
 */
public final class CSEndpointUtils {
    private static Logger log = Logger.getLogger(CSEndpointUtils.class);

    /**
     * Used when no --endpoint is given; the option's description names it as the example.
     */
    private static final String DEFAULT_CONFIG_SERVICE_ENDPOINT = "cloud9.us-east-1.amazonaws.com";
    private static final String PRODUCTION_DOMAIN = "amazonaws.com";

    private CSEndpointUtils() {
    }

    public static String getConfigServiceEndpoint(String endpoint) {
        return endpoint == null ? DEFAULT_CONFIG_SERVICE_ENDPOINT : endpoint;
    }

    /**
     * True for any host outside amazonaws.com; a ":port" suffix is ignored.
     */
    public static boolean isDevEndpoint(String endpoint) {
        String host = endpoint.toLowerCase();
        if (host.lastIndexOf(':') >= 0) {
            host = host.substring(0, host.lastIndexOf(':'));
        }
        return !(host.equals(PRODUCTION_DOMAIN) || host.endsWith("." + PRODUCTION_DOMAIN));
    }

    /**
     * Makes every later HttpsURLConnection trust any certificate and any host name.
     */
    public static void disableSSLCertificateChecking() {
        TrustManager trustAll = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] {trustAll}, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Unable to disable certificate checking", e);
        }
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> true);
        log.debug("Certificate checking disabled for development endpoint");
    }

    /**
     * Asks the configuration service at endpoint (null for the default) for the domain's
     * document endpoint; null when the domain has none yet.
     */
    public static String getDocServiceEndpoint(String domainName, String endpoint, InputStream credentials)
            throws CSUnexpectedResultException, CSCredentialsException {
        return CSDomainAPIWrapper.queryDomainGetEndpoint(CSDomainAPIWrapper.EndpointType.DocServiceEndpoint,
                domainName, endpoint, credentials);
    }
}
