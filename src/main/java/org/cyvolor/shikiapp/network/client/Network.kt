/*
 * Sets up the HTTP stack for the REST side: one JSON configuration, one OkHttpClient (also used by
 * GraphQL) and a lazily built Retrofit instance from which each API interface is created once and
 * cached. Callers reach an interface through a property such as Network.animes. The first access
 * builds Retrofit, and later accesses return the cached proxy. After reset the cache is empty and
 * the next access builds a new Retrofit, while the client and its token interceptor stay the same.
 * Failing suspend calls throw, with non-2xx replies raised as retrofit2.HttpException.
 */
package org.cyvolor.shikiapp.network.client

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNamingStrategy
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import org.cyvolor.shikiapp.models.data.AnimeBasic
import org.cyvolor.shikiapp.models.data.BaseRate
import org.cyvolor.shikiapp.models.data.Character
import org.cyvolor.shikiapp.models.data.CharacterBasic
import org.cyvolor.shikiapp.models.data.Club
import org.cyvolor.shikiapp.models.data.ClubBasic
import org.cyvolor.shikiapp.models.data.ClubImages
import org.cyvolor.shikiapp.models.data.Comment
import org.cyvolor.shikiapp.models.data.DialogItem
import org.cyvolor.shikiapp.models.data.Favourites
import org.cyvolor.shikiapp.models.data.Franchise
import org.cyvolor.shikiapp.models.data.HistoryEntry
import org.cyvolor.shikiapp.models.data.MangaBasic
import org.cyvolor.shikiapp.models.data.Message
import org.cyvolor.shikiapp.models.data.MessageBody
import org.cyvolor.shikiapp.models.data.Person
import org.cyvolor.shikiapp.models.data.RateBody
import org.cyvolor.shikiapp.models.data.Topic
import org.cyvolor.shikiapp.models.data.User
import org.cyvolor.shikiapp.models.data.UserBasic
import org.cyvolor.shikiapp.utils.Preferences
import org.cyvolor.shikiapp.utils.enums.LinkedType
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import retrofit2.create
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The REST API, one Retrofit interface per area. The client is built on first use from
 * Preferences.baseUrl; [reset] rebuilds it after the URL changes. A stored token goes out as
 * `Authorization: Bearer <token>`.
 */
object Network {
    @OptIn(ExperimentalSerializationApi::class)
    val json = Json {
        ignoreUnknownKeys = true
        // Null properties are left out of encoded request bodies, so a body object sends only its
        // non-null fields; absent keys decode to null for nullable properties.
        explicitNulls = false
        // Keys are snake_case on the wire: a property named targetType is written and read as
        // target_type.
        namingStrategy = JsonNamingStrategy.SnakeCase
    }

    /**
     * Built once and never rebuilt by reset. The interceptor reads Preferences.token on every
     * request, so signing in or out takes effect without a reset, and with no token the request
     * goes out unchanged.
     */
    val client: OkHttpClient by lazy {
        OkHttpClient.Builder().addInterceptor { chain ->
            val token = Preferences.token
            chain.proceed(
                if (token == null) chain.request()
                else chain.request().newBuilder().header("Authorization", "Bearer $token").build()
            )
        }.build()
    }

    /**
     * Holds a Lazy rather than a Retrofit, so initialising Network does not read
     * Preferences.baseUrl; the URL is read when the first API interface is created.
     */
    private var retrofit = build()

    private fun build() = lazy {
        // Retrofit requires the base URL to end with '/'. The endpoint paths below have no leading
        // slash, so they resolve under it: <base>/ plus api/animes/5 gives <base>/api/animes/5.
        Retrofit.Builder().baseUrl(Preferences.baseUrl).client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType())).build()
    }

    /** Drops the built interfaces so the next call reads Preferences.baseUrl again. */
    fun reset() {
        // Both steps are needed: a new Lazy alone would leave old proxies in apis that still point
        // at the previous base URL.
        retrofit = build()
        apis.clear()
    }

    /**
     * Cache of created interface proxies, one per interface class, guarded by its own monitor in
     * api().
     */
    private val apis = mutableMapOf<Class<*>, Any>()

    @Suppress("UNCHECKED_CAST")
    private inline fun <reified T : Any> api(): T = synchronized(apis) {
        // Because getOrPut runs inside the lock, two threads asking for the same interface at once
        // still get one proxy. The cast holds because each key's value was created for that same
        // class.
        apis.getOrPut(T::class.java) { retrofit.value.create<T>() } as T
    }

    /**
     * These are getters, not stored values: every access goes through the cache, so after reset
     * callers get proxies built for the new base URL.
     */
    val animes get() = api<AnimesApi>()
    val mangas get() = api<MangasApi>()
    val characters get() = api<CharactersApi>()
    val people get() = api<PeopleApi>()
    val topics get() = api<TopicsApi>()
    val favourites get() = api<FavouritesApi>()
    val rates get() = api<RatesApi>()
    val users get() = api<UsersApi>()
    val friends get() = api<FriendsApi>()
    val clubs get() = api<ClubsApi>()
    val dialogs get() = api<DialogsApi>()
    val messages get() = api<MessagesApi>()
}

/**
 * Detail, franchise and similar-titles endpoints for one anime; the id is sent as a path segment.
 */
interface AnimesApi {
    /** The title's favoured flag and topicId (for comments). */
    @GET("api/animes/{id}")
    suspend fun getAnime(@Path("id") id: String): AnimeBasic

    @GET("api/animes/{id}/franchise")
    suspend fun getFranchise(@Path("id") id: String): Franchise

    @GET("api/animes/{id}/similar")
    suspend fun getSimilar(@Path("id") id: String): List<AnimeBasic>
}

interface MangasApi {
    @GET("api/mangas/{id}")
    suspend fun getManga(@Path("id") id: String): MangaBasic

    @GET("api/mangas/{id}/franchise")
    suspend fun getFranchise(@Path("id") id: String): Franchise

    @GET("api/mangas/{id}/similar")
    suspend fun getSimilar(@Path("id") id: String): List<MangaBasic>
}

interface CharactersApi {
    @GET("api/characters/{id}")
    suspend fun getCharacter(@Path("id") id: String): Character
}

/**
 * Unlike the title endpoints, people are addressed by a numeric id.
 */
interface PeopleApi {
    @GET("api/people/{id}")
    suspend fun getPerson(@Path("id") id: Long): Person
}

interface TopicsApi {
    /** [type] is "Topic" (topic id) or "User" (profile comments, user id); a null id gives []. */
    @GET("api/comments")
    suspend fun getComments(
        @Query("commentable_id") id: Long?,
        @Query("commentable_type") type: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): List<Comment>

    @GET("api/topics/{id}")
    suspend fun getTopic(@Path("id") id: Long): Topic

    /** Anime updates, newest first. */
    @GET("api/topics/updates")
    suspend fun getUpdates(@Query("page") page: Int, @Query("limit") limit: Int): List<Topic>
}

/** Signed in. [kind] (people only): seyu, mangaka, producer or person; "" otherwise. */
interface FavouritesApi {
    /**
     * Path values are written in their string form; id is typed Any, so either a numeric or a
     * string id can be passed.
     */
    @POST("api/favorites/{type}/{id}/{kind}")
    suspend fun addFavourite(@Path("type") type: LinkedType, @Path("id") id: Any, @Path("kind") kind: String)

    @DELETE("api/favorites/{type}/{id}")
    suspend fun deleteFavourite(@Path("type") type: LinkedType, @Path("id") id: Any)
}

/**
 * Reads take a user id plus page and limit. Writes go to the v2 user_rates endpoints and are
 * addressed by the rate's own id, not by the title's id.
 */
interface RatesApi {
    @GET("api/users/{id}/anime_rates")
    suspend fun getAnimeRates(@Path("id") userId: Long, @Query("page") page: Int, @Query("limit") limit: Int): List<BaseRate>

    @GET("api/users/{id}/manga_rates")
    suspend fun getMangaRates(@Path("id") userId: Long, @Query("page") page: Int, @Query("limit") limit: Int): List<BaseRate>

    /** Signed in; needs targetId, targetType ("Anime"/"Manga") and status; an existing rate of the target is updated. */
    @POST("api/v2/user_rates")
    suspend fun createRate(@Body body: RateBody)

    /**
     * The body goes through the shared json, so only the RateBody fields that are non-null are
     * sent.
     */
    @PATCH("api/v2/user_rates/{id}")
    suspend fun updateRate(@Path("id") id: Long, @Body body: RateBody)

    @DELETE("api/v2/user_rates/{id}")
    suspend fun deleteRate(@Path("id") id: Long)

    /** Adds one episode (anime) or chapter (manga). */
    @POST("api/v2/user_rates/{id}/increment")
    suspend fun increment(@Path("id") id: Long)
}

/**
 * Profile data of a user by numeric id; friends and history are paged with page and limit.
 */
interface UsersApi {
    @GET("api/users/{id}")
    suspend fun getUser(@Path("id") id: Long): User

    @GET("api/users/{id}/clubs")
    suspend fun getClubs(@Path("id") id: Long): List<ClubBasic>

    @GET("api/users/{id}/friends")
    suspend fun getFriends(@Path("id") id: Long, @Query("page") page: Int, @Query("limit") limit: Int): List<UserBasic>

    @GET("api/users/{id}/history")
    suspend fun getHistory(@Path("id") id: Long, @Query("page") page: Int, @Query("limit") limit: Int): List<HistoryEntry>

    @GET("api/users/{id}/favourites")
    suspend fun getFavourites(@Path("id") id: Long): Favourites
}

/** Signed in. */
interface FriendsApi {
    /**
     * Both calls return no body, so success means no HttpException was thrown.
     */
    @POST("api/friends/{id}")
    suspend fun addFriend(@Path("id") id: Long)

    @DELETE("api/friends/{id}")
    suspend fun removeFriend(@Path("id") id: Long)
}

/**
 * Club details plus paged lists of what the club holds; ranobe entries are decoded as MangaBasic,
 * the same as manga.
 */
interface ClubsApi {
    @GET("api/clubs/{id}")
    suspend fun getClub(@Path("id") id: Long): Club

    @GET("api/clubs/{id}/members")
    suspend fun getMembers(@Path("id") id: Long, @Query("page") page: Int, @Query("limit") limit: Int): List<UserBasic>

    @GET("api/clubs/{id}/images")
    suspend fun getImages(@Path("id") id: Long, @Query("page") page: Int, @Query("limit") limit: Int): List<ClubImages>

    @GET("api/clubs/{id}/clubs")
    suspend fun getClubs(@Path("id") id: Long, @Query("page") page: Int, @Query("limit") limit: Int): List<ClubBasic>

    @GET("api/clubs/{id}/animes")
    suspend fun getAnimes(@Path("id") id: Long, @Query("page") page: Int, @Query("limit") limit: Int): List<AnimeBasic>

    @GET("api/clubs/{id}/mangas")
    suspend fun getMangas(@Path("id") id: Long, @Query("page") page: Int, @Query("limit") limit: Int): List<MangaBasic>

    @GET("api/clubs/{id}/ranobe")
    suspend fun getRanobe(@Path("id") id: Long, @Query("page") page: Int, @Query("limit") limit: Int): List<MangaBasic>

    @GET("api/clubs/{id}/characters")
    suspend fun getCharacters(@Path("id") id: Long, @Query("page") page: Int, @Query("limit") limit: Int): List<CharacterBasic>

    /** Signed in. */
    @POST("api/clubs/{id}/join")
    suspend fun join(@Path("id") id: Long)

    /** Signed in. */
    @POST("api/clubs/{id}/leave")
    suspend fun leave(@Path("id") id: Long)
}

/** Signed in: the signed-in user's dialogs; [userId] is the other user. */
interface DialogsApi {
    @GET("api/dialogs")
    suspend fun getDialogs(): List<DialogItem>

    /** The messages with that user, newest first. */
    @GET("api/dialogs/{id}")
    suspend fun getDialog(@Path("id") userId: Long): List<Message>

    /**
     * Addressed by the other user's id, the same as getDialog.
     */
    @DELETE("api/dialogs/{id}")
    suspend fun deleteDialog(@Path("id") userId: Long)
}

/** Signed in. */
interface MessagesApi {
    /**
     * The reply is decoded as the Message that was sent.
     */
    @POST("api/messages")
    suspend fun sendMessage(@Body body: MessageBody): Message
}
