/*
 * Parses a JSON document holding an array of trusted facets and checks whether a given facet id
 * appears in any facet's id list. Instances come only from getInstance, because the constructor is
 * private. Gson fills the trustedFacets field by reflection, and isInvalidFacetId then scans it.
 */
package com.dalleria.onepass.client.server.api.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.onepass.client.fido.uaf.messages.TrustedFacet;

public class TrustedFacets
{
    private TrustedFacet[] trustedFacets;

    private TrustedFacets()
    {
    }

    /**
     * Gson returns null for a null or empty body, so callers must check the result before using
     * it. Malformed JSON throws JsonSyntaxException.
     */
    public static TrustedFacets getInstance(String jsonBody) throws JsonSyntaxException
    {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        return gson.fromJson(jsonBody, TrustedFacets.class);
    }

    /**
     * facetId가 신뢰된 facet 목록에 없는지 여부
     *
     * @param facetId 비교할 facetId
     * @return 목록에 facetId가 있으면 false, 목록이 비었거나 facetId가 없으면 true.
     */
    public boolean isInvalidFacetId(String facetId)
    {
        // A missing or empty facet array makes every id invalid.
        if (trustedFacets == null || trustedFacets.length < 1)
            return true;

        // Facets with no ids are skipped. The first exact, case-sensitive match returns false. For
        // example, ids ["a","b"] with facetId "b" returns false, while "B" falls through and
        // returns true.
        for (TrustedFacet trustedFacet : trustedFacets)
        {
            String[] ids = trustedFacet.getIds();
            if (ids == null || ids.length < 1)
                continue;

            for (String id : ids)
                if (id.equals(facetId))
                    return false;
        }
        return true;
    }
}
