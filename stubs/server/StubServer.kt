/*
 * Stand-in for the remote anime/manga site's API (REST v1/v2 and GraphQL), used by the tests and
 * for running the app locally: an HTTP server on loopback answering only the endpoints and GraphQL
 * fields the app calls. Every answer is computed from stubs/server/data.json (loaded into memory)
 * and the request; changes made by the app are kept in memory while it runs. "@/" in data strings
 * becomes the server's own address. Images are served from stubs/server/images.
 */
package org.cyvolor.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import graphql.ExecutionInput
import graphql.GraphQL
import graphql.schema.DataFetcher
import graphql.schema.DataFetcherFactories
import graphql.schema.DataFetchingEnvironment
import graphql.schema.GraphQLCodeRegistry
import graphql.schema.idl.RuntimeWiring
import graphql.schema.idl.SchemaGenerator
import graphql.schema.idl.SchemaParser
import graphql.schema.idl.TypeRuntimeWiring
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.longOrNull

typealias Obj = MutableMap<String, Any?>

/** An HTTP error answer. */
class Http(val code: Int) : Exception()

private fun plain(e: JsonElement): Any? = when (e) {
    is JsonObject -> e.mapValuesTo(LinkedHashMap()) { plain(it.value) }
    is JsonArray -> e.mapTo(ArrayList()) { plain(it) }
    is JsonNull -> null
    is JsonPrimitive -> if (e.isString) e.content else e.booleanOrNull ?: e.longOrNull ?: e.content.toDouble()
}

@Suppress("UNCHECKED_CAST")
private fun Map<String, Any?>.objs(k: String) = (this[k] as List<Obj>?).orEmpty()
private fun Map<String, Any?>.long(k: String) = (this[k] as Number?)?.toLong()
private fun Map<String, Any?>.ids(k: String) = (this[k] as List<*>?).orEmpty().map { (it as Number).toLong() }
private fun Map<String, Any?>.strs(k: String) = (this[k] as List<*>?).orEmpty().map { it.toString() }
private val Map<String, Any?>.id get() = long("id")!!
private fun <T> List<T>.page(page: Int, limit: Int) = drop((page - 1) * limit).take(limit)

/** A comma list of raw values, "!x" excluding x; null matches everything. */
private fun matches(filter: String?, value: Any?): Boolean {
    val parts = filter?.split(",")?.map { it.trim() } ?: return true
    val (no, yes) = parts.partition { it.startsWith("!") }
    return (yes.isEmpty() || value in yes) && no.none { it.drop(1) == value }
}

private val STATUSES = listOf("planned", "watching", "rewatching", "completed", "on_hold", "dropped")
private val PERSON_LISTS = mapOf("seyu" to "seyu", "mangaka" to "mangakas", "producer" to "producers", "person" to "people")

class StubServer private constructor(private val http: HttpServer, private val dir: File) {
    val url = "http://${http.address.hostString}:${http.address.port}/"

    @Suppress("UNCHECKED_CAST")
    private val data = plain(Json.parseToJsonElement(File(dir, "data.json").readText())) as Obj

    /** The user whose token the request carries (requests are handled one at a time). */
    private var me: Obj? = null

    @Suppress("UNCHECKED_CAST")
    private fun coll(name: String) = data[name] as MutableList<Obj>
    private val animes get() = coll("animes")
    private val mangas get() = coll("mangas")
    private val users get() = coll("users")
    private val rates get() = coll("rates")
    private fun titles() = animes + mangas
    private fun title(id: Long) = titles().find { it.id == id }
    private fun find(name: String, id: Long?) = coll(name).find { it.id == id } ?: throw Http(404)
    private fun auth() = me ?: throw Http(401)
    private fun now() = OffsetDateTime.now(ZoneOffset.ofHours(3)).truncatedTo(ChronoUnit.SECONDS).toString()

    private fun path(t: Map<String, Any?>) = when {
        t.id < 1000 -> "animes"
        t["kind"] in listOf("light_novel", "novel") -> "ranobe"
        else -> "mangas"
    }

    private fun images(p: Any?) = mapOf("original" to p)
    private fun poster(p: Any?) = mapOf("original_url" to p, "main_url" to p)

    private fun basic(t: Map<String, Any?>) = t.filterKeys {
        it in setOf("id", "name", "russian", "kind", "score", "status", "episodes", "episodes_aired", "chapters", "volumes", "aired_on", "released_on")
    } + mapOf("image" to images(t["image"]), "url" to "@/${path(t)}/${t.id}")

    private fun brief(o: Map<String, Any?>, path: String) =
        mapOf("id" to o.id, "name" to o["name"], "russian" to o["russian"], "image" to images(o["image"]), "url" to "@/$path/${o.id}")

    private fun userBasic(id: Long?) = find("users", id).let {
        mapOf("id" to it.id, "nickname" to it["nickname"], "image" to mapOf("x160" to it["image"]))
    }

    private fun clubBasic(c: Map<String, Any?>) = mapOf("id" to c.id, "name" to c["name"], "logo" to images(c["logo"]))

    @Suppress("UNCHECKED_CAST")
    private fun favs(u: Obj) = u.getOrPut("favourites") { LinkedHashMap<String, Any?>() } as MutableMap<String, MutableList<Any?>>
    private fun favoured(id: Long, vararg lists: String) = me?.let { u -> lists.any { l -> favs(u)[l].orEmpty().any { (it as Number).toLong() == id } } } ?: false

    private fun ratesOf(user: Long?, target: Long? = null) =
        rates.filter { (user == null || it.long("user_id") == user) && (target == null || it.long("target_id") == target) }

    private val graphql = GraphQL.newGraphQL(
        SchemaGenerator().makeExecutableSchema(SchemaParser().parse(File(dir, "schema.graphqls")), wiring())
    ).build()

    // ---------------------------------------------------------------- HTTP

    private fun handle(ex: HttpExchange) {
        var type = "application/json"
        val (code, bytes) = try {
            val path = ex.requestURI.rawPath
            if (path.startsWith("/images/")) {
                val f = File(dir, "images/" + path.substringAfterLast('/'))
                if (!f.isFile) throw Http(404)
                type = "image/png"
                200 to f.readBytes()
            } else {
                if (!path.startsWith("/api/")) throw Http(404)
                val query = ex.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
                    .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
                val text = ex.requestBody.readBytes().decodeToString()
                @Suppress("UNCHECKED_CAST")
                val body = if (text.isBlank()) mutableMapOf() else plain(Json.parseToJsonElement(text)) as Obj
                // A token counts only when it exactly equals some user's stored "token", and it
                // never expires or needs refreshing, unlike an OAuth2 access token; with no match,
                // me stays null and only the routes that call auth() answer 401.
                val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
                val answer = synchronized(this) {
                    me = users.find { token != null && it["token"] == token }
                    route(ex.requestMethod, path.removePrefix("/api/").split("/"), query, body)
                }
                200 to out(answer).toString().encodeToByteArray()
            }
        } catch (e: Http) {
            e.code to """{"code":${e.code}}""".encodeToByteArray()
        } catch (e: Exception) {
            e.printStackTrace()
            500 to """{"message":"${e.javaClass.simpleName}"}""".encodeToByteArray()
        }
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    /** Plain values to JSON; null entries are left out and "@/" becomes this server's address. */
    private fun out(v: Any?): JsonElement = when (v) {
        null -> JsonNull
        is Map<*, *> -> JsonObject(v.filterValues { it != null }.entries.associate { it.key.toString() to out(it.value) })
        is Iterable<*> -> JsonArray(v.map(::out))
        is String -> JsonPrimitive(v.replace("@/", url))
        is Number -> JsonPrimitive(v)
        is Boolean -> JsonPrimitive(v)
        else -> JsonPrimitive(v.toString())
    }

    private fun route(method: String, seg: List<String>, q: Map<String, String>, body: Obj): Any? {
        val n = seg.firstNotNullOfOrNull { it.toLongOrNull() }
        val page = q["page"]?.toIntOrNull() ?: 1
        val limit = q["limit"]?.toIntOrNull() ?: 20
        if (seg[0] == "favorites") return favourite(method == "POST", seg.getOrNull(1), n ?: throw Http(404), seg.getOrNull(3).orEmpty())
        if (seg[0] == "v2") return rate(method, n, seg.lastOrNull() == "increment", body)
        val key = seg.joinToString("/") { if (it.toLongOrNull() != null) "*" else it }
        return when ("$method $key") {
            "POST graphql" -> graphql.execute(
                ExecutionInput.newExecutionInput().query(body["query"] as String)
                    .variables(@Suppress("UNCHECKED_CAST") (body["variables"] as Map<String, Any?>?).orEmpty())
            ).toSpecification()
            "GET animes/*", "GET mangas/*" -> titleOf(seg[0], n).let {
                basic(it) + mapOf("favoured" to favoured(it.id, "animes", "mangas", "ranobe"), "topic_id" to it["topic_id"])
            }
            "GET animes/*/franchise", "GET mangas/*/franchise" -> franchise(titleOf(seg[0], n))
            "GET animes/*/similar", "GET mangas/*/similar" -> titleOf(seg[0], n).ids("similar").mapNotNull { title(it) }.map(::basic)
            "GET characters/*" -> character(find("characters", n))
            "GET people/*" -> person(find("people", n))
            "GET comments" -> q["commentable_id"]?.toLongOrNull()?.let { id ->
                coll("comments").filter { it.long("commentable_id") == id && it["commentable_type"] == (q["commentable_type"] ?: "Topic") }
                    .sortedBy { it["created_at"] as String }.page(page, limit)
                    .map { it + mapOf("html_body" to it["body"], "user" to userBasic(it.long("user_id"))) }
            } ?: emptyList<Any>()
            "GET topics/updates" -> updates().page(page, limit)
            "GET topics/*" -> news(find("topics", n))
            "GET users/*" -> user(find("users", n))
            "GET users/*/anime_rates", "GET users/*/manga_rates" -> find("users", n).let {
                val anime = seg[2] == "anime_rates"
                ratesOf(n).filter { (it["target_type"] == "Anime") == anime }.page(page, limit)
                    .map { r -> r + ((if (anime) "anime" else "manga") to title(r.long("target_id")!!)?.let(::basic)) }
            }
            "GET users/*/clubs" -> find("users", n).let { coll("clubs").filter { n in it.ids("members") }.map(::clubBasic) }
            "GET users/*/friends" -> find("users", n).ids("friends").page(page, limit).map(::userBasic)
            "GET users/*/history" -> find("users", n).objs("history").sortedByDescending { it["created_at"] as String }.page(page, limit)
                .map { it + ("target" to it.long("target_id")?.let(::title)?.let(::basic)) }
            "GET users/*/favourites" -> favs(find("users", n)).mapValues { (list, ids) ->
                ids.map { (it as Number).toLong() }.map { id ->
                    when (list) {
                        "animes", "mangas", "ranobe" -> title(id)?.let { brief(it, path(it)) }
                        "characters" -> brief(find("characters", id), "characters")
                        else -> brief(find("people", id), "people")
                    }
                }
            }
            "POST friends/*", "DELETE friends/*" -> {
                @Suppress("UNCHECKED_CAST") val friends = auth().getOrPut("friends") { ArrayList<Any?>() } as MutableList<Any?>
                find("users", n)
                friends.removeIf { (it as Number).toLong() == n }
                if (method == "POST") friends.add(n)
                mapOf("notice" to if (method == "POST") "Добавлен в друзья" else "Удалён из друзей")
            }
            "GET clubs/*" -> find("clubs", n).let { c ->
                clubBasic(c) + mapOf(
                    "description_html" to c["description_html"], "topic_id" to c["topic_id"],
                    "user_role" to me?.let { u -> if (u.id !in c.ids("members")) null else if (u.id in c.ids("admins")) "admin" else "member" }
                )
            }
            "GET clubs/*/members" -> find("clubs", n).ids("members").page(page, limit).map(::userBasic)
            "GET clubs/*/images" -> find("clubs", n).strs("images").mapIndexed { i, p ->
                mapOf("id" to n!! * 100 + i, "original_url" to "$p?$i", "main_url" to "$p?$i")
            }.page(page, limit)
            "GET clubs/*/clubs" -> find("clubs", n).ids("clubs").page(page, limit).map { clubBasic(find("clubs", it)) }
            "GET clubs/*/animes", "GET clubs/*/mangas", "GET clubs/*/ranobe" ->
                find("clubs", n).ids(seg[2]).page(page, limit).mapNotNull { title(it) }.map(::basic)
            "GET clubs/*/characters" -> find("clubs", n).ids("characters").page(page, limit).map { brief(find("characters", it), "characters") }
            "POST clubs/*/join", "POST clubs/*/leave" -> {
                val u = auth()
                @Suppress("UNCHECKED_CAST") val members = find("clubs", n)["members"] as MutableList<Any?>
                members.removeIf { (it as Number).toLong() == u.id }
                if (seg[2] == "join") members.add(u.id)
                mapOf("notice" to "ok")
            }
            "GET dialogs" -> auth().let { u ->
                coll("messages").filter { u.id in listOf(it.long("from_id"), it.long("to_id")) }
                    .groupBy { if (it.long("from_id") == u.id) it.long("to_id") else it.long("from_id") }
                    .map { (other, list) -> list.maxBy { it.id }.let { m -> mapOf("target_user" to userBasic(other), "message" to message(m)) } }
                    .sortedByDescending { it["message"]!!.id }
            }
            "GET dialogs/*" -> dialog(auth(), find("users", n).id).sortedByDescending { it.id }.page(page, q["limit"]?.toIntOrNull() ?: 100).map(::message)
            "DELETE dialogs/*" -> dialog(auth(), find("users", n).id).let { list ->
                coll("messages").removeAll(list)
                mapOf("notice" to "Переписка удалена")
            }
            "POST messages" -> {
                val u = auth()
                @Suppress("UNCHECKED_CAST") val m = body["message"] as? Obj ?: throw Http(422)
                val text = (m["body"] as? String)?.takeIf { it.isNotBlank() } ?: throw Http(422)
                val message = mutableMapOf<String, Any?>(
                    "id" to (coll("messages").maxOfOrNull { it.id } ?: 0) + 1, "from_id" to u.id,
                    "to_id" to find("users", m.long("to_id")).id, "body" to text, "created_at" to now()
                )
                coll("messages").add(message)
                message(message)
            }
            else -> throw Http(404)
        }
    }

    private fun titleOf(kind: String, id: Long?) = title(id ?: -1)?.takeIf { (it.id < 1000) == (kind == "animes") } ?: throw Http(404)

    private fun franchise(t: Obj): Any {
        val members = t["franchise"]?.let { f -> titles().filter { it["franchise"] == f } } ?: listOf(t)
        val ids = members.map { it.id }.toSet()
        return mapOf(
            "current_id" to t.id,
            "nodes" to members.map {
                mapOf(
                    "id" to it.id, "name" to (it["russian"] ?: it["name"]), "image_url" to it["image"], "url" to "@/${path(it)}/${it.id}",
                    "year" to (it["aired_on"] as String?)?.take(4)?.toInt(), "kind" to it["kind"]
                )
            },
            "links" to members.flatMap { s ->
                s.objs("related").filter { it.id in ids }.map { mapOf("source_id" to s.id, "target_id" to it.id, "relation" to it["relation"]) }
            }
        )
    }

    private fun character(c: Obj) = mapOf(
        "id" to c.id, "name" to c["name"], "russian" to c["russian"], "japanese" to c["japanese"], "altname" to c["altname"],
        "description_html" to c["description_html"], "image" to images(c["image"]), "url" to "@/characters/${c.id}",
        "favoured" to favoured(c.id, "characters"), "topic_id" to c["topic_id"],
        "seyu" to c.ids("seyu").map { brief(find("people", it), "people") },
        "animes" to roles(animes, c.id), "mangas" to roles(mangas, c.id)
    )

    private fun roles(list: List<Obj>, character: Long) =
        list.mapNotNull { t -> t.objs("characters").find { it.id == character }?.let { basic(t) + ("role" to it["role"]) } }

    private fun person(p: Obj): Any {
        val works = titles().mapNotNull { t ->
            t.objs("persons").find { it.id == p.id }?.let { r ->
                val role = r.strs("roles").joinToString(", ")
                mapOf((if (t.id < 1000) "anime" else "manga") to basic(t) + ("role" to role), "role" to role)
            }
        }
        val voiced = coll("characters").filter { p.id in it.ids("seyu") }
        val counts = titles().flatMap { t -> t.objs("persons").filter { it.id == p.id }.flatMap { it.strs("roles") } } + voiced.map { "Сэйю" }
        return mapOf(
            "id" to p.id, "name" to p["name"], "russian" to p["russian"], "japanese" to p["japanese"], "image" to images(p["image"]),
            "url" to "@/people/${p.id}", "job_title" to p["job_title"], "birth_on" to p["birth_on"], "deceased_on" to p["deceased_on"],
            "website" to p["website"], "topic_id" to p["topic_id"],
            "groupped_roles" to counts.groupingBy { it }.eachCount().map { listOf(it.key, it.value.toString()) },
            "roles" to voiced.map { c ->
                mapOf("characters" to listOf(brief(c, "characters")))
            },
            "works" to works,
            "person_favoured" to favoured(p.id, "people"),
            "seyu" to voiced.isNotEmpty(), "seyu_favoured" to favoured(p.id, "seyu"),
            "mangaka" to works.any { "manga" in it }, "mangaka_favoured" to favoured(p.id, "mangakas"),
            "producer" to works.any { "anime" in it }, "producer_favoured" to favoured(p.id, "producers")
        )
    }

    /** Anime updates: one per aired episode of an ongoing title, one per released title. */
    private fun updates() = animes.flatMap { a ->
        val name = a["russian"] ?: a["name"]
        fun topic(n: Int, date: LocalDate) = mapOf(
            "id" to a.id * 1000 + n, "topic_title" to if (n > 0) "$name — эпизод $n" else "$name — вышло",
            "created_at" to "${date}T12:00:00+03:00", "linked" to basic(a)
        )
        when (a["status"]) {
            "ongoing" -> (1..(a.long("episodes_aired") ?: 0).toInt()).map {
                topic(it, LocalDate.parse(a["aired_on"] as String).plusWeeks(it - 1L))
            }
            "released" -> listOf(topic(0, LocalDate.parse(a["released_on"] as String)))
            else -> emptyList()
        }
    }.sortedByDescending { it["created_at"] as String }

    private fun news(t: Obj) = mapOf(
        "id" to t.id, "topic_title" to t["topic_title"], "html_body" to t["html_body"], "created_at" to t["created_at"],
        "html_footer" to t.strs("images").joinToString("") { """<a class="b-image" href="$it"><img src="$it"></a>""" } +
            (t["video"] as Map<*, *>?)?.let { """<a class="c-video" href="${it["url"]}"><img src="${it["image"]}"></a>""" }.orEmpty(),
        "comments_count" to coll("comments").count { it["commentable_type"] == "Topic" && it.long("commentable_id") == t.id },
        "user" to userBasic(t.long("user_id")), "linked" to t.long("linked_id")?.let(::title)?.let(::basic)
    )

    private fun user(u: Obj) = mapOf(
        "id" to u.id, "nickname" to u["nickname"], "image" to mapOf("x160" to u["image"]),
        "about_html" to u["about_html"], "common_info" to u["common_info"], "last_online" to u["last_online"],
        "in_friends" to me?.let { u.id in it.ids("friends") },
        "stats" to mapOf("statuses" to listOf("anime", "manga").associateWith { type ->
            val list = ratesOf(u.id).filter { (it["target_type"] == "Anime") == (type == "anime") }
            STATUSES.map { s -> mapOf("name" to s, "size" to list.count { it["status"] == s }) }
        })
    )

    private fun dialog(u: Obj, other: Long) = coll("messages").filter {
        setOf(it.long("from_id"), it.long("to_id")) == setOf(u.id, other)
    }

    private fun message(m: Map<String, Any?>) = mapOf(
        "id" to m.id, "body" to m["body"], "created_at" to m["created_at"], "from" to userBasic(m.long("from_id"))
    )

    private fun favourite(add: Boolean, type: String?, id: Long, kind: String): Any {
        val lists = favs(auth())
        val target = when (type) {
            "Anime", "Manga", "Ranobe" -> title(id)
            "Character" -> coll("characters").find { it.id == id }
            "Person" -> coll("people").find { it.id == id }
            else -> throw Http(422)
        } ?: throw Http(404)
        val keys = when (type) {
            "Person" -> if (add) listOf(PERSON_LISTS[kind] ?: "people") else PERSON_LISTS.values.toList()
            "Character" -> listOf("characters")
            else -> if (add) listOf(path(target)) else listOf("animes", "mangas", "ranobe")
        }
        keys.forEach { k ->
            val list = lists.getOrPut(k) { ArrayList() }
            list.removeIf { (it as Number).toLong() == id }
            if (add) list.add(id)
        }
        return mapOf("success" to true)
    }

    /** /api/v2/user_rates: create (or update the rate of the same target), update, delete, increment. */
    private fun rate(method: String, id: Long?, increment: Boolean, body: Obj): Any {
        val u = auth()
        @Suppress("UNCHECKED_CAST") val fields = body["user_rate"] as Obj? ?: mutableMapOf()
        val rate = if (id == null) {
            val target = title(fields.long("target_id") ?: throw Http(422)) ?: throw Http(404)
            ratesOf(u.id, target.id).firstOrNull() ?: mutableMapOf<String, Any?>(
                "id" to (rates.maxOfOrNull { it.id } ?: 0) + 1, "user_id" to u.id, "target_id" to target.id,
                "target_type" to if (target.id < 1000) "Anime" else "Manga", "score" to 0L, "status" to "planned",
                "episodes" to 0L, "chapters" to 0L, "volumes" to 0L, "rewatches" to 0L, "text" to null, "created_at" to now()
            ).also { rates.add(it) }
        } else ratesOf(u.id).find { it.id == id } ?: throw Http(404)
        when {
            method == "DELETE" -> return mapOf("success" to rates.remove(rate))
            increment -> {
                val anime = rate["target_type"] == "Anime"
                val key = if (anime) "episodes" else "chapters"
                val total = title(rate.long("target_id")!!)?.long(key) ?: 0
                rate[key] = ((rate.long(key) ?: 0) + 1).let { if (total > 0) minOf(it, total) else it }
                rate["status"] = if (total > 0 && rate.long(key)!! >= total) "completed" else if (rate["status"] == "planned") "watching" else rate["status"]
            }
            else -> fields.filterKeys { it in setOf("status", "score", "episodes", "chapters", "volumes", "rewatches", "text") }.forEach { (k, v) ->
                if (k == "status" && v !in STATUSES) throw Http(422)
                rate[k] = v
            }
        }
        rate["updated_at"] = now()
        return rate
    }

    // ---------------------------------------------------------------- GraphQL

    private fun f(block: (Obj, DataFetchingEnvironment) -> Any?) = DataFetcher { block(it.getSource<Obj>() ?: mutableMapOf(), it) }

    private fun list(items: List<Obj>, env: DataFetchingEnvironment): List<Obj> {
        val ids = env.getArgument<String>("ids")?.split(",")
        val publisher = env.getArgument<String>("publisher")
        val found = items.filter { t ->
            (ids == null || t.id.toString() in ids) && matches(env.getArgument("status"), t["status"]) &&
                matches(env.getArgument("kind"), t["kind"]) && (publisher == null || publisher in t.strs("publishers"))
        }
        return when (env.getArgument<String>("order")) {
            "random" -> found.shuffled()
            "name" -> found.sortedBy { it["name"] as String }
            "aired_on" -> found.sortedByDescending { it["aired_on"] as String? }
            "ranked" -> found.sortedByDescending { (it["score"] as Number?)?.toDouble() ?: 0.0 }
            "id" -> found.sortedBy { it.id }
            else -> found.sortedByDescending { t -> rates.count { it.long("target_id") == t.id } }
        }.page(env.getArgument("page") ?: 1, env.getArgument("limit") ?: 20)
    }

    private fun wiring(): RuntimeWiring {
        val titleFields = mapOf<String, DataFetcher<*>>(
            "url" to f { t, _ -> "@/${path(t)}/${t.id}" },
            "poster" to f { t, _ -> poster(t["image"]) },
            "airedOn" to f { t, _ -> t["aired_on"]?.let { mapOf("date" to it) } },
            "releasedOn" to f { t, _ -> t["released_on"]?.let { mapOf("date" to it) } },
            "genres" to f { t, _ -> t.strs("genres").map { mapOf("russian" to it) } },
            "studios" to f { t, _ -> t.strs("studios").map { s -> coll("studios").find { it["id"] == s } } },
            "publishers" to f { t, _ -> t.strs("publishers").map { s -> coll("publishers").find { it["id"] == s } } },
            "userRate" to f { t, _ -> me?.let { ratesOf(it.id, t.id).firstOrNull() } },
            "characterRoles" to f { t, _ ->
                t.objs("characters").map { mapOf("roles_ru" to listOf(if (it["role"] == "Main") "Главная" else "Второстепенная"), "roles_en" to listOf(it["role"]), "character" to find("characters", it.id)) }
            },
            "personRoles" to f { t, _ -> t.objs("persons").map { mapOf("roles_ru" to it["roles"], "roles_en" to it["roles"], "person" to find("people", it.id)) } },
            "related" to f { t, _ ->
                t.objs("related").mapNotNull { r ->
                    title(r.id)?.let {
                        mapOf(
                            "relation_text" to (data["relations"] as Map<*, *>)[r["relation"]],
                            (if (it.id < 1000) "anime" else "manga") to it
                        )
                    }
                }
            },
            "chronology" to f { t, _ ->
                (if (t.id < 1000) animes else mangas).filter { t["franchise"] != null && it["franchise"] == t["franchise"] || it === t }
                    .sortedBy { it["aired_on"] as String? }
            },
            "scoresStats" to f { t, _ ->
                ratesOf(null, t.id).filter { it.long("score")!! > 0 }.groupingBy { it.long("score") }.eachCount()
                    .map { mapOf("score" to it.key, "count" to it.value) }.sortedByDescending { it["score"] as Long }
            },
            "statusesStats" to f { t, _ -> ratesOf(null, t.id).groupingBy { it["status"] }.eachCount().map { mapOf("status" to it.key, "count" to it.value) } }
        )
        val posterOnly = mapOf<String, DataFetcher<*>>("poster" to f { t, _ -> poster(t["image"]) })
        return RuntimeWiring.newRuntimeWiring()
            .codeRegistry(GraphQLCodeRegistry.newCodeRegistry().defaultDataFetcher(DataFetcherFactories.useDataFetcher { env ->
                (env.getSource<Any>() as? Map<*, *>)?.get(env.field.name.replace(Regex("[A-Z]")) { "_" + it.value.lowercase() })
            }))
            .type(TypeRuntimeWiring.newTypeWiring("Query").dataFetchers(mapOf(
                "animes" to f { _, env -> list(animes, env) },
                "mangas" to f { _, env -> list(mangas, env) },
                "characters" to DataFetcher { env -> env.getArgument<List<String>>("ids")!!.mapNotNull { id -> coll("characters").find { it.id.toString() == id } } }
            )))
            .type(TypeRuntimeWiring.newTypeWiring("Anime").dataFetchers(titleFields))
            .type(TypeRuntimeWiring.newTypeWiring("Manga").dataFetchers(titleFields))
            .type(TypeRuntimeWiring.newTypeWiring("Person").dataFetchers(posterOnly))
            .type(TypeRuntimeWiring.newTypeWiring("Character").dataFetchers(posterOnly + mapOf(
                "topic" to f { c, _ -> c["topic_id"]?.let { mapOf("id" to it) } }
            )))
            .build()
    }

    fun stop() = http.stop(0)

    companion object {
        /** Starts on a loopback port (0 = a free one); data and schema are read from [dir]. */
        fun start(port: Int = 0, dir: File = File(System.getProperty("stubs.dir", "stubs/server"))): StubServer {
            // The server speaks plain HTTP bound to the loopback address, whereas the real site is
            // served over HTTPS and can be reached from other hosts.
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            val server = StubServer(http, dir)
            http.createContext("/") { server.handle(it) }
            http.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
            http.start()
            return server
        }
    }
}

/** Runs the stand-in alone: `main [port]` (8080 by default). */
fun main(args: Array<String>) {
    println("Stand-in API at ${StubServer.start(args.firstOrNull()?.toInt() ?: 8080).url}")
}
