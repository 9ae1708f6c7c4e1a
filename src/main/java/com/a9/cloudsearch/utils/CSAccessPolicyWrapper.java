package com.a9.cloudsearch.utils;

import com.a9.cloudsearch.access.util.Effect;
import com.a9.cloudsearch.access.util.Policy;
import com.a9.cloudsearch.access.util.Statement;
import com.a9.cloudsearch.exception.CSInvalidTypeException;
import com.a9.cloudsearch.exception.CSPolicyException;
import com.a9.cloudsearch.service.util.AccessPolicyHelper;
import com.a9.cloudsearch.service.util.StatementWrapper;
import com.amazonaws.services.a9searchcloudconfig.A9SearchCloudConfigService;
import com.amazonaws.services.a9searchcloudconfig.model.AccessPoliciesStatus;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Internal helper class for manipulating AccessPolicy objects.
 * Allows adding and deleting single IPs from a collection of
 * StatementWrapper objects, and can generate the AccessPolicy
 * document to be applied to the domain.
 */
public final class CSAccessPolicyWrapper {
	private static Logger log = Logger.getLogger(CSAccessPolicyWrapper.class);
	/**
	 * Through allow and deny, no IP gets both Allow and Deny for the same resource and action,
	 * matched case-insensitively.
	 */
	private Set<StatementWrapper> statements = new HashSet<StatementWrapper>();
	
	/**
	 * Loads the domain's current access policy and wraps each policy fragment as one statement.
	 */
	public CSAccessPolicyWrapper(A9SearchCloudConfigService config, String domainName) 
			throws CSInvalidTypeException {
		AccessPoliciesStatus s = CSDomainAPIWrapper.getPoliciesStatus(config, domainName);
		Policy policy = AccessPolicyHelper.toPolicy(s.getOptions());
		log.debug("Constructing access policy wrapper for domain " + domainName + ". Initial statements:");
		for (Statement statement : policy.getFragments()) {
			statements.add(new StatementWrapper(statement));
			log.debug(statement);
		}
	}
	
	public void allow(String resource, String action, Collection<String> ips) {
		this.mergeStatement(new StatementWrapper(resource, action, Effect.Allow, ips));
	}
	
	public void deny(String resource, String action, Collection<String> ips) {
		this.mergeStatement(new StatementWrapper(resource, action, Effect.Deny, ips));
	}
	
	/**
	 * Removes the IPs from the statement matching resource, action and effect; a statement left
	 * with no IPs is dropped, and no match is only logged.
	 */
	private void delete(String resource, String action, Effect effect, Collection<String> ips) {
		log.debug("Deleting statement for " + resource + " action " + action + " effect " + effect + " for Ips: " + StringUtils.join(ips, ", "));
		StatementWrapper existing = null;
		StatementWrapper stmt = new StatementWrapper(resource, action, effect, ips);
		if ((existing = findEquivalent(stmt)) != null) {
			existing.remove(stmt);
		} else {
			log.debug("No existing statement matches.");
		}
		
		//if there are NO ips left in the existing statement, just remove it
		if(existing != null && existing.getIps().size() == 0){
			statements.remove(existing);
		}
	}
	
	/**
	 * Tries both effects, so callers need not know whether the IPs were allowed or denied.
	 */
	public void delete(String resource, String action, Collection<String> ips) {
		this.delete(resource, action, Effect.Allow, ips);
		this.delete(resource, action, Effect.Deny, ips);
	}
	
	public String generate() throws CSPolicyException, IOException {
		if (statements == null) {
			throw new CSPolicyException("Cannot generate the policy document - there are no statements");
		}
		// With no statements, an empty string is returned instead of a policy document.
		if (statements.size() == 0) {
			return "";
		}
		return AccessPolicyHelper.buildAccessPolicy(statements);
	}
	
	/**
	 * Answers the question "is this statement 'toTest' going to conflict with
	 * the existing statements?"
	 */
	private boolean isConflictingStatement(StatementWrapper toTest) {
		for (StatementWrapper entry : statements) {
			// check for action and resource match
			// now check to see if they have any of the exact same IPs with opposite Effect
			if (
					entry.getAction().equalsIgnoreCase(toTest.getAction()) && 
					entry.getResource().equalsIgnoreCase(toTest.getResource()) &&
					entry.getEffect() == getEffectOpposite(toTest.getEffect())) 
			{
				for (String ipFromTest : toTest.getIps()) {
					if (entry.hasIp(ipFromTest)) {
						// if new statement has one of the ips, and it matches the resource
						// and action exactly, with opposite effect it'll be a conflicting statement
						return true;
					}
				}
			}
		}
		return false;
	}
	
	private void mergeStatement(StatementWrapper toMerge) {
		// Checked before any change, so a single overlapping IP rejects the whole call and nothing
		// is added.
		if (isConflictingStatement(toMerge)) {
			throw new IllegalArgumentException("Can't add " + toMerge.getEffect() + " Effect for ip(s) " + StringUtils.join(toMerge.getIps().toArray(), ", ") + " because there's already an Effect specifying " + getEffectOpposite(toMerge.getEffect()).toString() + " for " + "at least one of those ip(s).");
		}
		
		StatementWrapper existing = null;
		// IPs are merged into an existing statement that matches in everything but IPs, keeping
		// one statement per resource, action and effect.
		if ((existing = findEquivalent(toMerge)) != null) {
			existing.add(toMerge);
		} else {
			statements.add(toMerge);
		}
	}
	
	/**
	 * Linear scan; returns the first statement equal apart from IPs, or null.
	 */
	private StatementWrapper findEquivalent(StatementWrapper toFind) {
		for (StatementWrapper entry : statements) {
			if (entry.equalsIgnoreIps(toFind)) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Any effect other than Allow maps to Allow.
	 */
	private Effect getEffectOpposite(Effect effect) {
		if (effect == Effect.Allow) {
			return Effect.Deny;
		} else {
			return Effect.Allow;
		}
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (StatementWrapper s : this.statements) {
			sb.append(s.toString() + "\n");
		}
		return sb.toString();
	}
}
