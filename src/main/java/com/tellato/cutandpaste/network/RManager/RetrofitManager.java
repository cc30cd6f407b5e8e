/*
 * Send the app's three JSON POST requests through one Retrofit client, built on the first
 * getInstance call. The constructor reads the base URL from the server_url string resource via
 * MApp, so the application context must exist first. Gson converts the Request bodies and the
 * Response replies. Each public method returns an unstarted Call for the caller to run, and
 * callbacks of enqueued calls come back on the main thread.
 */
package com.tellato.cutandpaste.network.RManager;

import android.os.Handler;
import android.os.Looper;

import com.tellato.cutandpaste.MApp;
import com.tellato.cutandpaste.R;
import com.tellato.cutandpaste.model.Request.AppInfo;
import com.tellato.cutandpaste.model.Request.FCMRegister;
import com.tellato.cutandpaste.model.Request.H2MNonRewardAd;
import com.tellato.cutandpaste.model.Response.RAppInfo;
import com.tellato.cutandpaste.model.Response.RFCMRegister;
import com.tellato.cutandpaste.model.Response.RH2MNonRewardAd;

import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Class Name        : RetrofitManager
 * Description       : 앱 서버 통신. 주소는 문자열 리소스 server_url 에서 읽는다.
 */

public class RetrofitManager {
    private static RetrofitManager m_instance;
    private final ServerApi mApi;

    /**
     * Paths are resolved against the base URL, which Retrofit requires to end in "/"; a leading
     * "/" here would drop any path segment in server_url.
     */
    interface ServerApi {
        @POST("app/info")
        Call<RAppInfo> getAppInfo(@Body AppInfo appInfo);

        @POST("push/register")
        Call<RFCMRegister> registerFCM(@Body FCMRegister fcmRegister);

        @POST("ad/house")
        Call<RH2MNonRewardAd> getHouseAd(@Body H2MNonRewardAd houseAd);
    }

    private RetrofitManager() {
        // 응답은 메인 스레드에서 받는다.
        Executor mainThread = new Executor() {
            @Override
            public void execute(Runnable command) {
                // Each callback is posted to the main looper, so onResponse and onFailure may
                // touch views directly; a blocking execute() is not routed through here.
                new Handler(Looper.getMainLooper()).post(command);
            }
        };
        // The base URL is read once, so a change to the resource takes effect only in a new
        // process.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(MApp.getMAppContext().getString(R.string.server_url))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainThread)
                .build();
        mApi = retrofit.create(ServerApi.class);
    }

    public static RetrofitManager getInstance() {
        if (m_instance == null) {
            m_instance = new RetrofitManager();
        }

        return m_instance;
    }

    /**
     * A Retrofit Call runs only once; clone it to send the same request again.
     */
    public Call<RAppInfo> getAppInfo(AppInfo appInfo) {
        return mApi.getAppInfo(appInfo);
    }

    public Call<RFCMRegister> registerFCM(FCMRegister fcmRegister) {
        return mApi.registerFCM(fcmRegister);
    }

    public Call<RH2MNonRewardAd> getHouseAd(H2MNonRewardAd houseAd) {
        return mApi.getHouseAd(houseAd);
    }
}
