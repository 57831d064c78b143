/*
 * Sends one HTTP request through OkHttp and wraps the status code and text body in an
 * HttpResponse. Callers set the URL, method, optional JSON body and optional API key through the
 * setters, then call execute, which builds a fresh client, sends the request synchronously and
 * returns the result. The client field is shared with abort, so another thread can cancel a
 * request while execute is blocked. A method must be set before execute, since a null method
 * throws a NullPointerException at the first comparison.
 */
package org.drarerel.wifiauth.httplib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

class HttpConnector {

    /**
     * Media type used for both POST and PUT bodies.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Replaced on every execute call; abort reaches in-flight calls only through this field.
     */
    private OkHttpClient iOkHttpClient;
    /**
     * Left null, no x-api-key header is added.
     */
    private String apiKey = null;
    private IApiLogInterFace logger = null;


    /**
     * 送信するデータ
     */
    private String postData;

    //コンストラクタ
    public HttpConnector(IApiLogInterFace logger) {
        this.logger = logger;

    }


    private String getPostData() {
        return postData;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    private String url;

    private String getAuthUrl() {
        return url;
    }

    public void setAuthUrl(String url) {
        this.url = url;
    }


    private String method;

    private String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }


    private String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }


    //OkHTTP通信実行
    public HttpResponse execute(Long timeout) {
        // Default result of 408 with a null body, returned unchanged when an IOException ends the
        // request, including a call cancelled by abort.
        HttpResponse response = new HttpResponse(HttpURLConnection.HTTP_CLIENT_TIMEOUT, null);
        BufferedReader reader = null;
        Response thisResponse = null;

        // One timeout value, in milliseconds, covers both connecting and reading: 5000 allows five
        // seconds for each phase.
        iOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .followRedirects(true)
                .followSslRedirects(true)
                .build();

        logger.info("RequestInformation >>>");


        try {

            Request thisRequest;

            // The match is exact and case sensitive, so "post" falls through to the bodiless
            // branches.
            if (getMethod().equals("POST")) {
                RequestBody requestBody = RequestBody.create(JSON, getPostData());
                thisRequest = new Request.Builder()
                        .url(getAuthUrl())
                        .cacheControl(CacheControl.FORCE_NETWORK)
                        .post(requestBody)
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Accept", "application/json")
                        .build();

                logger.info("Accept:" + thisRequest.headers("Accept"));
                logger.info("Request-Content-Type:" + thisRequest.headers("Content-Type"));
                logger.info("RequestParams:" + getPostData());

            } else if (getMethod().equals("PUT")) {
                // PUT, unlike POST, carries the x-api-key header when a key has been set.
                RequestBody requestBody = RequestBody.create(JSON, getPostData());
                Request.Builder putBuilder = new Request.Builder()
                        .url(getAuthUrl())
                        .cacheControl(CacheControl.FORCE_NETWORK)
                        .put(requestBody);
                if (getApiKey() != null) {
                    putBuilder.addHeader("x-api-key", getApiKey());
                }
                thisRequest = putBuilder.build();

            } else if (getApiKey() != null) {
                // Any method other than POST or PUT, such as "DELETE", is sent as a GET because
                // the builder is never given another method.
                thisRequest = new Request.Builder()
                        .url(getAuthUrl())
                        .cacheControl(CacheControl.FORCE_NETWORK)
                        .addHeader("x-api-key", getApiKey())
                        .build();

            } else {
                thisRequest = new Request.Builder()
                        .url(getAuthUrl())
                        .cacheControl(CacheControl.FORCE_NETWORK)
                        .build();

            }


            // Blocks until the response headers arrive or a timeout fires; the OkHttp dispatcher
            // lists this synchronous call among its running calls, which lets abort cancel it.
            thisResponse = iOkHttpClient.newCall(thisRequest).execute();

            logger.info("URL:" + thisRequest.url());
            logger.info("Method:" + thisRequest.method());

            int thisCode = thisResponse.code();

            logger.info("ResponseInformation <<<");
            logger.info("HTTPStatusCode:" + String.valueOf(thisCode));
            logger.info("ResponseMessage:" + thisResponse.message());


            logger.info("Response-Content-Type:" + thisRequest.headers("Content-Type"));

            // Only 200 reads the body; other success codes such as 201 or 204 come back with a
            // null body.
            if (thisCode == HttpsURLConnection.HTTP_OK) {
                try {
                    reader = new BufferedReader(new InputStreamReader(thisResponse.body().byteStream()));
                    StringBuilder thisBuilder = new StringBuilder();
                    String thisLine;

                    while ((thisLine = reader.readLine()) != null) {
                        thisBuilder.append(thisLine).append("\n");
                    }

                    // Lines are rejoined with "\n" and then trimmed, so a body of "a\nb\n" becomes
                    // "a\nb".
                    response = new HttpResponse(thisCode, thisBuilder.toString().trim());

                    logger.info("Response-Body:" + thisBuilder.toString().trim());

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            } else {
                // The real status code is kept even though the body is discarded.
                response = new HttpResponse(thisCode, null);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // クローズ処理
            if (thisResponse != null) {
                try {
                    // Closing the body releases the connection on every path that received a
                    // response, whether or not the body was read.
                    thisResponse.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        return response;
    }


    public void abort() {
        // Throws if execute has never run, because no client exists yet.
        if (iOkHttpClient == null) {
            throw new IllegalStateException("not connection");
        }

        // Both queued and running calls are cancelled, so a blocked execute ends with an
        // IOException and returns its 408 default.
        for (Call call : iOkHttpClient.dispatcher().queuedCalls()) {
            call.cancel();
        }
        for (Call call : iOkHttpClient.dispatcher().runningCalls()) {
            call.cancel();
        }
    }
}
