// Stand-in for the school's web services, which cannot be had here: the mobile API
// (/MOBILAPI/api/<Controller>/<Action>), the attendance API (/.../KulturYoklama/...), the QR login check
// (/API/Login/QrDogrula), the TechPass calls, the app-version call (/TechPassApi/MainPage/UygulamaWebMobilSurum)
// and the file upload (/FileManager/UploadFile). It runs on the JDK's HTTP server on a free port of 127.0.0.1;
// its data starts from seed.json beside it, each date moved by the days from the seed's referenceDay to the day
// the stand-in starts, and lives in memory, so what the app writes it reads back. Story
// media, banners and uploaded files are served from /media/ and /files/, an uploaded file also under the
// conversation's file store path (/damobile/). The app reaches it through the dijitalayna.server setting
// (com.quavatra.techlib.api.ServerRedirect).
package schoolserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class SchoolServer : AutoCloseable {
    val data: JsonObject = javaClass.getResourceAsStream("seed.json")!!.reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject }
        .also { seed -> shift(seed, ChronoUnit.DAYS.between(LocalDate.parse(seed.get("referenceDay").asString), LocalDate.now())) }
    private val sessions = ConcurrentHashMap<String, String>()
    private val files = ConcurrentHashMap<String, ByteArray>()
    private var nextId = 1000
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url: String

    init {
        server.createContext("/") { exchange -> synchronized(this) { handle(exchange) } }
        server.start()
        url = "http://127.0.0.1:${server.address.port}"
    }

    override fun close() = server.stop(0)

    /** Moves each date (yyyy-MM-dd or dd.MM.yyyy) in the element by the given days, keeping its form. */
    private fun shift(e: JsonElement, days: Long): JsonElement = when {
        e.isJsonObject -> e.apply { asJsonObject.entrySet().forEach { it.setValue(shift(it.value, days)) } }
        e.isJsonArray -> e.apply { asJsonArray.forEachIndexed { i, item -> asJsonArray.set(i, shift(item, days)) } }
        e.isJsonPrimitive && e.asJsonPrimitive.isString -> JsonPrimitive(Regex("\\d{4}-\\d\\d-\\d\\d|\\d\\d\\.\\d\\d\\.\\d{4}").replace(e.asString) {
            val format = DateTimeFormatter.ofPattern(if ('.' in it.value) "dd.MM.yyyy" else "yyyy-MM-dd")
            LocalDate.parse(it.value, format).plusDays(days).format(format)
        })
        else -> e
    }

    /** The parameters of one request: form fields, query, JSON body or multipart parts. */
    private class Request(val path: String, val params: Map<String, String>, val json: JsonObject?, val parts: Map<String, Pair<String?, ByteArray>>) {
        fun p(name: String): String? = params[name] ?: json?.get(name)?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
        fun s(name: String) = p(name) ?: ""
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val body = exchange.requestBody.readBytes()
            val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
            val params = HashMap(decode(exchange.requestURI.rawQuery ?: ""))
            var json: JsonObject? = null
            val parts = HashMap<String, Pair<String?, ByteArray>>()
            when {
                type.startsWith("application/x-www-form-urlencoded") -> params.putAll(decode(String(body, Charsets.UTF_8)))
                type.startsWith("application/json") -> json = JsonParser.parseString(String(body, Charsets.UTF_8)).asJsonObject
                type.startsWith("multipart/") -> parts.putAll(multipart(body, type.substringAfter("boundary=")))
            }
            parts.forEach { (name, part) -> if (part.first == null) params[name] = String(part.second, Charsets.UTF_8) }
            val path = exchange.requestURI.path
            if (path.startsWith("/media/") || path.startsWith("/files/") || path.startsWith("/damobile/")) {
                val bytes = if (!path.startsWith("/media/")) files[path.substringAfterLast('/')] else javaClass.getResourceAsStream("media/" + path.substringAfterLast('/'))?.readBytes()
                return respond(exchange, if (bytes == null) 404 else 200, bytes ?: ByteArray(0), "image/png")
            }
            val answer = answer(Request(path, params, json, parts))
            val text = if (answer is String) answer else Gson().toJson(answer as JsonElement)
            respond(exchange, 200, text.toByteArray(), if (answer is String) "text/plain; charset=utf-8" else "application/json; charset=utf-8")
        } catch (e: Exception) {
            e.printStackTrace()
            respond(exchange, 500, (e.message ?: "error").toByteArray(), "text/plain")
        }
    }

    private fun respond(exchange: HttpExchange, code: Int, bytes: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun decode(text: String): Map<String, String> = text.split('&').filter { it.contains('=') }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }

    private fun multipart(body: ByteArray, boundary: String): Map<String, Pair<String?, ByteArray>> {
        val text = String(body, Charsets.ISO_8859_1)
        return text.split("--" + boundary.trim('"')).filter { it.contains("Content-Disposition") }.associate { part ->
            val head = part.substringBefore("\r\n\r\n")
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            Regex("name=\"([^\"]*)\"").find(head)!!.groupValues[1] to
                (Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1) to content.toByteArray(Charsets.ISO_8859_1))
        }
    }

    // region data helpers
    private fun list(name: String): JsonArray = data.getAsJsonArray(name) ?: JsonArray().also { data.add(name, it) }
    private fun JsonArray.objects() = map { it.asJsonObject }
    private fun JsonObject.s(name: String): String = get(name)?.takeIf { !it.isJsonNull }?.asString ?: ""
    private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
        pairs.forEach { (k, v) ->
            when (v) {
                null -> add(k, null)
                is JsonElement -> add(k, v)
                is Number -> addProperty(k, v)
                is Boolean -> addProperty(k, v)
                is List<*> -> add(k, JsonArray().apply { v.forEach { add(it as JsonElement) } })
                else -> addProperty(k, v.toString())
            }
        }
    }
    private fun liste(items: List<JsonElement>, key: String = "LISTE") = obj(key to items)
    private fun error(message: String) = obj("HATA" to message)
    private fun ok() = obj("SONUC" to "true")
    private fun id() = nextId++

    private fun users() = list("users").objects()
    private fun user(tc: String?) = users().firstOrNull { it.s("TCNO") == tc }
    private fun student(idOgrenci: String?) = users().firstOrNull { it.getAsJsonObject("OGRENCI")?.s("ID_OGRENCI") == idOgrenci }
    private fun ogr(u: JsonObject) = u.getAsJsonObject("OGRENCI")
    private fun sinif(id: String?) = list("siniflar").objects().firstOrNull { it.s("ID_SINIF") == id }
    private fun sube(id: String?) = list("subeler").objects().firstOrNull { it.s("ID_SUBE") == id }
    private fun studentsOf(idSinif: String?) = users().filter { ogr(it)?.s("ID_SINIF") == idSinif }
    private fun lesson(id: Int) = list("dersler").objects().first { it.get("ID_DERS").asInt == id }
    private fun lessonsOf(tc: String) = list("dersler").objects().filter { it.s("OGRETMEN") == tc }
    private fun name(u: JsonObject?) = if (u == null) "" else u.s("AD") + " " + u.s("SOYAD")
    private fun parentsOf(u: JsonObject) = ogr(u)?.getAsJsonArray("VELILER")?.mapNotNull { user(it.asString) } ?: emptyList()
    private fun childrenOf(u: JsonObject) = users().filter { s -> parentsOf(s).any { it.s("TCNO") == u.s("TCNO") } }
    private fun groups(u: JsonObject) = u.getAsJsonArray("YETKILER").map { g -> list("yetkiGruplari").objects().first { it.get("ID_YETKIGRUP").asInt == g.asInt } }
    private fun person(u: JsonObject?) = obj("TCNO" to u?.s("TCNO"), "AD" to u?.s("AD"), "SOYAD" to u?.s("SOYAD"))
    private fun media(file: String) = if (file.isEmpty() || file.startsWith("http")) file else "$url/media/$file"
    private fun date(text: String): LocalDate? = listOf("yyyy-MM-dd", "yyyy/MM/dd", "dd.MM.yyyy", "yyyy-M-d", "yyyy/M/d")
        .firstNotNullOfOrNull { runCatching { LocalDate.parse(text.take(10).trim(), DateTimeFormatter.ofPattern(it)) }.getOrNull() }
    private fun now(pattern: String) = SimpleDateFormat(pattern, Locale("tr")).format(Date())

    private fun userJson(u: JsonObject, session: String) = obj(
        "AD" to u.s("AD"), "SOYAD" to u.s("SOYAD"), "TCNO" to u.s("TCNO"), "OTURUM" to session, "FOTOGRAF" to "",
        "Yetkiler" to groups(u), "CINSIYET" to u.s("CINSIYET"), "EMAIL" to u.s("EMAIL"), "ID_KULLANICI" to u.s("ID_KULLANICI"),
        "ID_OGRENCI" to (ogr(u)?.s("ID_OGRENCI") ?: ""), "ID_VELI" to u.s("ID_VELI"), "ID_SUBE" to u.s("ID_SUBE"),
        "VelininOgrencileri" to childrenOf(u).map {
            obj("OGRENCIAD" to it.s("AD"), "OGRENCISOYAD" to it.s("SOYAD"), "OGRENCITCNO" to it.s("TCNO"),
                "OGRENCI_KID" to it.s("ID_KULLANICI"), "OGRENCI_ID" to ogr(it)!!.s("ID_OGRENCI"))
        })

    private fun login(u: JsonObject?): JsonObject {
        if (u == null) return error("Kullanıcı bulunamadı!")
        val session = UUID.randomUUID().toString()
        sessions[session] = u.s("TCNO")
        return liste(listOf(userJson(u, session)), "LoginKullanici")
    }
    // endregion

    private fun answer(r: Request): Any {
        val action = r.path.substringAfterLast('/')
        when (action) {
            "UygulamaWebMobilSurum" -> return JsonArray().apply { add(data.get("appVersion")) }
            "Login" -> if (!r.path.contains("QrDogrula")) {
                val u = user(r.p("TCKIMLIKNO"))
                return if (u == null || u.s("SIFRE").isEmpty() || u.s("SIFRE") != r.p("SIFRE")) error("Kullanıcı adı veya şifre hatalı!") else login(u)
            }
            "LoginTechPass" -> return data.getAsJsonObject("techpassSessions").get(r.s("OTURUM"))?.let { login(user(it.asString)) } ?: error("Techpass oturumu geçersiz!")
            "TechPassKullaniciMi" -> return obj("SONUC" to (user(r.p("TCKIMLIKNO"))?.get("TECHPASS")?.asBoolean == true).toString())
            "YoklamaSinifOgrenciListesiGetir" -> return yoklamaListesi(r)
            "YoklamaKaydet" -> if (r.path.contains("KulturYoklama")) return yoklamaKaydet(r)
            "UploadFile" -> return upload(r)
            "GetStories" -> return if (sessions.containsKey(r.s("SessionGUID"))) liste(list("hikayeler").objects().map { story ->
                story.deepCopy().apply {
                    addProperty("PreviewImage", media(s("PreviewImage")))
                    getAsJsonArray("StoryItems").objects().forEach { it.addProperty("Content", media(it.s("Content"))) }
                }
            }, "Data") else error("Oturum Sonlandırıldı")
        }
        val me = sessions[r.s("SES")]?.let { user(it) } ?: return error("Oturum Sonlandırıldı")
        val tc = me.s("TCNO")
        return when (action) {
            "LogOut" -> { sessions.remove(r.s("SES")); ok() }
            "FarkliOturumAc" -> login(user(r.p("TCNO")))
            "QrDogrula" -> (data.getAsJsonArray("qrSecrets").any { it.asString == r.p("SECRET") }).toString()
            "MenuGetir" -> liste(list("yetkiGruplari").objects().firstOrNull { it.s("ID_YETKIGRUP") == r.p("ID_YETKIGRUP") }?.getAsJsonArray("MENU")?.toList() ?: emptyList())
            "yetkiGruplariGetir" -> liste(list("yetkiGruplari").toList())
            "SubeleriGetir" -> liste(list("subeler").objects().map { obj("ID_SUBE" to it.s("ID_SUBE"), "AD" to it.s("AD")) })
            "SiniflariGetir" -> liste(list("siniflar").objects().filter { it.s("ID_SUBE") == r.p("ID_SUBE") }.map { obj("ID_SINIF" to it.s("ID_SINIF"), "AD" to it.s("AD")) })
            "KullanicilariGetir" -> liste(users().filter { u ->
                (r.s("ID_SUBE").isBlank() || u.s("ID_SUBE") == r.p("ID_SUBE")) &&
                    (r.s("ID_YETKIGRUP").isBlank() || u.getAsJsonArray("YETKILER").any { it.asString == r.p("ID_YETKIGRUP") }) &&
                    (r.s("ID_SINIF").isBlank() || ogr(u)?.s("ID_SINIF") == r.p("ID_SINIF") || lessonsOf(u.s("TCNO")).any { it.s("ID_SINIF") == r.p("ID_SINIF") })
            }.map { userJson(it, "") })
            "BildirimGetir" -> liste(list("bildirimler").objects().filter { it.s("KIME") == tc }.map {
                obj("ID_BILDIRIM" to it.get("ID_BILDIRIM").asInt, "KONU" to it.s("KONU"), "ACIKLAMA" to it.s("ACIKLAMA"), "ACIKLAMA_KISA" to it.s("ACIKLAMA").take(40),
                    "BASTARIH" to it.s("KAYIT_TARIH"), "BITTARIH" to it.s("KAYIT_TARIH"), "RESIM" to "", "RESIMAD" to "", "DOSYA" to "", "KYE_KULLANICI" to tc,
                    "KAYIT_TARIH" to it.s("KAYIT_TARIH"), "KAYIT_EKLEYEN" to "Okul", "OKUNDU" to (it.get("OKUNDU")?.asBoolean ?: false))
            })
            "OkunduOlarakIsaretle" -> { list("bildirimler").objects().filter { it.s("ID_BILDIRIM") == r.p("ID_BILDIRIM") && it.s("KIME") == tc }.forEach { it.addProperty("OKUNDU", true) }; ok() }
            "OkunmayanSayisi" -> liste(listOf(obj("OKUNMAYAN_SAYISI" to
                if (r.path.contains("Bildirim")) list("bildirimler").objects().count { it.s("KIME") == tc && it.get("OKUNDU")?.asBoolean != true }
                else list("mesajlar").objects().count { it.s("KIME") == tc && !it.get("OKUNDU").asBoolean })))
            "GelenMesajlariGetir" -> liste(list("mesajlar").objects().filter { it.s("KIME") == tc }.sortedByDescending { it.s("TARIH") }.map { mesaj(it) })
            "MesajDetay" -> mesajDetay(r, tc)
            "MesajEkle" -> {
                val m = obj("ID_MESAJ" to id(), "GONDEREN" to tc, "KIME" to r.s("TCKIMLIKNO_KIME"), "KIMICIN" to r.s("TCKIMLIKNO_KIMICIN"), "MESAJ" to r.s("MESAJ"),
                    "TARIH" to now("yyyy-MM-dd HH:mm:ss"), "OKUNDU" to false, "ID_MEDYATUR" to (r.p("ID_MEDYATUR") ?: "1"), "GUID" to r.s("DOSYAGUID"))
                list("mesajlar").add(m)
                liste(listOf(obj("ID_MESAJ" to m.s("ID_MESAJ"), "MESAJAD" to m.s("MESAJ"))), "BilgiNot")
            }
            "MesajSil" -> { list("mesajlar").apply { objects().filter { it.s("ID_MESAJ") == r.p("ID_BILGINOT") && it.s("GONDEREN") == tc }.forEach { remove(it) } }; ok() }
            "MesajGonderenKisiSayisi" -> liste(listOf(obj("sayi" to list("mesajlar").objects().filter { it.s("KIME") == tc && !it.get("OKUNDU").asBoolean }.map { it.s("GONDEREN") }.distinct().size)), "TOPLAMSAYI")
            "SliderGetir" -> liste(list("bannerlar").objects().map { obj("ID_BANNER" to it.s("ID_BANNER"), "MOBIL_RESIM" to media(it.s("DOSYA"))) })
            "OgretmenDersProgramiGetirByDate" -> liste(dersProgrami(r.s("DERS_PROGRAM_TARIH")) { it.s("OGRETMEN") == tc })
            "OgrenciDersProgramiGetirByDate" -> {
                val s = student(r.p("ID_OGRENCI"))?.let { ogr(it) }
                liste(dersProgrami(r.s("DERS_PROGRAM_TARIH")) { l -> l.s("ID_SINIF") == s?.s("ID_SINIF") ||
                    data.getAsJsonObject("etutOgrencileri").getAsJsonArray(l.s("ID_DERS"))?.any { it.asString == s?.s("ID_OGRENCI") } == true })
            }
            "OgretmenSinifGetir", "OgretmenSiniflariGetir" -> liste(lessonsOf(tc).map { it.s("ID_SINIF") }.distinct().mapNotNull { sinif(it) }.map { obj("ID_SINIF" to it.s("ID_SINIF"), "AD" to it.s("AD")) })
            "UniteListeGetir" -> liste(mufredat(r).distinctBy { it.s("ID_UNITE") }.map { obj("AD" to it.s("UNITE"), "ID_UNITE" to it.s("ID_UNITE")) })
            "KonuListeGetir" -> liste(mufredat(r).filter { it.s("UNITE") == r.p("UNITE") }.map { obj("AD" to it.s("KONU"), "ID_KONU" to it.s("ID_KONU")) })
            "KazanimListeGetir" -> liste(mufredat(r).filter { it.s("UNITE") == r.p("UNITE") && it.s("KONU") == r.p("KONU") }.flatMap { it.getAsJsonArray("KAZANIMLAR").toList() })
            "GunlukKazanimListeGetir" -> liste(list("yoklamalar").objects().filter { it.s("ID_SINIF") == r.p("ID_SINIF") && date(it.s("TARIH")) == LocalDate.now() }
                .flatMap { y -> mufredatKazanimlari(y.s("MUFREDATLAR")) }.filter { it.first.s("DERSAD") == r.p("DERSAD") }
                .map { (m, k) -> obj("DERSAD" to m.s("DERSAD"), "UNITE" to m.s("UNITE"), "KONU" to m.s("KONU"), "KAZANIM_KISA_AD" to k.s("AD")) })
            "YoklamaListesi" -> etutListesi(r)
            "YoklamaGuncelle" -> {
                r.json?.getAsJsonArray("LISTE")?.objects()?.forEach { row -> list("etutYoklamalari").apply {
                    objects().filter { it.s("ID_ETUTETKINLIK") == row.s("ID_ETUTETKINLIK") }.forEach { remove(it) }
                    add(row)
                } }
                obj("success" to "true")
            }
            "OgretmenEtutSil" -> { list("iptalEtutler").add(obj("TARIH" to date(r.s("TARIH")).toString(), "DERSSAAT" to r.s("DERSSAAT"), "OGRETMEN" to tc)); obj("success" to "true") }
            "OgretmenDersListesiGetir" -> liste(lessonsOf(tc).filter { it.s("ID_SINIF") == r.p("ID_SINIF") }.map { obj("AD" to it.s("AD"), "ID_DERS" to it.get("ID_DERS").asInt) })
            "OgretmenSinifOgrencileriniGetir" -> liste(studentsOf(r.p("ID_SINIF")).map { obj("ID_OGRENCI" to ogr(it)!!.s("ID_OGRENCI"), "OGRENCIAD" to name(it)) })
            "OdevEkle" -> odevEkle(r, tc)
            "OgretmenOdevGetir" -> liste(odevler(tc, r.p("ID_SINIF")).map { odev(it, null) })
            "OgretmenOdevGetirWithFilter" -> liste(odevler(tc, r.p("ID_SINIF")).filter { o ->
                val from = date(r.s("BASTARIH")); val to = date(r.s("BITTARIH")); val given = date(o.s("VTARIH"))!!
                o.s("ID_DERS") == r.p("ID_DERS") && (from == null || !given.isBefore(from)) && (to == null || !given.isAfter(to)) && when (r.s("KONTROL")) {
                    "Kontrol edildi" -> checked(o)
                    "Kontrol edilmedi" -> !checked(o)
                    "Kontrol edilebilir" -> !checked(o) && !date(o.s("TTARIH"))!!.isAfter(LocalDate.now())
                    else -> true
                }
            }.map { odev(it, null) })
            "OgretmenOdevKontrolListesiGetir" -> liste(list("odevler").objects().filter { it.s("ID_ODEV") == r.p("ID_ODEV") }.flatMap { o ->
                o.getAsJsonObject("DURUMLAR").entrySet().map { (idOgr, d) ->
                    obj("ADSOYAD" to name(student(idOgr)), "ID_OGRENCI" to idOgr.toInt(), "ID_ODEV" to o.get("ID_ODEV").asInt, "ID_SINIF" to o.s("ID_SINIF").toInt(),
                        "ID_ODEVDURUM" to d.asJsonObject.get("ID_ODEVDURUM").asInt, "ACIKLAMA" to d.asJsonObject.s("ACIKLAMA"))
                }
            })
            "OgretmenOdevKontrolGuncelle" -> {
                r.json?.getAsJsonArray("VERI")?.objects()?.forEach { v ->
                    list("odevler").objects().firstOrNull { it.s("ID_ODEV") == v.s("ID_ODEV") }?.getAsJsonObject("DURUMLAR")
                        ?.add(v.s("ID_OGRENCI"), obj("ID_ODEVDURUM" to v.get("ID_ODEVDURUM").asInt, "ACIKLAMA" to v.s("ACIKLAMA")))
                }
                obj("success" to "true")
            }
            "OgrenciOdevGetir" -> liste(list("odevler").objects().filter { it.getAsJsonObject("DURUMLAR").has(r.s("ID_OGRENCI")) }.map { odev(it, r.s("ID_OGRENCI")) })
            "OgrenciOkunamisOdevSayisiGetir" -> liste(listOf(obj("sayi" to list("odevler").objects().count { it.getAsJsonObject("DURUMLAR").get(r.s("ID_OGRENCI"))?.asJsonObject?.get("ID_ODEVDURUM")?.asInt == -1 }.toString())), "TOPLAMSAYI")
            "Getir" -> etkinlikler(r, me)
            "Ekle" -> { list("etkinlikler").add(etkinlik(r, obj("ID_ETKINLIK" to id(), "KULLANICI" to tc, "READONLY" to "0"))); ok() }
            "Guncelle" -> list("etkinlikler").objects().firstOrNull { it.s("ID_ETKINLIK") == r.p("ID_ETKINLIK") && it.s("READONLY") == "0" }
                ?.let { etkinlik(r, it); ok() } ?: error("Etkinlik güncellenemedi!")
            "Sil" -> list("etkinlikler").objects().firstOrNull { it.s("ID_ETKINLIK") == r.p("ID_ETKINLIK") && it.s("READONLY") == "0" }
                ?.let { list("etkinlikler").remove(it); ok() } ?: error("Etkinlik silinemedi!")
            "OgrencininOgretmenleriGetir2" -> {
                val s = student(r.p("ID_OGRENCI")) ?: return error("Öğrenci bulunamadı!")
                val lessons = list("dersler").objects().filter { it.s("ID_SINIF") == ogr(s)!!.s("ID_SINIF") }
                liste(listOf(obj("ID_SINIF" to ogr(s)!!.s("ID_SINIF"), "AD" to sinif(ogr(s)!!.s("ID_SINIF"))?.s("AD"), "KULLANICILISTE" to lessons.groupBy { it.s("OGRETMEN") }.map { (t, ls) ->
                    val teacher = user(t)!!
                    kisi(teacher, s, tc).apply { addProperty("DERSAD", ls.joinToString(", ") { it.s("AD") }) }
                })), "Liste")
            }
            "OgretmeninOgrencileriGetir2" -> {
                val c = sinif(r.p("ID_SINIF")) ?: return error("Sınıf bulunamadı!")
                liste(listOf(obj("ID_SINIF" to c.s("ID_SINIF"), "AD" to c.s("AD"), "KULLANICILISTE" to studentsOf(c.s("ID_SINIF")).map { s ->
                    kisi(s, s, tc).apply { telefonlar(this, s) }
                })), "Liste")
            }
            "OgrenciVeliGetir" -> liste(user(r.p("TCNO"))?.let { parentsOf(it) }?.map { obj("AD" to it.s("AD"), "SOYAD" to it.s("SOYAD"), "TCNO" to it.s("TCNO")) } ?: emptyList())
            "OgrenciAdSoyadArama" -> liste(users().filter { ogr(it) != null && it.s("ID_SUBE") == r.p("ID_SUBE") && name(it).contains(r.s("ADSOYAD"), ignoreCase = true) }.map { s ->
                val c = sinif(ogr(s)!!.s("ID_SINIF"))
                obj("ID_KULLANICI" to s.s("ID_KULLANICI").toInt(), "ID_OGRENCI" to ogr(s)!!.s("ID_OGRENCI").toInt(), "TCNO" to s.s("TCNO"), "AD" to s.s("AD"), "SOYAD" to s.s("SOYAD"),
                    "ID_SUBE" to s.s("ID_SUBE").toInt(), "SUBEAD" to sube(s.s("ID_SUBE"))?.s("AD"), "ID_SINIF" to c!!.s("ID_SINIF").toInt(), "SINIFAD" to c.s("AD")).apply { telefonlar(this, s) }
            })
            "OgrencininSinavlariGetir2" -> liste(list("sinavlar").objects().filter { it.s("ID_OGRENCI") == r.p("ID_OGRENCI") }.map {
                it.deepCopy().apply { addProperty("ONYUZ", media(s("ONYUZ"))); addProperty("ARKAYUZ", media(s("ARKAYUZ"))) }
            })
            "AramaDurumListele" -> liste(list("aramaDurumlari").toList(), "AramaDurum")
            "AramaSebepListele" -> liste(list("aramaSebepleri").toList(), "AramaSebep")
            "PersonelTelefonListele" -> liste((user(r.p("TCKIMLIKNO"))?.getAsJsonArray("TELEFONLAR")?.toList() ?: emptyList()).map { obj("TELEFON" to it.asString) }, "KullaniciTelefon")
            "CmuAramaKaydet" -> aramaKaydet(r, me)
            "AramaKimAramis" -> liste(list("aramalar").objects().filter { it.s("ARAYAN_TCKIMLIKNO") == r.p("TCKIMLIKNO") }.reversed(), "AramaVeli")
            else -> error("Bilinmeyen istek: ${r.path}")
        }
    }

    private fun mesaj(m: JsonObject): JsonObject {
        val from = user(m.s("GONDEREN")); val to = user(m.s("KIME")); val about = user(m.s("KIMICIN"))
        val at = LocalDateTime.parse(m.s("TARIH").replace(' ', 'T').let { if (it.length == 16) "$it:00" else it })
        return obj("ID_MESAJ" to m.get("ID_MESAJ").asInt, "GONDEREN_TC" to from?.s("TCNO"), "GONDEREN_IDK" to (from?.s("ID_KULLANICI")?.toIntOrNull() ?: 0),
            "GONDERENAD" to from?.s("AD"), "GONDERENSOYAD" to from?.s("SOYAD"), "KYE_TARIH" to at.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")),
            "KYE_SAAT" to at.format(DateTimeFormatter.ofPattern("HH:mm")), "MESAJ" to m.s("MESAJ"), "BASLIK" to "", "RESIM" to "", "OKUNDU" to m.get("OKUNDU").asBoolean,
            "KIME_TC" to to?.s("TCNO"), "KIME_AD" to to?.s("AD"), "KIME_SOYAD" to to?.s("SOYAD"),
            "KIMICIN_TC" to about?.s("TCNO"), "KIMICIN_AD" to about?.s("AD"), "KIMICIN_SOYAD" to about?.s("SOYAD"))
    }

    private fun conversation(tc: String, other: String, about: String) = list("mesajlar").objects().filter {
        it.s("KIMICIN") == about && ((it.s("GONDEREN") == tc && it.s("KIME") == other) || (it.s("GONDEREN") == other && it.s("KIME") == tc))
    }.sortedByDescending { it.s("TARIH") }

    private fun mesajDetay(r: Request, tc: String): JsonObject {
        val all = conversation(tc, r.s("TCKIMLIKNO_KIME"), r.s("TCKIMLIKNO_KIMICIN"))
        val count = r.s("COUNT").toIntOrNull() ?: 0
        val shown = if (count > 0) all.take(count) else all
        shown.filter { it.s("KIME") == tc }.forEach { it.addProperty("OKUNDU", true) }
        return liste(shown.reversed().map { m ->
            val row = mesaj(m)
            obj("ID_MESAJ" to m.s("ID_MESAJ"), "KIM" to listOf(person(user(m.s("GONDEREN")))), "KIME" to listOf(person(user(m.s("KIME")))),
                "KIMICIN" to listOf(person(user(m.s("KIMICIN")))), "MESAJ" to listOf(obj("MESAJ" to m.s("MESAJ"), "KYE_TARIH" to row.s("KYE_TARIH"),
                    "KYE_SAAT" to row.s("KYE_SAAT"), "OKUNDU" to m.get("OKUNDU").asBoolean, "ID_MEDYATUR" to (m.s("ID_MEDYATUR").toIntOrNull() ?: 1), "GUID" to m.s("GUID"))))
        }, "MesajDetay")
    }

    /** A row of the teachers/students lists: the person, unread count and last message with them about the student. */
    private fun kisi(u: JsonObject, about: JsonObject, tc: String): JsonObject {
        val talk = conversation(tc, u.s("TCNO"), about.s("TCNO"))
        return obj("OKUNMAYANMESAJSAYISI" to talk.count { it.s("KIME") == tc && !it.get("OKUNDU").asBoolean },
            "TCKIMLIKNO_KIME" to u.s("TCNO"), "KIMEAD" to u.s("AD"), "KIMESOYAD" to u.s("SOYAD"),
            "TCKIMLIKNO_KIMICIN" to about.s("TCNO"), "KIMICINAD" to about.s("AD"), "KIMICINSOYAD" to about.s("SOYAD"),
            "SONMESAJ" to talk.take(1).map { val row = mesaj(it); obj("AD" to it.s("MESAJ"), "KYE_TARIH" to row.s("KYE_TARIH"), "KYE_SAAT" to row.s("KYE_SAAT")) })
    }

    private fun telefonlar(row: JsonObject, s: JsonObject) {
        row.addProperty("TELEFON", ogr(s)?.get("TELEFON")?.takeIf { !it.isJsonNull }?.asString)
        row.addProperty("SUBE_TEL", sube(s.s("ID_SUBE"))?.s("TELEFON"))
        row.add("VELI_TELEFONLAR", JsonArray().apply {
            parentsOf(s).forEach { p -> p.getAsJsonArray("TELEFONLAR")?.forEach { add(obj("TELEFON" to it.asString, "SAHIBI_ADSOYAD" to name(p), "SAHIBI_YAKINLIK" to p.s("YAKINLIK"))) } }
        })
    }

    private fun dersProgrami(day: String, lessonFilter: (JsonObject) -> Boolean): List<JsonObject> {
        val date = date(day) ?: return emptyList()
        return list("dersProgrami").objects().filter { it.get("GUN").asInt == date.dayOfWeek.value }.mapNotNull { row ->
            val l = lesson(row.get("ID_DERS").asInt)
            val etut = row.get("ETUT")?.asBoolean == true
            if (!lessonFilter(l) || (etut && list("iptalEtutler").objects().any { it.s("TARIH") == date.toString() && it.s("DERSSAAT") == row.s("DERSSAAT") && it.s("OGRETMEN") == l.s("OGRETMEN") })) null
            else obj("GUN" to row.s("GUN"), "DERSSAAT" to row.s("DERSSAAT"), "SINIFAD" to sinif(l.s("ID_SINIF"))?.s("AD"), "ID_SINIF" to l.s("ID_SINIF"),
                "DERS" to l.s("AD"), "OGRETMEN" to name(user(l.s("OGRETMEN"))), "OGRETMEN_IDK" to (user(l.s("OGRETMEN"))?.s("ID_KULLANICI")?.toInt() ?: 0),
                "ZOOM_LINK" to "", "KONULAR" to row.s("KONULAR"), "TARIH" to date.toString(), "DURUM_ID" to 0, "DURUM" to "", "ETUTMU" to (if (etut) 1 else 0), "BAS_BIT" to row.s("BAS_BIT"))
        }.sortedBy { it.s("DERSSAAT").toInt() }
    }

    private fun mufredat(r: Request) = list("mufredat").objects().filter { it.s("SINIFDUZEY") == r.p("SINIFDUZEY") && it.s("DERSAD") == r.p("DERSAD") }

    private fun mufredatKazanimlari(ids: String) = Regex("\\d+").findAll(ids).map { it.value }.toList().flatMap { id ->
        list("mufredat").objects().flatMap { m -> m.getAsJsonArray("KAZANIMLAR").objects().filter { it.s("ID_KAZANIM") == id }.map { m to it } }
    }

    private fun yoklamaListesi(r: Request): JsonObject {
        val saved = list("yoklamalar").objects().lastOrNull { it.s("ID_SINIF") == r.p("idSinif") && date(it.s("TARIH")) == date(r.s("tarih")) && it.s("DERSSAAT") == r.p("dersSaat") }
        return liste(studentsOf(r.p("idSinif")).map { s ->
            val status = saved?.getAsJsonArray("OGRENCIYOKLAMALAR")?.objects()?.firstOrNull { it.s("ID_SATISLAR") == ogr(s)!!.s("ID_SATISLAR") }?.s("ID_YOKLAMADURUM")
            obj("TCNO" to s.s("TCNO"), "AD" to s.s("AD"), "SOYAD" to s.s("SOYAD"), "OGRNO" to ogr(s)!!.s("OGRNO"), "ID_SATISLAR" to ogr(s)!!.s("ID_SATISLAR"), "TUR" to (status?.toIntOrNull() ?: 0))
        })
    }

    private fun yoklamaKaydet(r: Request): String {
        val sql = r.json?.get("SQLJSON")?.let { if (it.isJsonPrimitive) JsonParser.parseString(it.asString).asJsonObject else it.asJsonObject } ?: return "false"
        list("yoklamalar").add(sql)
        sql.getAsJsonArray("OGRENCIYOKLAMALAR")?.objects()?.filter { it.s("ID_YOKLAMADURUM") == "1" }?.forEach { row ->
            val s = users().firstOrNull { ogr(it)?.s("ID_SATISLAR") == row.s("ID_SATISLAR") } ?: return@forEach
            list("devamsizliklar").add(obj("ID_YOKLAMA" to id(), "OGRENCI" to ogr(s)!!.s("ID_OGRENCI"), "TARIH" to "${date(sql.s("TARIH"))}T00:00:00",
                "SIRA" to (sql.s("DERSSAAT").toIntOrNull() ?: 0), "TUR" to 1))
        }
        return "true"
    }

    private fun etutListesi(r: Request): JsonObject {
        val teacher = users().firstOrNull { it.s("ID_KULLANICI") == r.p("ID_ATANANOGRETMEN") } ?: return liste(emptyList())
        val day = date(r.s("TARIH")) ?: return liste(emptyList())
        val row = list("dersProgrami").objects().firstOrNull { it.get("GUN").asInt == day.dayOfWeek.value && it.s("DERSSAAT") == r.p("DERSSAAT") && it.get("ETUT")?.asBoolean == true &&
            lesson(it.get("ID_DERS").asInt).s("OGRETMEN") == teacher.s("TCNO") } ?: return liste(emptyList())
        val idDers = row.s("ID_DERS")
        return liste((data.getAsJsonObject("etutOgrencileri").getAsJsonArray(idDers)?.toList() ?: emptyList()).mapNotNull { student(it.asString) }.map { s ->
            val etutId = "$day-${r.s("DERSSAAT")}-${ogr(s)!!.s("ID_OGRENCI")}".hashCode() and 0x7fffffff
            obj("OGRENCI_TCNO" to s.s("TCNO"), "ID_OGRENCI" to ogr(s)!!.s("ID_OGRENCI"), "ID_SATISLAR" to ogr(s)!!.s("ID_SATISLAR"), "OGRENCI_ADSOYAD" to name(s),
                "ID_ETUTETKINLIK" to etutId, "ID_DERS" to idDers, "ETUT_TIP_ID" to 1,
                "DERSE_KATILDI" to (list("etutYoklamalari").objects().firstOrNull { it.s("ID_ETUTETKINLIK") == etutId.toString() }?.get("DERSE_KATILDI")?.asBoolean ?: true))
        })
    }

    private fun odevler(tc: String, idSinif: String?) = list("odevler").objects().filter { it.s("ID_SINIF") == idSinif && lesson(it.get("ID_DERS").asInt).s("OGRETMEN") == tc }
    private fun checked(o: JsonObject) = o.getAsJsonObject("DURUMLAR").entrySet().all { it.value.asJsonObject.get("ID_ODEVDURUM").asInt >= 0 }

    private fun odev(o: JsonObject, idOgrenci: String?): JsonObject {
        val l = lesson(o.get("ID_DERS").asInt)
        val durum = if (idOgrenci == null) (if (checked(o)) "Kontrol edildi" else "Kontrol edilmedi") else
            when (o.getAsJsonObject("DURUMLAR").get(idOgrenci).asJsonObject.get("ID_ODEVDURUM").asInt) {
                0 -> "Tam Yaptı"; 1 -> "Eksik Yaptı"; 2 -> "Yapmadı"; 3 -> "Geç Yaptı"; 4 -> "Diğer"; else -> "Kontrol edilmedi"
            }
        return obj("ID_ODEV" to o.get("ID_ODEV").asInt, "ADSOYAD" to name(user(l.s("OGRETMEN"))), "DERSAD" to l.s("AD"),
            "VERILIS_TARIH" to "${date(o.s("VTARIH"))}T00:00:00", "TESLIM_TARIH" to "${date(o.s("TTARIH"))}T00:00:00",
            "NOTLAR" to (idOgrenci?.let { o.getAsJsonObject("DURUMLAR").get(it).asJsonObject.s("ACIKLAMA") } ?: ""),
            "DURUM" to durum, "ACIKLAMA" to o.s("ACIKLAMA"), "DOSYA" to o.s("DOSYA"), "BASLIK" to o.s("BASLIK"))
    }

    private fun odevEkle(r: Request, tc: String): JsonObject {
        val students = r.json?.getAsJsonArray("OGRENCILER")?.map { it.asString } ?: emptyList()
        if (r.s("BASLIK").isBlank() || students.isEmpty()) return error("Başlık ve öğrenci seçimi zorunludur!")
        if (lessonsOf(tc).none { it.s("ID_DERS") == r.p("ID_DERS") && it.s("ID_SINIF") == r.p("ID_SINIF") }) return error("Bu sınıfa bu derste ödev verilemez!")
        list("odevler").add(obj("ID_ODEV" to id(), "ID_SINIF" to r.s("ID_SINIF"), "ID_DERS" to r.s("ID_DERS").toInt(), "BASLIK" to r.s("BASLIK"), "ACIKLAMA" to r.s("ACIKLAMA"),
            "VTARIH" to date(r.s("VTARIH")).toString(), "TTARIH" to date(r.s("TTARIH")).toString(), "DOSYA" to r.s("DOSYA"),
            "DURUMLAR" to JsonObject().apply { students.forEach { add(it, obj("ID_ODEVDURUM" to -1, "ACIKLAMA" to "")) } }))
        return liste(students.mapNotNull { student(it) }.map { obj("ID_OGRENCI" to ogr(it)!!.s("ID_OGRENCI"), "OGRENCIAD" to name(it)) })
    }

    private fun etkinlikler(r: Request, me: JsonObject): JsonObject {
        val from = date(r.s("BASTARIH"))!!; val to = date(r.s("BITTARIH"))!!
        val format = DateTimeFormatter.ofPattern("yyyy/MM/dd")
        val events = list("etkinlikler").objects().filter { (it.s("KULLANICI") == me.s("TCNO") || it.s("KULLANICI") == "*") &&
            !date(it.s("BASTARIH"))!!.isAfter(to) && !date(it.s("BITTARIH"))!!.isBefore(from) }.map {
            val start = date(it.s("BASTARIH"))!!; val end = date(it.s("BITTARIH"))!!
            obj("ID_ETKINLIK" to it.get("ID_ETKINLIK").asInt, "ID_ETKINLIKDETAY" to it.get("ID_ETKINLIK").asInt, "ETKINLIK_AD" to it.s("ETKINLIK_AD"),
                "ETKINLIK_ACIKLAMA" to it.s("ETKINLIK_ACIKLAMA"), "BASTARIH" to start.format(format), "BITTARIH" to end.format(format),
                "UZUNLUK" to (end.toEpochDay() - start.toEpochDay() + 1).toInt(), "RENK" to it.s("RENK"), "READONLY" to it.s("READONLY"))
        }
        val students = (listOfNotNull(ogr(me)?.s("ID_OGRENCI")) + childrenOf(me).map { ogr(it)!!.s("ID_OGRENCI") }).toSet()
        val absences = list("devamsizliklar").objects().filter { it.s("OGRENCI") in students && date(it.s("TARIH"))!!.let { d -> !d.isBefore(from) && !d.isAfter(to) } }
            .map { obj("ID_YOKLAMA" to it.get("ID_YOKLAMA").asInt, "TARIH" to it.s("TARIH"), "SIRA" to it.get("SIRA").asInt, "TUR" to it.get("TUR").asInt) }
        return obj("LISTE" to obj("ETKINLIKLER" to events, "DEVAMSIZLIKLAR" to absences))
    }

    private fun etkinlik(r: Request, e: JsonObject): JsonObject {
        listOf("ETKINLIK_AD", "ETKINLIK_ACIKLAMA", "RENK").forEach { e.addProperty(it, r.s(it)) }
        e.addProperty("BASTARIH", date(r.s("BASTARIH")).toString())
        e.addProperty("BITTARIH", date(r.s("BITTARIH")).toString())
        return e
    }

    private fun aramaKaydet(r: Request, me: JsonObject): JsonObject {
        val guid = r.s("GUID").ifBlank { UUID.randomUUID().toString() }
        val calls = list("aramalar")
        val call = calls.objects().firstOrNull { it.s("GUID") == guid } ?: obj("GUID" to guid).also { calls.add(it) }
        val about = user(r.p("TC_ARAMASEBEP"))
        call.addProperty("ARAMADURUM", list("aramaDurumlari").objects().firstOrNull { it.s("ID_ARAMADURUM") == r.p("ID_ARAMADURUM") }?.s("AD") ?: "Aranıyor")
        call.addProperty("ARAMASEBEP", list("aramaSebepleri").objects().firstOrNull { it.s("ID_ARAMASEBEP") == r.p("ID_ARAMASEBEP") }?.s("AD") ?: "")
        call.addProperty("ARANAN_ADSOYAD", r.s("ADSOYAD_ARANAN"))
        call.addProperty("KIMICIN_ADSOYAD", name(about))
        call.addProperty("ARANAN_TELEFON", r.s("TEL_ARANAN"))
        call.addProperty("ARAYAN_ADSOYAD", name(me))
        call.addProperty("ARAYAN_TCKIMLIKNO", me.s("TCNO"))
        call.addProperty("GORUSME_NOT", r.s("GORUSME_NOT"))
        if (!call.has("TARIH")) {
            call.addProperty("TARIH", now("dd.MM.yyyy"))
            call.addProperty("SAAT", now("HH:mm"))
            call.addProperty("KYE_TARIH", now("dd.MM.yyyy HH:mm"))
        }
        return obj("GUID" to guid)
    }

    private fun upload(r: Request): JsonObject {
        val (fileName, bytes) = r.parts.values.firstOrNull { it.first != null } ?: return obj("isSuccess" to false)
        if (r.p("SES") != null && !sessions.containsKey(r.s("SES"))) return error("Oturum Sonlandırıldı")
        val guid = UUID.randomUUID().toString()
        files[guid] = bytes
        val note = id()
        // a file sent in a conversation (UserID, the recipient as DosyaAdi, the student as Adi, the media type as Aciklama) is a message
        users().firstOrNull { it.s("ID_KULLANICI") == r.p("UserID") }?.let { from ->
            list("mesajlar").add(obj("ID_MESAJ" to note, "GONDEREN" to from.s("TCNO"), "KIME" to r.s("DosyaAdi"), "KIMICIN" to r.s("Adi"), "MESAJ" to fileName,
                "TARIH" to now("yyyy-MM-dd HH:mm:ss"), "OKUNDU" to false, "ID_MEDYATUR" to r.s("Aciklama"), "GUID" to guid))
        }
        return obj("isSuccess" to true, "FileName" to fileName, "FullFilePath" to "/files/$guid", "GUID" to guid, "ID_BILGINOT" to note.toString(),
            "idMedyaTur" to (r.s("Aciklama").toIntOrNull() ?: 0))
    }
}
