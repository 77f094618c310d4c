/*
 * Keeps accepted criteria as groups and disallowed criteria as a flat list, and gathers the AAIDs
 * named in each.
 */
package com.dalleria.onepass.client.fido.uaf.messages;

import java.util.ArrayList;
import java.util.List;

public class Policy {

    private ArrayList<ArrayList<MatchCriteria>> accepted;
    private ArrayList<MatchCriteria> disallowed;

    public ArrayList<ArrayList<MatchCriteria>> getAccepted(){
        return this.accepted;
    }

    /**
     * Flattens every group in order, skipping criteria without AAIDs and keeping duplicates:
     * groups [{aaid [x]}, {no aaid}] and [{aaid [y, x]}] give [x, y, x]. A null accepted list
     * yields an empty array, not null.
     */
    public String [] getAcceptedAaids(){
        if (this.accepted == null) {
            return new String [0];
        }

        List<String> aaid = new ArrayList<String>();

        for (ArrayList<MatchCriteria> matchCriteria : this.accepted){
            for (MatchCriteria criteria : matchCriteria){
                ArrayList<String> newAaids = criteria.getAaid();

                if (newAaids == null){
                    continue;
                }

                aaid.addAll(newAaids);
            }
        }

        return aaid.toArray(new String [0]);
    }

    /**
     * Same rules, applied over the single disallowed list.
     */
    public String [] getDisallowedAaids(){
        if (this.disallowed == null){
            return new String [0];
        }

        List<String> aaid = new ArrayList<String>();
        for (MatchCriteria criteria : this.disallowed){
            ArrayList<String> newAaid = criteria.getAaid();

            if (newAaid == null){
                continue;
            }

            aaid.addAll(newAaid);
        }

        return aaid.toArray(new String [0]);
    }
}
