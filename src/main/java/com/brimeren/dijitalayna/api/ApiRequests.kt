/*
 * Groups calls to the school web API behind one method per endpoint, plus a direct S3 upload and a
 * multipart file upload. Most methods start from getStandartParams, which copies KID and SES from
 * the current session. They add their own keys and pass the map, or a JSON body, to one of the
 * call helpers together with a loading text, an error text and a callback object built from the
 * caller's listener. The helpers show a spinner when a loading text is given and send the request
 * through APIService. They then either hand the response over raw (null error text) or route it
 * through checkResponse, which detects a HATA field, logs out on a terminated session and shows
 * error dialogs. The parse helpers at the end flatten class and student JSON into MesajListe rows.
 */
package com.brimeren.dijitalayna.api

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.Toast
import com.afollestad.materialdialogs.utils.MDUtil
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.brimeren.dijitalayna.R
import com.brimeren.dijitalayna.activities.LoginActivity
import com.brimeren.dijitalayna.base.BaseApplication
import com.brimeren.dijitalayna.base.session.SessionManager
import com.brimeren.dijitalayna.base.session.User
import com.brimeren.dijitalayna.base.session.UserType
import com.brimeren.dijitalayna.call.model.AramaDurum
import com.brimeren.dijitalayna.call.model.AramaSebep
import com.brimeren.dijitalayna.call.model.KullaniciTelefon
import com.brimeren.dijitalayna.chat.ChatPerson
import com.brimeren.dijitalayna.chat.MesajDetay
import com.brimeren.dijitalayna.chat.MesajListe
import com.brimeren.dijitalayna.chat.Not
import com.brimeren.dijitalayna.chat.Sonmesaj
import com.brimeren.dijitalayna.chat.Telefon
import com.brimeren.dijitalayna.chat.model.Dokuman
import com.brimeren.dijitalayna.firebase.NotificationMgr
import com.brimeren.dijitalayna.models.AramaVeli
import com.brimeren.dijitalayna.models.Banner
import com.brimeren.dijitalayna.models.Bildirim
import com.brimeren.dijitalayna.models.Ders
import com.brimeren.dijitalayna.models.DersProgram
import com.brimeren.dijitalayna.models.Devamsizlik
import com.brimeren.dijitalayna.models.GunlukMufredat
import com.brimeren.dijitalayna.models.Kazanim
import com.brimeren.dijitalayna.models.Konu
import com.brimeren.dijitalayna.models.Menu
import com.brimeren.dijitalayna.models.Mesaj
import com.brimeren.dijitalayna.models.Odev
import com.brimeren.dijitalayna.models.OdevDurum
import com.brimeren.dijitalayna.models.Sinav
import com.brimeren.dijitalayna.models.Sinif
import com.brimeren.dijitalayna.models.Student
import com.brimeren.dijitalayna.models.Sube
import com.brimeren.dijitalayna.models.SubeOgrenci
import com.brimeren.dijitalayna.models.TakvimEtkinlik
import com.brimeren.dijitalayna.models.Unite
import com.brimeren.dijitalayna.models.Yoklama
import com.brimeren.dijitalayna.story.data.StoryModel
import com.quavatra.techlib.api.APIService
import com.quavatra.techlib.api.ServerRedirect
import com.quavatra.techlib.api.InternetChecker
import com.quavatra.techlib.utils.AppUtils
import java.io.File
import java.io.IOException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * A singleton with no state besides the log tag, so every request reads the session afresh through
 * SessionManager. The request methods return Unit and deliver results only through their listeners
 * or callback objects.
 */
object ApiRequests {

    /**
     * Tag used by every AppUtils.writeLog and writeEx call in this object.
     */
    private const val TAG: String = "DA_ApiRequests"

    /**
     * Sends one file to the bucket and folder named in ApiConstants, under the key fileUrl. The
     * optional dialog belongs to the caller: it receives percentage progress and is dismissed here
     * only on success.
     */
    internal fun amazonUpload(file: File, fileUrl: String, dialog: ProgressDialog?, context: Context, function: ((Boolean) -> Unit)?) {
        // Each credential is stored as two string-array resources. Every array is joined with no
        // separator and the second half is appended to the first, so the order of the four reads
        // matters.
        val accessKey1 = context.resources.getStringArray(R.array.akey1)
        val accessKey2 = context.resources.getStringArray(R.array.akey2)
        val secretKey1 = context.resources.getStringArray(R.array.skey1)
        val secretKey2 = context.resources.getStringArray(R.array.skey2)
        val awsAccessKeyId = accessKey1.joinToString("").plus(accessKey2.joinToString(""))
        val secretKey = secretKey1.joinToString("").plus(secretKey2.joinToString(""))
        APIService.amazonUpload(awsAccessKeyId, secretKey, ApiConstants.AWS_BucketName, ApiConstants.AWS_FolderName, fileUrl, file, context,
                object: AmazonUploadCallback {
                    override fun onUploadComplete(state: TransferState?) {
                        // Only COMPLETED closes the dialog and reports true. Any other state
                        // passed here leaves the dialog open and reports false, so the caller must
                        // dismiss it on failure.
                        if (state == TransferState.COMPLETED)
                            dialog?.dismiss()
                        function?.invoke(state == TransferState.COMPLETED)
                    }
                    override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                        // Integer percentage: 512 of 2048 bytes gives 512*100/2048 = 25. The
                        // multiplication happens in Long before the result is narrowed to Int.
                        dialog?.progress = (bytesCurrent * 100 / bytesTotal).toInt()
                    }
                })
    }

    /**
     * Posts a call record built from the given fields. The caller chooses both texts: a null
     * loadingMessage skips the spinner, and a null errorMessage skips checkResponse, so the raw
     * response reaches the callback.
     */
    fun aramaKaydet(adSoyadAranan: String, telArayan: String, telAranan: String, tcKimIcin: String, guid: String, idAramaDurum: String, idAramaSebep: String, gorusmeNot: String, subeTel: String,
                    context: Context? = null, loadingMessage: String?, errorMessage: String?,
                    function: ((String?) -> Unit)? = null){

        AppUtils.writeLog(TAG, "->aramaKaydet(adSoyadAranan: $adSoyadAranan, telArayan: $telArayan, telAranan: $telAranan, tcKimIcin: $tcKimIcin, guid: $guid, " +
                "idAramaDurum: $idAramaDurum, idAramaSebep: $idAramaSebep, gorusmeNot: $gorusmeNot)")

        // The session keys come first, and the call-specific keys below go into the same fresh
        // map. tcKimIcin is sent under the key TC_ARAMASEBEP.
        val params = getStandartParams()
        params["ADSOYAD_ARANAN"] = adSoyadAranan
        params["TEL_ARAYAN"] = telArayan
        params["TEL_ARANAN"] = telAranan
        params["TC_ARAMASEBEP"] = tcKimIcin
        params["GUID"] = guid
        params["ID_ARAMADURUM"] = idAramaDurum
        params["ID_ARAMASEBEP"] = idAramaSebep
        params["GORUSME_NOT"] = gorusmeNot
        params["SUBE_TEL"] = subeTel

        // function is optional. It is wrapped in AramaKaydetCallback, and that object is what
        // receives the response.
        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Arama/CmuAramaKaydet", params, loadingMessage, errorMessage, context,
                AramaKaydetCallback(function))

    }

    /**
     * Fetches the AramaDurum list with only the session keys. The same error text is given to the
     * helper and to the callback object.
     */
    fun aramaDurumListele(context: Context?, responseListener: (Array<AramaDurum>?) -> Unit) {
        AppUtils.writeLog(TAG, "->aramaDurumListele()")

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Arama/AramaDurumListele", getStandartParams(), "Arama durum listeleniyor, lütfen bekleyin", "Liste sunucudan alınırken hata oluştu!", context,
                AramaDurumListeleCallback(context, "Liste sunucudan alınırken hata oluştu!", responseListener))

    }

    /**
     * Fetches AramaSebep entries for tcAramaSebep, which is sent under TC_ARAMASEBEP.
     */
    fun aramaSebepListele(tcAramaSebep: String, context: Context?,
                          responseListener: (Array<AramaSebep>?) -> Unit) {
        AppUtils.writeLog(TAG, "->aramaSebepListele()")

        val params = getStandartParams()
        params["TC_ARAMASEBEP"] = tcAramaSebep

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Arama/AramaSebepListele", params, "Arama sebepleri listeleniyor, lütfen bekleyin", "Liste sunucudan alınırken hata oluştu!", context,
                AramaSebepListeleCallback(context, "Liste sunucudan alınırken hata oluştu!", responseListener))

    }

    /**
     * Shorthand for aramaKaydet with fixed Turkish loading and error texts. The listener is
     * wrapped twice: AramaYapVeKaydetCallback becomes aramaKaydet's function, which aramaKaydet
     * then wraps in AramaKaydetCallback.
     */
    fun aramaYapVeKaydet(adSoyadAranan: String, telArayan: String, telAranan: String, tcKimIcin: String, guid: String, idAramaDurum: String, idAramaSebep: String, gorusmeNot: String, subeTel: String,
                         context: Context? = null, function: ((String?) -> Unit)? = null) {

        AppUtils.writeLog(TAG, "->aramaYapVeKaydet(adSoyadAranan: $adSoyadAranan, telArayan: $telArayan, telAranan: $telAranan, tcKimIcin: $tcKimIcin, guid: $guid, " +
                "idAramaDurum: $idAramaDurum, idAramaSebep: $idAramaSebep, gorusmeNot: $gorusmeNot, subeTel:$subeTel)")

        aramaKaydet(adSoyadAranan, telArayan, telAranan, tcKimIcin, guid, idAramaDurum, idAramaSebep, gorusmeNot, subeTel, context, "Arama Başlatılıyor, Lütfen Bekleyin.", "Arama başlatılırken beklenmedik bir hata oluştu!",
                AramaYapVeKaydetCallback(function))

    }

    /**
     * Fetches the Bildirim list for the session user. Only KID and SES are sent.
     */
    fun bildirimGetir(context: Context?, responseListener: (Array<Bildirim>?) -> Unit) {
        AppUtils.writeLog(TAG, "->bildirimGetir()")

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Bildirim/BildirimGetir", getStandartParams(), "Bildirimler listeleniyor, lütfen bekleyin", "Liste getirilirken beklenmedik bir hata oluştu!", context,
                BildirimGetirCallback(context, "Liste getirilirken beklenmedik bir hata oluştu!", responseListener))

    }

    /**
     * Both texts are null, so no spinner is shown. The raw response, including any HATA field,
     * goes straight to BildirimOkunduCallback without passing through checkResponse.
     */
    fun bildirimOkunduOlarakIsaretle(bildirimID: Int, context: Context?, function: ((Boolean) -> Unit)? = null) {
        AppUtils.writeLog(TAG, "->bildirimOkunduOlarakIsaretle()")

        val params = getStandartParams()
        params["ID_BILDIRIM"] = bildirimID

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Bildirim/OkunduOlarakIsaretle", params, null, null, context,
                BildirimOkunduCallback(function))

    }

    /**
     * Sends a new Etkinlik, with ID_KULLANICI taken from the current user's kid.
     */
    fun etkinlikEkle(ad: String, aciklama: String, basTarih: String, bitTarih: String, renk: String, context: Context?,
                     responseListener: (Boolean) -> Unit) {
        AppUtils.writeLog(TAG, "->etkinlikEkle()")

        val params = getStandartParams()
        params["ETKINLIK_AD"] = ad
        params["ETKINLIK_ACIKLAMA"] = aciklama
        params["BASTARIH"] = basTarih
        params["BITTARIH"] = bitTarih
        // The !! throws a NullPointerException when nobody is logged in, and this happens before
        // any request is sent.
        params["ID_KULLANICI"] = SessionManager.getCurrentUser()?.kid!!
        params["RENK"] = renk

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Etkinlik/Ekle", params, "Etkinlik oluşturuluyor, lütfen bekleyin", "Etkinlik oluşturulurken beklenmedik bir hata oluştu!", context,
                EtkinlikEkleCallback(responseListener))

    }

    /**
     * Fetches Etkinlik entries between the two date strings. The listener takes two arrays,
     * TakvimEtkinlik and Devamsizlik, and both come from this one response.
     */
    fun etkinlikGetir(basTarih: String, bitTarih: String, context: Context?,
                      responseListener: (Array<TakvimEtkinlik>?, Array<Devamsizlik>?) -> Unit) {
        AppUtils.writeLog(TAG, "->etkinlikGetir(bas:$basTarih, bit:$bitTarih)")

        val params = getStandartParams()
        params["BASTARIH"] = basTarih
        params["BITTARIH"] = bitTarih

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Etkinlik/Getir", params, "Etkinlikler listeleniyor, lütfen bekleyin", "Etkinlikler getirilirken beklenmedik bir hata oluştu!", context,
                EtkinlikGetirCallback(context, "Etkinlikler getirilirken beklenmedik bir hata oluştu!", responseListener))

    }

    /**
     * Sends the same fields as etkinlikEkle plus ID_ETKINLIK, but without ID_KULLANICI.
     */
    fun etkinlikGuncelle(idEtkinlik: Int, ad: String, aciklama: String, basTarih: String, bitTarih: String, renk: String, context: Context?,
                         responseListener: (Boolean) -> Unit) {
        AppUtils.writeLog(TAG, "->etkinlikGuncelle()")

        val params = getStandartParams()
        params["ID_ETKINLIK"] = idEtkinlik
        params["ETKINLIK_AD"] = ad
        params["ETKINLIK_ACIKLAMA"] = aciklama
        params["BASTARIH"] = basTarih
        params["BITTARIH"] = bitTarih
        params["RENK"] = renk

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Etkinlik/Guncelle", params, "Etkinlik güncelleniyor, lütfen bekleyin", "Etkinlik güncellenirken beklenmedik bir hata oluştu!", context,
                EtkinlikGuncelleCallback(responseListener))

    }

    /**
     * Sends only the event id. The listener gets a Boolean through EtkinlikSilCallback.
     */
    fun etkinlikSil(idEtkinlik: Int, context: Context?, responseListener: (Boolean) -> Unit) {
        AppUtils.writeLog(TAG, "->etkinlikSil()")

        val params = getStandartParams()
        params["ID_ETKINLIK"] = idEtkinlik

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Etkinlik/Sil", params, "Etkinlik iptal ediliyor, lütfen bekleyin", "Etkinlik iptal edilirken hata oluştu!", context,
                EtkinlikSilCallback(responseListener))

    }

    fun etutYoklamaKaydet(prmJson: JSONObject, context: Context?, responseListener: (Boolean?) -> Unit) {
        AppUtils.writeLog(TAG, "->yoklamaKaydet()")

        // KID and SES are added to the caller's own object. The session values are read with !!,
        // which throws when no user is logged in. kid must also be numeric, or toInt throws.
        prmJson.put("KID", SessionManager.getCurrentUser()?.kid!!.toInt())
        prmJson.put("SES", SessionManager.getCurrentUser()?.oturum)

        // The org.json object is serialised and reparsed because the JSON helpers take a Gson
        // JsonObject. The empty error text means a HATA answer shows no dialog, yet the callback
        // still receives null.
        callPostJsonRespJson("https://www.school-app.example/MOBILAPI/api/EtutEtkinlik/YoklamaGuncelle", JsonParser().parse(prmJson.toString()) as JsonObject, "Kaydediliyor, lütfen bekleyin", "", context,
                EtutYoklamaKaydetCallback(responseListener))

    }

    /**
     * Sends tcNo as TCNO alongside the current KID and SES. The callback object also gets the
     * context and the error text.
     */
    fun farkliOturumAc(context: Context?, tcNo: String, responseListener: (User?) -> Unit) {
        AppUtils.writeLog(TAG, "->farkliOturumAc()")

        val params = getStandartParams()
        params["TCNO"] = tcNo

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Login/FarkliOturumAc", params, "Giriş yapılıyor, lütfen bekleyin", "Giriş İşlemi Başarısız!", context,
                FarkliOturumAcCallback(responseListener, context, "Giriş İşlemi Başarısız!"))

    }

    /**
     * Fetches Mesaj items with the session keys only.
     */
    fun gelenMesajlariGetir(context: Context?, responseListener: (Array<Mesaj>?) -> Unit) {
        AppUtils.writeLog(TAG, "->gelenMesajlariGetir()")

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Mesajlar/GelenMesajlariGetir", getStandartParams(), "Mesajlar listeleniyor, lütfen bekleyin", "Liste getirilirken beklenmedik bir hata oluştu!", context,
                GelenMesajlariGetirCallback(context, "Liste getirilirken beklenmedik bir hata oluştu!", responseListener))

    }

    /**
     * Unlike the other calls, this one names its session keys UserID and SessionGUID. With no user
     * or no session, the listener gets an empty array at once and no request is sent.
     */
    fun getStories(responseListener: (Array<StoryModel>) -> Unit) {
        AppUtils.writeLog(TAG, "->getStories()")

        val kid = SessionManager.getCurrentUser()?.kid
        val oturum = SessionManager.getCurrentUser()?.oturum
        if (kid != null && oturum != null) {
            val params: HashMap<String, Any?> = hashMapOf("UserID" to kid, "SessionGUID" to oturum)
            // No context is passed, so no spinner or dialog appears. The empty error text still
            // routes the answer through checkResponse. A HATA gives GetStoriesCallback null,
            // except for a terminated session, which clears the local session without starting
            // LoginActivity because the context is null.
            callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Story/GetStories", params, null, "", null,
                    GetStoriesCallback(responseListener))
        } else {
            responseListener.invoke(arrayOf())
        }

    }

    /**
     * Fetches GunlukMufredat rows for the given SINIFDUZEY, DERSAD and ID_SINIF, all sent as
     * strings.
     */
    fun gunlukKazanimListeGetir(sinifDuzey: String, dersAd: String, idSinif: String, context: Context?,
                                responseListener: (Array<GunlukMufredat>?) -> Unit) {
        AppUtils.writeLog(TAG, "->gunlukKazanimListeGetir()")

        val params = getStandartParams()
        params["SINIFDUZEY"] = sinifDuzey
        params["DERSAD"] = dersAd
        params["ID_SINIF"] = idSinif

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Mufredat/GunlukKazanimListeGetir", params, "Günlük plan yükleniyor, lütfen bekleyin", "Günlük plan getirilirken beklenmedik bir hata oluştu!", context,
                GunlukKazanimListeGetirCallback(context, "Günlük plan getirilirken beklenmedik bir hata oluştu!", responseListener))

    }

    /**
     * Works like gunlukKazanimListeGetir, adding UNITE and KONU to the keys.
     */
    fun kazanimListeGetir(sinifDuzey: String, dersAd: String, uniteAd: String, konuAd: String, idSinif: String, context: Context?,
                          responseListener: (Array<Kazanim>?) -> Unit) {
        AppUtils.writeLog(TAG, "->kazanimListeGetir()")

        val params = getStandartParams()
        params["SINIFDUZEY"] = sinifDuzey
        params["DERSAD"] = dersAd
        params["UNITE"] = uniteAd
        params["KONU"] = konuAd
        params["ID_SINIF"] = idSinif

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Mufredat/KazanimListeGetir", params, "Kazanımlar listeleniyor, lütfen bekleyin", "Liste getirilirken beklenmedik bir hata oluştu!", context,
                KazanimListeGetirCallback(context, "Liste getirilirken beklenmedik bir hata oluştu!", responseListener))

    }

    /**
     * Sends the session user's tcKimlikNo as TCKIMLIKNO and receives AramaVeli rows.
     */
    fun kimAramisListe (context: Context?, responseListener: (Array<AramaVeli>?) -> Unit) {
        AppUtils.writeLog(TAG, "->kimAramisListe()")

        val params = getStandartParams()
        params["TCKIMLIKNO"] = SessionManager.getCurrentUser()?.tcKimlikNo.toString()

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Arama/AramaKimAramis", params, "Geçmiş aramalar listeleniyor, lütfen bekleyin", "Liste sunucudan alınırken hata oluştu!", context,
                KimAramisListeCallback(context, "Liste sunucudan alınırken hata oluştu!", responseListener))

    }

    /**
     * Sends the same keys as kazanimListeGetir, without KONU.
     */
    fun konuListeGetir(sinifDuzey: String, dersAd: String, uniteAd: String, idSinif: String, context: Context?,
                       responseListener: (Array<Konu>?) -> Unit) {

        AppUtils.writeLog(TAG, "->konuListeGetir()")

        val params = getStandartParams()
        params["SINIFDUZEY"] = sinifDuzey
        params["DERSAD"] = dersAd
        params["UNITE"] = uniteAd
        params["ID_SINIF"] = idSinif

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Mufredat/KonuListeGetir", params, "Konular listeleniyor, lütfen bekleyin", "Liste getirilirken beklenmedik bir hata oluştu!", context,
                KonuListeGetirCallback(context, "Liste getirilirken beklenmedik bir hata oluştu!", responseListener))

    }

    /**
     * All three filters are strings passed through unchanged. The result is an array of User
     * records.
     */
    fun kullanicilariGetir(idSube: String, idSinif: String, idYetkiGrup: String, context: Context?,
    responseListener: (Array<User>?) -> Unit) {

        AppUtils.writeLog(TAG, "->kullanicilariGetir()")

        val params = getStandartParams()
        params["ID_SUBE"] = idSube
        params["ID_SINIF"] = idSinif
        params["ID_YETKIGRUP"] = idYetkiGrup

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Login/KullanicilariGetir", params, "Kişiler listeleniyor, lütfen bekleyin", "Kişiler getirilirken beklenmedik bir hata oluştu!", context,
                KullanicilariGetirCallback(context, "Kişiler getirilirken beklenmedik bir hata oluştu!", responseListener))

    }

    /**
     * Login has no session yet, so the map is built by hand instead of from getStandartParams.
     * DEVICE_ID starts as the text "1" and is replaced only when AppUtils.getDeviceId returns a
     * value. FCM_TOKEN is whatever NotificationMgr last stored, and it may be null.
     */
    fun loginWithPassword(username: String, password: String, context: Context, responseListener: (User?) -> Unit) {
        AppUtils.writeLog(TAG, "->loginWithPassword()")

        val params: HashMap<String, Any?> = hashMapOf("TCKIMLIKNO" to username, "SIFRE" to password, "DEVICE_ID" to "1", "FCM_TOKEN" to NotificationMgr.lastToken)
        AppUtils.getDeviceId(context)?.let { params["DEVICE_ID"] = it }

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Login/Login", params, "Giriş yapılıyor, lütfen bekleyin", "Giriş İşlemi Başarısız!", context,
                LoginWithPasswordCallback(responseListener, context, "Giriş İşlemi Başarısız!"))

    }

    /**
     * Same shape as loginWithPassword, but the credential is the session string in OTURUM, and
     * ID_UYGULAMA is sent as text.
     */
    fun loginWithTechpass(oturum_tp: String, context: Context, responseListener: (User?) -> Unit) {
        AppUtils.writeLog(TAG, "->loginWithTechpass()")

        val params: HashMap<String, Any?> = hashMapOf("OTURUM" to oturum_tp, "ID_UYGULAMA" to BaseApplication.ID_UYGULAMA.toString(), "DEVICE_ID" to "1", "FCM_TOKEN" to NotificationMgr.lastToken)
        AppUtils.getDeviceId(context)?.let { params["DEVICE_ID"] = it }

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Techpass/LoginTechPass", params, "Giriş yapılıyor, lütfen bekleyin", "Giriş İşlemi Başarısız!", context,
                LoginWithTechpassCallback(responseListener, context, "Giriş İşlemi Başarısız!"))

    }

    /**
     * With a null context, this returns function(false) at once and sends no request.
     */
    fun logoutRequestUser(context: Context?, function: ((Boolean) -> Unit)? = null) {
        AppUtils.writeLog(TAG, "->logoutRequestUser()")

        if (context != null) {
            // The !! throws when getCurrentUser returns null, so a current user must still be
            // present when this runs.
            val params: HashMap<String, Any?> = hashMapOf("SES" to SessionManager.getCurrentUser()!!.oturum, "ID_UYGULAMA" to BaseApplication.ID_UYGULAMA.toString())
            AppUtils.getDeviceId(context)?.let { params["DEVICE_ID"] = it }

            // The context is not passed on, so no spinner or dialog appears. With both texts null,
            // the raw response goes to LogoutRequestUserCallback.
            callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Login/LogOut", params, null, null, null,
                    LogoutRequestUserCallback(function))
        } else {
            function?.invoke(false)
        }

    }

    /**
     * ID_YETKIGRUP comes from the user type that SessionManager reports as selected for this
     * context, which is why context is non-null here.
     */
    fun menuGetir(context: Context, responseListener: (Array<Menu>?) -> Unit) {
        AppUtils.writeLog(TAG, "->menuGetir()")

        val params = getStandartParams()
        params["ID_YETKIGRUP"] = SessionManager.getSelectedUserType(context).idYetkigrup.toString()

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Menu/MenuGetir", params, "Menüler listeleniyor, lütfen bekleyin", "Menüler getirilirken beklenmedik bir hata oluştu!", context,
                MenuGetirCallback(context, "Menüler getirilirken beklenmedik bir hata oluştu!", responseListener))

    }

    /**
     * Fetches MesajDetay rows for the TCKIMLIKNO_KIME and TCKIMLIKNO_KIMICIN pair, with COUNT
     * passed as a string.
     */
    fun mesajDetay(_kime: String, _kimIcin: String, count: String, context: Context?, responseListener: (ArrayList<MesajDetay>?) -> Unit) {
        AppUtils.writeLog(TAG, "->mesajDetay()")

        val params = getStandartParams()
        params["TCKIMLIKNO_KIME"] = _kime
        params["TCKIMLIKNO_KIMICIN"] = _kimIcin
        params["COUNT"] = count

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Mesajlar/MesajDetay", params, "Mesajlar listeleniyor, lütfen bekleyin", "Mesajlar getirilirken beklenmedik bir hata oluştu!", context,
                MesajDetayCallback(responseListener))

    }

    /**
     * Posts the Not's content. The number pair comes from the contact list, but the loop
     * overwrites both values on every entry. With three contacts, only the third one's pair is
     * sent.
     */
    fun mesajEkle(not: Not, responseListener: (Not?) -> Unit) {
        AppUtils.writeLog(TAG, "->mesajEkle()")

        var not_kimeTCNO: String? = null
        var not_kimicinTCNO: String? = null
        not.notContactList?.forEach { v ->
            not_kimeTCNO = v.not_TCNO_Kime
            not_kimicinTCNO = v.not_TCNO_Kimicin
        }

        // A null or empty contact list, or a last entry missing either number, ends here with null
        // and no request.
        if (not_kimeTCNO == null || not_kimicinTCNO == null) {
            responseListener.invoke(null)
            return
        }

        val params = getStandartParams()
        // These !! only restate the check above. The vars are captured and changed inside the
        // lambda, so Kotlin cannot smart-cast them.
        params["TCKIMLIKNO_KIME"] = not_kimeTCNO!!
        params["TCKIMLIKNO_KIMICIN"] = not_kimicinTCNO!!
        params["MESAJ"] = not.content
        // No context and an empty error text: failures stay silent and MesajEkleCallback gets
        // null.
        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Mesajlar/MesajEkle", params, null, "", null,
                MesajEkleCallback(responseListener))

    }

    /**
     * Silent call with no context, spinner or dialog. Only the session keys are sent.
     */
    fun mesajGonderenKisiSayisi(responseListener: (Int?) -> Unit) {
        AppUtils.writeLog(TAG, "->mesajGonderenKisiSayisi()")

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Mesajlar/MesajGonderenKisiSayisi", getStandartParams(), null, "", null,
                MesajGonderenKisiSayisiCallback(responseListener))

    }

    /**
     * Deletes by ID_BILGINOT. function is optional.
     */
    fun mesajSil(messageID: String, context: Context?, function: ((Boolean) -> Unit)? = null) {
        AppUtils.writeLog(TAG, "->mesajSil()")

        val params = getStandartParams()
        params["ID_BILGINOT"] = messageID
        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Mesajlar/MesajSil", params, "Mesaj siliniyor, lütfen bekleyin", "Mesaj silinirken beklenmedik bir hata oluştu!", context,
                MesajSilCallback(function))

    }

    /**
     * Builds a JSON body rather than a form map. KID is converted to Int here: a non-numeric kid
     * throws NumberFormatException, and !! throws when no user is logged in.
     */
    fun odevEkle(baslik: String, aciklama: String, sinifID: Int, dersID: Int, dosya: String?,
                 vTarih: String, tTarih: String, ogrIds: IntArray,
                 context: Context?, responseListener: (Array<Student>?) -> Unit) {
        AppUtils.writeLog(TAG, "->odevEkle()")

        val params = JSONObject()
        params.put("KID", SessionManager.getCurrentUser()?.kid!!.toInt())
        params.put("SES", SessionManager.getCurrentUser()?.oturum)
        params.put("ID_SINIF", sinifID)
        params.put("ID_DERS", dersID)
        // org.json drops a key whose value is null, so DOSYA is left out of the body entirely when
        // dosya is null.
        params.put("DOSYA", dosya)
        params.put("BASLIK", baslik)
        params.put("ACIKLAMA", aciklama)
        params.put("VTARIH", vTarih)
        params.put("TTARIH", tTarih)
        // The Int array becomes a JSON array of ids, for example [3, 7].
        params.put("OGRENCILER", JSONArray(ogrIds))

        // Empty error text: a HATA answer shows no dialog and OdevEkleCallback gets null.
        callPostJsonRespJson("https://www.school-app.example/MOBILAPI/api/Odevler/OdevEkle", JsonParser().parse(params.toString()) as JsonObject, "Kaydediliyor, lütfen bekleyin", "", context,
                OdevEkleCallback(context, responseListener))

    }

    /**
     * ID_SUBE is sent as a number, and ADSOYAD carries the search text unchanged. The result is
     * MesajListe rows.
     */
    fun ogrenciAdSoyadArama(subeId: Int, searchText: String, context: Context?, responseListener: (ArrayList<MesajListe>?) -> Unit) {
        AppUtils.writeLog(TAG, "->ogrenciAdSoyadArama()")

        val params = JSONObject()
        params.put("KID", SessionManager.getCurrentUser()?.kid!!.toInt())
        params.put("SES", SessionManager.getCurrentUser()?.oturum)
        params.put("ID_SUBE", subeId)
        params.put("ADSOYAD", searchText)

        callPostJsonRespJson("https://www.school-app.example/MOBILAPI/api/Ogrenciler/OgrenciAdSoyadArama", JsonParser().parse(params.toString()) as JsonObject, "Öğrenciler Listeleniyor, lütfen bekleyin", "Liste getirilirken beklenmedik bir hata oluştu!", context,
                OgrenciAdSoyadAramaCallback(context, "Liste getirilirken beklenmedik bir hata oluştu!", responseListener))

    }

    /**
     * Sends one student id and one date string, both passed through as given.
     */
    fun ogrenciDersProgramiGetirByDate(date: String, idogrenci: String, context: Context?,
                                       responseListener: (Array<DersProgram>?) -> Unit) {
        AppUtils.writeLog(TAG, "->ogrenciDersProgramiGetirByDate()")

        val params = getStandartParams()
        params["ID_OGRENCI"] = idogrenci
        params["DERS_PROGRAM_TARIH"] = date

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/DersProgrami/OgrenciDersProgramiGetirByDate", params, "Ders programı listeleniyor, lütfen bekleyin", "Ders programı getirilirken beklenmedik bir hata oluştu!", context,
                OgrenciDersProgramiGetirByDateCallback(context, "Ders programı getirilirken beklenmedik bir hata oluştu!", responseListener))

    }

    /**
     * Fetches the Odev list for one student id.
     */
    fun ogrenciOdevGetir(idogrenci: String, context: Context?, responseListener: (Array<Odev>?) -> Unit) {
        AppUtils.writeLog(TAG, "->ogrenciOdevGetir()")

        val params = getStandartParams()
        params["ID_OGRENCI"] = idogrenci

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Odevler/OgrenciOdevGetir", params, "Ödevler listeleniyor, lütfen bekleyin", "Ödevler getirilirken beklenmedik bir hata oluştu!", context,
                OgrenciOdevGetirCallback(context, "Ödevler getirilirken beklenmedik bir hata oluştu!", responseListener))

    }

    /**
     * Silent call with no context. The count reaches the listener as a String.
     */
    fun ogrenciOkunamisOdevSayisiGetir(idOgr: String, responseListener: (String?) -> Unit) {
        AppUtils.writeLog(TAG, "->ogrenciOkunamisOdevSayisiGetir()")

        val params = getStandartParams()
        params["ID_OGRENCI"] = idOgr

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Odevler/OgrenciOkunamisOdevSayisiGetir", params, null, "", null,
                OgrenciOkunamisOdevSayisiGetirCallback(responseListener))

    }

    /**
     * Looks up a single ChatPerson by TCNO. The error text goes only to the helper, not to the
     * callback object.
     */
    fun ogrenciVeliGetir(kimIcinTcNo: String, context: Context?, responseListener: (ChatPerson?) -> Unit) {
        AppUtils.writeLog(TAG, "->ogrenciVeliGetir()")

        val params = getStandartParams()
        params["TCNO"] = kimIcinTcNo

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Ogrenciler/OgrenciVeliGetir", params, "Veli bilgisi getiriliyor, lütfen bekleyin", "Liste getirilirken beklenmedik bir hata oluştu!", context,
                OgrenciVeliGetirCallback(responseListener))

    }

    /**
     * The listener takes a non-null list. The callback object is given only the listener.
     */
    fun ogrencininOgretmenleriGetir2(idogrenci: String, context: Context?, responseListener: (ArrayList<MesajListe>) -> Unit) {
        AppUtils.writeLog(TAG, "->ogrencininOgretmenleriGetir2()")

        val params = getStandartParams()
        params["ID_OGRENCI"] = idogrenci

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Ogretmenler/OgrencininOgretmenleriGetir2", params, "Öğretmenler listeleniyor, lütfen bekleyin", "Liste getirilirken beklenmedik bir hata oluştu!", context,
                OgrencininOgretmenleriGetir2Callback(responseListener))

    }

    /**
     * Fetches the Sinav list for one student id.
     */
    fun ogrencininSinavlariGetir2(idogrenci: String, context: Context?, responseListener: (Array<Sinav>?) -> Unit) {
        AppUtils.writeLog(TAG, "->ogrencininSinavlariGetir2()")

        val params = getStandartParams()
        params["ID_OGRENCI"] = idogrenci

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Sinavlar/OgrencininSinavlariGetir2", params, "Sınavlar listeleniyor, lütfen bekleyin", "Liste getirilirken beklenmedik bir hata oluştu!", context,
                OgrencininSinavlariGetir2Callback(context, "Liste getirilirken beklenmedik bir hata oluştu!", responseListener))

    }

    /**
     * sinifID is sent as text in ID_SINIF, as in the other Odevler calls.
     */
    fun ogretmenDersListesiGetir(sinifID: Int, context: Context?,
                                 responseListener: (Array<Ders>?) -> Unit) {
        AppUtils.writeLog(TAG, "->ogretmenDersListesiGetir()")

        val params = getStandartParams()
        params["ID_SINIF"] = sinifID.toString()

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Odevler/OgretmenDersListesiGetir", params, "Dersler listeleniyor, lütfen bekleyin", "Dersler getirilirken beklenmedik bir hata oluştu!", context,
                OgretmenDersListesiGetirCallback(context, "Dersler getirilirken beklenmedik bir hata oluştu!", responseListener))

    }

    /**
     * No ID_OGRENCI is sent. Only DERS_PROGRAM_TARIH is added to KID and SES.
     */
    fun ogretmenDersProgramiGetirByDate(date: String, context: Context?,
                                        responseListener: (Array<DersProgram>?) -> Unit) {
        AppUtils.writeLog(TAG, "->ogretmenDersProgramiGetirByDate() date: $date")

        val params = getStandartParams()
        params["DERS_PROGRAM_TARIH"] = date

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/DersProgrami/OgretmenDersProgramiGetirByDate", params, "Ders programı listeleniyor, lütfen bekleyin", "Ders programı getirilirken beklenmedik bir hata oluştu!", context,
                OgretmenDersProgramiGetirByDateCallback(context, "Ders programı getirilirken beklenmedik bir hata oluştu!", responseListener))

    }

    /**
     * Identifies the entry by TARIH and DERSSAAT, not by an id.
     */
    fun ogretmenEtutSil(tarih: String, dersSaat: String, context: Context?, function: ((Boolean) -> Unit)? = null) {
        AppUtils.writeLog(TAG, "->etutSil()")

        val params = getStandartParams()
        params["TARIH"] = tarih
        params["DERSSAAT"] = dersSaat

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/EtutEtkinlik/OgretmenEtutSil", params, "Etüt iptal ediliyor, lütfen bekleyin", "Etüt iptal edilirken beklenmedik bir hata oluştu!", context,
                OgretmenEtutSilCallback(function))

    }

    /**
     * sinifID is sent as text.
     */
    fun ogretmenOdevGetir(sinifID: Int, context: Context?, responseListener: (Array<Odev>?) -> Unit) {
        AppUtils.writeLog(TAG, "->ogretmenOdevGetir()")

        val params = getStandartParams()
        params["ID_SINIF"] = sinifID.toString()

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Odevler/OgretmenOdevGetir", params, "Ödevler listeleniyor, lütfen bekleyin", "Ödevler getirilirken beklenmedik bir hata oluştu!", context,
                OgretmenOdevGetirCallback(context, "Ödevler getirilirken beklenmedik bir hata oluştu!", responseListener))

    }

    /**
     * ID_SINIF is converted to text, but ID_DERS stays an Int in the map. APIService receives each
     * value as stored.
     */
    fun ogretmenOdevGetirWithFilter(sinifID: Int, basTarih: String, bitTarih: String, dersID: Int, kontrol: String, context: Context?,
                                    responseListener: (Array<Odev>?) -> Unit) {
        AppUtils.writeLog(TAG, "->ogretmenOdevGetirWithFilter()")

        val params = getStandartParams()
        params["ID_SINIF"] = sinifID.toString()
        params["BASTARIH"] = basTarih
        params["BITTARIH"] = bitTarih
        params["ID_DERS"] = dersID
        params["KONTROL"] = kontrol

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Odevler/OgretmenOdevGetirWithFilter", params, "Ödevler listeleniyor, lütfen bekleyin", "Ödevler getirilirken beklenmedik bir hata oluştu!", context,
                OgretmenOdevGetirWithFilterCallback(context, "Ödevler getirilirken beklenmedik bir hata oluştu!", responseListener))

    }

    /**
     * VERI is built by serialising the OdevDurum array with the shared Gson from
     * BaseApplication.upCatcher, then reparsing that text into a JSONArray. The field names
     * therefore follow that Gson instance's settings.
     */
    fun ogretmenOdevKontrolGuncelle(odevDurumArr: Array<OdevDurum>, context: Context?, responseListener: (Boolean) -> Unit) {
        AppUtils.writeLog(TAG, "->ogretmenOdevKontrolGuncelle()")

        val params = JSONObject()
        params.put("KID", SessionManager.getCurrentUser()?.kid!!.toInt())
        params.put("SES", SessionManager.getCurrentUser()?.oturum)
        params.put("VERI", JSONArray(BaseApplication.upCatcher.gson.toJson(odevDurumArr)))

        callPostJsonRespJson("https://www.school-app.example/MOBILAPI/api/Odevler/OgretmenOdevKontrolGuncelle", JsonParser().parse(params.toString()) as JsonObject, "Kaydediliyor, lütfen bekleyin", "Güncelleme Başarısız!", context,
                OgretmenOdevKontrolGuncelleCallback(responseListener))

    }

    /**
     * Both ids are sent as text.
     */
    fun ogretmenOdevKontrolListesiGetir(sinifID: Int, odevID: Int, context: Context?,
                                        responseListener: (Array<OdevDurum>?) -> Unit) {
        AppUtils.writeLog(TAG, "->ogretmenOdevKontrolListesiGetir()")

        val params = getStandartParams()
        params["ID_SINIF"] = sinifID.toString()
        params["ID_ODEV"] = odevID.toString()

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Odevler/OgretmenOdevKontrolListesiGetir", params, "Liste hazırlanıyor, lütfen bekleyin", "Liste getirilirken beklenmedik bir hata oluştu!", context,
                OgretmenOdevKontrolListesiGetirCallback(context, "Liste getirilirken beklenmedik bir hata oluştu!", responseListener))

    }

    /**
     * Fetches the Sinif list from the DersProgrami endpoint using the session keys only.
     */
    fun ogretmenSinifGetir(context: Context?, responseListener: (Array<Sinif>?) -> Unit) {
        AppUtils.writeLog(TAG, "->ogretmenSinifGetir()")

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/DersProgrami/OgretmenSinifGetir", getStandartParams(), "Sınıflar listeleniyor, lütfen bekleyin", "Sınıflar getirilirken beklenmedik bir hata oluştu!", context,
                OgretmenSinifGetirCallback(context, "Sınıflar getirilirken beklenmedik bir hata oluştu!", responseListener))

    }

    /**
     * sinifID is sent as text. The result is an array of Student records.
     */
    fun ogretmenSinifOgrencileriniGetir(sinifID: Int, context: Context?, responseListener: (Array<Student>?) -> Unit) {
        AppUtils.writeLog(TAG, "->ogretmenSinifOgrencileriniGetir()")

        val params = getStandartParams()
        params["ID_SINIF"] = sinifID.toString()

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Odevler/OgretmenSinifOgrencileriniGetir", params, "Öğrenciler listeleniyor, lütfen bekleyin", "Liste getirilirken beklenmedik bir hata oluştu!", context,
                OgretmenSinifOgrencileriniGetirCallback(context, "Liste getirilirken beklenmedik bir hata oluştu!", responseListener))

    }

    /**
     * Same shape as ogretmenSinifGetir, but against the Odevler endpoint.
     */
    fun ogretmenSiniflariGetir(context: Context?, responseListener: (Array<Sinif>?) -> Unit) {
        AppUtils.writeLog(TAG, "->ogretmenSiniflariGetir()")

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Odevler/OgretmenSiniflariGetir", getStandartParams(), "Sınıflar listeleniyor, lütfen bekleyin", "Sınıflar getirilirken beklenmedik bir hata oluştu!", context,
                OgretmenSiniflariGetirCallback(context, "Sınıflar getirilirken beklenmedik bir hata oluştu!", responseListener))

    }

    /**
     * sinifID is sent as text. OgretmeninOgrencileriGetir2Callback receives only the listener.
     */
    fun ogretmeninOgrencileriGetir2(sinifID: Int, context: Context?,
                                    responseListener: (ArrayList<MesajListe>?) -> Unit) {
        AppUtils.writeLog(TAG, "->ogretmeninOgrencileriGetir2()")

        val params = getStandartParams()
        params["ID_SINIF"] = sinifID.toString()

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Ogrenciler/OgretmeninOgrencileriGetir2", params, "Öğrenciler Listeleniyor, lütfen bekleyin", "Liste getirilirken beklenmedik bir hata oluştu!", context,
                OgretmeninOgrencileriGetir2Callback(responseListener))

    }

    /**
     * Badge-count call with no log line. Both texts are null, so there is no spinner and the raw
     * response reaches the callback without checkResponse.
     */
    fun okunmayanBildirimSayisi(context: Context?, responseListener: (Int?) -> Unit) {
        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Bildirim/OkunmayanSayisi", getStandartParams(),
                null, null, context, OkunmayanBildirimSayisiCallback(context, responseListener))
    }

    /**
     * Same flow as okunmayanBildirimSayisi, but against the Mesajlar endpoint.
     */
    fun okunmayanMesajSayisi(context: Context?, responseListener: (Int?) -> Unit) {
        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Mesajlar/OkunmayanSayisi", getStandartParams(),
                null, null, context, OkunmayanMesajSayisiCallback(context, responseListener))
    }

    /**
     * Sends the user's tcKimlikNo as TCKIMLIKNO.
     */
    fun personelTelefonListele(context: Context?, responseListener: (Array<KullaniciTelefon>?) -> Unit) {
        AppUtils.writeLog(TAG, "->personelTelefonListele()")

        val params = getStandartParams()
        params["TCKIMLIKNO"] = SessionManager.getCurrentUser()?.tcKimlikNo.toString()

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Arama/PersonelTelefonListele", params, "Personel telefon numaraları listeleniyor, lütfen bekleyin", "Liste sunucudan alınırken hata oluştu!", context,
                PersonelTelefonListeleCallback(context, "Liste sunucudan alınırken hata oluştu!", responseListener))

    }

    /**
     * This is the only request here that uses callPostJsonRespBool. The listener receives just the
     * Boolean status, with no HATA check and no error dialog.
     */
    fun qrDogrula(context: Context, secretKey: String, responseListener: (Boolean?) -> Unit) {
        AppUtils.writeLog(TAG, "->qrDogrula()")

        val params = JSONObject()
        params.put("KID", SessionManager.getCurrentUser()?.kid!!.toInt())
        params.put("SES", SessionManager.getCurrentUser()?.oturum)
        params.put("SECRET", secretKey)
        val p = JsonParser().parse(params.toString()) as JsonObject

        callPostJsonRespBool(ApiConstants.URI_LOGIN_QrDogrula, p, "Giriş yapılıyor, lütfen bekleyin", context,
                QrDogrulaCallback(responseListener))

    }

    /**
     * idSube is sent as ID_SUBE. The result is an array of Sinif records.
     */
    fun siniflariGetir(idSube: String, context: Context?,
                       responseListener: (Array<Sinif>?) -> Unit) {
        AppUtils.writeLog(TAG, "->siniflariGetir()")

        val params = getStandartParams()
        params["ID_SUBE"] = idSube

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Login/SiniflariGetir", params, "Sınıflar listeleniyor, lütfen bekleyin", "Sınıflar getirilirken beklenmedik bir hata oluştu!", context,
                SiniflariGetirCallback(context, "Sınıflar getirilirken beklenmedik bir hata oluştu!", responseListener))

    }

    /**
     * Both texts are null: no spinner, and the raw response goes to SliderGetirCallback.
     * ID_YETKIGRUP comes from the selected user type, so context is non-null.
     */
    fun sliderGetir(context: Context, responseListener: (Array<Banner>?) -> Unit) {
        AppUtils.writeLog(TAG, "->sliderGetir()")

        val params = getStandartParams()
        params["ID_SUBE"] = SessionManager.getCurrentUser()?.idsube.toString()
        params["ID_YETKIGRUP"] = SessionManager.getSelectedUserType(context).idYetkigrup.toString()

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Slider/SliderGetir", params, null, null, context,
                SliderGetirCallback(context, responseListener))

    }

    /**
     * Fetches the Sube list using the session keys only.
     */
    fun subeleriGetir(context: Context?, responseListener: (Array<Sube>?) -> Unit) {
        AppUtils.writeLog(TAG, "->subeleriGetir()")

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Login/SubeleriGetir", getStandartParams(), "Şubeler listeleniyor, lütfen bekleyin", "Şubeler getirilirken beklenmedik bir hata oluştu!", context,
                SubeleriGetirCallback(context, "Şubeler getirilirken beklenmedik bir hata oluştu!", responseListener))

    }

    /**
     * No session keys are sent, since this runs before login. ID_UYGULAMA is put in raw, unlike
     * the login calls that send it as text. The spinner shows, but the null error text means the
     * response skips checkResponse.
     */
    fun techPassKullaniciMi(username: String, context: Context?, responseListener: (Boolean?) -> Unit) {
        AppUtils.writeLog(TAG, "->techPassKullaniciMi()")

        val id_uygulama = BaseApplication.ID_UYGULAMA
        val params: HashMap<String, Any?> = hashMapOf("TCKIMLIKNO" to username, "ID_UYGULAMA" to id_uygulama)
        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Techpass/TechPassKullaniciMi", params,"Giriş bilgileri kontrol ediliyor, lütfen bekleyin", null, context,
                TechPassKullaniciMiCallback(responseListener))

    }

    /**
     * Sends SINIFDUZEY, DERSAD and ID_SINIF. The result is an array of Unite records.
     */
    fun uniteListeGetir(sinifDuzey: String, dersAd: String, idSinif: String, context: Context?,
                        responseListener: (Array<Unite>?) -> Unit) {
        AppUtils.writeLog(TAG, "->uniteListeGetir()")

        val params = getStandartParams()
        params["SINIFDUZEY"] = sinifDuzey
        params["DERSAD"] = dersAd
        params["ID_SINIF"] = idSinif

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Mufredat/UniteListeGetir", params, "Üniteler listeleniyor, lütfen bekleyin", "Liste getirilirken beklenmedik bir hata oluştu!", context,
                UniteListeGetirCallback(context, "Liste getirilirken beklenmedik bir hata oluştu!", responseListener))

    }

    //region UPLOAD
    fun uploadFiles(files: List<File>, dosyaAdi: String?, adi: String?, aciklama: String?, context: Context,
                    responseListener: (Array<Dokuman>?) -> Unit) {
        // Uploads the files one at a time, each in its own multipart request, and collects the
        // Dokuman each answer describes. The dialog is created and shown on the calling thread, so
        // the call must come from the main thread. The requests themselves run in an IO coroutine.
        AppUtils.writeLog(TAG, "->uploadFiles()")

        val dialog = ProgressDialog(context)
        dialog.setCancelable(false)
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        dialog.max = 100
        dialog.setMessage("Yükleniyor. Lütfen bekleyin.")
        dialog.show()

        // GlobalScope ties the upload to no lifecycle, so it keeps running if the screen closes.
        GlobalScope.launch(Dispatchers.IO,
                block = block@{
                    val responses: ArrayList<Dokuman> = arrayListOf()
                    try {
                        var uploadedCount = 0
                        for (file in files) {
                            // The text parts are rebuilt for every file, but they hold the same
                            // dosyaAdi, adi and aciklama each time.
                            val param = HashMap<String, RequestBody>()
                            // Build.ID is the platform build label. The text "1" is used when it
                            // is null.
                            param["DeviceID"] = RequestBody.create(okhttp3.MediaType.parse("text/plain"), Build.ID?: "1")
                            // The !! throws when no user is logged in. That happens outside the
                            // per-file try, so the outer catch reports the generic error.
                            val kid = SessionManager.getCurrentUser()!!.kid
                            param["UserID"] = RequestBody.create(okhttp3.MediaType.parse("text/plain"), kid?: "1")
                            param["DosyaAdi"] = RequestBody.create(okhttp3.MediaType.parse("text/plain"), dosyaAdi?: "")
                            param["Adi"] = RequestBody.create(okhttp3.MediaType.parse("text/plain"), adi?: "")
                            param["Aciklama"] = RequestBody.create(okhttp3.MediaType.parse("text/plain"), aciklama?: "")

                            // The file goes as the form part named "file", with the wildcard media
                            // type and the file's own name.
                            val requestFile: RequestBody = RequestBody.create(okhttp3.MediaType.parse("*/*"), file)
                            val body: MultipartBody.Part = MultipartBody.Part.createFormData("file", file.name, requestFile)

                            try {
                                // A new client and Retrofit instance is built for each file.
                                // ServerRedirect is added as an interceptor, and the scalars
                                // converter lets the body be read as raw text.
                                val retrofit = Retrofit.Builder()
                                    .client(OkHttpClient.Builder().addInterceptor(ServerRedirect).build())
                                    .baseUrl("https://www.school-app.example/MOBILAPI/api/")
                                    .addConverterFactory(ScalarsConverterFactory.create())
                                    .build()
                                val call = retrofit.create(GetApiCalls::class.java).uploadFile(param, body)

                                // execute blocks until the response arrives, which is why the loop
                                // runs on Dispatchers.IO.
                                val response = call.execute()
                                val value = response.body()?.string()
                                // A null body becomes an IOException. The Throwable branch below
                                // reports it as the unknown error.
                                if (value != null) {
                                    responses.add(BaseApplication.upCatcher.gson.fromJson(value.toString(), Dokuman::class.java))
                                } else { throw IOException("Upload answered HTTP ${response.code()}") }
                            } catch (ex: UnknownHostException) {
                                // Like every failure branch, this shows a toast, gives the
                                // listener null and closes the dialog on the main thread, then
                                // stops. Dokuman results from files already uploaded are
                                // discarded.
                                AppUtils.writeEx(TAG, "uploadFiles() Upload ex 2:", ex)
                                GlobalScope.launch(Dispatchers.Main,
                                        block = {
                                            Toast.makeText(context, "Server unreachable!", Toast.LENGTH_LONG).show()
                                            responseListener.invoke(null)
                                            dialog.dismiss()
                                        })
                                return@block
                            } catch (ex: Throwable) {
                                // Connection failures are recognised by their message text. A
                                // message worded differently falls through to the generic branch.
                                if (ex.message?.contains("failed to connect") == true) {
                                    GlobalScope.launch(Dispatchers.Main,
                                            block = {
                                                Toast.makeText(context, "Server unreachable!", Toast.LENGTH_LONG).show()
                                                responseListener.invoke(null)
                                                dialog.dismiss()
                                            })
                                    return@block
                                } else {
                                    AppUtils.writeEx(TAG, "uploadFiles() Upload ex 3:", ex as Exception)
                                    GlobalScope.launch(Dispatchers.Main, block = {
                                        Toast.makeText(context, context.getString(R.string.msg_error_, "unknown"), Toast.LENGTH_LONG).show()
                                        responseListener.invoke(null)
                                        dialog.dismiss()
                                    })
                                    return@block
                                }
                            }
                            // Progress moves one whole file at a time. With 3 files it goes 33,
                            // 66, 100, because of integer division.
                            uploadedCount += 1
                            dialog.progress = uploadedCount * 100 / files.size
                        }
                        // An empty file list skips the loop, so the listener gets an empty array.
                        GlobalScope.launch(Dispatchers.Main,
                                block = {
                                    responseListener.invoke(responses.toTypedArray())
                                    dialog.dismiss()
                                })
                    } catch (ex: Exception) {
                        // Catches failures outside the per-file try, such as the session check
                        // above.
                        AppUtils.writeEx(TAG, "uploadFiles() Upload ex:", ex)
                        GlobalScope.launch(Dispatchers.Main,
                                block = {
                                    Toast.makeText(context, context.getString(R.string.msg_error_, "unknown"), Toast.LENGTH_LONG).show()
                                    responseListener.invoke(null)
                                    dialog.dismiss()
                                })
                    }
                })
    }
    //endregion

    fun yetkiGruplariGetir(context: Context?, responseListener: (Array<UserType>?) -> Unit) {
        // Fetches the UserType list using the session keys only.
        AppUtils.writeLog(TAG, "->yetkiGruplariGetir()")

        callPostParamRespJson("https://www.school-app.example/MOBILAPI/api/Login/yetkiGruplariGetir", getStandartParams(), "Yetkiler yükleniyor, lütfen bekleyin", "Yetkiler getirilirken beklenmedik bir hata oluştu!", context,
                YetkiGruplariGetirCallback(context, "Yetkiler getirilirken beklenmedik bir hata oluştu!", responseListener))

    }

    /**
     * etutID is sent as ID_ATANANOGRETMEN, and derssat is sent unchanged as DERSSAAT.
     */
    fun yoklamaEtutOgrenciListesiGetir(etutID: Int, tarih: String, derssat: String, context: Context?,
                                       responseListener: (ArrayList<Yoklama>?) -> Unit) {
        AppUtils.writeLog(TAG, "->yoklamaSinifOgrenciListesiGetir()")

        val params = JSONObject()
        params.put("KID", SessionManager.getCurrentUser()?.kid!!.toInt())
        params.put("SES", SessionManager.getCurrentUser()?.oturum)
        params.put("ID_ATANANOGRETMEN", etutID)
        params.put("TARIH", tarih)
        params.put("DERSSAAT", derssat)

        callPostJsonRespJson("https://www.school-app.example/MOBILAPI/api/EtutEtkinlik/YoklamaListesi", JsonParser().parse(params.toString()) as JsonObject, "Öğrenciler listeleniyor, lütfen bekleyin", "Liste getirilirken beklenmedik bir hata oluştu!", context,
                YoklamaEtutOgrenciListesiGetirCallback(responseListener))

    }

    /**
     * Unlike etutYoklamaKaydet, no KID or SES is added here, so prmJson goes out exactly as the
     * caller built it. The string response reaches YoklamaKaydetCallback without any HATA check.
     */
    fun yoklamaKaydet(prmJson: JSONObject, context: Context?, responseListener: (Boolean?) -> Unit) {
        AppUtils.writeLog(TAG, "->yoklamaKaydet()")

        callPostJsonRespString(ApiConstants.URI_YoklamaKaydet, JsonParser().parse(prmJson.toString()) as JsonObject,
                "Kaydediliyor, lütfen bekleyin", context, YoklamaKaydetCallback(responseListener))

    }

    /**
     * The only GET request in this object. Its keys are camelCase, and no session keys are added.
     */
    fun yoklamaSinifOgrenciListesiGetir(idSinif: String, tarih: String, derssat: String, context: Context?,
                                        responseListener: (ArrayList<Yoklama>?) -> Unit) {
        AppUtils.writeLog(TAG, "->yoklamaSinifOgrenciListesiGetir()")

        val params: HashMap<String, Any?> = hashMapOf("idSinif" to idSinif, "tarih" to tarih, "dersSaat" to derssat)
        callGetJson(ApiConstants.URI_YoklamaSinifOgrenciListesiGetir, params, "Öğrenciler listeleniyor, lütfen bekleyin", "Liste getirilirken beklenmedik bir hata oluştu!", context,
                YoklamaSinifOgrenciListesiGetirCallback(responseListener))

    }

    //region HELPER METHODS //

    private fun callGetJson(url: String, prmHash: HashMap<String, Any?>, loadingMessage: String?, errorMessage: String?,
                            context: Context?, function: (JsonObject?) -> Unit) {
        // GET counterpart of callPostParamRespJson, with the same spinner and error paths.
        var progress: ProgressDialog? = null
        if (loadingMessage != null) {
            progress = AppUtils.infiniteLoadingCircle(context, loadingMessage)
            progress?.show()
        }
        APIService.getJson(url, prmHash, object: GetJsonCallback {
            override fun onGetJsonResponse(response: JsonObject?) {
                super.onGetJsonResponse(response)
                // A null error text passes the raw response on with no HATA check and closes the
                // spinner before the callback runs. Otherwise checkResponse decides, and the
                // spinner closes after it.
                if (errorMessage == null) {
                    progress?.dismiss()
                    function(response)
                } else
                    checkResponse(response, errorMessage, context, function)
                progress?.dismiss()
            }
        })

    }

    private fun callPostJsonRespBool(url: String, body: JsonObject, loadingMessage: String?, context: Context?, function: (Boolean) -> Unit) {
        // There is no error-text parameter, so nothing is checked. The spinner closes only after
        // function has run.
        var progress: ProgressDialog? = null
        if (loadingMessage != null) {
            progress = AppUtils.infiniteLoadingCircle(context, loadingMessage)
            progress?.show()
        }
        APIService.postJsonRespBool(url, body, object: PostJsonBoolCallback {
            override fun onPostJsonResponse(status: Boolean) {
                super.onPostJsonResponse(status)
                function.invoke(status)
                progress?.dismiss()
            }
        })

    }

    private fun callPostJsonRespJson(url: String, body: JsonObject, loadingMessage: String?, errorMessage: String?,
                                     context: Context?, function: (JsonObject?) -> Unit) {
        // Same flow as callPostParamRespJson, but the request carries a Gson JSON body instead of
        // a form map.
        var progress: ProgressDialog? = null
        if (loadingMessage != null) {
            progress = AppUtils.infiniteLoadingCircle(context, loadingMessage)
            progress?.show()
        }
        APIService.postJsonRespJson(url, body,
                object: PostJsonJsonCallback {
                    override fun onPostJsonResponse(response: JsonObject?) {
                        super.onPostJsonResponse(response)
                        if (errorMessage == null) {
                            progress?.dismiss()
                            function(response)
                        } else
                            checkResponse(response, errorMessage, context, function)
                        progress?.dismiss()
                    }
                })

    }

    private fun callPostJsonRespString(url: String, body: JsonObject, loadingMessage: String?, context: Context?, function: (String?) -> Unit) {
        // The string response is passed on unchecked, and then the spinner is closed.
        var progress: ProgressDialog? = null
        if (loadingMessage != null) {
            progress = AppUtils.infiniteLoadingCircle(context, loadingMessage)
            progress?.show()
        }
        APIService.postJsonRespString(url, body,
                object: PostJsonStringCallback {
                    override fun onPostJsonResponse(response: String?) {
                        super.onPostJsonResponse(response)
                        function.invoke(response)
                        progress?.dismiss()
                    }
                })

    }

    internal fun callPostParamRespJson(url: String, param: HashMap<String, Any?>, loadingMessage: String?, errorMessage: String?, context: Context?,
                                       function: (JsonObject?) -> Unit) {
        // Central helper for the form-map calls. A non-null loadingMessage shows an indefinite
        // spinner. errorMessage chooses the path: null passes the response through raw, and any
        // other value, the empty string included, goes through checkResponse.
        var progress: ProgressDialog? = null
        if (loadingMessage != null) {
            progress = AppUtils.infiniteLoadingCircle(context, loadingMessage)
            progress?.show()
        }
        APIService.postParamRespJson(url, param,
                object: PostParamJsonCallback {
                    override fun onPostParamResponse(response: JsonObject?) {
                        super.onPostParamResponse(response)
                        // Example: with errorMessage null and the reply {"HATA":"x"}, function
                        // still receives that object. With "" it receives null, and no dialog is
                        // shown.
                        if (errorMessage == null) {
                            progress?.dismiss()
                            function(response)
                        } else
                            checkResponse(response, errorMessage, context, function)
                        // Closes the spinner on the checkResponse path. On the null-text path it
                        // was already closed above.
                        progress?.dismiss()
                    }
                })

    }

    internal fun checkResponse(response: JsonObject?, errorMessage: String?, context: Context?, function: (JsonObject?) -> Unit) {
        // A null response counts as an error too, because getError returns a generic text for it.
        val error = getError(response)
        if (error != null) {
            // A HATA containing this text means the session was ended. The local session is
            // cleared first, then LoginActivity starts with the logout extra. NEW_TASK lets a
            // non-Activity context start it, and CLEAR_TASK drops the existing back stack.
            if (error.contains("Oturum Sonlandırıldı")) {
                SessionManager.logoutUser(context)
                context?.startActivity(LoginActivity.GetStartIntent(context)
                        .putExtra("logout", true)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                function(null)
            } else {
                // A null errorMessage shows the server's HATA text. An empty string shows nothing.
                // Any other value is shown instead of the server's text. showError with
                // closeContext true checks connectivity first.
                if (errorMessage == null)
                    showError(context, error, true)
                else if (errorMessage.isNotEmpty()) {
                    showError(context, errorMessage, true)
                }
                // Every error path ends with function(null), so callbacks see null for both
                // transport and server errors.
                function(null)
            }
        } else
            function(response)

    }

    private fun getError(response: JsonObject?): String? {
        try {
            if (response == null) {
                return "Beklenmedik bir hata oluştu!"
            } else {
                // optString yields "" for a missing key and "null" for a JSON null, so both count
                // as no error. {"HATA":""} and {"HATA":null} pass, while {"HATA":"x"} returns "x".
                val hata = JSONObject(response.toString()).optString("HATA")
                if (hata != null && hata.isNotEmpty() && hata != "null") {
                    AppUtils.writeEx(TAG, "getError() HATA: $hata", null)
                    return hata
                }
            }
        } catch (ignored: Exception) {}
        // Responses that fail to parse also end here, so they are treated as success.
        return null
    }

    /** The object under key, as cls; null when the key is missing. */
    internal fun getObject(response: JsonObject?, key: String, cls: Class<*>, context: Context?, errorMessage: String?): Any? =
        response?.get(key)?.let { Gson().fromJson(it, cls) }

    /**
     * Callers must tell three outcomes apart: null (no response or a failed parse), the Int -1 for
     * an empty array, or the parsed object of type cls.
     */
    internal fun getObjectList(response: JsonObject?, key: String, cls: Class<*>?, context: Context?, errorMessage: String?): Any? {
        if (response == null) return null
        var jsArr: JsonArray? = null
        try {
            // Gson returns null for a missing key and throws when the value is not an array. When
            // it throws, the error is logged and the dialog is shown with closeContext true.
            jsArr = response.getAsJsonArray(key)
        } catch (ex: Exception) {
            AppUtils.writeEx(TAG, "getObjectList() ex: ", ex)
            showError(context, errorMessage, true)
        }
        // The check compares text, since "[]" is the serialised empty array. A null jsArr becomes
        // the text "null", which Gson turns into a null result below.
        if (jsArr.toString() == "[]")
            return -1
        var output: Any? = null
        try {
            // Parse failures are only logged and yield null, with no dialog shown.
            output = Gson().fromJson(jsArr.toString(), cls)
        } catch (ex: Exception) {
            AppUtils.writeEx(TAG, "getObjectList() ex2:", ex)
        }
        return output

    }

    /**
     * Returns a new mutable map on each call, so callers may add keys freely. KID and SES are both
     * present or both absent: if either is missing, the map is empty and the request goes out with
     * no session keys.
     */
    internal fun getStandartParams(): HashMap<String, Any?> {
        val kullaniciID = SessionManager.getCurrentUser()?.kid
        val oturum = SessionManager.getCurrentUser()?.oturum
        return if (kullaniciID != null && oturum != null)
            hashMapOf("KID" to kullaniciID, "SES" to oturum)
        else hashMapOf()

    }

    /**
     * Gelen obje direkt öğrenci objelerinden oluşuyorsa, öğrencileri listeler. */
    internal fun parseOgrenciResponse(response: JsonObject?, function: (ArrayList<MesajListe>) -> Unit) {
        // Never passes null: a null response, or any parse failure below, gives an empty list.
        if (response == null) {
            function.invoke(arrayListOf<MesajListe>())
            return
        } else {
            try {
                // Liste is an array of classes, each with ID_SINIF, AD and KULLANICILISTE. Each
                // KULLANICILISTE entry becomes one MesajListe row tagged with its Sinif.
                val arr1 = response.getAsJsonArray("Liste")
                val listeList: ArrayList<MesajListe> = arrayListOf()
                for (i1 in 0 until arr1.size()) {
                    val sinif = Sinif(
                            (arr1[i1] as JsonObject).get("ID_SINIF").asString,
                            (arr1[i1] as JsonObject).get("AD").asString)
                    val arr2 = (arr1[i1] as JsonObject).getAsJsonArray("KULLANICILISTE")
                    for (i2 in 0 until arr2.size()) {
                        // Each row gets one-element lists: the KIME person as alici and the
                        // KIMICIN person as gonderen, with "-1" in the first and last ChatPerson
                        // fields.
                        val aliciList: ArrayList<ChatPerson> = arrayListOf()
                        val gonderenList: ArrayList<ChatPerson> = arrayListOf()
                        // Kept when SONMESAJ is empty.
                        var sonmesaj = Sonmesaj("", "-", "")
                        val okunmayanMesajSayisi = (arr2[i2] as JsonObject).get("OKUNMAYANMESAJSAYISI").asInt
                        aliciList.add(ChatPerson(
                                "-1",
                                (arr2[i2] as JsonObject).get("TCKIMLIKNO_KIME").asString,
                                (arr2[i2] as JsonObject).get("KIMEAD").asString,
                                (arr2[i2] as JsonObject).get("KIMESOYAD").asString,
                                "-1"))
                        gonderenList.add(ChatPerson(
                                "-1",
                                (arr2[i2] as JsonObject).get("TCKIMLIKNO_KIMICIN").asString,
                                (arr2[i2] as JsonObject).get("KIMICINAD").asString,
                                (arr2[i2] as JsonObject).get("KIMICINSOYAD").asString,
                                "-1"))
                        val arr3 = (arr2[i2] as JsonObject).getAsJsonArray("SONMESAJ")
                        // Each element overwrites sonmesaj, so only the last one survives. With
                        // two entries, the second is kept.
                        for (i3 in 0 until arr3.size()) {
                            sonmesaj = Sonmesaj(
                                    (arr3[i3] as JsonObject).get("AD").asString,
                                    (arr3[i3] as JsonObject).get("KYE_TARIH").asString,
                                    (arr3[i3] as JsonObject).get("KYE_SAAT").asString)
                        }
                        // TELEFON may be absent, which gives null. SUBE_TEL defaults to an empty
                        // string.
                        val tel = (arr2[i2] as JsonObject).get("TELEFON")?.asString
                        val subeTel = (arr2[i2] as JsonObject).get("SUBE_TEL")?.asString ?: ""

                        val veliTels: ArrayList<Telefon> = arrayListOf()
                        // VELI_TELEFONLAR must be present, because a missing array makes forEach
                        // throw. As with any missing required field, this drops the whole result
                        // to an empty list.
                        val arrVTel = (arr2[i2] as JsonObject).getAsJsonArray("VELI_TELEFONLAR")
                        arrVTel.forEach { velitel ->
                            veliTels.add(Telefon(
                                    (velitel as JsonObject).get("TELEFON")?.asString,
                                    velitel.get("SAHIBI_ADSOYAD").asString,
                                    velitel.get("SAHIBI_YAKINLIK").asString
                            ))
                        }
                        listeList.add(MesajListe(aliciList, gonderenList, okunmayanMesajSayisi, sonmesaj, arrayListOf(), arrayListOf(), sinif, tel, subeTel, veliTels))
                    }
                }
                function.invoke(listeList)
            } catch (ex: Exception) {
                AppUtils.writeEx(TAG, "ogretmeninOgrencileriGetir() onResponse() ex:", ex)
                function.invoke(arrayListOf<MesajListe>())
            }
        }

    }

    /**
     * Builds the same MesajListe rows from SubeOgrenci records that are already typed, one row per
     * record, all in input order.
     */
    internal fun parseSubeOgrenciResponse(subeler: Array<SubeOgrenci>, function: (ArrayList<MesajListe>) -> Unit) {
        try {
            val listeList: ArrayList<MesajListe> = arrayListOf()
            for (sube in subeler) {
                val sinif = Sinif(sube.sinifId.toString(), sube.sinifAd)

                val aliciList: ArrayList<ChatPerson> = arrayListOf()
                val gonderenList: ArrayList<ChatPerson> = arrayListOf()
                val sonmesaj = Sonmesaj("", "-", "")
                val okunmayanMesajSayisi = 0
                // Unlike parseOgrenciResponse, the student is both alici and gonderen, the unread
                // count is 0, and the last message is the placeholder.
                aliciList.add(ChatPerson(
                        "-1",
                        sube.ogrenciTcNo,
                        sube.ogrenciAd,
                        sube.ogrenciSoyad,
                        "-1"))
                gonderenList.add(ChatPerson(
                        "-1",
                        sube.ogrenciTcNo,
                        sube.ogrenciAd,
                        sube.ogrenciSoyad,
                        "-1"))
                val tel = sube.ogrenciTel
                val subeTel = sube.subeTel ?: ""

                val veliTels: ArrayList<Telefon> = arrayListOf()
                // A null veliTels gives an empty phone list.
                sube.veliTels?.forEach { veliTel ->
                    veliTels.add(Telefon(
                            veliTel.TELEFON,
                            veliTel.SAHIBI_ADSOYAD,
                            veliTel.SAHIBI_YAKINLIK))
                }
                listeList.add(
                        MesajListe(aliciList, gonderenList, okunmayanMesajSayisi, sonmesaj, arrayListOf(), arrayListOf(), sinif, tel, subeTel, veliTels))

            }
            function.invoke(listeList)
        } catch (ex: Exception) {
            // Any exception discards the rows built so far and passes an empty list.
            ex.printStackTrace()
            function.invoke(arrayListOf<MesajListe>())
        }

    }

    /**
     * With closeContext true, the connectivity check comes first: with no connection a dialog
     * asks to check it and closes the context; with one, errorMessage is shown in a plain dialog.
     * With false, errorMessage is shown in a plain dialog. With a null context nothing is shown.
     */
    private fun showError(context: Context?, errorMessage: String?, closeContext: Boolean = false) {
        if (context != null)
            if (closeContext)
                InternetChecker.isConnected(object : InternetCheckerCallback{
                    override fun onInternetCheckerResponse(isConnected: Boolean) {
                        if (!isConnected)
                            AppUtils.showDialogAndCloseContext(context, "Hata", "İnternet bağlantısını kontrol edip tekrar deneyin.")
                        else
                            AppUtils.showDialog(context, "Hata", errorMessage)
                    }
                })
            else
                AppUtils.showDialog(context, "Hata", errorMessage)
    }

    //endregion

}
