/*
 * Gathers runtime performance and device facts into JSON events and hands them to OfflineActionLog
 * under the "native" tag, gated by on/off flags kept in a MapSharePreference. One shared instance
 * holds the preference store, the CPU sampling baselines, a frame counter and the last battery
 * percentage. createSp or clearSp must run before any save or get call, because each of them
 * dereferences that store. Page events combine CPU usage (from top on Android O and later,
 * otherwise from /proc deltas), memory PSS and battery level; launch events derive durations from
 * two stored timestamps; network events carry request fields plus a carrier label. The battery
 * value only updates while the receiver is registered, and frame counting only runs after
 * startFpsTask.
 */
package com.autonavi.foundation.utils;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Choreographer;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.foundation.network2.apachehttp.InetAddressUtils;
import com.autonavi.minimap.ajx3.context.IAjxContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.OfflineActionLog;

/**
 * 埋点工具类
 */
public class PropertyCollectUtil {

    /**
     * Default for getEntryptType, parsed to the int 2 when no "type" key has been stored.
     */
    private static final String DEFAULT_ENDECRYPT_TYPE = "2";

    /**
     * Main-looper handler, so the once-per-second FPS sampler runs on the UI thread alongside the
     * Choreographer frame callbacks it counts.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Single object used both as the per-frame callback and as the one-second sampler; the two
     * share its frame counter.
     */
    private FrameRateRunnable mRateRunnable = new FrameRateRunnable();
    /**
     * Frames counted in the last completed one-second window, clamped to 60; starts at 60 before
     * the first sample.
     */
    private int mLastFrameRate = 60;
    /**
     * Opened on the first getCPUData call and kept open; later calls rewind them with seek(0)
     * instead of reopening.
     */
    private RandomAccessFile mProcStatFile;
    private RandomAccessFile mAppStatFile;
    /**
     * Previous total and app CPU times; both null until the first getCPUData sample, which only
     * sets the baseline.
     */
    private Long mLastCpuTime;
    private Long mLastAppCpuTime;
    private MapSharePreference sharePreference;
    private static PropertyCollectUtil propertyCollectUtil = null;
    /**
     * Battery percentage written by the battery receiver; stays 0 until a battery broadcast
     * arrives after registerReceiver.
     */
    private int voltameter;

    /**
     * Creates the shared instance lazily; the null check is repeated under the class lock so two
     * racing first callers cannot each construct one.
     */
    public static PropertyCollectUtil getInstance() {
        if (propertyCollectUtil == null) {
            synchronized (PropertyCollectUtil.class) {
                if (propertyCollectUtil == null) {
                    propertyCollectUtil = new PropertyCollectUtil();
                }
            }
        }
        return propertyCollectUtil;
    }

    /**
     * Must be called before any save or get method, otherwise sharePreference is still null when
     * they run.
     */
    public void createSp() {
        sharePreference = new MapSharePreference(MapSharePreference.SharePreferenceName.save_property_data);
    }

    /**
     * Also replaces the store, so calling it alone is enough to make later save and get calls work
     * on an emptied store.
     */
    public void clearSp() {
        sharePreference = new MapSharePreference(MapSharePreference.SharePreferenceName.save_property_data);
        sharePreference.clear();
        sharePreference.commit();
    }

    /**
     * 保存程序启动时间
     */
    public void saveStartTime(long startTime) {
        sharePreference.putLongValue("oneTime", startTime);
    }

    /**
     * @return 程序启动时间
     */
    public long getStartTime() {
        // Returns 0 when saveStartTime has never stored a value, which makes the launch durations
        // computed from it relative to zero.
        return sharePreference.getLongValue("oneTime", 0);
    }

    /**
     * 保存动态化启动时间
     */
    public void saveStartServiceTime(long startServiceTime) {
        sharePreference.putLongValue("serviceTime", startServiceTime);
    }

    /**
     * @return 动态化启动时间
     */
    public long getStartServiceTime() {
        return sharePreference.getLongValue("serviceTime", 0);
    }

    /**
     * 保存基础埋点云控状态
     */
    public void saveBaseCloudType(int status) {
        sharePreference.putIntValue("baseCloudType", status);
    }

    /**
     * @return 基础埋点云控状态
     */
    public int getBaseCloudType() {
        // Only the value 1 enables launch and page events; the default 0 suppresses them.
        return sharePreference.getIntValue("baseCloudType", 0);
    }

    /**
     * 保存网络请求云控状态
     */
    public void saveNetCloudType(int status) {
        sharePreference.putIntValue("netCloudType", status);
    }

    /**
     * @return 网络请求云控状态
     */
    public int getNetCloudType() {
        // Network events are gated by this flag alone, independently of the base flag.
        return sharePreference.getIntValue("netCloudType", 0);
    }

    /**
     * 保存对象是否支持本功能标识
     */
    public void saveValidType(int type) {
        sharePreference.putIntValue("valid", type);
    }

    /**
     * @return 对象是否支持本功能标识
     */
    public int getValidType() {
        return sharePreference.getIntValue("valid", 0);
    }

    /**
     * 保存云控级别
     */
    public void saveLevelType(int level) {
        sharePreference.putIntValue("level", level);
    }

    /**
     * @return 云控级别
     */
    public int getLevelType() {
        return sharePreference.getIntValue("level", 0);
    }

    /**
     * Size comes from available() on a fresh stream, then the stream is closed; a missing file
     * yields 0, and an open failure propagates to the caller.
     */
    public long getFileSize(File fileName) throws Exception {
        long size = 0;
        if (fileName.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(fileName);
            size = fis.available();
            fis.close();
        }
        return size;
    }

    /**
     * 应用启动信息
     */
    public void startBuryingPoin(long buryingPointTime) {
        // Any flag value other than 1, including the default 0, drops the launch event.
        if (getBaseCloudType() != 1)
            return;

        long oneTime = getInstance().getStartTime();
        long twoTime = getInstance().getStartServiceTime();
        // Native launch duration is service start minus app start, and the dynamic part is the
        // given time minus service start; for example stored 1000 and 1800 with an argument of
        // 2500 give 800 and 700.
        long laun_time = twoTime - oneTime;
        long laun_t_ajx = buryingPointTime - twoTime;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "launch");
            jsonObject.put("laun_t_na", laun_time);
            jsonObject.put("laun_t_ajx", laun_t_ajx);
            jsonObject.put("os_v", Build.VERSION.RELEASE);
            jsonObject.put("model", Build.MODEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OfflineActionLog.a("native", "buryingPoint", jsonObject.toString());
    }

    /**
     * 页面加载信息
     */
    public void ajxBuryingPoin(IAjxContext ajxContext) {
        if (getBaseCloudType() != 1)
            return; //服务端云控是否开启埋点功能

        // Stays empty when no context is given, which makes the event carry an empty pId.
        String jsonPath = "";
        if (ajxContext != null) {
            jsonPath = ajxContext.getJsPath();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "page");
            if (!TextUtils.isEmpty(jsonPath)) {
                // The page id is the text between the last slash and ".page"; for example
                // "path/main/Home.page.js" yields "Home".
                String pid = jsonPath.substring(jsonPath.lastIndexOf("/") + 1, jsonPath.indexOf(".page"));
                jsonObject.put("pId", pid);
            } else {
                jsonObject.put("pId", "");
            }
            // Android O and later use the top-based reading; older versions use the /proc delta
            // sampler, whose first call returns 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                jsonObject.put("cpu_r", getCpuDataForO());
            } else {
                jsonObject.put("cpu_r", getCPUData());
            }
            // Memory is read through the current top activity as the Context; if that is null the
            // call throws outside the JSONException catch.
            jsonObject.put("mm", getMemoryData(AMapAppGlobal.getTopActivity()));
            // The fps field is written as a constant 0.
            jsonObject.put("fps", 0);
            jsonObject.put("qe", voltameter);
            jsonObject.put("os_v", Build.VERSION.RELEASE);
            jsonObject.put("model", Build.MODEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OfflineActionLog.a("native", "buryingPoint", jsonObject.toString());
    }

    /**
     * 网络信息
     */
    public void netBuryingPoin(String jsPath, String url, int method, long st, long rt, int statuCode, long responseLen) {
        // Gated by the network flag; with any value other than 1 nothing is built or logged.
        if (getNetCloudType() != 1)
            return; //服务端云控是否开启埋点功能

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "net");
            jsonObject.put("url", url);
            // Every numeric field is sent as a string in this event, unlike the launch and page
            // events.
            jsonObject.put("md", String.valueOf(method));
            jsonObject.put("st", String.valueOf(st));
            jsonObject.put("rt", String.valueOf(rt));

            jsonObject.put("rc", String.valueOf(statuCode));
            jsonObject.put("rf", String.valueOf(responseLen));
            if (!TextUtils.isEmpty(jsPath)) {
                // Same page-id extraction as the page event, applied to the caller's script path.
                String pid = jsPath.substring(jsPath.lastIndexOf("/") + 1, jsPath.indexOf(".page"));
                jsonObject.put("pId", pid);
            } else {
                jsonObject.put("pId", "");
            }
            jsonObject.put("os_v", Build.VERSION.RELEASE);
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("net_op", getOperator());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OfflineActionLog.a("native", "buryingPoint", jsonObject.toString());
    }

    /**
     * Maps the subscriber ID's leading digits onto one of three fixed carrier labels. A null ID
     * yields the "unknown" label, while a non-null ID matching no listed prefix yields an empty
     * string.
     */
    private String getOperator() {
        String result = "";
        String operator = UserIdentifierTool.DeviceInfo.getSubscriberId(AMapAppGlobal.getApplication());

        if (operator != null) {
            if (operator.startsWith("46000")
                    || operator.startsWith("46002")
                    || operator.startsWith("46007")) {
                result = "中国移动";
            } else if (operator.startsWith("46001")
                    || operator.startsWith("46006")) {
                result = "中国联通";
            } else if (operator.startsWith("46003")) {
                result = "中国电信";
            }

        } else {
            result = "未知";
        }
        return result;
    }

    /**
     * android 8.0 以上 获取cpu使用率
     */
    public float getCpuDataForO() {
        // Runs "top -n 1" once and reads its output line by line: a header line sets the CPU
        // column index, and the first line that starts with this process id supplies the value.
        // The process is destroyed in every case, and 0 is returned when no matching row is found
        // or on I/O failure.
        Process process = null;
        try {
            //获取执行top命令
            process = Runtime.getRuntime().exec("top -n 1");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));// 获取执行top命令的数据
            String line;
            int cpuIndex = -1;
            while ((line = bufferedReader.readLine()) != null) {
                line = line.trim();
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                //表头行：记录CPU列所在位置
                int tempIndex = getCPUIndex(line);
                // Any line containing "CPU" is treated as a header, so a later header line
                // replaces the column index found earlier.
                if (tempIndex != -1) {
                    cpuIndex = tempIndex;
                    continue;
                }

                //当前进程所在行，取CPU列的数据
                if (line.startsWith(String.valueOf(android.os.Process.myPid())) && cpuIndex != -1) {
                    String[] temp = line.split("\\s+");
                    if (temp.length > cpuIndex) {
                        String usage = temp[cpuIndex];
                        // top reports usage summed over cores, so it is divided by the core count;
                        // for example 40% on 8 cores gives 5.0.
                        float rate = Float.parseFloat(usage.endsWith("%") ? usage.substring(0, usage.lastIndexOf("%")) : usage);
                        int core = Runtime.getRuntime().availableProcessors();
                        return rate / core;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return 0;
    }

    /**
     * 获取cpu使用率数据角标
     */
    private int getCPUIndex(String line) {
        // Returns the index of the first whitespace-separated token that contains "CPU", or -1
        // when the line has none.
        if (line.contains("CPU")) {
            String[] titles = line.split("\\s+");
            for (int i = 0; i < titles.length; i++) {
                if (titles[i].contains("CPU")) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * android 8.0 以下 获取cpu使用率
     *
     */
    public float getCPUData() {
        // Returns the app's share of total CPU time since the previous call, in percent. It
        // returns 0 on the first call, which only records the baseline, and 0 on any read or parse
        // failure.
        float cpuRate = 0;
        try {
            // Both files are reopened whenever either one is missing; otherwise both are rewound
            // so readLine returns the first line again.
            if (mProcStatFile == null || mAppStatFile == null) {
                mProcStatFile = new RandomAccessFile("/proc/stat", "r");
                mAppStatFile = new RandomAccessFile("/proc/" + android.os.Process.myPid() + "/stat", "r");
            } else {
                mProcStatFile.seek(0L);
                mAppStatFile.seek(0L);
            }

            String procStatString = mProcStatFile.readLine();
            String appStatString = mAppStatFile.readLine();

            String[] procStats = procStatString.split(" ");
            String[] appStats = appStatString.split(" ");

            // Splitting on single spaces places the first counter of the aggregate "cpu" line at
            // index 2; indices 2 to 8 are summed as the total CPU time.
            long cpuTime = Long.parseLong(procStats[2]) + Long.parseLong(procStats[3])
                    + Long.parseLong(procStats[4]) + Long.parseLong(procStats[5])
                    + Long.parseLong(procStats[6]) + Long.parseLong(procStats[7])
                    + Long.parseLong(procStats[8]);

            // Fields 13 and 14 of the process stat line are the user and system times of this
            // process, in the same clock ticks as the total.
            long appTime = Long.parseLong(appStats[13]) + Long.parseLong(appStats[14]);

            // First sample: store the baseline and leave the rate at 0.
            if (mLastCpuTime == null && mLastAppCpuTime == null) {
                mLastCpuTime = cpuTime;
                mLastAppCpuTime = appTime;
            } else {
                // For example, an app delta of 50 ticks against a total delta of 1000 gives 5.0;
                // the stored times then move forward to the current values.
                cpuRate = 100 * ((float) (appTime - mLastAppCpuTime) / (float) (cpuTime - mLastCpuTime));
                mLastCpuTime = cpuTime;
                mLastAppCpuTime = appTime;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cpuRate;
    }

    /**
     *  获取当前app的内存信息
     */
    public float getMemoryData(Context context) {
        // Returns this process's total PSS in megabytes, for example 204800 KB gives 200.0, or 0
        // when reading fails.
        float mm = 0f;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            int[] pids = new int[] {android.os.Process.myPid()};
            android.os.Debug.MemoryInfo appInfo;
            // Above API 28 the process reads its own MemoryInfo directly; earlier versions ask
            // ActivityManager for this pid. An empty result there leaves appInfo null, which
            // throws into the catch and leaves 0.
            if (Build.VERSION.SDK_INT > 28) {
                appInfo = new android.os.Debug.MemoryInfo();
                android.os.Debug.getMemoryInfo(appInfo);
            } else {
                android.os.Debug.MemoryInfo[] memoryInfos = am.getProcessMemoryInfo(pids);
                appInfo = (memoryInfos != null && memoryInfos.length > 0) ? memoryInfos[0] : null;
            }
            int pss = appInfo.getTotalPss();
            if (pss >= 0) {
                mm = (float) pss / 1024;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mm;
    }

    /**
     * Starts two loops that keep rescheduling themselves: the frame callback counts every frame,
     * and the delayed runnable samples and resets that count every second. Calling this more than
     * once adds further loops.
     */
    public void startFpsTask() {
        mMainHandler.postDelayed(mRateRunnable, 1000);
        Choreographer.getInstance().postFrameCallback(mRateRunnable);
    }

    private int getFps() {
        return mLastFrameRate;
    }

    class FrameRateRunnable implements Choreographer.FrameCallback, Runnable {

        private int totalFramesPerSecond;

        @Override
        public void run() {
            // Sample for the window just ended; values above 60 are clamped to 60, for example 72
            // is stored as 60.
            mLastFrameRate = totalFramesPerSecond;
            if (mLastFrameRate > 60) {
                mLastFrameRate = 60;
            }
            totalFramesPerSecond = 0;

            // Reposts itself so the sampling continues every second.
            mMainHandler.postDelayed(this, 1000);
        }

        @Override
        public void doFrame(long frameTimeNanos) {
            // doFrame()执行则表明收到了一帧画面
            ++totalFramesPerSecond;
            // Re-registers for the next frame, since a frame callback runs only once per posting.
            Choreographer.getInstance().postFrameCallback(this);
        }
    }

    //电池广播接收器
    private BroadcastReceiver mBatInfoReveiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // Percentage is level scaled to 100 with integer division, for example level 3 of
                // scale 5 gives 60; defaults of 0 and 100 apply when the extras are absent.
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                voltameter = (level * 100) / scale;
            }
        }
    };

    //注册广播接收器
    public void registerReceiver(Context context) {
        // The battery-changed broadcast is sticky, so registering also delivers the latest state
        // right away and sets voltameter.
        IntentFilter intentFilter = new IntentFilter() ;
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED) ;
        context.registerReceiver(mBatInfoReveiver, intentFilter) ;
    }

    //注销广播接收器
    public void unregisterReceiver(Context context) {
        // Must pair with an earlier registerReceiver on the same context, since the platform
        // rejects unregistering a receiver that is not registered.
        context.unregisterReceiver(mBatInfoReveiver);
    }

    /**
     * Logs the JSON list of installed apps that request the mock-location permission under the
     * "dangerJurisdiction" action.
     */
    public void dangerJurisdiction(Context context) {
        OfflineActionLog.a("native", "dangerJurisdiction", areThereMockPermissionApps(context));
    }

    /**
     * Scans every installed package's requested permissions and collects the display labels of
     * those requesting ACCESS_MOCK_LOCATION, skipping this app itself. Packages that disappear
     * during the scan are ignored, and the result is {"mockList":[...]} with an empty array when
     * none match.
     */
    private String areThereMockPermissionApps(Context context) {
        List<String> list = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        String str = "";
        for (ApplicationInfo applicationInfo : packages) {
            try {
                PackageInfo packageInfo = pm.getPackageInfo(applicationInfo.packageName, PackageManager.GET_PERMISSIONS);

                // Get Permissions
                String[] requestedPermissions = packageInfo.requestedPermissions;

                if (requestedPermissions != null) {
                    for (int i = 0; i < requestedPermissions.length; i++) {
                        // A label is added once for each matching entry in the package's
                        // permission array.
                        if (requestedPermissions[i]
                                .equals("android.permission.ACCESS_MOCK_LOCATION")
                                && !applicationInfo.packageName.equals(context.getPackageName())) {
                            list.add(applicationInfo.loadLabel(pm).toString());
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        try {
            JSONObject object = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                jsonArray.put(list.get(i));
            }
            object.put("mockList", jsonArray);
            str = object.toString();
        } catch (JSONException e) {

        }
        // Stays an empty string only if building the JSON fails.
        return str;
    }

    public MapSharePreference getSharePreference() {
        return sharePreference;
    }

    public String getIP() {
        ConnectivityManager connectivityManager = (ConnectivityManager) AMapAppGlobal.getTopActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        String ip = "0.0.0.0";

        if (mobNetInfo != null && mobNetInfo.isConnected()) {
            ip = getLocalIpAddress();
        } else if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
            WifiManager wifiManager = (WifiManager) AMapAppGlobal.getTopActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            // Wi-Fi reports the address as an int with the first octet in the low byte, hence the
            // conversion through intToIp.
            ip = intToIp(ipAddress);
        }

        return ip;
    }

    /**
     * Returns the first non-loopback address that parses as IPv4, taken across all interfaces in
     * enumeration order, or null when none is found or enumeration fails.
     */
    private String getLocalIpAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
                        if (isIPv4)
                            return sAddr;
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return null;
    }

    public static String intToIp(int i) {
        StringBuilder sb = new StringBuilder();
        sb.append(i & 0xFF).append(".");
        sb.append((i >> 8) & 0xFF).append(".");
        sb.append((i >> 16) & 0xFF).append(".");
        sb.append((i >> 24) & 0xFF);
        return sb.toString();
    }

    /**
     * 保存加密算法类型
     */
    public void saveEntryptType(int type) {
        sharePreference.putIntValue("type", type);
    }

    /**
     * @return 加密算法
     */
    public int getEntryptType() {
        // Falls back to the int value of DEFAULT_ENDECRYPT_TYPE, 2, when nothing has been saved.
        return sharePreference.getIntValue("type", Integer.valueOf(DEFAULT_ENDECRYPT_TYPE));
    }
}
