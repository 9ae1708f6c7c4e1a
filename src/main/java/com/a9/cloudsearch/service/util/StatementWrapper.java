package com.a9.cloudsearch.service.util;

import com.a9.cloudsearch.access.util.Effect;
import com.a9.cloudsearch.access.util.Statement;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A policy statement whose IPs can be added and removed. Two wrappers are equal when their
 * resource and action match case-insensitively and their effects match, whatever their IPs, so a
 * wrapper stays findable in a HashSet while its IPs change.
 */
public final class StatementWrapper {

    private final String resource;
    private final String action;
    private final Effect effect;
    private final Set<String> ips;

    public StatementWrapper(Statement statement) {
        this(statement.getResource(), statement.getAction(), statement.getEffect(), statement.getIps());
    }

    public StatementWrapper(String resource, String action, Effect effect, Collection<String> ips) {
        this.resource = resource;
        this.action = action;
        this.effect = effect;
        this.ips = new LinkedHashSet<String>(ips);
    }

    public String getResource() {
        return resource;
    }

    public String getAction() {
        return action;
    }

    public Effect getEffect() {
        return effect;
    }

    public Set<String> getIps() {
        return ips;
    }

    /**
     * Exact match: "192.0.2.7" is not found in a statement for "192.0.2.0/24".
     */
    public boolean hasIp(String ip) {
        return ips.contains(ip);
    }

    public void add(StatementWrapper other) {
        ips.addAll(other.ips);
    }

    public void remove(StatementWrapper other) {
        ips.removeAll(other.ips);
    }

    public boolean equalsIgnoreIps(StatementWrapper other) {
        return effect == other.effect && resource.equalsIgnoreCase(other.resource)
                && action.equalsIgnoreCase(other.action);
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof StatementWrapper) && equalsIgnoreIps((StatementWrapper) o);
    }

    @Override
    public int hashCode() {
        return (resource.toLowerCase() + " " + action.toLowerCase() + " " + effect).hashCode();
    }

    @Override
    public String toString() {
        return effect + " " + action + " on " + resource + " for " + ips;
    }
}
