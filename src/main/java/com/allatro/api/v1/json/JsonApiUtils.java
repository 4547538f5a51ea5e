/*
 * Null-tolerant helpers for API response objects: one check throws on errors, and two id lookups
 * read a single relation or the first entry of a relation list. Each lookup returns null when any
 * link is missing.
 */
package com.allatro.api.v1.json;

import com.allatro.api.v1.MetaResponse;
import com.allatro.api.v1.Relation;
import com.allatro.api.v1.RelationList;

import java.util.Arrays;

public class JsonApiUtils {
    public static void assertNoErrors(MetaResponse metaResponse) {
        // A null response, null errors or an empty error array all count as success.
        if (metaResponse == null || metaResponse.getErrors() == null
                || metaResponse.getErrors().length <= 0) {
            return;
        }

        throw new IllegalStateException(
                "Errors: " + Arrays.toString(metaResponse.getErrors()));
    }

    public static String relationId(Relation relation) {
        return relation != null && relation.getData() != null
                ? relation.getData().getId() : null;
    }

    public static String firstRelationId(RelationList relation) {
        return relation != null && relation.getData() != null
                        && relation.getData().length > 0 && relation.getData()[0] != null
                ? relation.getData()[0].getId() : null;
    }
}
