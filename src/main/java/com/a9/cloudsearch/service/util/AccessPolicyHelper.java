package com.a9.cloudsearch.service.util;

import com.a9.cloudsearch.access.util.Policy;
import com.a9.cloudsearch.access.util.Statement;
import com.a9.cloudsearch.exception.CSInvalidTypeException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Reads and writes access policy documents:
 * {"Statement":[{"Effect":"Allow","Action":"*","Resource":"<arn>",
 * "Condition":{"IpAddress":{"aws:SourceIp":["192.0.2.0/24"]}}}]}
 */
public final class AccessPolicyHelper {

    // Unknown members such as "Sid" are ignored; a single statement or IP may stand without [].
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);

    private AccessPolicyHelper() {
    }

    /**
     * A null or empty document is a policy with no statements.
     * @throws CSInvalidTypeException if the document is not a policy, or a statement lacks its
     * effect, action or resource
     */
    public static Policy toPolicy(String document) throws CSInvalidTypeException {
        if (StringUtils.isBlank(document)) {
            return new Policy();
        }
        Policy policy;
        try {
            policy = mapper.readValue(document, Policy.class);
        } catch (JsonProcessingException e) {
            throw new CSInvalidTypeException("Unable to read the access policy document: " + e.getOriginalMessage(), e);
        }
        if (policy.getFragments() == null) {
            throw new CSInvalidTypeException("The access policy document has no statement list.");
        }
        for (Statement s : policy.getFragments()) {
            if (s.getEffect() == null || s.getAction() == null || s.getResource() == null) {
                throw new CSInvalidTypeException("Each access policy statement needs an Effect, an Action and a Resource.");
            }
        }
        return policy;
    }

    public static String buildAccessPolicy(Set<StatementWrapper> statements) throws IOException {
        List<Statement> fragments = new ArrayList<Statement>();
        for (StatementWrapper s : statements) {
            fragments.add(new Statement(s.getEffect(), s.getAction(), s.getResource(), s.getIps()));
        }
        return mapper.writeValueAsString(new Policy(fragments));
    }
}
