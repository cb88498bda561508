/*
 * Sends GraphQL queries over HTTP and turns the JSON reply into typed results. execute builds a
 * {query, variables} body from a Query and posts it through the OkHttpClient shared with Network,
 * so the same Authorization header is added. It then decodes the "data" object with the query's
 * own serializer. The get* helpers each wrap execute for one query type: the single-item ones take
 * the first element of the returned list, and the list ones return the list whole, which may be
 * empty.
 */
package org.cyvolor.shikiapp.network.client

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.cyvolor.shikiapp.generated.AnimeExtraQuery
import org.cyvolor.shikiapp.generated.AnimeMainQuery
import org.cyvolor.shikiapp.generated.AnimesQuery
import org.cyvolor.shikiapp.generated.CharacterQuery
import org.cyvolor.shikiapp.generated.MangaExtraQuery
import org.cyvolor.shikiapp.generated.MangaMainQuery
import org.cyvolor.shikiapp.generated.MangasQuery
import org.cyvolor.shikiapp.generated.Query
import org.cyvolor.shikiapp.utils.Preferences
import java.io.IOException

/**
 * Posts {query, variables} to <base>api/graphql with Network's client and decodes "data".
 * A missing title or character throws NoSuchElementException; GraphQL errors throw IOException.
 */
object GraphQL {
    /**
     * Lenient decoder: fields that the server sends beyond what a query's serializer declares are
     * skipped instead of failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Runs on Dispatchers.IO because OkHttp's execute blocks the calling thread until the reply
     * arrives.
     */
    suspend fun <D> execute(query: Query<D>): D = withContext(Dispatchers.IO) {
        val body = buildJsonObject {
            put("query", query.document)
            put("variables", query.variables)
        }.toString().toRequestBody("application/json".toMediaType())
        // Plain string concatenation, so Preferences.baseUrl must end with a slash for the path to
        // come out as <base>/api/graphql.
        val request = Request.Builder().url(Preferences.baseUrl + "api/graphql").post(body).build()
        Network.client.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            // Non-2xx codes fail before any JSON parsing, e.g. a 502 becomes IOException("HTTP
            // 502: <body text>").
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}: $text")
            val result = json.parseToJsonElement(text).jsonObject
            // A reply whose data is null or missing throws with the errors element as text; when
            // data is an object it is decoded even if errors are present as well.
            val data = result["data"] as? JsonObject ?: throw IOException(result["errors"].toString())
            json.decodeFromJsonElement(query.serializer, data)
        }
    }

    suspend fun getMangaMain(id: String) = execute(MangaMainQuery(id)).mangas.first()

    suspend fun getMangaExtra(id: String) = execute(MangaExtraQuery(id)).mangas.first()

    suspend fun getAnimeMain(id: String) = execute(AnimeMainQuery(id)).animes.first()

    suspend fun getAnimeExtra(id: String) = execute(AnimeExtraQuery(id)).animes.first()

    suspend fun getCharacter(id: String) = execute(CharacterQuery(id)).characters.first()

    /**
     * Runs the same query as getCharacter and returns the same object.
     */
    suspend fun getCharacterTopic(id: String) = getCharacter(id)

    /** [order]: popularity, ranked, name, aired_on, random… */
    suspend fun getAnimes(page: Int, limit: Int, status: String? = null, kind: String? = null, order: String? = null) =
        execute(AnimesQuery(page, limit, status, kind, order)).animes

    suspend fun getMangas(
        page: Int, limit: Int, status: String? = null, kind: String? = null, order: String? = null, publisher: String? = null
    ) = execute(MangasQuery(page, limit, status, kind, order, publisher)).mangas
}
