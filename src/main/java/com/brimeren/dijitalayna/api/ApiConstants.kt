/*
 * Holds every server address the app calls, as one singleton of string constants. Most endpoints
 * are compile-time constants built by joining BASE_URI, a controller segment ending in a slash,
 * and an action name. The attendance and QR login addresses are plain vals instead, chosen from
 * BaseApplication.isDigitalAyna() when the object is first touched. The S3 base address is
 * assembled the same way, from a bucket name and a folder prefix.
 */
package com.brimeren.dijitalayna.api

import com.brimeren.dijitalayna.base.BaseApplication

/**
 * As a Kotlin object it is initialized lazily on first access, so the variant-dependent vals below
 * are fixed from then on for the life of the process.
 */
object ApiConstants {
    internal val AWS_BucketName = "digitalayna"
    internal val AWS_FolderName = "damobile/"
    internal val URI_AWS_BASE = "https://" + AWS_BucketName + ".s3-eu-west-1.amazonaws.com/" + AWS_FolderName

    /**
     * Every const endpoint below starts with this prefix, so changing it moves all of them at
     * once. The prefix ends in a slash, so a controller segment can follow it directly.
     */
    const val BASE_URI = "https://www.schoolportal.example/MOBILAPI/api/"
    /**
     * Spelled out in full rather than concatenated, but the text equals BASE_URI +
     * CONTROLLER_FILEMANAGER + "UploadFile".
     */
    const val URI_UploadFile = "https://www.schoolportal.example/MOBILAPI/api/FileManager/UploadFile"

    // Attendance and QR login endpoints depend on which app variant is running
    val URI_YoklamaKaydet: String = if (BaseApplication.isDigitalAyna()) "https://service.attendance-host.example/YoklamaApi/api/KulturYoklama/YoklamaKaydet" else "https://service.attendance-host.example/YoklamaEraApi/api/KulturYoklama/YoklamaKaydet"
    /**
     * These are not const because the host path depends on a runtime call. Both branches differ
     * only in the YoklamaApi versus YoklamaEraApi segment.
     */
    val URI_YoklamaSinifOgrenciListesiGetir: String = if (BaseApplication.isDigitalAyna()) "https://service.attendance-host.example/YoklamaApi/api/KulturYoklama/YoklamaSinifOgrenciListesiGetir" else "https://service.attendance-host.example/YoklamaEraApi/api/KulturYoklama/YoklamaSinifOgrenciListesiGetir"

    /**
     * Unlike the attendance pair, the two branches here point at different hosts entirely, not
     * just different paths.
     */
    val URI_LOGIN_QrDogrula: String = if (BaseApplication.isDigitalAyna()) "https://www.schoolportal.example/API/Login/QrDogrula" else "https://intranet.partner-college.example/API/Login/QrDogrula"

    private const val BASE_CONTROLLER = ""
    private const val CONTROLLER_FILEMANAGER = "FileManager/"
    private const val CONTROLLER_LOGIN = "Login/"
    private const val CONTROLLER_MESAJLAR = "Mesajlar/"
    private const val CONTROLLER_BILDIRIM = "Bildirim/"
    private const val CONTROLLER_SLIDER = "Slider/"
    private const val CONTROLLER_MUFREDAT = "Mufredat/"
    private const val CONTROLLER_OGRENCILER = "Ogrenciler/"
    private const val CONTROLLER_OGRETMENLER = "Ogretmenler/"
    private const val CONTROLLER_DERSPROGRAMI = "DersProgrami/"
    private const val CONTROLLER_STORY = "Story/"
    private const val CONTROLLER_ODEVLER = "Odevler/"
    private const val CONTROLLER_SINAVLAR = "Sinavlar/"
    private const val CONTROLLER_ARAMA = "Arama/"
    private const val CONTROLLER_TECHPASS = "Techpass/"
    private const val CONTROLLER_ETUT_ETKINLIK = "EtutEtkinlik/"
    private const val CONTROLLER_MENU = "Menu/"
    private const val CONTROLLER_ETKINLIK = "Etkinlik/"

    /**
     * Because every part is a const, the Kotlin compiler folds each concatenation into a single
     * string literal and inlines it at use sites.
     */
    const val URI_SubeleriGetir = BASE_URI + CONTROLLER_LOGIN + "SubeleriGetir"
    const val URI_LOGIN_Login = BASE_URI + BASE_CONTROLLER + CONTROLLER_LOGIN + "Login"
    const val URI_TECHPASS_Login = BASE_URI + CONTROLLER_TECHPASS + "LoginTechPass"
    const val URI_FarkliOturumAc = BASE_URI + CONTROLLER_LOGIN + "FarkliOturumAc"
    const val URI_LogOut = BASE_URI + CONTROLLER_LOGIN + "LogOut"

    const val URI_TechPassKullaniciMi = BASE_URI + CONTROLLER_TECHPASS + "TechPassKullaniciMi"

    const val URI_UniteListeGetir = BASE_URI + CONTROLLER_MUFREDAT + "UniteListeGetir"
    const val URI_KonuListeGetir = BASE_URI + CONTROLLER_MUFREDAT + "KonuListeGetir"
    const val URI_KazanimListeGetir = BASE_URI + CONTROLLER_MUFREDAT + "KazanimListeGetir"
    const val URI_GunlukKazanimListeGetir = BASE_URI + CONTROLLER_MUFREDAT + "GunlukKazanimListeGetir"

    const val URI_SiniflariGetir = BASE_URI + CONTROLLER_LOGIN + "SiniflariGetir"
    const val URI_YetkiGruplariGetir = BASE_URI + CONTROLLER_LOGIN + "yetkiGruplariGetir"
    const val URI_KullanicilariGetir = BASE_URI + CONTROLLER_LOGIN + "KullanicilariGetir"
    const val URI_OgretmeninOgrencileriGetir2 = BASE_URI + CONTROLLER_OGRENCILER + "OgretmeninOgrencileriGetir2"
    const val URI_OgrencininOgretmenleriGetir2 = BASE_URI + CONTROLLER_OGRETMENLER + "OgrencininOgretmenleriGetir2"

    /**
     * Lesson-program lookups, split between the teacher and student views, all under the
     * DersProgrami controller.
     */
    const val URI_OgretmenDersProgramiGetirByDate = BASE_URI + CONTROLLER_DERSPROGRAMI + "OgretmenDersProgramiGetirByDate"
    const val URI_OgrenciDersProgramiGetirByDate = BASE_URI + CONTROLLER_DERSPROGRAMI + "OgrenciDersProgramiGetirByDate"
    const val URI_OgretmenSinifGetir = BASE_URI + CONTROLLER_DERSPROGRAMI + "OgretmenSinifGetir"

    const val URI_SliderGetir = BASE_URI + CONTROLLER_SLIDER + "SliderGetir"
    const val URI_GetStories = BASE_URI + CONTROLLER_STORY + "GetStories"

    const val URI_MenuGetir = BASE_URI + CONTROLLER_MENU + "MenuGetir"

    const val URI_OgrencininSinavlariGetir2 = BASE_URI + CONTROLLER_SINAVLAR + "OgrencininSinavlariGetir2"

    const val URI_MesajGonderenKisiSayisi = BASE_URI + CONTROLLER_MESAJLAR + "MesajGonderenKisiSayisi"
    const val URI_GelenMesajlariGetir = BASE_URI + CONTROLLER_MESAJLAR + "GelenMesajlariGetir"
    /**
     * Both unread-count endpoints end in the same action name, OkunmayanSayisi, and differ only in
     * controller, Mesajlar versus Bildirim.
     */
    const val URI_MesajOkunmayanSayisi = BASE_URI + CONTROLLER_MESAJLAR + "OkunmayanSayisi"
    const val URI_BildirimOkunmayanSayisi = BASE_URI + CONTROLLER_BILDIRIM + "OkunmayanSayisi"
    const val URI_MesajDetay = BASE_URI + CONTROLLER_MESAJLAR + "MesajDetay"
    const val URI_MesajEkle = BASE_URI + CONTROLLER_MESAJLAR + "MesajEkle"
    const val URI_MesajSil = BASE_URI + CONTROLLER_MESAJLAR + "MesajSil"
    const val URI_BildirimGetir = BASE_URI + CONTROLLER_BILDIRIM + "BildirimGetir"
    const val URI_BildirimOkunduOlarakIsaretle = BASE_URI + CONTROLLER_BILDIRIM + "OkunduOlarakIsaretle"

    /**
     * The Etkinlik controller gets a full set of four actions: fetch, add, update and delete.
     */
    const val URI_ETKINLIK_Getir = BASE_URI + CONTROLLER_ETKINLIK + "Getir"
    const val URI_ETKINLIK_Ekle = BASE_URI + CONTROLLER_ETKINLIK + "Ekle"
    const val URI_ETKINLIK_Guncelle = BASE_URI + CONTROLLER_ETKINLIK + "Guncelle"
    const val URI_ETKINLIK_Sil = BASE_URI + CONTROLLER_ETKINLIK + "Sil"

    const val URI_OgretmenSinifOgrencileriniGetir = BASE_URI + CONTROLLER_ODEVLER + "OgretmenSinifOgrencileriniGetir"
    const val URI_OdevEkle = BASE_URI + CONTROLLER_ODEVLER + "OdevEkle"
    const val URI_OgretmenDersListesiGetir = BASE_URI + CONTROLLER_ODEVLER + "OgretmenDersListesiGetir"
    const val URI_OgretmenSiniflariGetir = BASE_URI + CONTROLLER_ODEVLER + "OgretmenSiniflariGetir"
    const val URI_OgretmenOdevKontrolGuncelle = BASE_URI + CONTROLLER_ODEVLER + "OgretmenOdevKontrolGuncelle"
    const val URI_OgrenciOkunamisOdevSayisiGetir = BASE_URI + CONTROLLER_ODEVLER + "OgrenciOkunamisOdevSayisiGetir"
    const val URI_OgrenciOdevGetir = BASE_URI + CONTROLLER_ODEVLER + "OgrenciOdevGetir"
    const val URI_OgretmenOdevGetir = BASE_URI + CONTROLLER_ODEVLER + "OgretmenOdevGetir"
    const val URI_OgretmenOdevGetirWithFilter = BASE_URI + CONTROLLER_ODEVLER + "OgretmenOdevGetirWithFilter"
    /**
     * This one is built on the Mesajlar controller, even though it is listed among the Odevler
     * endpoints.
     */
    const val URI_BilgiNotDokumanEkle = BASE_URI + CONTROLLER_MESAJLAR + "BilgiNotDokumanEkle"
    const val URI_OgretmenOdevKontrolListesiGetir = BASE_URI + CONTROLLER_ODEVLER + "OgretmenOdevKontrolListesiGetir"

    const val URI_OgrenciVeliGetir = BASE_URI + CONTROLLER_OGRENCILER + "OgrenciVeliGetir"
    const val URI_OgrenciAdSoyadArama = BASE_URI + CONTROLLER_OGRENCILER + "OgrenciAdSoyadArama"

    /**
     * All call-related endpoints share the Arama controller. Their constant names use mixed
     * capitalization, but the paths they produce keep the action text exactly as written.
     */
    const val URI_AramaKimAramis = BASE_URI + CONTROLLER_ARAMA + "AramaKimAramis"
    const val URI_ARAMADURUMLISTELE = BASE_URI + CONTROLLER_ARAMA + "AramaDurumListele"
    const val URI_ARAMASEBEPLISTELE = BASE_URI + CONTROLLER_ARAMA + "AramaSebepListele"
    const val URI_CMUARAMAKAYDET = BASE_URI + CONTROLLER_ARAMA + "CmuAramaKaydet"
    const val URI_PERSONELTELEFONLISTELE = BASE_URI + CONTROLLER_ARAMA + "PersonelTelefonListele"

    /**
     * Note that these YoklamaListesi and YoklamaGuncelle addresses go to the EtutEtkinlik
     * controller on BASE_URI, not to the variant-dependent attendance host above.
     */
    const val URI_OgretmenEtutSil = BASE_URI + CONTROLLER_ETUT_ETKINLIK + "OgretmenEtutSil"
    const val URI_YoklamaListesi = BASE_URI + CONTROLLER_ETUT_ETKINLIK + "YoklamaListesi"
    const val URI_YoklamaGuncelle = BASE_URI + CONTROLLER_ETUT_ETKINLIK + "YoklamaGuncelle"
}
