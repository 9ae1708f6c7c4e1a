// Stand-in for the SDK's S3 object metadata: size and last-modified time.
package com.amazonaws.services.s3.model;

import java.util.Date;

public class ObjectMetadata {
    private long contentLength;
    private Date lastModified;

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }
}
