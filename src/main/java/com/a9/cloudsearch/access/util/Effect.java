package com.a9.cloudsearch.access.util;

/**
 * The effect of an access policy statement.
 */
public enum Effect {
    Allow, Deny
}
