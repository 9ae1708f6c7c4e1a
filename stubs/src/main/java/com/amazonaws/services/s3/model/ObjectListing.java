// Stand-in for the SDK's S3 listing: the objects under a prefix.
package com.amazonaws.services.s3.model;

import java.util.ArrayList;
import java.util.List;

public class ObjectListing {
    private final List<S3ObjectSummary> objectSummaries = new ArrayList<S3ObjectSummary>();

    public List<S3ObjectSummary> getObjectSummaries() {
        return objectSummaries;
    }
}
