/*
 * Declares a Retrofit multipart POST. Each params entry is sent as a named part beside the file
 * part, and the caller executes or enqueues the returned Call.
 */
package com.brimeren.dijitalayna.api

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

/** The file upload of the mobile API (ApiConstants.URI_UploadFile): the text parts and the file. */
interface GetApiCalls {
    @Multipart
    @POST("FileManager/UploadFile")
    fun uploadFile(@PartMap params: HashMap<String, RequestBody>, @Part file: MultipartBody.Part): Call<ResponseBody>
}
