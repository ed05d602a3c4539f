/*
 * Turns one OpenHostRequest into one prepared OkHttp call and maps its outcome back into
 * OpenHostResponse. The constructor does all preparation up front: it derives a client with the
 * request's timeouts, wraps the body, converts the headers and creates the Call. execute runs that
 * Call synchronously and converts either the response or any Throwable. cancel aborts the same
 * Call. An OkHttp Call can be executed only once, so each instance serves one execution.
 */
package com.bytedance.sdk.open.aweme.adapter.okhttp

import com.bytedance.sdk.open.aweme.core.net.IOpenHostNetCall
import com.bytedance.sdk.open.aweme.core.net.OpenHostRequest
import com.bytedance.sdk.open.aweme.core.net.OpenHostResponse
import com.bytedance.sdk.open.aweme.core.net.OpenNetHeaders
import com.bytedance.sdk.open.aweme.core.net.OpenResponseBody
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

class OpenOkHttpNetCall(
    okHttpClient: OkHttpClient,
    private val mOpenRequest: OpenHostRequest
) :
    IOpenHostNetCall {

    private val TAG = "OpenOkHttpNetCall"
    private val mClient: OkHttpClient
    private val mOkRequestBody: OpenOkHttpRequestBodyWrapper?
    private val mOkHttpRequest: Request
    private val mCall: Call

    init {
        // newBuilder keeps the shared client's pool and dispatcher and overrides only the
        // timeouts, read as milliseconds, so a connectTimeOut of 15000 gives 15 seconds.
        mClient = okHttpClient.newBuilder()
            .connectTimeout(mOpenRequest.connectTimeOut.toLong(), TimeUnit.MILLISECONDS)
            .readTimeout(mOpenRequest.readTimeOut.toLong(), TimeUnit.MILLISECONDS)
            .writeTimeout(mOpenRequest.writeTimeOut.toLong(), TimeUnit.MILLISECONDS)
            .build()
        // With no request body, null goes to method(); OkHttp's method() throws here, in the
        // constructor, for methods such as POST that require a body.
        mOkRequestBody = mOpenRequest.requestBody?.let { OpenOkHttpRequestBodyWrapper(it) }
        val builder: Request.Builder = Request.Builder().url(mOpenRequest.url)
        val headers: OpenNetHeaders = mOpenRequest.getHeaders()
        mOkHttpRequest = builder.headers(OpenOkHttpHelper.convertHeaders(headers))
            .method(mOpenRequest.method, mOkRequestBody)
            .build()
        mCall = mClient.newCall(mOkHttpRequest)
    }

    override fun getRequest(): OpenHostRequest {
        return mOpenRequest
    }


    override fun execute(): OpenHostResponse {
        return try {
            val okhttpResponse = mCall.execute()
            val responseBody = okhttpResponse.body
            // The byte stream is passed on unread and still open, so whoever reads
            // OpenResponseBody owns closing it; a null contentType() turns into the text "null"
            // through the string template.
            val bdpResponseBody: OpenResponseBody? = if (responseBody != null) {
                OpenResponseBody(
                    "${responseBody.contentType()}",
                    responseBody.contentLength(),
                    responseBody.byteStream()
                )
            } else {
                null
            }
            val bdpHeaders: OpenNetHeaders = OpenOkHttpHelper.convertHeaders(okhttpResponse.headers)
            val response = OpenHostResponse(
                okhttpResponse.code,
                okhttpResponse.message,
                okhttpResponse.request.url.toString(),
                bdpHeaders,
                bdpResponseBody,
                null
            )
            response
        } catch (e: Throwable) {
            return OpenHostResponse(
                -1,
                e.message ?: "unknown",
                mOkHttpRequest.url.toString(),
                OpenNetHeaders.empty,
                null,
                e
            )
        }
    }

    override fun cancel() {
        // Can be called from another thread while execute blocks; the blocked execute then ends in
        // the -1 response above.
        mCall.cancel()
    }
}
