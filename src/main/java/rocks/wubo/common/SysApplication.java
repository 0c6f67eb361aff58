/*
 * Application subclass that stores itself in a static field at startup and sets up the shared
 * ImageLoader and the HTTP client that all ApiHttpClient calls use. It also keeps a list of
 * activities that callers register, which exit finishes and then empties. getInstance returns null
 * until onCreate has run.
 */
package rocks.wubo.common;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedList;
import java.util.List;

import rocks.wubo.common.http.ApiClientHelper;
import rocks.wubo.common.http.ApiHttpClient;
import rocks.wubo.common.http.AsyncHttpClientCustomized;

/**
 * 应用：登记打开的界面，初始化图片加载和网络请求
 */
public class SysApplication extends Application {

    private static SysApplication instance;

    private List<Activity> activityList = new LinkedList<Activity>();

    public static SysApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        AsyncHttpClientCustomized client = new AsyncHttpClientCustomized(false, 80, 443);
        client.setUserAgent(ApiClientHelper.getUserAgent(this));
        ApiHttpClient.setHttpClient(client);
    }

    public void addActivity(Activity activity) {
        // The contains check keeps each activity in the list once, however often it is registered.
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    /**
     * 关闭所有登记的界面
     */
    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        // Emptied afterwards so the finished activities are no longer held by the application.
        activityList.clear();
    }
}
