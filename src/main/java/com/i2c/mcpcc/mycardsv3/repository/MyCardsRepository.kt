/*
 * Runs three asynchronous service calls and publishes each outcome to its own LiveData field for
 * observers to read. Each fetch method enqueues its call and posts either the response or null, so
 * observers must treat null as the error signal. The service is obtained once when the repository
 * is built, and the Context is passed to every RetrofitCallback. Results go through postValue so
 * they can be set from any thread; if several posts happen before the main thread runs, only the
 * last value is delivered.
 */
package com.i2c.mcpcc.mycardsv3.repository

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.i2c.mcpcc.api.mapper.ResponseMapper
import com.i2c.mcpcc.api.services.MyCardsServices
import com.i2c.mcpcc.mycardsv3.dao.FetchCardPayeesResponse
import com.i2c.mcpcc.mycard.dao.MiniStatementDao
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyCardsRepository(
    private val ctx: Context
) {

    private val myCardsServices: MyCardsServices =
        AppManager.getServiceManager().getService(MyCardsServices::class.java)

    /**
     * Carries the latest mini-statement response, or null after onError.
     */
    val miniStatement = MutableLiveData<ServerResponse<ArrayList<MiniStatementDao>>>()
    val responseText = MutableLiveData<String>()
    val cardPayees = MutableLiveData<ServerResponse<FetchCardPayeesResponse>>()

    fun fetchResponseText() {
        myCardsServices.getResponseText(null)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // Retrofit also calls onResponse for HTTP error statuses, and then body() is
                    // null, so the mapper gets null in that case.
                    responseText.postValue(ResponseMapper.toText(response.body()))
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    // A network or conversion failure posts null, the same value observers see for
                    // other errors.
                    responseText.postValue(null)
                }
            })
    }

    fun fetchMiniStatement(cardRefNo: String) {
        myCardsServices.getMiniStatement(cardRefNo)
            .enqueue(object :
                RetrofitCallback<ServerResponse<ArrayList<MiniStatementDao>>>(ctx) {

                override fun onSuccess(responseObject: ServerResponse<ArrayList<MiniStatementDao>>?) {
                    miniStatement.postValue(responseObject)
                }

                override fun onError(responseCode: ResponseCodes?) {
                    // The base error handling runs first, then null is posted so observers learn
                    // the request produced no data.
                    super.onError(responseCode)
                    miniStatement.postValue(null)
                }
            })
    }

    fun fetchCardPayees(hashMap: Map<String, String>) {
        myCardsServices.getCardPayees(hashMap)
            .enqueue(object :
                RetrofitCallback<ServerResponse<FetchCardPayeesResponse>>(ctx) {
                override fun onSuccess(responseObject: ServerResponse<FetchCardPayeesResponse>?) {
                    cardPayees.postValue(responseObject)
                }

                override fun onError(responseCode: ResponseCodes?) {
                    super.onError(responseCode)
                    cardPayees.postValue(null)
                }

                // Transport failures for this call also end in null on cardPayees, after the base
                // onFailure has run.
                override fun onFailure(call: Call<ServerResponse<FetchCardPayeesResponse>>, t: Throwable) {
                    super.onFailure(call, t)
                    cardPayees.postValue(null)
                }
            })

    }

}
