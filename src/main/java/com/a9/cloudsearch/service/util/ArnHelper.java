package com.a9.cloudsearch.service.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The services of a domain that an access policy names by ARN.
 */
public final class ArnHelper {

    public enum Service {
        doc, search
    }

    private ArnHelper() {
    }

    /**
     * The names of all services, in declaration order: "doc", "search".
     */
    public static List<String> getServices() {
        List<String> services = new ArrayList<String>();
        for (Service service : Service.values()) {
            services.add(service.toString());
        }
        return services;
    }
}
