/*
 * Selects the sets of available authenticators that can satisfy a UAF policy. findMatches first
 * drops the authenticators named in the disallowed AAID list. Then, for every accepted
 * combination, it collects the authenticators each criteria matches and expands those lists into
 * every row that holds one pick per criteria. The checker keeps only the policy, so one instance
 * can serve several authenticator lists.
 */
package com.dalleria.onepass.client.utils;

import com.dalleria.onepass.client.fido.uaf.messages.AuthenticatorInfo;
import com.dalleria.onepass.client.fido.uaf.messages.MatchCriteria;
import com.dalleria.onepass.client.fido.uaf.messages.Policy;

import java.util.ArrayList;
import java.util.List;

/**
 * Matches the authenticators of the ASMs against a UAF policy.
 * An authenticator matches a MatchCriteria when it meets every field the criteria sets;
 * an accepted combination is met by a set holding one matching authenticator per criteria;
 * authenticators whose AAID the disallowed list names are left out.
 */
public class UafPolicyChecker {

    private final Policy policy;

    private UafPolicyChecker(Policy policy) {
        this.policy = policy;
    }

    /**
     * Makes a new checker on each call, and nothing is shared between instances.
     */
    public static UafPolicyChecker getInstance(Policy policy) {
        return new UafPolicyChecker(policy);
    }

    /**
     * @return one row per authenticator set that meets an accepted combination (in the policy's order);
     *         an empty array when none does
     */
    public AuthenticatorInfo[][] findMatches(AuthenticatorInfo[] authInfos) {
        List<AuthenticatorInfo[]> result = new ArrayList<AuthenticatorInfo[]>();
        // A missing policy, accepted list or authenticator array gives an empty result instead of
        // an error.
        if (policy == null || policy.getAccepted() == null || authInfos == null) {
            return new AuthenticatorInfo[0][];
        }

        List<AuthenticatorInfo> allowed = new ArrayList<AuthenticatorInfo>();
        for (AuthenticatorInfo info : authInfos) {
            if (!isDisallowed(info)) {
                allowed.add(info);
            }
        }

        // Rows are appended combination by combination in the policy's order, so all rows of the
        // first combination come before those of the second.
        for (ArrayList<MatchCriteria> combination : policy.getAccepted()) {
            List<List<AuthenticatorInfo>> candidates = new ArrayList<List<AuthenticatorInfo>>();
            for (MatchCriteria criteria : combination) {
                List<AuthenticatorInfo> matched = new ArrayList<AuthenticatorInfo>();
                for (AuthenticatorInfo info : allowed) {
                    if (matches(criteria, info)) {
                        matched.add(info);
                    }
                }
                candidates.add(matched);
            }
            // For a combination [A, B] where A matches x and y and B matches z, the rows added are
            // [x, z] and [y, z]. An authenticator that matches both criteria can fill both slots
            // of one row.
            addSets(candidates, 0, new AuthenticatorInfo[candidates.size()], result);
        }

        return result.toArray(new AuthenticatorInfo[0][]);
    }

    private boolean isDisallowed(AuthenticatorInfo info) {
        for (String aaid : policy.getDisallowedAaids()) {
            // An authenticator without an AAID is never treated as disallowed, since equals
            // against null is false.
            if (aaid.equals(info.getAAID())) {
                return true;
            }
        }
        return false;
    }

    /* every combination of one candidate per criteria */
    private static void addSets(List<List<AuthenticatorInfo>> candidates, int index, AuthenticatorInfo[] current,
                                List<AuthenticatorInfo[]> result) {
        // A combination with no criteria adds no row; without this check the empty array would be
        // added at index 0.
        if (candidates.isEmpty()) {
            return;
        }
        if (index == candidates.size()) {
            // current is reused down the recursion, so each finished row is copied before it is
            // kept.
            result.add(current.clone());
            return;
        }
        // If any criteria matched nothing, this loop never reaches the end index and the
        // combination adds no rows.
        for (AuthenticatorInfo info : candidates.get(index)) {
            current[index] = info;
            addSets(candidates, index + 1, current, result);
        }
    }

    /**
     * Each field the criteria leaves null is skipped, and for each field it sets, an authenticator
     * lacking that value fails.
     */
    private static boolean matches(MatchCriteria criteria, AuthenticatorInfo info) {
        if (criteria.getAaid() != null && (info.getAAID() == null || !criteria.matchesAAID(info.getAAID()))) {
            return false;
        }
        // Key IDs work differently: the authenticator's key ID is passed even when null, and a
        // null result from matchesKeyIDs means no match.
        if (criteria.getKeyIDs() != null && criteria.matchesKeyIDs(info.getKeyID()) == null) {
            return false;
        }
        if (criteria.getUserVerification() != null && (info.getUserVerification() == null
                || !criteria.matchesUserVerification(info.getUserVerification()))) {
            return false;
        }
        if (criteria.getKeyProtection() != null && (info.getKeyProtection() == null
                || !criteria.matchesKeyProtection(info.getKeyProtection()))) {
            return false;
        }
        if (criteria.getMatcherProtection() != null && (info.getMatcherProtection() == null
                || !criteria.matchesMatcherProtection(info.getMatcherProtection()))) {
            return false;
        }
        if (criteria.getAttachmentHint() != null && (info.getAttachmentHint() == null
                || !criteria.matchesAttachmentHint(info.getAttachmentHint()))) {
            return false;
        }
        if (criteria.getTcDisplay() != null && (info.getTcDisplay() == null
                || !criteria.matchesTCDisplay(info.getTcDisplay()))) {
            return false;
        }
        if (criteria.getAuthenticationAlgorithms() != null && (info.getAuthenticationAlgorithm() == null
                || !criteria.matchesAuththencationAlgorithms(info.getAuthenticationAlgorithm()))) {
            return false;
        }
        if (criteria.getAssertionSchemes() != null && (info.getAssertionScheme() == null
                || !criteria.matchesAssertionSchemes(info.getAssertionScheme()))) {
            return false;
        }
        if (criteria.getAttestationTypes() != null && (info.getAttestationTypes() == null
                || !criteria.matchesAttestationTypes(info.getAttestationTypes()))) {
            return false;
        }
        return true;
    }
}
