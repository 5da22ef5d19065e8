/*
 * Declares the Retrofit calls that techlib makes. Requests go out as form fields, as a Gson
 * JsonObject body, as a bare POST or as one multipart file part. Answers come back once as a
 * String, JsonObject, Boolean or JsonArray, or as a streamed body for downloads.
 */
package com.quavatra.techlib.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Streaming
import retrofit2.http.Url

// The calls that APIService makes; every caller gives the full URL.
interface APIs {
    @GET
    fun getJson(@Url url: String): Single<JsonObject>

    @FormUrlEncoded
    @POST
    fun postParamRespString(@Url url: String, @FieldMap params: Map<String, @JvmSuppressWildcards Any?>): Single<String>

    @POST
    fun postString(@Url url: String): Single<String>

    @POST
    fun postJsonRespString(@Url url: String, @Body params: JsonObject): Single<String>

    @FormUrlEncoded
    @POST
    fun postParamRespJson(@Url url: String, @FieldMap params: Map<String, @JvmSuppressWildcards Any?>): Single<JsonObject>

    @POST
    fun postJsonRespJson(@Url url: String, @Body params: JsonObject): Single<JsonObject>

    @POST
    fun postJsonRespBool(@Url url: String, @Body params: JsonObject): Single<Boolean>

    @POST
    fun postJsonRespJArray(@Url url: String, @Body params: JsonObject): Single<JsonArray>

    @FormUrlEncoded
    @POST
    fun postParamRespJArray(@Url url: String, @FieldMap params: Map<String, @JvmSuppressWildcards Any?>): Single<JsonArray>

    @Streaming
    @GET
    fun downloadFile(@Url url: String): Flowable<ResponseBody>

    @Multipart
    @POST
    fun uploadFile(@Url url: String, @Part file: MultipartBody.Part): Single<String>
}
