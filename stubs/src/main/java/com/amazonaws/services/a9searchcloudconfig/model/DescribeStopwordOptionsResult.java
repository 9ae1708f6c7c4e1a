// Stand-in for the configuration service model: the described stopwords.
package com.amazonaws.services.a9searchcloudconfig.model;

import java.io.Serializable;

public class DescribeStopwordOptionsResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private String stopwords;

    public String getStopwords() {
        return stopwords;
    }

    public void setStopwords(String stopwords) {
        this.stopwords = stopwords;
    }
}
