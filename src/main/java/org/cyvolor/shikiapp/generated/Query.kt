/*
 * Base class that turns an operation's variables into JSON, plus the Poster and IncompleteDate
 * shapes shared by the selections.
 */
package org.cyvolor.shikiapp.generated

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * A GraphQL operation as GraphQL.execute posts it: the document, the non-null variables and the
 * decoder of "data".
 */
abstract class Query<D>(val document: String, val serializer: KSerializer<D>, vararg vars: Pair<String, Any?>) {
    /**
     * Numbers stay JSON numbers, everything else becomes a string, and null entries are dropped.
     * For example, ("page" to 2, "kind" to null) gives {"page":2}.
     */
    val variables = JsonObject(vars.filter { it.second != null }.associate { (k, v) ->
        k to if (v is Number) JsonPrimitive(v) else JsonPrimitive(v.toString())
    })
}

/* Selection sets shared by several queries (as Apollo fragments would be). */

@Serializable
data class Poster(val originalUrl: String = "", val mainUrl: String = "")

/** An incomplete date; [date] is ISO yyyy-MM-dd or null. */
@Serializable
data class IncompleteDate(val date: String? = null)
