/*
 * JVM tests of the data-to-UI mappers that run under AndroidJUnit4. Each test builds raw query or
 * REST objects by hand and maps them once. It then compares many fields at a time by packing them
 * into lists or pairs, so a failure prints every field together. The cases are a fully populated
 * manga, a bare one, rates with an anime, a manga or neither, and a user with optional parts
 * missing.
 */
package org.cyvolor.shikiapp

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.emptyFlow
import org.cyvolor.shikiapp.generated.MangaExtraQuery.Data.Manga as Extra
import org.cyvolor.shikiapp.generated.MangaMainQuery.Data.Manga as Main
import org.cyvolor.shikiapp.generated.type.ExternalLinkKindEnum
import org.cyvolor.shikiapp.generated.type.MangaKindEnum
import org.cyvolor.shikiapp.generated.type.MangaStatusEnum
import org.cyvolor.shikiapp.generated.type.UserRateStatusEnum
import org.cyvolor.shikiapp.models.data.BaseRate
import org.cyvolor.shikiapp.models.data.ClubBasic
import org.cyvolor.shikiapp.models.data.Franchise
import org.cyvolor.shikiapp.models.data.Image
import org.cyvolor.shikiapp.models.data.MangaBasic
import org.cyvolor.shikiapp.models.data.User as UserData
import org.cyvolor.shikiapp.models.ui.ExternalLink
import org.cyvolor.shikiapp.models.ui.Publisher
import org.cyvolor.shikiapp.models.ui.Statistics
import org.cyvolor.shikiapp.models.ui.list.BasicContent
import org.cyvolor.shikiapp.models.ui.mappers.MangaMapper
import org.cyvolor.shikiapp.models.ui.mappers.mapper
import org.cyvolor.shikiapp.utils.EXTERNAL_LINK_KINDS
import org.cyvolor.shikiapp.utils.ResourceText.StaticString
import org.cyvolor.shikiapp.utils.ResourceText.StringResource
import org.cyvolor.shikiapp.utils.enums.Kind
import org.cyvolor.shikiapp.utils.enums.Status
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** MangaMapper.create, BaseRate.mapper and UserData.mapper on edge cases (fromHtml needs Robolectric). */
@RunWith(AndroidJUnit4::class)
class MapperRulesTest {
    @Test
    fun mangaWithRelationsStatsAndRate() {
        // The light_novel kind and ongoing status must yield kindEnum LIGHT_NOVEL, the ranobe text
        // and the manga ongoing string. Of the two external links only the wikipedia one is
        // expected back, and of the two publishers only the first.
        val main = Main(
            id = "1001", name = "Berserk", russian = "Берсерк", url = "u", kind = MangaKindEnum.light_novel,
            status = MangaStatusEnum.ongoing, descriptionHtml = "<b>Текст</b>",
            externalLinks = listOf(Main.ExternalLink(ExternalLinkKindEnum.wikipedia, "w"), Main.ExternalLink(ExternalLinkKindEnum.readmanga, "r")),
            publishers = listOf(Main.Publisher("5", "A"), Main.Publisher("6", "B")),
            userRate = Main.UserRate(id = "7", status = UserRateStatusEnum.watching)
        )
        // Two character roles and two people are supplied, but the expected main lists hold only
        // 2001, the one in role "Main", and 3001, the person with two roles. Score stats total 3 +
        // 5 = 8.
        val extra = Extra(
            characterRoles = listOf("Main" to "2001", "Supporting" to "2002")
                .map { (r, id) -> Extra.CharacterRole(listOf("Роль"), listOf(r), Extra.CharacterRole.Character(id, "c")) },
            personRoles = listOf(listOf("Продюсер", "Рисовка") to "3001", listOf("Продюсер") to "3002")
                .map { (r, id) -> Extra.PersonRole(r, r, Extra.PersonRole.Person(id, "p")) },
            scoresStats = listOf(Extra.ScoresStat(10, 3), Extra.ScoresStat(9, 5)),
            statusesStats = listOf(Extra.StatusesStat(UserRateStatusEnum.watching, 2))
        )
        // The links all start at 1001 except 1002→1, which is not expected in the result. Node 1,
        // the only one with an animes url, maps to ANIME, and the others map to MANGA. The unknown
        // relation "weird" falls back to OTHER. Groups come out by RelationKind.order: SEQUEL 1,
        // ADAPTATION 9, OTHER 99.
        val franchise = Franchise(
            1001, listOf(Franchise.Node(1, "a", url = "h/animes/1"), Franchise.Node(1002, "b"), Franchise.Node(1003, "c")),
            listOf(Franchise.Link(1001, 1, "adaptation"), Franchise.Link(1001, 1002, "sequel"),
                Franchise.Link(1001, 1003, "weird"), Franchise.Link(1002, 1, "prequel"))
        )
        val m = MangaMapper.create(main, extra, franchise, emptyList(), emptyFlow(), true)
        // The title joins russian and name with " / ". The HTML description must come out as plain
        // text.
        assertEquals("Берсерк / Berserk" to "Текст", m.title to m.description)
        assertEquals(listOf("SEQUEL:1002MANGA", "ADAPTATION:1ANIME", "OTHER:1003MANGA"),
            m.franchiseList.map { (k, v) -> "$k:" + v.joinToString { "${it.id}${it.linkedType.name}" } })
        assertEquals(listOf("2001") to listOf("3001"), m.charactersMain.map { it.id } to m.personMain.map { it.id })
        assertEquals(listOf(ExternalLink(EXTERNAL_LINK_KINDS.getValue("wikipedia"), "w")), m.links)
        assertEquals(Publisher("5", "A"), m.publisher)
        assertEquals(listOf<Any>(true, Kind.LIGHT_NOVEL, R.string.text_ranobe, R.string.status_manga_ongoing),
            listOf(m.isOngoing, m.kindEnum, m.kindTitle, m.status))
        // Score keys are the score as plain text and the value is its count. The watching status
        // count of 2 is labelled with the reading string for manga.
        assertEquals(Statistics(8, mapOf(StaticString("10") to "3", StaticString("9") to "5")) to
            Statistics(2, mapOf(StringResource(R.string.watch_reading) to "2")), m.stats)
        // With no score given, scoreText is "-", and the rate's title is the russian name.
        assertEquals("-" to "Берсерк", m.userRate!!.let { it.scoreText to it.title })
    }

    @Test
    fun bareMangaFallsBack() {
        // Only id, name and url are set. Every other field must fall back: manga kind text, ANONS
        // manga status, not ongoing, no stats, no publisher, no rate, and empty lists.
        val m = MangaMapper.create(Main(id = "1", name = "X", url = "u"), Extra(), Franchise(1, emptyList(), emptyList()),
            emptyList(), emptyFlow(), false)
        assertEquals(listOf<Any?>("X", R.string.text_manga, Status.ANONS.mangaTitle, false, null to null, null, null),
            listOf(m.title, m.kindTitle, m.status, m.isOngoing, m.stats, m.publisher, m.userRate))
        assertTrue(listOf(m.charactersAll, m.personAll, m.chronology, m.related, m.links, m.franchiseList.keys).all { it.isEmpty() })
    }

    /**
     * Fixed id 5, status "watching" and timestamps. Only the content and the score vary between
     * tests.
     */
    private fun baseRate(anime: MangaBasic? = null, manga: MangaBasic? = null, score: Int = 0) = BaseRate(
        5, score, "watching", createdAt = "2024-05-01T12:00+03:00", updatedAt = "2024-05-02T12:00+03:00", anime = anime, manga = manga
    )

    @Test
    fun animeRateUnknownCountOngoing() {
        // With no episode count, fullEpisodes is 0 and its text is "?". The kind string "OVA" maps
        // to kind_ova. updatedAt parses the offset timestamp and prints it back unchanged.
        val r = baseRate(anime = MangaBasic(11, "N", kind = "OVA", status = "ongoing", image = Image("o"))).mapper()
        assertEquals(listOf<Any>("11", "N", 0, "?", "-", "o", R.string.kind_ova, "2024-05-02T12:00+03:00"),
            listOf(r.idContent, r.title, r.fullEpisodes, r.fullEpisodesText, r.scoreText, r.orig, r.kind, "${r.updatedAt}"))
    }

    @Test
    fun mangaRateUnknownKindAndNoTitle() {
        // The unknown kind "weird" falls back to Kind.TV's title. The russian name is preferred as
        // title. Score 8 reads "8", and chapters 40 fill both fullEpisodes and fullChapters.
        val r = baseRate(manga = MangaBasic(1001, "N", "Р", kind = "weird", chapters = 40, status = "released"), score = 8).mapper()
        assertEquals(listOf<Any>("1001", "Р", 40, "40", "8", Kind.TV.title),
            listOf(r.idContent, r.title, r.fullEpisodes, r.fullChapters, r.scoreText, r.kind))
        // A rate with neither anime nor manga maps to id "0" and an empty title instead of
        // failing.
        assertEquals("0" to "", baseRate().mapper().let { it.idContent to it.title })
    }

    @Test
    fun userWithoutOptionalParts() {
        // Anime counts 3 + 5 give a total of 8. The manga count of 2 is labelled with the reading
        // string.
        val stats = UserData.Stats(UserData.Statuses(
            listOf(UserData.StatusSize("watching", 3), UserData.StatusSize("completed", 5)), listOf(UserData.StatusSize("watching", 2))
        ))
        // HTML is stripped from about and from each commonInfo part, and the parts are joined with
        // " / ". The club keeps its id as text and gets an empty image.
        val u = UserData(1, "Nick", Image(x160 = "a"), "<i>Про</i>", listOf("<b>м</b>", "18 лет"), stats = stats)
            .mapper(listOf(ClubBasic(2, "C")), emptyFlow(), emptyFlow(), emptyFlow(), emptyMap())
        assertEquals(listOf<Any>("Про", "м / 18 лет", false, "", listOf(BasicContent("2", "C", ""))),
            listOf(u.about, u.commonInfo, u.inFriends, u.lastOnline, u.clubs))
        assertEquals(Statistics(8, mapOf(StringResource(R.string.watch_watching) to "3", StringResource(R.string.watch_completed) to "5")) to
            Statistics(2, mapOf(StringResource(R.string.watch_reading) to "2")), u.stats)
    }
}
