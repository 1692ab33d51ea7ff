/*
 * Runs event reporting work on one background thread. Messages are turned into JSON and added to
 * per-type caches through PushMessageUtils, single values are written into ACache stores, and
 * cached data is later uploaded through PushCenterHttpUtils. Apart from the constructor, init,
 * destory and the grouping helper, every public method only queues a task on the same one-thread
 * executor, so tasks run one at a time in the order they were submitted; a cache write queued
 * before an upload is seen by that upload. Many tasks first ask TPMessageManager whether uploading
 * is allowed and return silently when it is not. Track data is kept as a comma-separated key list
 * under "ev_track", with each message stored under its own key.
 */
package com.tradplus.ads.pushcenter;

import android.content.Context;
import android.text.TextUtils;

import com.tradplus.ads.common.util.DeviceUtils;
import com.tradplus.ads.common.util.LogUtil;
import com.tradplus.ads.common.util.NetWorkFrequencyUtils;
import com.tradplus.ads.mobileads.api.TPMessageManager;
import com.tradplus.ads.mobileads.util.ACache;
import com.tradplus.ads.mobileads.util.TradPlusDataConstants;
import com.tradplus.ads.network.FSAdResponse;
import com.tradplus.ads.network.FSOpenResponse;
import com.tradplus.ads.network.response.ConfigResponse;
import com.tradplus.ads.pushcenter.event.request.EventShowEndRequest;
import com.tradplus.ads.pushcenter.http.PushCenterHttpUtils;
import com.tradplus.ads.pushcenter.reqeust.RequestFactory;
import com.tradplus.ads.pushcenter.utils.PushMessageUtils;
import com.tradplus.ads.pushcenter.utils.PushTimer;
import com.tradplus.ads.pushcenter.utils.RequestUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据收集
 */
public class PushCenter {
    /**
     * Has one worker and an unbounded queue, so submitting never blocks or is rejected, and the
     * tasks never overlap. This is what keeps the read-modify-write steps on the caches below from
     * interleaving.
     */
    private ExecutorService executor;

    /**
     * Created and started by init and stopped by destory; null before init.
     */
    private PushTimer timer;
    /**
     * Stored by init. Tasks that read PushCenter.this.context instead of their own argument see
     * null until init has run; the save methods then drop the write.
     */
    private Context context;

    private static PushCenter instance;

    /**
     * 返回PushCenter的单例对象
     */
    public static PushCenter getInstance() {
        if (instance == null) {
            instance = new PushCenter();
        }
        return instance;
    }

    /**
     * The constructor is public, so an instance made here has its own executor, separate from the
     * singleton's queue.
     */
    public PushCenter() {
        // 初始化一个单线程的线程池
        this.executor = newSingleThreadExecutor();

    }

    /**
     * Must run before the tasks that use the stored context are queued. It also starts the
     * PushTimer that is later stopped by destory.
     */
    public void init(Context context) {
        this.context = context;
        timer = new PushTimer(context);
        timer.start();
    }

    /**
     * 初始化一个新的事件的Executor
     **/
    public ExecutorService newSingleThreadExecutor() {
        // Core and maximum size are both 1, so the keep-alive of 0 has no effect and the single
        // thread stays alive; nothing in this class shuts it down.
        return new ThreadPoolExecutor(1, 1,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());

    }

    /**
     * Stops only the timer. The executor keeps running, and tasks already queued still execute.
     */
    public void destory() {
        if (null != timer) {
            timer.stop();
        }
    }

    /**
     * 对集合进行固定分组
     *
     * @param source 源集合
     * @param n      分了最大size
     * @return 分组后的列表，参数无效时返回null
     */
    public static <T> List<JSONArray> fixedGrouping(JSONArray source, int n) {
        // Returns null rather than an empty list, so callers must check for it. The one caller
        // here passes n = 100 and only after it has checked that the array is not empty.
        if (null == source || source.length() == 0 || n <= 0) {
            return null;
        }
        List<JSONArray> result = new ArrayList<>();
        int length = source.length();
        // The group count is the quotient rounded up. For example, 250 items with n = 100 gives 3
        // groups of 100, 100 and 50, and 200 items gives 2.
        int size = (length + n - 1) / n;
        for (int i = 0; i < size; i++) {
            JSONArray array = new JSONArray();
            // Each pass scans a full window of n indexes. The bound check below keeps the last
            // group short: with 250 items and n = 100, the pass for i = 2 scans 200 to 299 but
            // copies only 200 to 249.
            for (int j = i * n; j < (i + 1) * n; j++) {
                if (j < length) {
                    try {
                        array.put(source.get(j));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            result.add(array);
        }
        return result;
    }

    /**
     * 发送数据到缓存(Client)
     *
     * @param cacheType 缓存类型
     */
    public void sendMessageToCenter(final Context context, final Object object, final int cacheType) {
        // Builds the JSON with RequestFactory on the worker thread and appends it to the cache for
        // cacheType. It uses the stored context, not the context argument.
        executor.execute(new Runnable() {
            public void run() {
                if (!TPMessageManager.getInstance().isCanUploadMessage()) {
                    return;
                }
                JSONObject obj = RequestFactory.createData(object);
                PushMessageUtils.getInstance().setPushMessageArray(PushCenter.this.context, obj, cacheType);
            }
        });
    }

    /**
     * Unlike the String, JSONArray and response versions, this one does not check the upload
     * permission, so the value is cached even when reporting is off. A null ACache means there is
     * no store for this cacheType, and the write is dropped.
     */
    public void saveMessageToLocal(final String key, final int value, int cacheType) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (PushCenter.this.context != null) {
                    if (ACache.get(PushCenter.this.context, cacheType) == null) {
                        return;
                    }
                    ACache.get(PushCenter.this.context, cacheType).put(key, Integer.valueOf(value));
                }
            }
        });
    }

    /**
     * Same as the int version, with the value boxed as a Long. It also has no upload-permission
     * check.
     */
    public void saveMessageToLocal(final String key, final long value, int cacheType) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (PushCenter.this.context != null) {
                    if (ACache.get(PushCenter.this.context, cacheType) == null) {
                        return;
                    }
                    ACache.get(PushCenter.this.context, cacheType).put(key, Long.valueOf(value));
                }
            }
        });
    }

    /**
     * Written only while uploading is allowed. Otherwise the response is not cached at all.
     */
    public void saveMessageToLocal(final String key, final FSAdResponse value, int cacheType) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!TPMessageManager.getInstance().isCanUploadMessage()) {
                    return;
                }
                if (PushCenter.this.context != null) {
                    if (ACache.get(PushCenter.this.context, cacheType) == null) {
                        return;
                    }
                    ACache.get(PushCenter.this.context, cacheType).put(key, value);
                }
            }
        });
    }

    /**
     * Gated on the upload permission in the same way as the FSAdResponse version.
     */
    public void saveMessageToLocal(final String key, final FSOpenResponse value, int cacheType) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!TPMessageManager.getInstance().isCanUploadMessage()) {
                    return;
                }
                if (PushCenter.this.context != null) {
                    if (ACache.get(PushCenter.this.context, cacheType) == null) {
                        return;
                    }
                    ACache.get(PushCenter.this.context, cacheType).put(key, value);
                }
            }
        });
    }

    /**
     * Not gated on the upload permission, so the configuration is still cached when reporting is
     * off.
     */
    public void saveMessageToLocal(final String key, final ConfigResponse value, int cacheType) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (PushCenter.this.context != null) {
                    if (ACache.get(PushCenter.this.context, cacheType) == null) {
                        return;
                    }
                    ACache.get(PushCenter.this.context, cacheType).put(key, value);
                }
            }
        });
    }

    /**
     * Skipped when reporting is off, like the JSONArray version below.
     */
    public void saveMessageToLocal(final String key, final String value, int cacheType) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!TPMessageManager.getInstance().isCanUploadMessage()) { //不上报
                    return;
                }
                if (PushCenter.this.context != null) {
                    if (ACache.get(PushCenter.this.context, cacheType) == null) {
                        return;
                    }
                    ACache.get(PushCenter.this.context, cacheType).put(key, value);
                }
            }
        });
    }

    /**
     * Stores the whole array as one value under the key. It does not append to the per-type
     * message cache.
     */
    public void saveMessageToLocal(final String key, final JSONArray value, int cacheType) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!TPMessageManager.getInstance().isCanUploadMessage()) { //不上报
                    return;
                }
                if (PushCenter.this.context != null) {
                    if (ACache.get(PushCenter.this.context, cacheType) == null) {
                        return;
                    }
                    ACache.get(PushCenter.this.context, cacheType).put(key, value);
                }
            }
        });
    }

    /**
     * Not gated on the upload permission, like the ConfigResponse version.
     */
    public void saveMessageToLocal(final String key, final NetWorkFrequencyUtils.NetworkFrequencyBean value, int cacheType) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (PushCenter.this.context != null) {
                    if (ACache.get(PushCenter.this.context, cacheType) == null) {
                        return;
                    }
                    ACache.get(PushCenter.this.context, cacheType).put(key, value);
                }
            }
        });
    }

    /**
     * Also ungated, so frequency data is saved whatever the upload setting.
     */
    public void saveMessageToLocal(final String key, final ConfigResponse.FrequencyBean value, int cacheType) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (PushCenter.this.context != null) {
                    if (ACache.get(PushCenter.this.context, cacheType) == null) {
                        return;
                    }
                    ACache.get(PushCenter.this.context, cacheType).put(key, value);
                }
            }
        });
    }


    /**
     * Appends each element separately with the stored context; the context argument is not used. A
     * null or empty array queues a task that does nothing.
     */
    public void sendMessageToCenter(final Context context, final JSONArray jsonArray, final int cacheType) {
        executor.execute(new Runnable() {
            public void run() {
                if (!TPMessageManager.getInstance().isCanUploadMessage()) {
                    return;
                }
                if (null != jsonArray && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = jsonArray.getJSONObject(i);
                        } catch (JSONException e) {
                            // When an element is not a JSONObject, jsonObject stays null, and that
                            // null is still passed to setPushMessageArray.
                            e.printStackTrace();
                        }
                        PushMessageUtils.getInstance().setPushMessageArray(PushCenter.this.context, jsonObject, cacheType);
                    }
                }
            }
        });
    }

    /**
     * Unlike sendMessageToCenter, this reads the cached array once, appends every element and then
     * writes the whole array back in one initPushMessageArray call. The read uses the context
     * argument and the write uses the stored context. Running on the single executor keeps other
     * cache tasks from slipping in between the read and the write.
     */
    public void sendGroupMessageToCenter(final Context context, final JSONArray jsonArray, final int cacheType) {
        executor.execute(new Runnable() {
            public void run() {
                if (!TPMessageManager.getInstance().isCanUploadMessage()) {
                    return;
                }
                if (null != jsonArray && jsonArray.length() > 0) {
                    JSONArray messageJsonArray = PushMessageUtils.getInstance().getPushMessageArray(context, cacheType);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            // Elements that are not JSONObjects are skipped, and the rest are
                            // still appended.
                            messageJsonArray.put(jsonArray.getJSONObject(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    PushMessageUtils.getInstance().initPushMessageArray(PushCenter.this.context, messageJsonArray, cacheType);
                }
            }
        });
    }


    /**
     * 开启线程将缓存的消息分组发送到服务器
     */
    public void sendMeesageToServer(final Context context, final int cacheType) {
        // Does nothing when the context is null or there is no network, so the cache is left as it
        // is for a later try. Otherwise the whole cache for the type is uploaded and then
        // initPushMessageArray is called for that type, even when the array was empty.
        executor.execute(new Runnable() {
            public void run() {
                if (!TPMessageManager.getInstance().isCanUploadMessage()) {
                    return;
                }
                if (null != context && DeviceUtils.isNetworkAvailable(context)) {
                    JSONArray messageArray = PushMessageUtils.getInstance().getPushMessageArray(context, cacheType);
                    if (messageArray.length() > 0) {
                        // Splits the upload into batches of at most 100: 250 cached messages
                        // become three push calls of 100, 100 and 50. The list is not null here
                        // because the length was checked above.
                        List<JSONArray> list = fixedGrouping(messageArray, 100);
                        for (JSONArray array : list) {
                            new PushCenterHttpUtils().push(context, array, cacheType);
                        }
                    }
                    PushMessageUtils.getInstance().initPushMessageArray(context, cacheType);
                }
            }
        });
    }

    /**
     * 立即向服务器发送数据，无网络时存入缓存
     */
    public void sendMeesageToServer(final Context context, final Object object, final int cacheType) {
        // Sends one message at once instead of caching it first. The "time" field is the message
        // age in whole seconds, cut down by integer division: a createtime 5,500 ms before now
        // gives 5. If createtime is missing, getLong throws, the error is caught, and the message
        // goes out without "time".
        executor.execute(new Runnable() {
            public void run() {
                if (!TPMessageManager.getInstance().isCanUploadMessage()) {
                    return;
                }
                if (null != context) {
                    JSONArray jsonArray = new JSONArray();
                    JSONObject obj = RequestFactory.createData(object);
                    try {
                        long createtime = obj.getLong("createtime");
                        long currenttime = System.currentTimeMillis();
                        long time = (currenttime - createtime) / 1000;
                        obj.put("time", time);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LogUtil.ownShow(obj.toString(), PushMessageUtils.getInstance().getCacheType(cacheType) + " : PUSHMESSAGEARRAY");
                    jsonArray.put(obj);

                    if (DeviceUtils.isNetworkAvailable(context)) {
                        if (jsonArray.length() > 0) {
                            new PushCenterHttpUtils().push(context, jsonArray, cacheType);
                        }
                    } else {
                        // When offline, the one-element array is handed to the singleton's
                        // sendMessageToCenter, which queues a further task to cache it. That task
                        // runs after this one finishes, and only on this executor if this instance
                        // is the singleton.
                        PushCenter.getInstance().sendMessageToCenter(context, jsonArray, cacheType);
                    }
                }
            }
        });
    }

    /**
     * Uses the context argument and does not check the upload permission. The message is found
     * again through its key, so the key must also be added to the list with setTrackUrls before
     * pushTrackMessages can send it.
     */
    public void setTrackMessage(final Context context, final String key, final EventShowEndRequest message) {
        executor.execute(new Runnable() {
            public void run() {
                if (ACache.get(context, TradPlusDataConstants.TRACKTYPE) == null) {
                    return;
                }
                ACache.get(context, TradPlusDataConstants.TRACKTYPE).put(key, message);
            }
        });
    }

    /**
     * 将key追加到track列表中，用来查询message
     */
    public void setTrackUrls(final Context context, final String app_key) {
        executor.execute(new Runnable() {
            public void run() {
                if (ACache.get(context, TradPlusDataConstants.TRACKTYPE) == null) {
                    return;
                }
                if (!TextUtils.isEmpty(app_key)) {
                    String track_urls = RequestUtils.getInstance().getTrackUrls(context);

                    if (TextUtils.isEmpty(track_urls)) {
                        track_urls = "";
                    }
                    // Adds the new key with a comma only when the list is not empty: "a" plus "b"
                    // gives "a,b", and an empty list gives just "b". Duplicates are not checked,
                    // so adding a key twice lists it twice.
                    track_urls += TextUtils.isEmpty(track_urls) ? app_key : "," + app_key;
                    ACache.get(context, TradPlusDataConstants.TRACKTYPE).put("ev_track", track_urls);

                }
            }
        });
    }

    public void removeTrackUrls(final Context context) {
        // Queued on the executor like the other track changes, so it is ordered after them.
        executor.execute(new Runnable() {
            public void run() {
                if (ACache.get(context, TradPlusDataConstants.TRACKTYPE) == null) {
                    return;
                }
                // Empties only the key list. Messages stored under each key stay in the store
                // until removeTrackMessage deletes them.
                ACache.get(context, TradPlusDataConstants.TRACKTYPE).put("ev_track", "");
            }
        });
    }

    /**
     * Removes a single stored message. Its key stays in the "ev_track" list unless
     * removeTrackUrls(context, url) is also called.
     */
    public void removeTrackMessage(final Context context, final String key) {
        executor.execute(new Runnable() {
            public void run() {
                if (ACache.get(context, TradPlusDataConstants.TRACKTYPE) == null) {
                    return;
                }
                ACache.get(context, TradPlusDataConstants.TRACKTYPE).remove(key);
            }
        });
    }

    /**
     * When the url or the stored list is empty, the task returns without writing, so the list is
     * left as it was.
     */
    public void removeTrackUrls(final Context context, final String url) {
        executor.execute(new Runnable() {
            public void run() {
                if (ACache.get(context, TradPlusDataConstants.TRACKTYPE) == null) {
                    return;
                }
                if (!TextUtils.isEmpty(url)) {
                    String track_urls = RequestUtils.getInstance().getTrackUrls(context);
                    if (TextUtils.isEmpty(track_urls)) {
                        return;
                    }
                    // The list is split on commas, so a key that itself contains a comma could
                    // never match as a whole.
                    String[] track_urls_list = track_urls.split(",");
                    for (int i = 0; i < track_urls_list.length; i++) {
                        if (track_urls_list[i].equals(url)) {
                            track_urls_list[i] = "";
                            break;
                        }
                    }
                    // The kept entries are joined with commas, so removing "b" from "a,b,c"
                    // stores "a,c". Only the first matching entry is cleared.
                    String track_str = "";
                    for (int i = 0; i < track_urls_list.length; i++) {
                        if (!TextUtils.isEmpty(track_urls_list[i])) {
                            track_str += TextUtils.isEmpty(track_str) ? track_urls_list[i] : "," + track_urls_list[i];
                        }
                    }
                    LogUtil.ownShow("pushTrackMessage remove track str = " + track_str);
                    ACache.get(context, TradPlusDataConstants.TRACKTYPE).put("ev_track", track_str);
                }
            }
        });
    }

    /**
     * 发送track数据到服务器
     */
    private void pushTrackMessages(Context context) {
        // Runs on the caller's thread and is called only from the sendGroupMeesageToServer task,
        // so it is ordered with the track writes above. It does not change the list: after a send
        // the keys and messages stay until they are removed with the methods above.
        if (DeviceUtils.isNetworkAvailable(context)) {
            String track_urls = RequestUtils.getInstance().getTrackUrls(context);
            if (!TextUtils.isEmpty(track_urls)) {
                String[] list = track_urls.split(",");
                if (null != list) {
                    for (int i = 0; i < list.length; i++) {
                        // Only the part of the entry before the first "@" is passed as the first
                        // argument, while the message is looked up by the whole entry: for "k@x"
                        // it sends "k" with the message stored under "k@x".
                        new PushCenterHttpUtils().pushTrackMessage(context, list[i].split("@")[0], RequestUtils.getInstance().getTrackMessage(context, list[i]));
                    }
                }
            }
        }
    }

    private void pushGroupMessages(Context context, int cacheType) {
        if (DeviceUtils.isNetworkAvailable(context)) {
            // The array from sortPushMessageArray is sent in one pushGroupMessage call. It is not
            // split into groups of 100 as in sendMeesageToServer.
            JSONArray messageArray = PushMessageUtils.getInstance().sortPushMessageArray(context, cacheType);
            if (messageArray.length() > 0) {
                new PushCenterHttpUtils().pushGroupMessage(context, messageArray, cacheType);
            }
        }
    }


    /**
     * Queues one task that uploads, in this order, the CACHETRADPLUSTYPE cache, the CACHETYPE
     * cache and then the track messages. Each step checks the network again on its own.
     */
    public void sendGroupMeesageToServer(Context context) {
        executor.execute(new Runnable() {
            public void run() {
                if (!TPMessageManager.getInstance().isCanUploadMessage()) {
                    return;
                }
                if (null != context) {
                    PushCenter.this.pushGroupMessages(context, TradPlusDataConstants.CACHETRADPLUSTYPE);
                    PushCenter.this.pushGroupMessages(context, TradPlusDataConstants.CACHETYPE);
                    pushTrackMessages(context);
                }
            }
        });
    }
}
