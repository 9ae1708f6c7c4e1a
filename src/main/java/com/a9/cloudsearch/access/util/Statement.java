/*
 * One policy statement that Jackson reads and writes through the JSON names on its fields, in the
 * order Effect, Action, Resource, Condition. The public constructor nests the IPs as Condition,
 * then IpAddress, then aws:SourceIp. getIps reads the same path back and is kept out of the JSON.
 */
package com.a9.cloudsearch.access.util;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One statement of an access policy document: an effect for an action on a resource, for the
 * IPs named by its "IpAddress" / "aws:SourceIp" condition.
 */
@JsonPropertyOrder({"Effect", "Action", "Resource", "Condition"})
public final class Statement {
    private static final String IP_ADDRESS = "IpAddress";
    private static final String SOURCE_IP = "aws:SourceIp";

    @JsonProperty("Effect")
    private Effect effect;
    @JsonProperty("Action")
    private String action;
    @JsonProperty("Resource")
    private String resource;
    @JsonProperty("Condition")
    private Map<String, Map<String, List<String>>> condition;

    // Lets Jackson create an empty statement and then fill its annotated fields from the document.
    private Statement() {
    }

    public Statement(Effect effect, String action, String resource, Collection<String> ips) {
        this.effect = effect;
        this.action = action;
        this.resource = resource;
        // The IPs are copied into a new list, so later changes to the caller's collection do not
        // reach the statement. Both maps are singleton maps and cannot be changed.
        this.condition = Collections.singletonMap(IP_ADDRESS,
                Collections.singletonMap(SOURCE_IP, new ArrayList<String>(ips)));
    }

    public Effect getEffect() {
        return effect;
    }

    public String getAction() {
        return action;
    }

    public String getResource() {
        return resource;
    }

    /**
     * Empty, never null, when the statement has no IP condition.
     */
    @JsonIgnore
    public List<String> getIps() {
        // In a statement read from JSON, Condition, its IpAddress entry or the aws:SourceIp entry
        // may each be missing. Each step is therefore checked for null.
        Map<String, List<String>> ipAddress = (condition == null) ? null : condition.get(IP_ADDRESS);
        List<String> ips = (ipAddress == null) ? null : ipAddress.get(SOURCE_IP);
        return (ips == null) ? Collections.<String>emptyList() : ips;
    }

    @Override
    public String toString() {
        return effect + " " + action + " on " + resource + " for " + getIps();
    }
}
