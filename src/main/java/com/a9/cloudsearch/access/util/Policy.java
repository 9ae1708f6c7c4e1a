package com.a9.cloudsearch.access.util;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * An access policy document: its statements, as read and written by AccessPolicyHelper.
 */
public final class Policy {

    @JsonProperty("Statement")
    private List<Statement> fragments = new ArrayList<Statement>();

    /**
     * A policy with no statements.
     */
    public Policy() {
    }

    public Policy(List<Statement> fragments) {
        this.fragments = fragments;
    }

    /**
     * Null when the document names "Statement" as null.
     */
    public List<Statement> getFragments() {
        return fragments;
    }
}
