/*
 * Application class that sets static HTTP request settings when the class loads. onCreate then
 * registers a network listener, configures and enables push, and sets the request base URL. Custom
 * push messages become a system notification through showNotification. Messages with builder_id 1
 * use a custom RemoteViews layout. Registration broadcasts CALLBACK_RECEIVER_ACTION and posts
 * EVENT_UMENG_TOKEN on helper. logout clears the image cache, helper and the stored seller row,
 * and exitApp turns push off before the base exit.
 */
package com.lz.application;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.belleno.base.BaseAppManager;
import com.belleno.base.ImageLoader;
import com.belleno.client.ResultCallback;
import com.belleno.client.SocketConnection;
import com.belleno.view.DragListView;
import com.lz.activity.IndexActivity;
import com.lz.lzseller.R;
import com.lz.sqlite.pojo.SellerPojo;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BsHttpRequest;
import com.belleno.sqlite.dbclass.DatabaseHelper;
import unnamed.HttpRequestTask;
import unnamed.SellerDao;

/**
 * 应用全局属性
 */
public class AppManager extends BaseAppManager {
    /**
     * logout deletes this seller's database row and always leaves the field null.
     */
    public SellerPojo currentSeller = null;
    private Handler handler = null;
    private String pendingMessage = "";
    public SocketConnection eventClient = null;
    /**
     * Static so other code can reach the callbacks. They are assigned in setupPush, so they stay
     * null until onCreate has run.
     */
    public static IUmengRegisterCallback registerCallback;
    public static IUmengUnregisterCallback unregisterCallback;
    public static final String CALLBACK_RECEIVER_ACTION = "callback_receiver_action";
    public String registrationId = "";
    private PushAgent pushAgent;

    static {
        // The static block runs when the class is loaded, before onCreate, so these settings are
        // in place before any request is built. version is appended as the v parameter to both
        // defaultPath and uploadPath.
        DragListView.screenWidth = -1;
        HttpRequestTask.REQUEST_CHARSET = "utf-8";
        HttpRequestTask.RESPONSE_CHARSET = "utf-8";
        BsHttpRequest.encryptKey = "";
        String version = "1.0";
        BaseAppManager.classPrefix = "com.lz.sqlite.";
        BsHttpRequest.cacheEnabled = false;
        BsHttpRequest.defaultPath = "/TTService?bs_checklogin=f&curPageOperID=curCommit&client=YOUR_CLIENT_ID&v=" + version;
        //文件服务路径
        BsHttpRequest.uploadPath = "/TTService?bs_checklogin=f&curPageOperID=curFile&client=YOUR_CLIENT_ID&v=" + version;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // setupPush must run before enablePush, because enablePush uses pushAgent and
        // registerCallback, which setupPush assigns. Reversing the order throws
        // NullPointerException.
        registerEventListeners();
        setupPush();
        enablePush();

        // getString needs a Context, so the base URL is set here and not in the static block.
        BsHttpRequest.baseUrl = getString(R.string.web_url);
    }

    private void registerEventListeners() {
        helper.listen(EventNames.EVENT_NETWORK, new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean obj) {
            }
        });
    }

    public void logout() {
        ImageLoader.clearCache();
        // helper is cleared before the seller row is deleted. currentSeller is still set at that
        // point, so its id is available for the delete.
        helper.clear();

        if (currentSeller != null) {
            DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
            SellerDao dao = new SellerDao(dbHelper);
            dao.delete(currentSeller.getSeller_id());
            onSellerCleared();
        }
        currentSeller = null;
    }

    private void onSellerCleared() {
    }

    private void setupPush() {
        pushAgent = PushAgent.getInstance(AppManager.this);
        //debug模式，当需要测试本地push通知服务的时候，可以将它置为true，当应用正式发布时，需要将它删除或置为false。
        pushAgent.setDebugMode(true);
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // The work is posted to the main looper, so tracking and the notification run on
                // the main thread whichever thread delivers the message.
                Handler handler = new Handler(AppManager.this.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //自定义消息的点击统计
                        UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
                        JSONObject custom = null;
                        try {
                            //显示通知栏
                            custom = new JSONObject(msg.custom);
                            String infoTitle = custom.getString("infotitle");
                            showNotification(msg.title, infoTitle, msg.custom);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }

            /**
             * 自定义通知栏样式的回调方法
             * */
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                // builder_id 1 selects the custom umeng_notification_view layout. Any other id
                // falls back to the push library's default style.
                switch (msg.builder_id) {
                    case 1:
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                        RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.umeng_notification_view);
                        myNotificationView.setTextViewText(R.id.notification_title, msg.title);
                        myNotificationView.setTextViewText(R.id.notification_text, msg.text);
                        myNotificationView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(context, msg));
                        myNotificationView.setImageViewResource(R.id.notification_small_icon, getSmallIconId(context, msg));
                        builder.setContent(myNotificationView);

                        builder.setAutoCancel(true);
                        Notification mNotification = builder.getNotification();
                        // contentView is set again on the built Notification so the custom layout
                        // is what the system draws.
                        mNotification.contentView = myNotificationView;
                        return mNotification;
                    default:
                        //其他builder_id使用默认样式
                        return super.getNotification(context, msg);
                }
            }
        };
        pushAgent.setMessageHandler(messageHandler);

        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                // Clicks on custom-action notifications are only logged.
                Log.i("Umeng", "messgaeB:" + msg.custom);
            }
        };
        pushAgent.setNotificationClickHandler(notificationClickHandler);

        registerCallback = new IUmengRegisterCallback() {
            @Override
            public void onRegistered(String registrationId) {
                Intent intent = new Intent(CALLBACK_RECEIVER_ACTION);
                sendBroadcast(intent);
                // The id is read back from pushAgent rather than taken from the callback argument.
                // EVENT_UMENG_TOKEN is then posted with true on the main thread.
                AppManager.this.registrationId = pushAgent.getRegistrationId();
                Handler handler = new Handler(AppManager.this.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        helper.post(EventNames.EVENT_UMENG_TOKEN, true);
                    }
                });
            }
        };

        pushAgent.setRegisterCallback(registerCallback);
        unregisterCallback = new IUmengUnregisterCallback() {
            @Override
            public void onUnregistered(String result) {
                Intent intent = new Intent(CALLBACK_RECEIVER_ACTION);
                sendBroadcast(intent);
            }
        };
        pushAgent.setUnregisterCallback(unregisterCallback);
    }

    public void enablePush() {
        pushAgent.onAppStart();
        pushAgent.enable(registerCallback);
        // Read right after enabling. onRegistered overwrites it when registration reports back.
        registrationId = pushAgent.getRegistrationId();
    }

    public void disablePush() {
        pushAgent.disable(unregisterCallback);
    }

    @Override
    public void exitApp() {
        // Push is disabled before the base class exits the app.
        disablePush();
        super.exitApp();
    }

    public void showNotification(String title, String text, String jsonStr) {//显示通知栏
        // Every notification from this overload uses the same id, lzseller, so each one replaces
        // the last and they share one PendingIntent request code.
        String id = "lzseller";
        showNotification(id, title, text, jsonStr);

    }

    @SuppressLint("NewApi")
	public void showNotification(String id, String title, String text, String jsonStr) {//显示通知栏
        // The shown title always comes from the app_name string, and the body comes from text.
        String content = getString(R.string.app_name);

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // cancelAll clears every notification this app currently shows, so at most one of these is
        // visible at a time.
        nm.cancelAll();
        // intent
        Intent intent = new Intent(this, IndexActivity.class);
        // Tapping the notification opens IndexActivity with the raw push payload in the jsonStr
        // extra.
        intent.putExtra("jsonStr", jsonStr);
        PendingIntent pi = PendingIntent.getActivity(this, getNotificationId(id), intent, Intent.FLAG_ACTIVITY_NEW_TASK);

        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle(content)
                .setContentText(text)
                .setContentIntent(pi)
                .setSmallIcon(R.drawable.logo)
                .setDefaults(Notification.DEFAULT_ALL);
        Notification notification = builder.build();
        // Plain assignment replaces any flags set by build(). The only flag kept is auto-cancel,
        // which dismisses the notification when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        sendNotification(id, notification);
    }
}
