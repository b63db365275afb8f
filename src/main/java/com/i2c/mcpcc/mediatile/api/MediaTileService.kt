package com.i2c.mcpcc.mediatile.api

import com.i2c.mcpcc.contactus.response.HtmlMediaTileContent
import com.i2c.mobile.base.networking.response.ServerResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The HTML content of the server's media tiles (e.g. "3" phone numbers, "4" postal address). */
interface MediaTileService {

    @FormUrlEncoded
    @POST("api/fetchPublicMediaTileContent")
    fun fetchPublicMediaTileContent(@Field("mediaTileId") mediaTileId: String): Call<ServerResponse<HtmlMediaTileContent>>
}
