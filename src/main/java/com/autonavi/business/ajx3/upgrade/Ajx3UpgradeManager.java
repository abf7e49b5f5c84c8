/*
 * Keeps the record of downloadable script bundles and their patches in step with shared
 * preferences, the app's files directory and an update server, and swaps the script engine's base
 * package when the multi-CP mode is switched. Two parallel sets of state exist: the single-mode
 * list and map saved through Ajx3SpUtil, and the multi-CP list and map saved through
 * Ajx3MultiCPSPUtil. Records are loaded from preferences or from a bundle_info.json (assets or the
 * tenant's base directory), and the check methods post the local versions to the server. Each
 * reply goes to a Ajx3BundleDownloadManager, and onDownloadPatchReady or onDownloadPatchReadyCP
 * then merges the new patches and saves them back. getInstance must be followed by init(Context)
 * before any method that touches the context or the directories.
 */
package com.autonavi.business.ajx3.upgrade;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.amap.sctx.SCTXConfig;
import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.ad.AdDownloadManager;
import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.ajx3.AjxInit;
import com.autonavi.business.ajx3.network.NetRequest;
import com.autonavi.business.ajx3.utils.AjxFileUtils;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.pages.framework.IPageController;
import com.autonavi.business.pages.mvp.IMvpContext;
import com.autonavi.business.webivew.page.WebViewPage;
import com.autonavi.common.Callback;
import com.autonavi.core.network.inter.HttpService;
import com.autonavi.core.network.inter.request.HttpRequest;
import com.autonavi.core.network.inter.request.PostRequest;
import com.autonavi.core.network.inter.response.HttpResponse;
import com.autonavi.core.network.inter.response.ResponseCallback;
import com.autonavi.core.network.inter.response.ResponseException;
import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.Page;
import com.autonavi.foundation.common.PageBundle;
import com.autonavi.foundation.network2.app.ConfigerHelper;
import com.autonavi.foundation.utils.ApplicationUtil;
import com.autonavi.foundation.utils.CommonUtils;
import com.autonavi.foundation.utils.FileUtil;
import com.autonavi.foundation.utils.LocalRes;
import com.autonavi.foundation.utils.MapSharePreference;
import com.autonavi.minimap.ajx3.Ajx;
import com.autonavi.minimap.ajx3.TarGzipUtil;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.ajx3.platform.ackor.AjxFileInfo;
import com.autonavi.minimap.ajx3.platform.ackor.Parcel;
import com.autonavi.minimap.ajx3.util.LogHelper;
import com.autonavi.services.account.network.PushDeviceIdUploader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.OfflineActionLog;

/**
 * ajx3 补丁管理器
 */
public class Ajx3UpgradeManager {
	private static final String TAG = Ajx3UpgradeManager.class.getSimpleName();
	/**
	 * Engine version from the last parsed bundle_info.json or read back from preferences; the
	 * request builders fill it lazily when it is empty and send it to the server.
	 */
	private String engineVersion;
	private static final String ENGINE_VERSION = "engineVersion";
	static final String LAST_CHECK_TIME = "lastCheckTime";
	/**
	 * Key of the per-bundle check interval in bundle_info.json entries; needCheckUpdate multiplies
	 * the value by 1000, so it is in seconds.
	 */
	static final String CHECK_INTERVAL = "checkInterval";

	private Context mContext;
	private Callback.Cancelable mUpdateRequestCancelable;
	private static final String PACKAGES = "packages";
	private static final String NAME = "name";
	/**
	 * Joins bundle names in the names preference, so bundles a and b are stored as "a;b".
	 */
	private static final String SEPARATOR = ";";

	/**
	 * Appended to the diff directory path; readCpDirVersion reads the versions of the downloaded
	 * multi-CP patches from this file.
	 */
	public static final String AJX_DIFF_VERSION_JSON = "/diff_version.json";
	/**
	 * Same path literal that onAjxChanged reads through AjxFileInfo.getFileDataByPath to get the
	 * tenant settings.
	 */
	public static final String SAAS_RESOURCE = "path://ajx_bundle_driver_resource/saas/const/const_app.json";

	/**
	 * Start time of the latest check request. It is 0 until the first check, so the first
	 * checkUpgrade always takes the request branch. The single and multi-CP check paths both set
	 * it, so a recheck also restarts the one-hour window of checkUpgrade.
	 */
	private long mCurrentTime;

	/**
	 * Set by setStartTime; getDownloadTime measures from this value.
	 */
	private long mWebStartTime;

	/**
	 * 记录开始时间
	 */
	public void setStartTime() {
		mWebStartTime = System.currentTimeMillis();
	}

	/**
	 * 下载ajx文件时间
	 * @return 相差时间
	 */
	public long getDownloadTime() {
		// If setStartTime was never called the field is 0 and the result is the whole epoch time
		// in milliseconds, not a duration.
		return System.currentTimeMillis() - mWebStartTime;
	}

	/* 文件夹名 */
	static final String AJX_DIFF_DIR = "ajx_diff";
	/**
	 * Both temporary folders live under the cache directory, unlike the diff folder, which init
	 * places under the files directory.
	 */
	static final String AJX_DIFF_TMP_DIR = "ajx_diff_tmp";
	static final String AJX_CP_DIFF_TMP_DIR = "ajx_cp_diff_tmp";

	/**
	 * Folder that holds patch files; init sets it and getCPDiffDir reassigns it, so every later
	 * clear or copy follows the tenant id read at that time.
	 */
	private File mDiffDir;
	private File mDiffTmpDir;

	private File mDiffCPTmpDir;

	private static Ajx3UpgradeManager sInstance = null;

	/**
	 * The first manager serves the single-mode checks and the second, through its CP methods, the
	 * multi-CP checks; both are only created in init.
	 */
	public Ajx3BundleDownloadManager mDownloadManager;
	public Ajx3BundleDownloadManager mDownloadManagerCP;

	/**
	 * Map from bundle name to its record. The list keeps the order and decides membership:
	 * needCheckUpdate returns false for names missing from the list even when the map has them,
	 * and saveToSP writes names in list order.
	 */
	private HashMap<String, Ajx3BundleFileInfo> mBundleFileInfoMap = new HashMap<String, Ajx3BundleFileInfo>();
	private List<String> mBundleNameList = new ArrayList<String>();

	/**
	 * Multi-CP counterparts, persisted through Ajx3MultiCPSPUtil; closeAjx3Page and a zero-bundle
	 * recheck with a complete base both empty them.
	 */
	private HashMap<String, Ajx3BundleFileInfo> mBundleFileInfoMapCP = new HashMap<String, Ajx3BundleFileInfo>();
	private List<String> mBundleNameListCP = new ArrayList<String>();//cp的包名

	/**
	 * Shared by initAjxBundleFile and initAjxBundleFileCP, so whichever runs first stops
	 * checkUpgrade, reCheckUpgrade and checkUpgradeViaBundleName from running either initializer
	 * again.
	 */
	private boolean mIsInit = false; // 标记是否初始化

	public boolean statueType = false;

	/**
	 * New id from Ajx3ActionLogUtil for each check, passed to every action log of that check so
	 * its request, response and cancel events share one id.
	 */
	public String mStatId = "";

	/**
	 * Lazily creates the single instance under a class lock; the instance has no context or
	 * directories until init(Context) is called.
	 */
	public static Ajx3UpgradeManager getInstance() {
		if (sInstance == null) {
			synchronized (Ajx3UpgradeManager.class) {
				if (sInstance == null) {
					sInstance = new Ajx3UpgradeManager();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Set by reCheckUpgrade and reLoadCheckUpgrade before their request and cleared in their
	 * callbacks.
	 */
	private boolean isCheckingCP = false;

	public String getAjxDir() {
		String dir = ApplicationUtil.getYyEid() + "/ajxdiff";
		// In multi-CP mode the diff folder is per tenant, for example "<eid>/ajxdiff"; otherwise
		// it is the fixed "ajx_diff".
		if (!AjxFileUtils.isMultiCP()) {
			dir = AJX_DIFF_DIR;

		}
		return dir;
	}

	/**
	 * 初始化AJX的目录
	 * @param context 上下文
	 */
	public void init(Context context) {
		// Stores the context and resolves the diff folder under getFilesDir and both temporary
		// folders under getCacheDir; no folder is created here.
		mContext = context;
		mDiffDir = new File(context.getFilesDir(), getAjxDir());
		mDiffTmpDir = new File(context.getCacheDir(), AJX_DIFF_TMP_DIR);
		mDiffCPTmpDir = new File(context.getCacheDir(), AJX_CP_DIFF_TMP_DIR);
		mDownloadManager = new Ajx3BundleDownloadManager(context);
		mDownloadManagerCP = new Ajx3BundleDownloadManager(context);

	}

	public String getDiffDir() {
		return mDiffDir.getAbsolutePath();
	}

	/**
	 * 基础包所在的目录
	 * @return 基础包目录
	 */
	public String getBaseDir() {
		// Always "<files>/<eid>/ajxbase", whether or not multi-CP is on; the multi-CP request
		// builder, loadingEngine and getBaseAjxFileName read base bundles from here.
		String dir = mContext.getFilesDir() + "/" + ApplicationUtil.getYyEid() + "/ajxbase";
		File file = new File(dir);
		AjxInit.recordLogs("是否recheckUpgrade >>> getBaseDir >>> " + file.getAbsolutePath());
		return file.getAbsolutePath();
	}

	public String getCPDiffDir() {
		String dir = mContext.getFilesDir() + "/" + getAjxDir();
		// Recomputes the diff folder from the current tenant id and also replaces mDiffDir, so
		// later clears and copies use the new folder.
		mDiffDir = new File(dir);
		return mDiffDir.getAbsolutePath();
	}

	private String baseAjxFileDirectory = null;

	/**
	 * The asset folder used instead of "ajx_file_base" by mergeBundleName, readBaseAjxInfo,
	 * getBaseAjxFileName and loadingEngine; a non-null value also lets getFileInfoMap run its
	 * clean step. getEngineVersionFromAsset does not use it.
	 */
	public void setBaseAjxFileDirectory(String baseAjxFileDirectory) {
		AjxInit.recordLogs("setBaseAjxFileDirectory 这个个");
		this.baseAjxFileDirectory = baseAjxFileDirectory;
	}

	public String getFileInfoMap() {
		// On a changed app version the temporary files and the saved last check are dropped, the
		// records are reloaded from preferences and then merged with the asset bundle_info.json,
		// which clears patches of bundles the assets now ship.
		if (isAppOverwriteInstall()) {
			AjxInit.recordLogs("非MULTI_CP:覆盖安装");
			mIsInit = true;
			clearTemp();
			Ajx3SpUtil.setLastCheckTask(mContext, "");
			Ajx3SpUtil.setLastCheckResponse(mContext, "");
			readAjxFileInfoFromSP();
			mergeBundleName(mContext);
		}

		// A clean wipes the patch caches and the diff folder and re-reads the asset bundle list
		// into the current records and preferences.
		if (baseAjxFileDirectory != null && AjxInit.shouldCleanAjxConfiguration()) {
			AjxInit.recordLogs("非MULTI_CP：清除原始数据:onNewBaseAjxDirectoryFirstComeIn");
			onNewBaseAjxDirectoryFirstComeIn();
		} else {
			AjxInit.recordLogs("非MULTI_CP：不用清除原始数据when onNewBaseAjxDirectoryFirstComeIn");
		}
		// 获取sp中的bundle信息
		String bundleInfo = Ajx3SpUtil.getBundleInfo(mContext);
		AjxInit.recordLogs("bundleInfo１:");
		// An empty stored value means nothing was ever saved; initAjxBundleFile rebuilds it, and
		// the preference is read again so the returned string is the freshly written one.
		if (TextUtils.isEmpty(bundleInfo)) {
			// 初始化ajx补丁信息
			initAjxBundleFile();
			bundleInfo = Ajx3SpUtil.getBundleInfo(mContext);
		}

		AjxInit.recordLogs("非MULTI_CP：getFileInfoMap:bundleInfo" + bundleInfo);
		AjxInit.recordLogs("最终的bundleInfo : " + bundleInfo.toString());

		return bundleInfo;
	}

	/**
	 * Per-bundle caches are cleared first while the records still exist, then the temporary and
	 * diff folders are emptied, and readBaseAjxInfo appends the asset bundles to the current list
	 * and writes names, records and engine version to preferences.
	 */
	private void onNewBaseAjxDirectoryFirstComeIn() {
		clearBundleCaches();
		clearTemp();
		clearAllCaches();
		readBaseAjxInfo(mContext, false);// 读asset下面的bundle信息放到SP里面
	}

	/**
	 * 初始化Ajx的bundle信息：优先从SP读取，读取不到时清空缓存并重新读取基础包信息
	 */
	private void initAjxBundleFile() {
		// When no record can be read from preferences, the diff folder and every stored key are
		// reset and the base info is read again, from the tenant base folder in multi-CP mode and
		// from assets otherwise.
		mIsInit = true;
		if (!readAjxFileInfoFromSP()) {
			AjxInit.recordLogs("initAjxBundleFile >>>> !readAjxFileInfoFromSP() ");
			clearAllCaches();
			Ajx3SpUtil.setBundleNames(mContext, "");
			Ajx3SpUtil.setBundleInfo(mContext, "");
			Ajx3SpUtil.setLastCheckTask(mContext, "");
			Ajx3SpUtil.setLastCheckResponse(mContext, "");
			readBaseAjxInfo(mContext,AjxFileUtils.isMultiCP());
		} else {
			AjxInit.recordLogs("initAjxBundleFile >>>> no readAjxFileInfoFromSP() ");
		}
		if (mBundleNameList.size() > 0 && mBundleFileInfoMap.size() != mBundleNameList.size()) {
		}
		// Runs whether or not the preferences held records, so each init clears the per-bundle
		// caches in the diff folder.
		clearBundleCaches();
	}

	/**
	 * Multi-CP initializer: it reads from the multi-CP preferences, but readBaseAjxInfo still
	 * fills the single-mode list and map and Ajx3SpUtil, so the CP list stays empty when nothing
	 * was stored.
	 */
	private void initAjxBundleFileCP() {
		mIsInit = true;
		if (!readAjxFileInfoFromMultiSP()) {
			clearAllCaches();
			Ajx3MultiCPSPUtil.setBundleNames(mContext, "");
			Ajx3MultiCPSPUtil.setBundleInfo(mContext, "");
			Ajx3MultiCPSPUtil.setLastCheckTask(mContext, "");
			Ajx3MultiCPSPUtil.setLastCheckResponse(mContext, "");
			readBaseAjxInfo(mContext,AjxFileUtils.isMultiCP());

		}
		if (mBundleNameListCP.size() > 0 && mBundleFileInfoMapCP.size() != mBundleNameListCP.size()) {
		}
		clearBundleCachesCP();
	}

	private boolean isChecking = false;

	/**
	 * 校验当前补丁是否最新
	 */
	public void checkUpgrade() {
		if (!mIsInit) {
			AjxInit.recordLogs("checkUpgrade 1");
			initAjxBundleFile();
		} else {
			AjxInit.recordLogs("checkUpgrade 2");
		}
		// Throttle of 1000 * 60 * 60 = 3,600,000 ms: a call within an hour of the last check sends
		// no request and only resumes a download from the saved reply, when one exists and nothing
		// is running.
		if ((System.currentTimeMillis() - mCurrentTime) < 1000 * 60 * 60) {
			if (!mDownloadManager.isRunning()) {
				if (!isChecking) {
					String lastCheckResponse = Ajx3SpUtil.getLastCheckResponse(mContext);
					if (!TextUtils.isEmpty(lastCheckResponse)) {
						mDownloadManager.restore();
					}
				}
			}
		} else {
			// A check in flight or a running download ends the call; mCurrentTime is left alone,
			// so the next call tries again.
			if (isChecking || mDownloadManager.isRunning()) {
				return;
			}
			AjxInit.recordLogs("checkUpgrade 3 >>>>>");
			mStatId = Ajx3ActionLogUtil.generateStatId();
			// The flag and the timestamp are set before the request, so a second call during the
			// request returns early or stays within the hour window.
			isChecking = true;
			mCurrentTime = System.currentTimeMillis();

			AjxInit.recordLogs("checkUpgrade 设置mCurrentTime 1 :" + mCurrentTime);

			NetRequest netRequest = new NetRequest(mContext);
			// The multi-CP paths post to the same endpoint; generateRequestInfo fills the body
			// with "engine" and "packages", plus "tenantId" in multi-CP mode.
			String url = ApplicationUtil.getTracelHost() + "/api/v1/common/ajx/update/web";
			HashMap<String, Object> requestParams = new HashMap<>();
			generateRequestInfo(requestParams);
			JSONObject jsonObject = (JSONObject) requestParams.get(PACKAGES);
			// No request is sent when there are no packages to report.
			if (jsonObject != null && jsonObject != JSONObject.NULL && !"{}".equals(jsonObject.toString())) {

				ArrayList<String> tagList = new ArrayList<>();
				tagList.add("_yy_eid");
				tagList.add("_yy_ts");
				tagList.add("channel");
				netRequest.nativeHttpPost(url, requestParams, tagList, false, new NetRequest.NativeNetRequestCallback() {
					@Override
					public void callback(int httpStatusCode, int i1, String headers, String responseBody) {
						// Cleared before parsing, so a reply that throws in the JSON step does not
						// leave later checks blocked.
						isChecking = false;
						AjxInit.recordLogs("checkUpgrade response: >>>>> " + responseBody);
						AjxInit.recordLogs("排查ajx补丁请求httpStatusCode:"
							+ httpStatusCode + " readyState" + i1 + " responseText" + responseBody);
						if (httpStatusCode == 200) {
							try {
								// Only the "data" field of the reply goes to the download manager;
								// false is the second argument here, while
								// checkUpgradeViaBundleName passes true.
								String body = new JSONObject(responseBody).optString("data");
								mDownloadManager.run(body, false);

								JSONObject jsonObject1 = Ajx3ActionLogUtil.generateWebAjxCheckResponseAndroidExt(body, true, false);
								Ajx3ActionLogUtil.actionLogAjxWeb(16, 0, "check update for bundle update", false, mStatId, jsonObject1);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// Non-200 replies only log; no saved state changes and the hour window
							// still counts from this check.
							Ajx3ActionLogUtil.actionLogAjxWeb(11, -1, "check update error ", false, mStatId);
						}

					}
				});
			} else {
				// No packages means no request; mCurrentTime is already set, so the next hour of
				// calls sends nothing either.
				isChecking = false;
			}
		}

	}

	/**
	 * 多CP下检查补丁更新：打开加载页面并发起网络请求
	 */
	public void reCheckUpgrade(final JsFunctionCallback jsFunctionCallback, IMvpContext iMvpContext) {
		// Multi-CP check: it loads the CP records once, returns while a CP download runs, resumes
		// from a saved reply, and then either opens the download page and asks the server, or,
		// when local data is complete, opens the page in load-only mode and runs checkUpgrade.
		if (!mIsInit) {
			initAjxBundleFileCP();//同步ajx信息到本地
		}
		if (mDownloadManagerCP.isCPRunning()) {
			return;
		}
		if (!TextUtils.isEmpty(Ajx3MultiCPSPUtil.getLastCheckResponse(mContext))) {
			mDownloadManagerCP.restoreCP();
		}
		mStatId = Ajx3ActionLogUtil.generateStatId();
		isCheckingCP = true;
		mCurrentTime = System.currentTimeMillis();
		// The page context of the current page, when there is one, replaces the passed
		// iMvpContext, so the download page opens on top of the current stack.
		IMvpContext tempVar = AMapPageUtil.getPageContext();
		if (tempVar != null) {
			iMvpContext = tempVar;
		}
		HashMap<String, Object> requestParams = new HashMap<>();
		// True when local multi-CP data is missing, incomplete or forced to upgrade;
		// generateRequestInfoCP has then already cleared the tenant data and asked for everything.
		boolean needDownload = generateRequestInfoCP(requestParams);

		if (needDownload) {
			PageBundle pageBundle = new PageBundle();
			pageBundle.putObject("call_back_info", jsFunctionCallback);
			pageBundle.putInt("only_load_no_down", 0);
			pageBundle.putInt("down_files_total", 0); //端初始化值写0
			// The page starts before the request is sent; its progress comes through
			// mReCheckDLCallBack, which the callback below calls with status 2, 3 or 4.
			iMvpContext.startPage(NativeDownLoadPage.class, pageBundle);
			NetRequest netRequest = new NetRequest(mContext);
			String url = ApplicationUtil.getTracelHost() + "/api/v1/common/ajx/update/web";
			ArrayList<String> tagList = new ArrayList<>();
			tagList.add("_yy_eid");
			tagList.add("_yy_ts");
			tagList.add("channel");
			netRequest.nativeHttpPost(url, requestParams, tagList, false, new NetRequest.NativeNetRequestCallback() {
				@Override
				public void callback(int httpStatusCode, int i1, String headers, String responseBody) {
					if (httpStatusCode == 200) {
						try {
							String body = new JSONObject(responseBody).optString("data");
							BundleResultInfo bundleResultInfo = new BundleResultInfo();
							mDownloadManagerCP.runCP(body, false, bundleResultInfo);
							int bundlesTotalNumber = bundleResultInfo.cpBundlesTotalNumber;
							boolean succefulsUpdate = true;
							// Zero bundles to download in multi-CP mode: a base folder that holds
							// bundles and passes checkoutBaseBundleComplete sets the login state
							// to 1, empties the CP records and reports status 2; any other case
							// sets the state to -1 and reports status 3.
							if (AjxFileUtils.isMultiCP() && bundlesTotalNumber == 0) {
								if (AjxFileUtils.existBundles(getBaseDir())) {
									if (AjxFileUtils.checkoutBaseBundleComplete(getBaseDir())) {
										Ajx3MultiCPSPUtil.setLoginCPState(mContext, 1);
										mBundleFileInfoMapCP.clear();
										mBundleNameListCP.clear();
										mReCheckDLCallBack.successConnection(bundleResultInfo, 2);
									} else {
										succefulsUpdate = false;
									}
								} else {
									succefulsUpdate = false;
								}
								if (!succefulsUpdate) {
									Ajx3MultiCPSPUtil.setLoginCPState(mContext, -1);
									mReCheckDLCallBack.successConnection(bundleResultInfo, 3);
								}
							} else {
								// With bundles to download, the byte size and count done so far
								// are taken from the manager and reported as status 4; outside
								// multi-CP mode a zero count reports nothing.
								if (bundlesTotalNumber > 0) {
									long[] result = mDownloadManagerCP.getSuccessByteSizeAndNum();
									bundleResultInfo.cpBundleSuccessByteSize = result[0];
									bundleResultInfo.cpBundleSuccessNum = result[1];
									mReCheckDLCallBack.successConnection(bundleResultInfo, 4);
								}
							}

							isCheckingCP = false;
							JSONObject jsonObject1 = Ajx3ActionLogUtil.generateWebAjxCheckResponseAndroidExt(body, true, false);
							Ajx3ActionLogUtil.actionLogAjxWeb(16, 0, "check update for bundle update", false, mStatId, jsonObject1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// Any non-200 reply marks the login state as failed (-1) and reports
						// status 3 with an empty result of (0, 0).
						isCheckingCP = false;
						Ajx3MultiCPSPUtil.setLoginCPState(mContext, -1);
						mReCheckDLCallBack.successConnection(new BundleResultInfo(0, 0), 3);
						Ajx3ActionLogUtil.actionLogAjxWeb(11, -1, "check update error ", false, mStatId);
					}
				}
			});
		} else {
			// Local data is complete, so no CP download is needed: the login state is set to 1 and
			// the page opens with only_load_no_down 2, and checkUpgrade then runs the regular
			// hourly check.
			Ajx3MultiCPSPUtil.setLoginCPState(mContext, 1);
			PageBundle pageBundle = new PageBundle();
			pageBundle.putObject("call_back_info", jsFunctionCallback);
			pageBundle.putInt("only_load_no_down", 2);
			pageBundle.putInt("down_files_total", 0);//端初始化值写0
			iMvpContext.startPage(NativeDownLoadPage.class, pageBundle);
			checkUpgrade();
		}

	}

	/**
	 * 多CP，加载页面点击了重试
	 * @param reloadCallBack
	 */
	public void reLoadCheckUpgrade(final ReloadCallBack reloadCallBack) {
		// Retry from the loading page. With no pending CP task a new full request is sent and the
		// bundle count goes to reloadCallBack; otherwise the callback gets null and the pending
		// tasks resume without a request.
		if (mDownloadManagerCP.mPendingListCP.isEmpty()) {
			mStatId = Ajx3ActionLogUtil.generateStatId();
			isCheckingCP = true;
			mCurrentTime = System.currentTimeMillis();
			NetRequest netRequest = new NetRequest(mContext);
			String url = ApplicationUtil.getTracelHost() + "/api/v1/common/ajx/update/web";
			HashMap<String, Object> requestParams = new HashMap<>();
			generateRequestInfoCP(requestParams);
			ArrayList<String> tagList = new ArrayList<>();
			tagList.add("_yy_eid");
			tagList.add("_yy_ts");
			tagList.add("channel");
			netRequest.nativeHttpPost(url, requestParams, tagList, false, new NetRequest.NativeNetRequestCallback() {
				@Override
				public void callback(int httpStatusCode, int i1, String headers, String responseBody) {
					if (httpStatusCode == 200) {
						try {
							String body = new JSONObject(responseBody).optString("data");
							BundleResultInfo bundleResultInfo = new BundleResultInfo();
							mDownloadManagerCP.runCP(body, false, bundleResultInfo);
							reloadCallBack.reloadBundlesCount(bundleResultInfo);
							isCheckingCP = false;
							JSONObject jsonObject1 = Ajx3ActionLogUtil.generateWebAjxCheckResponseAndroidExt(body, true, false);
							Ajx3ActionLogUtil.actionLogAjxWeb(16, 0, "check update for bundle update", false, mStatId, jsonObject1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// A failed retry reports an empty result of (0, 0) rather than null; null
						// only means pending tasks were resumed.
						reloadCallBack.reloadBundlesCount(new BundleResultInfo(0, 0));
						isCheckingCP = false;
						Ajx3ActionLogUtil.actionLogAjxWeb(11, -1, "check update error ", false, mStatId);
					}
				}
			});

		} else {
			reloadCallBack.reloadBundlesCount(null);
			mDownloadManagerCP.checkAndRunTaskCP();//还有等待中的下载任务，继续执行
		}
	}

	/**
	 * Package-private callbacks for the retry and recheck flows; both are called from the network
	 * callback, not from the caller's thread.
	 */
	interface ReloadCallBack {//网络请求回调接口 成功或者失败
		void reloadBundlesCount(BundleResultInfo bundleResultInfo);
	}

	interface RecheckDownLoadCallBack {//网络请求回调接口 成功或者失败

		void successConnection(BundleResultInfo bundleResultInfo, int coutState);
	}

	/**
	 * Set by setReCheckDLCallBack and called in each branch of the reCheckUpgrade reply.
	 */
	private RecheckDownLoadCallBack mReCheckDLCallBack;

	/**
	 * 设置多CP补丁检查请求的回调接口
	 * @param recheckDownLoadCallBack
	 */
	public void setReCheckDLCallBack(RecheckDownLoadCallBack recheckDownLoadCallBack) {
		mReCheckDLCallBack = recheckDownLoadCallBack;
	}

	public void cancel() {
		// Stops the single-mode downloads and then writes the current records to preferences, so
		// patches merged so far are kept.
		mDownloadManager.onDestroy();
		if (null != mUpdateRequestCancelable && !mUpdateRequestCancelable.isCancelled()) {
			mUpdateRequestCancelable.cancel();
			mUpdateRequestCancelable = null;
		}
		saveToSP();
	}

	/**
	 * 多CP下取消下载并保存信息
	 */
	public void cancelCP() {
		mDownloadManagerCP.onDestroyCP();
		if (null != mUpdateRequestCancelable && !mUpdateRequestCancelable.isCancelled()) {
			mUpdateRequestCancelable.cancel();
			mUpdateRequestCancelable = null;
		}
		saveToSPCP();
	}

	/**
	 * 多CP下保存bundle信息到SP
	 */
	private void saveToSPCP() {
		// Writes names only for list entries that have a record, joined with ";", and serializes
		// the whole list and map with Ajx3BundleFileInfo.mapToString.
		String checkListInfo = "";
		StringBuilder bundleNames = new StringBuilder();
		for (String name : mBundleNameListCP) {
			Ajx3BundleFileInfo info = mBundleFileInfoMapCP.get(name);
			if (info != null) {
				if (bundleNames.length() <= 0) {
					bundleNames.append(name);
				} else {
					bundleNames.append(SEPARATOR).append(name);
				}
			}
		}
		checkListInfo = bundleNames.toString().trim();
		Ajx3MultiCPSPUtil.setBundleNames(mContext, checkListInfo);
		String bundleInfo = Ajx3BundleFileInfo.mapToString(mBundleNameListCP, mBundleFileInfoMapCP);
		Ajx3MultiCPSPUtil.setBundleInfo(mContext, bundleInfo);
	}

	/**
	 * 保存分包的动作
	 */
	private void saveShellBundleInfo() {
		// Stores the serialized multi-CP records under the shell bundle key, leaving the regular
		// names and info keys unchanged.
		String bundleInfo = Ajx3BundleFileInfo.mapToString(mBundleNameListCP, mBundleFileInfoMapCP);
		Ajx3MultiCPSPUtil.setAjxShellBundleInfo(mContext, bundleInfo);
	}

	void updateFileInfo(Ajx3BundlePatchInfo patchInfo) {
		// -10000 in mCheckInterval marks a patch that carries no interval, so the stored one is
		// kept; unknown bundle names change nothing.
		if (patchInfo == null || TextUtils.isEmpty(patchInfo.bundleName) || patchInfo.mCheckInterval == -10000) {
			return;
		}

		String bundleName = patchInfo.bundleName;
		Ajx3BundleFileInfo info = mBundleFileInfoMap.get(bundleName);
		if (info != null) {
			info.mCheckInterval = patchInfo.mCheckInterval;
		}
	}

	/**
	 * 多CP下更新文件信息
	 * @param patchInfo 补丁信息
	 */
	void updateFileInfoCP(Ajx3BundlePatchInfo patchInfo) {
		if (patchInfo == null || TextUtils.isEmpty(patchInfo.bundleName) || patchInfo.mCheckInterval == -10000) {
			return;
		}

		String bundleName = patchInfo.bundleName;
		Ajx3BundleFileInfo info = mBundleFileInfoMapCP.get(bundleName);
		if (info != null) {
			info.mCheckInterval = patchInfo.mCheckInterval;
		}
	}

	void onDownloadPatchReady(List<Ajx3BundlePatchInfo> patchList) {
		// Merges each named patch into the single-mode records. A record in both list and map gets
		// the patch and fresh check time; a listed name without a record and an unknown name both
		// get a new record with no base file. needSave is true once any named patch is seen, and
		// the records are saved in every case.
		if (patchList != null && patchList.size() > 0) {
			boolean needSave = false;
			StringBuilder statVersion = new StringBuilder();
			long currentTime = System.currentTimeMillis();
			for (Ajx3BundlePatchInfo patchInfo : patchList) {
				if (TextUtils.isEmpty(patchInfo.bundleName)) {
					continue;
				}
				// Builds "name:version;" pairs for the action log; the version comes from
				// AjxFileInfo.getLoadedDiffAjxFileVersion, not from the patch.
				statVersion.append(patchInfo.bundleName)
					.append(":")
					.append(AjxFileInfo.getLoadedDiffAjxFileVersion(patchInfo.bundleName))
					.append(";");
				if (mBundleNameList.contains(patchInfo.bundleName)) {
					Ajx3BundleFileInfo l_info = mBundleFileInfoMap.get(patchInfo.bundleName);
					if (l_info != null) {
						needSave = true;
						l_info.addPatch(patchInfo.ajxFileName, patchInfo.packageMode, patchInfo.version);
						if (patchInfo.mCheckInterval != -10000) {
							// The interval from the server only replaces the stored one when it is
							// not the -10000 marker.
							l_info.mCheckInterval = patchInfo.mCheckInterval;
						}
						l_info.mLastCheckTime = currentTime;
					} else {
						needSave = true;
						l_info = new Ajx3BundleFileInfo(patchInfo.bundleName, "", patchInfo.mEnv);
						l_info.addPatch(patchInfo.ajxFileName, patchInfo.packageMode, patchInfo.version);
						if (patchInfo.mCheckInterval != -10000) {
							l_info.mCheckInterval = patchInfo.mCheckInterval;
						} else {
							// New records without an interval from the server get -1, which
							// needCheckUpdate treats as never due.
							l_info.mCheckInterval = -1;
						}
						l_info.mLastCheckTime = currentTime;
						mBundleFileInfoMap.put(patchInfo.bundleName, l_info);
					}
				} else {
					needSave = true;
					mBundleNameList.add(patchInfo.bundleName);
					Ajx3BundleFileInfo l_info = new Ajx3BundleFileInfo(patchInfo.bundleName, "", patchInfo.mEnv);
					l_info.addPatch(patchInfo.ajxFileName, patchInfo.packageMode, patchInfo.version);
					if (patchInfo.mCheckInterval != -10000) {
						l_info.mCheckInterval = patchInfo.mCheckInterval;
					} else {
						l_info.mCheckInterval = -1;
					}
					l_info.mLastCheckTime = currentTime;
					mBundleFileInfoMap.put(patchInfo.bundleName, l_info);
				}
			}
			if (statVersion.length() > 0) {
				Ajx3ActionLogUtil.actionLogAjxWeb(10, 0, statVersion.toString(), mCallback != null, mStatId);
			}
			// The pending callback from checkUpgradeViaBundleName is resolved here and then
			// dropped, so it fires at most once per check.
			if (mCallback != null) {
				if (needSave) {
					mCallback.onSuccess();
				} else {
					mCallback.onFailed();
				}
				mCallback = null;
			}
			saveToSP();
		} else {
			// A null or empty list counts as no update: the callback fails and the unchanged
			// records are still saved.
			if (mCallback != null) {
				mCallback.onFailed();
				mCallback = null;
			}
			saveToSP();
		}
	}

	/**
	 * 多CP下补丁下载完成的时候回调
	 * @param patchList 补丁列表
	 */
	void onDownloadPatchReadyCP(List<Ajx3BundlePatchInfo> patchList) {
		if (patchList != null && patchList.size() > 0) {
			boolean needSave = false;
			StringBuilder statVersion = new StringBuilder();
			long currentTime = System.currentTimeMillis();
			for (Ajx3BundlePatchInfo patchInfo : patchList) {
				if (TextUtils.isEmpty(patchInfo.bundleName)) {
					continue;
				}
				statVersion.append(patchInfo.bundleName)
					.append(":")
					.append(AjxFileInfo.getLoadedDiffAjxFileVersion(patchInfo.bundleName))
					.append(";");
				if (mBundleNameListCP.contains(patchInfo.bundleName)) {
					Ajx3BundleFileInfo l_info = mBundleFileInfoMapCP.get(patchInfo.bundleName);
					if (l_info != null) {
						needSave = true;
						// Unlike the single-mode merge, the patch is only added when
						// AjxFileUtils.needAddPatch accepts it, but the interval and check time
						// are updated either way.
						if (AjxFileUtils.needAddPatch(patchInfo)) {
							l_info.addPatch(patchInfo.ajxFileName, patchInfo.packageMode, patchInfo.version);
						}
						if (patchInfo.mCheckInterval != -10000) {
							l_info.mCheckInterval = patchInfo.mCheckInterval;
						}
						l_info.mLastCheckTime = currentTime;
					} else {
						needSave = true;
						l_info = new Ajx3BundleFileInfo(patchInfo.bundleName, "", patchInfo.mEnv);
						if (AjxFileUtils.needAddPatch(patchInfo)) {
							l_info.addPatch(patchInfo.ajxFileName, patchInfo.packageMode, patchInfo.version);
						}
						if (patchInfo.mCheckInterval != -10000) {
							l_info.mCheckInterval = patchInfo.mCheckInterval;
						} else {
							l_info.mCheckInterval = -1;
						}
						l_info.mLastCheckTime = currentTime;
						mBundleFileInfoMapCP.put(patchInfo.bundleName, l_info);
					}
				} else {
					needSave = true;
					mBundleNameListCP.add(patchInfo.bundleName);
					Ajx3BundleFileInfo l_info = new Ajx3BundleFileInfo(patchInfo.bundleName, "", patchInfo.mEnv);
					if (AjxFileUtils.needAddPatch(patchInfo)) {
						l_info.addPatch(patchInfo.ajxFileName, patchInfo.packageMode, patchInfo.version);
					}
					if (patchInfo.mCheckInterval != -10000) {
						l_info.mCheckInterval = patchInfo.mCheckInterval;
					} else {
						l_info.mCheckInterval = -1;
					}
					l_info.mLastCheckTime = currentTime;
					mBundleFileInfoMapCP.put(patchInfo.bundleName, l_info);
				}
			}
			if (statVersion.length() > 0) {
				Ajx3ActionLogUtil.actionLogAjxWeb(10, 0, statVersion.toString(), mCallback != null, mStatId);
			}
			if (mCallback != null) {
				if (needSave) {
					mCallback.onSuccess();
				} else {
					mCallback.onFailed();
				}
				mCallback = null;
			}
			// Saved to the multi-CP preferences through saveToSPCP, not to the single-mode keys.
			saveToSPCP();
		} else {
			if (mCallback != null) {
				mCallback.onFailed();
				mCallback = null;
			}
			saveToSPCP();
		}
	}

	private void generateRequestInfo(Map<String, Object> requestParams) {
		// The asset engine version is the fallback when none is cached; in multi-CP mode the work
		// goes to generateRequestInfoCP and its return value is dropped.
		String engine = TextUtils.isEmpty(engineVersion) ? getEngineVersionFromAsset() : engineVersion;
		if (AjxFileUtils.isMultiCP()) {
			generateRequestInfoCP(requestParams);
		} else {
			JSONObject packages = new JSONObject();
			// Each listed bundle whose record name matches becomes {"current": latest patch,
			// "base": base version}; with no records "packages" stays {}, which checkUpgrade
			// treats as nothing to ask for.
			if (mBundleFileInfoMap.size() > 0 && mBundleNameList.size() > 0) {
				String bundleName;
				Ajx3BundleFileInfo bundleInfo;
				for (int i = 0; i < mBundleNameList.size(); i++) {
					bundleName = mBundleNameList.get(i);
					if (TextUtils.isEmpty(bundleName)) {
						continue;
					}
					bundleInfo = mBundleFileInfoMap.get(bundleName);
					if (bundleInfo == null || !bundleName.equals(bundleInfo.bundleName)) {
						continue;
					}
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("current", bundleInfo.getLatestPatchVersion());
						jsonObject.put("base", bundleInfo.getBaseAjxVersion());
						packages.put(bundleName, jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The fallback is cached only when at least one record exists.
				if (TextUtils.isEmpty(engineVersion)) {
					engineVersion = engine;
				}
				requestParams.put("engine", engineVersion);
				requestParams.put(PACKAGES, packages);
			} else {
				requestParams.put("engine", engine);
				requestParams.put(PACKAGES, new JSONObject());
			}
		}

	}

	/**
	 * 多CP下根据本地包的情况生成请求参数
	 * @param requestParams 请求的内容
	 * @return 本地包信息不完整、需要重新全量请求时为true
	 */
	private boolean generateRequestInfoCP(Map<String, Object> requestParams) {
		// Reports local state only when both CP list and map are non-empty, the base folder passes
		// checkoutBaseBundleComplete and the stored base version is not forced to upgrade;
		// otherwise it asks for every bundle.
		boolean needDownload = false;
		String engine = TextUtils.isEmpty(engineVersion) ? getEngineVersionFromAsset() : engineVersion;

		if (mBundleFileInfoMapCP.size() > 0 && mBundleNameListCP.size() > 0 && AjxFileUtils.checkoutBaseBundleComplete(getBaseDir())
			&& !AjxFileUtils.isForcesUpgrade(Ajx3MultiCPSPUtil.getAjxBaseBundleVersion(mContext, ApplicationUtil.getYyEid()))) {
			JSONObject packages = new JSONObject();
			String bundleName;
			Ajx3BundleFileInfo bundleInfo;
			// 读取diff目录的版本信息
			HashMap<String, String> diffMap = readCpDirVersion();
			for (int i = 0; i < mBundleNameListCP.size(); i++) {
				bundleName = mBundleNameListCP.get(i);
				if (TextUtils.isEmpty(bundleName)) {
					continue;
				}
				bundleInfo = mBundleFileInfoMapCP.get(bundleName);
				if (bundleInfo == null || !bundleName.equals(bundleInfo.bundleName)) {
					continue;
				}
				JSONObject jsonObject = new JSONObject();
				try {
					// Without multi-CP base bundles in the base folder, "current" comes from
					// diff_version.json and "base" from AjxFileUtils.getBaseVersion, or "" when
					// that returns null; otherwise both come from the record.
					if (!AjxFileUtils.inExistMutiBaseBundles(getInstance().getBaseDir(), mContext)) {
						jsonObject.put("current", diffMap.size() > 0 ? diffMap.get(bundleInfo.bundleName) : "");
						jsonObject.put("base", null != AjxFileUtils.getBaseVersion(bundleInfo.baseAjxFileName, bundleInfo.bundleName) ? AjxFileUtils.getBaseVersion(bundleInfo.baseAjxFileName, bundleInfo.bundleName) : "");
					} else {
						jsonObject.put("current", bundleInfo.getLatestPatchVersion());
						jsonObject.put("base", bundleInfo.getBaseAjxVersion());
					}
					packages.put(bundleName, jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (TextUtils.isEmpty(engineVersion)) {
				// The engine fallback here is the multi-CP preference, while the other branch uses
				// the asset value.
				engineVersion = Ajx3MultiCPSPUtil.getAjxEngineVersion(mContext);
			}
			requestParams.put("engine", engineVersion);
			requestParams.put(PACKAGES, packages);
			requestParams.put("tenantId", ApplicationUtil.getYyEid());
		} else {

			// A forced upgrade empties the base folder, the diff folder and the CP temporary
			// folder before the tenant data is cleared.
			if (AjxFileUtils.isForcesUpgrade(Ajx3MultiCPSPUtil.getAjxBaseBundleVersion(mContext, ApplicationUtil.getYyEid()))) {
				clearBaseDir();
			}

			ApplicationUtil.clearCpData();
			requestParams.put("engine", engine);
			requestParams.put(PACKAGES, new JSONObject());
			requestParams.put("tenantId", ApplicationUtil.getYyEid());
			// An empty "packages" object asks the server for full packages, and the true result
			// tells reCheckUpgrade to open the download page.
			needDownload = true;
		}

		return needDownload;
	}

	/**
	 * 读取diff的版本
	 * @return 版本列表
	 */
	private HashMap<String, String> readCpDirVersion() {
		HashMap<String, String> assets = new HashMap<>();
		// Reads the diff folder's diff_version.json, an array whose elements are parsed as objects
		// with "name" and "version"; a missing file gives an empty map.
		String json = AjxFileUtils.readData(getDiffDir() + AJX_DIFF_VERSION_JSON);
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONArray jsonReader = new JSONArray(json);
				for (int i = 0; i < jsonReader.length(); i++) {
					JSONObject newObject = new JSONObject(jsonReader.getString(i));
					String name = "";
					if (newObject.has(NAME)) {
						name = newObject.getString(NAME);
					}
					String version = "";
					if (newObject.has("version")) {
						version = newObject.getString("version");
					}

					// Entries without a name are skipped; a missing version is stored as "", and a
					// parse error keeps the entries read before it.
					if (!TextUtils.isEmpty(name)) {
						assets.put(name, version);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return assets;
	}

	private boolean readAjxFileInfoFromSP() {
		boolean has = false;
		String bundleNames = Ajx3SpUtil.getBundleNames(mContext); // 返回ajx;five
		if (!TextUtils.isEmpty(bundleNames)) {
			// Names are added to the current list rather than replacing it, and the records are
			// parsed into the current map by Ajx3BundleFileInfo.stringToMap.
			String[] names = bundleNames.split(SEPARATOR);
			if (names.length > 0) {
				for (String name : names) {
					if (!TextUtils.isEmpty(name)) {
						mBundleNameList.add(name);
					}
				}
				if (mBundleNameList.size() > 0) {
					String bundleInfo = Ajx3SpUtil.getBundleInfo(mContext); // 从SP中获取最新的值
					if (!TextUtils.isEmpty(bundleInfo)) {
						Ajx3BundleFileInfo.stringToMap(bundleInfo, mBundleFileInfoMap);
						// True only when at least one name and at least one parsed record exist; a
						// names preference alone is not enough.
						if (mBundleFileInfoMap.size() > 0) {
							has = true;
						}
					}
				}
			}
		}
		return has;
	}

	/**
	 * 多CP下从SP中读取ajx包的信息
	 * @return true 操作成功 ，false 操作失败
	 */
	private boolean readAjxFileInfoFromMultiSP() {
		boolean has = false;
		String bundleNames = Ajx3MultiCPSPUtil.getBundleNames(mContext); // 返回ajx;five
		if (!TextUtils.isEmpty(bundleNames)) {
			String[] names = bundleNames.split(SEPARATOR);
			if (names.length > 0) {
				for (String name : names) {
					if (!TextUtils.isEmpty(name)) {
						mBundleNameListCP.add(name);
					}
				}
				if (mBundleNameListCP.size() > 0) {
					String bundleInfo = Ajx3MultiCPSPUtil.getBundleInfo(mContext); // 从SP中获取最新的值
					if (!TextUtils.isEmpty(bundleInfo)) {
						Ajx3BundleFileInfo.stringToMap(bundleInfo, mBundleFileInfoMapCP);
						if (mBundleFileInfoMapCP.size() > 0) {
							has = true;
						}
					}
				}
			}
		}
		return has;
	}

	/**
	 * Reads one asset fully into memory in 1024-byte chunks; a missing asset, a read error or
	 * running out of memory all yield null, and callers treat null as having no data.
	 */
	static private byte[] decodeAssetResData(Context context, String aresid) {
		AssetManager am = context.getAssets();
		InputStream inputStream;
		try {
			inputStream = am.open(aresid);
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inputStream.read(buffer)) >= 0) {
				outStream.write(buffer, 0, len);
			}
			byte[] data = outStream.toByteArray();
			outStream.close();
			inputStream.close();
			return data;
		} catch (IOException | OutOfMemoryError e) {
		}
		return null;
	}

	/**
	 * 用assets中的bundle_info合并本地记录的bundle信息：
	 * assets中有的包清空原有补丁，本地独有且没有基础包的保留
	 * @param context
	 */
	private void mergeBundleName(Context context) {
		// The asset bundle list becomes the new record set with check times reset to 0. An entry
		// without its own interval keeps the old record's interval, otherwise -1. Example: assets
		// list a and b, old records b, c without base and d with base; the result is a, b, c,
		// while b and d lose their patches.
		String path = (baseAjxFileDirectory == null ? "ajx_file_base" : baseAjxFileDirectory) + AJX_BASE_BUNDLE_INFO;
		byte[] dataAll = decodeAssetResData(context, path);
		if (dataAll != null) {
			String json = new String(dataAll);
			HashMap<String, Ajx3BundleFileInfo> map = new HashMap<String, Ajx3BundleFileInfo>();
			List<String> list = new ArrayList<String>();
			try {
				JSONObject jsonReader = new JSONObject(json);
				if (jsonReader.has(ENGINE_VERSION)) {
					engineVersion = jsonReader.getString(ENGINE_VERSION);
				}
				// A missing or empty bundle array returns before the merge, leaving records and
				// preferences untouched.
				if (!jsonReader.has("bundles")) {
					return;
				}
				String content = jsonReader.getString("bundles");
				if (TextUtils.isEmpty(content)) {
					return;
				}
				// 获取asset目录下的包的数量
				JSONArray arrays = new JSONArray(content);
				int length = arrays.length();
				if (length <= 0) {
					return;
				}
				JSONObject bundle;
				String name;
				String fileInfo;
				String env;
				long checkInterval;
				Ajx3BundleFileInfo tmp;
				for (int i = 0; i < length; i++) {
					content = arrays.getString(i);
					if (!TextUtils.isEmpty(content)) {
						bundle = new JSONObject(content);
						if (bundle.has(NAME) && bundle.has("fileName")) {
							name = bundle.getString(NAME);
							fileInfo = bundle.getString("fileName");
							env = "all";
							if (bundle.has("env")) {
								env = bundle.getString("env");
							}
							checkInterval = -1;
							if (bundle.has(CHECK_INTERVAL)) {
								checkInterval = bundle.getLong(CHECK_INTERVAL);
							} else {
								tmp = mBundleFileInfoMap.get(name);
								if (tmp != null) {
									checkInterval = tmp.mCheckInterval;
								}
							}
							if(!TextUtils.isEmpty(fileInfo) && !TextUtils.isEmpty(name)){
								list.add(name);
								tmp = new Ajx3BundleFileInfo(name, fileInfo, env);
								tmp.mCheckInterval = checkInterval;
								tmp.mLastCheckTime = 0;
								map.put(tmp.bundleName, tmp);
							}

						}
					}

				}
			} catch (JSONException e) {

			}
			String bundleName;
			Ajx3BundleFileInfo bundleInfo;
			// Old records whose names the assets also list lose their patches, since the asset
			// base replaces them.
			for (int i = 0; i < mBundleNameList.size(); i++) {
				bundleName = mBundleNameList.get(i);
				bundleInfo = mBundleFileInfoMap.get(bundleName);
				if (bundleInfo != null) {
					if (list.contains(bundleName)) {
						// 以新资产包为基础，清空原有的补丁
						bundleInfo.clearAllPatch(mDiffDir.getAbsolutePath());
					} else {
						// A record with a base that the assets no longer list is dropped after its
						// patches are cleared; a record without a base holds only downloaded
						// patches and is kept at the end of the new list.
						if (bundleInfo.hasBase()) {
							// 如果是assets中的ajx被删除，需要将原有的老补丁清空
							bundleInfo.clearAllPatch(mDiffDir.getAbsolutePath());
						} else {
							list.add(bundleName);
							map.put(bundleName, bundleInfo);
							bundleInfo.mLastCheckTime = 0;
						}
					}
				}
			}

			// The built list and map replace the fields rather than being copied into them, and
			// the engine version and records are then written to preferences.
			mBundleNameList.clear();
			mBundleNameList = list;
			mBundleFileInfoMap = map;
			//更新SP中的内核引擎版本
			Ajx3SpUtil.setAjxEngineVersion(context, engineVersion);
			saveToSP(); // 保存到SP中
		}
	}

	/**
	 * 多CP下合并bundle信息
	 * @param context
	 */
	private void mergeBundleNameCP(Context context) {
		String json = null;
		// Same merge over the multi-CP records; the source is the base folder's bundle_info.json
		// when the stored login state is 1 and the asset file otherwise.
		boolean loginState = Ajx3MultiCPSPUtil.getLoginCPState(mContext) == 1;
		if (loginState) {
			json = AjxFileUtils.readData(getBaseDir() + AJX_BASE_BUNDLE_INFO);
			if (TextUtils.isEmpty(json)) {
				return;
			}
		} else {
			String path = (baseAjxFileDirectory == null ? "ajx_file_base" : baseAjxFileDirectory) + AJX_BASE_BUNDLE_INFO;
			byte[] dataAll = decodeAssetResData(context, path);
			if (dataAll == null) {
				return;
			}
			json = new String(dataAll);
		}

		HashMap<String, Ajx3BundleFileInfo> map = new HashMap<>();
		List<String> list = new ArrayList<>();
		try {
			JSONObject jsonReader = new JSONObject(json);
			if (jsonReader.has(ENGINE_VERSION)) {
				engineVersion = jsonReader.getString(ENGINE_VERSION);
			}
			if (!jsonReader.has("bundles")) {
				return;
			}
			String content = jsonReader.getString("bundles");
			if (TextUtils.isEmpty(content)) {
				return;
			}
			JSONArray arrays = new JSONArray(content);
			int length = arrays.length();
			if (length <= 0) {
				return;
			}
			JSONObject bundle;
			String name;
			String fileInfo;
			String env;
			long checkInterval;
			Ajx3BundleFileInfo tmp;
			for (int i = 0; i < length; i++) {
				content = arrays.getString(i);
				if (!TextUtils.isEmpty(content)) {
					bundle = new JSONObject(content);
					if (bundle.has(NAME) && bundle.has("fileName")) {
						name = bundle.getString(NAME);
						fileInfo = bundle.getString("fileName");
						env = "all";
						if (bundle.has("env")) {
							env = bundle.getString("env");
						}
						checkInterval = -1;
						if (bundle.has(CHECK_INTERVAL)) {
							checkInterval = bundle.getLong(CHECK_INTERVAL);
						} else {
							tmp = mBundleFileInfoMapCP.get(name);
							if (tmp != null) {
								checkInterval = tmp.mCheckInterval;
							}
						}
						if(!TextUtils.isEmpty(fileInfo) && !TextUtils.isEmpty(name)){
							list.add(name);
							tmp = new Ajx3BundleFileInfo(name, fileInfo, env);
							tmp.mCheckInterval = checkInterval;
							tmp.mLastCheckTime = 0;
							map.put(tmp.bundleName, tmp);
						}

					}
				}

			}
		} catch (JSONException e) {

		}
		String bundleName;
		Ajx3BundleFileInfo bundleInfo;
		for (int i = 0; i < mBundleNameListCP.size(); i++) {
			bundleName = mBundleNameListCP.get(i);
			bundleInfo = mBundleFileInfoMapCP.get(bundleName);
			if (bundleInfo != null) {
				if (list.contains(bundleName)) {
					// 以新资产包为基础，清空原有的补丁
					bundleInfo.clearAllPatch(mDiffDir.getAbsolutePath());
				} else {
					if (bundleInfo.hasBase()) {
						// 如果是assets中的ajx被删除，需要将原有的老补丁清空
						bundleInfo.clearAllPatch(mDiffDir.getAbsolutePath());
					} else {
						list.add(bundleName);
						map.put(bundleName, bundleInfo);
						bundleInfo.mLastCheckTime = 0;
					}
				}
			}
		}

		mBundleNameListCP.clear();
		mBundleNameListCP = list;
		mBundleFileInfoMapCP = map;
		Ajx3MultiCPSPUtil.setAjxEngineVersion(context, engineVersion);
		saveToSPCP(); // 保存到SP中
	}

	public static final String AJX_BASE_BUNDLE_INFO = "/bundle_info.json";

	/**
	 * Parses a bundle_info.json from the tenant base folder (fromDirectory true) or from assets,
	 * appends each valid bundle to the single-mode list and map, and writes them to Ajx3SpUtil. It
	 * returns the serialized records, or null when the file is missing or has no bundle array.
	 */
	private String readBaseAjxInfo(Context context, boolean fromDirectory) {
		String name = null;
		String json = null;
		if (fromDirectory) {
			AjxInit.recordLogs("readBaseAjxInfo 1");
			json = AjxFileUtils.readData(getBaseDir() + AJX_BASE_BUNDLE_INFO);
			if (TextUtils.isEmpty(json)) {
				return null;
			}
		} else {
			AjxInit.recordLogs("readBaseAjxInfo 2");
			String path = (baseAjxFileDirectory == null ? "ajx_file_base" : baseAjxFileDirectory) + AJX_BASE_BUNDLE_INFO;
			byte[] dataAll = decodeAssetResData(context, path);//默认bundle_info
			if (dataAll == null) {
				return null;
			}
			json = new String(dataAll);
		}

		StringBuilder bundleNames = new StringBuilder();
		try {
			JSONObject jsonReader = new JSONObject(json);

			if (jsonReader.has(ENGINE_VERSION)) {
				engineVersion = jsonReader.getString(ENGINE_VERSION);
			}
			if (!jsonReader.has("bundles")) {
				return null;
			}
			String content = jsonReader.getString("bundles"); // bundle_info文件中获取包的信息
			if (TextUtils.isEmpty(content)) {
				return null;
			}
			// 获取包的数量
			JSONArray arrays = new JSONArray(content);
			int length = arrays.length();
			if (length <= 0) {
				return null;
			}
			JSONObject bundle;
			String fileInfo;
			String env;
			long checkInterval;
			Ajx3BundleFileInfo tmp;
			for (int i = 0; i < length; i++) {
				content = arrays.getString(i);
				if (!TextUtils.isEmpty(content)) {
					bundle = new JSONObject(content);
					if (bundle.has(NAME) && bundle.has("fileName")) {
						name = bundle.getString(NAME);
						fileInfo = bundle.getString("fileName");
						env = "all";
						if (bundle.has("env")) {
							env = bundle.getString("env");
						}
						checkInterval = -1;
						if (bundle.has(CHECK_INTERVAL)) {
							checkInterval = bundle.getLong(CHECK_INTERVAL);
						}
						// Entries need a non-empty name and fileName; env defaults to "all" and
						// the interval to -1, and every entry starts with check time 0.
						if(!TextUtils.isEmpty(fileInfo) && !TextUtils.isEmpty(name)){
							if (bundleNames.length() <= 0) {
								bundleNames.append(name);
							} else {
								bundleNames.append(";").append(name);
							}
							mBundleNameList.add(name);
							tmp = new Ajx3BundleFileInfo(name, fileInfo, env);
							tmp.mCheckInterval = checkInterval;
							tmp.mLastCheckTime = 0;
							mBundleFileInfoMap.put(tmp.bundleName, tmp);
						}
					}
				}
			}
		} catch (JSONException e) {

		}
		// The names preference is only written when at least one entry was valid, while records
		// and engine version are always written once parsing started.
		if (bundleNames.length() > 0) {
			Ajx3SpUtil.setBundleNames(context, bundleNames.toString().trim());
		}
		String bundleInfo = Ajx3BundleFileInfo.mapToString(mBundleNameList, mBundleFileInfoMap);
		Ajx3SpUtil.setBundleInfo(context, bundleInfo);
		Ajx3SpUtil.setAjxEngineVersion(context, engineVersion);
		return bundleInfo;
	}

	private void saveToSP() {
		// Only names with a record are joined: list a, b, c with records for a and c gives "a;c".
		String checkListInfo = "";
		StringBuilder bundleNames = new StringBuilder();
		for (String name : mBundleNameList) {
			Ajx3BundleFileInfo info = mBundleFileInfoMap.get(name);
			if (info != null) {
				if (bundleNames.length() <= 0) {
					bundleNames.append(name);
				} else {
					bundleNames.append(";").append(name);
				}
			}
		}
		checkListInfo = bundleNames.toString().trim();
		Ajx3SpUtil.setBundleNames(mContext, checkListInfo);
		String bundleInfo = Ajx3BundleFileInfo.mapToString(mBundleNameList, mBundleFileInfoMap);
		Ajx3SpUtil.setBundleInfo(mContext, bundleInfo);
	}

	/**
	 * Compares the stored app version with the running one and stores the new value on change, so
	 * a second call for the same install returns false; in SDK mode it always returns true.
	 */
	private boolean isAppOverwriteInstall() {
		boolean overwriteInstall = false;
		try {
			// 版本号读取类型不符时在catch中按字符串兼容解析
			int lastVersion = Ajx3SpUtil.getAppVersion(mContext);
			String lastVersionName = Ajx3SpUtil.getAppVersionName(mContext);

			// The previous version is handed to the multi-CP preferences before the comparison, on
			// both the normal and the fallback path.
			Ajx3MultiCPSPUtil.setInstallState(mContext, lastVersion);

			int currentVersion = CommonUtils.getAppVersionCode();
			String currentVersionName = CommonUtils.getAppVersionName();

			if (LocalRes.isSDK) {
				// sdk任何时候都进行覆盖安装
				overwriteInstall = true;
			} else {
				// Same version code but another version name also counts as a new install and
				// updates the stored name.
				if (lastVersion == currentVersion) {
					if (!lastVersionName.equals(currentVersionName)) {
						Ajx3SpUtil.setAppVersionName(mContext, currentVersionName);
						overwriteInstall = true;
					}
				} else {
					Ajx3SpUtil.setAppVersion(mContext, currentVersion);
					Ajx3SpUtil.setAppVersionName(mContext, currentVersionName);
					overwriteInstall = true;
				}
			}
		} catch (ClassCastException ex) {
			// Fallback when the stored version has another type: it is read as a string and
			// parsed, and only the code is compared here.
			String version = Ajx3SpUtil.getAppVersionCode(mContext);
			int lastVersion = 0;
			if (version.contains(".")) {
				String[] split = version.split("\\.");
				if (split.length == 4) {
					String versionCode = split[0] + split[1] + split[2];
					lastVersion = Integer.parseInt(versionCode);
				} else {
					lastVersion = 0;
				}
			} else {
				lastVersion = Integer.parseInt(version);
			}

			Ajx3MultiCPSPUtil.setInstallState(mContext, lastVersion);


			int currentVersion = CommonUtils.getAppVersionCode();

			if (LocalRes.isSDK) {
				// sdk任何时候都进行覆盖安装
				overwriteInstall = true;
			} else {
				if (lastVersion == currentVersion) {
					// do nothing
				} else {
					Ajx3SpUtil.setAppVersion(mContext, currentVersion);
					Ajx3SpUtil.setAppVersionName(mContext, CommonUtils.getAppVersionName());
					overwriteInstall = true;
				}
			}
		}
		return overwriteInstall;
	}

	/**
	 * Asks each record to clear its own caches inside the diff folder; names without a record are
	 * skipped.
	 */
	private void clearBundleCaches() {
		AjxInit.recordLogs("clearBundleCaches");

		Ajx3BundleFileInfo bundleInfo;
		for (int i = 0; i < mBundleNameList.size(); i++) {
			String bundleName = mBundleNameList.get(i);
			bundleInfo = mBundleFileInfoMap.get(bundleName);
			if (bundleInfo != null) {
				bundleInfo.clearBundleCaches(mDiffDir.getAbsolutePath());
			}
		}
	}

	private void clearBundleCachesCP() {
		AjxInit.recordLogs("clearBundleCachesCP");
		Ajx3BundleFileInfo bundleInfo;
		for (int i = 0; i < mBundleNameListCP.size(); i++) {
			String bundleName = mBundleNameListCP.get(i);
			bundleInfo = mBundleFileInfoMapCP.get(bundleName);
			if (bundleInfo != null) {
				bundleInfo.clearBundleCaches(mDiffDir.getAbsolutePath());
			}
		}
	}

	private void clearAllCaches() {
		AjxInit.recordLogs("clearAllCaches : mDiffDir.Path():" + mDiffDir.getAbsolutePath());

		// Empties the diff folder without deleting the folder itself, then the temporary folder; a
		// missing folder gives a null listing and is skipped.
		File[] listFiles = mDiffDir.listFiles();
		if (listFiles != null) {
			for (File file : listFiles) {
				if (file.isFile()) {
					file.delete();
				} else if (file.isDirectory()) {
					com.autonavi.foundation.utils.FileUtil.deleteFolder(file);
				}
			}
		}
		clearTemp();
	}

	private void clearTemp() {
		File[] listFiles = mDiffTmpDir.listFiles();
		if (listFiles != null) {
			for (File file : listFiles) {
				if (file.isFile()) {
					file.delete();
				} else if (file.isDirectory()) {
					com.autonavi.foundation.utils.FileUtil.deleteFolder(file);
				}
			}
		}
	}

	private void clearCPTemp() {
		File[] listFiles = mDiffCPTmpDir.listFiles();
		if (listFiles != null) {
			for (File file : listFiles) {
				if (file.isFile()) {
					file.delete();
				} else if (file.isDirectory()) {
					com.autonavi.foundation.utils.FileUtil.deleteFolder(file);
				}
			}
		}
	}

	/**
	 * Empties the tenant base folder, the diff folder and the CP temporary folder, but keeps the
	 * folders themselves.
	 */
	private void clearBaseDir() {
		// 清空BaseDir
		String baseDir = getBaseDir();
		File f = new File(baseDir);
		String dusUrl = getDiffDir();
		File diff = new File(dusUrl);
		File[] listFiles = f.listFiles();
		if (listFiles != null) {
			for (File file : listFiles) {
				if (file.isFile()) {
					file.delete();
				} else if (file.isDirectory()) {
					com.autonavi.foundation.utils.FileUtil.deleteFolder(file);
				}
			}
		}
		File[] diffListFiles = diff.listFiles();
		if (diffListFiles != null) {
			for (File file : diffListFiles) {
				if (file.isFile()) {
					file.delete();
				} else if (file.isDirectory()) {
					com.autonavi.foundation.utils.FileUtil.deleteFolder(file);
				}
			}
		}
		clearCPTemp();

	}

	/**
	 * In multi-CP mode the result is an absolute path under the base folder, otherwise a path
	 * relative to the asset folder; it is "" when the bundle has no record or no base file name.
	 */
	String getBaseAjxFileName(String bundleName) {
		String ajxFileName = "";
		Ajx3BundleFileInfo bundleInfo = mBundleFileInfoMap.get(bundleName);
		if (bundleInfo != null) {
			if (!TextUtils.isEmpty(bundleInfo.baseAjxFileName)) {
				if (AjxFileUtils.isMultiCP()) {
					ajxFileName = getBaseDir() + "/" + bundleInfo.baseAjxFileName;
				} else {
					ajxFileName = (baseAjxFileDirectory == null ? "ajx_file_base" : baseAjxFileDirectory) + "/" + bundleInfo.baseAjxFileName;
				}
			}

		}
		return ajxFileName;
	}

	/**
	 * Applies a scanned package: it unpacks the file, reads its bundle_info.json, copies each
	 * listed file into "<diff>/<name>/", registers it with AjxFileInfo and records it as a patch.
	 * It returns the registered file names, or null when the file or the listing is missing.
	 */
	public ArrayList<String> handleScanAjx(String jsPath) {
		LogHelper.d("Ajx3BundleDataManager #处理扫码ajx生效 jsPath = " + jsPath);
		ArrayList<String> files = null;
		File f = new File(jsPath);
		if (f.exists()) {
			// 1.先解压下载的文件
			try {
				String unTarGzipedFilePath = f.getParent();
				if (jsPath.endsWith("tar.gz")) {
					TarGzipUtil.unTarGzipFile(f, unTarGzipedFilePath);
				} else {
					unTarGzipedFilePath = unZipFiles(f, unTarGzipedFilePath);
				}
				if (TextUtils.isEmpty(unTarGzipedFilePath)) {
					return files;
				}
				// 解压后的文件夹, 2.解析bundle_info.json，结构和升级包的一样
				File filePath = new File(unTarGzipedFilePath);
				File bundle_info = new File(unTarGzipedFilePath, "bundle_info.json");
				if (!bundle_info.exists() || !bundle_info.isFile()) {
					return files;
				}
				String json = com.autonavi.business.ajx3.utils.FileUtil.readData(bundle_info.getAbsolutePath());
				JSONObject jsonReader = new JSONObject(json);
				if (!jsonReader.has("bundles")) {
					return files;
				}
				String content = jsonReader.getString("bundles");
				if (TextUtils.isEmpty(content)) {
					return files;
				}
				// 获取包的数量
				JSONArray arrays = new JSONArray(content);
				int length = arrays.length();
				if (length <= 0) {
					return files;
				}
				files = new ArrayList<>(length);
				for (int i = 0; i < length; i++) {
					content = arrays.getString(i);
					if (!TextUtils.isEmpty(content)) {
						JSONObject bundle = new JSONObject(content);
						if (bundle.has(NAME) && bundle.has("fileName")) {
							String name = bundle.getString(NAME);
							String fileInfo = bundle.getString("fileName");
							if(!TextUtils.isEmpty(fileInfo) && !TextUtils.isEmpty(name)){
								File bundleDir = new File(mDiffDir, name);
								// An entry is skipped when its bundle folder or its target or
								// source file would resolve outside the diff folder or the
								// extraction folder.
								if (!isInsideDir(mDiffDir, bundleDir)
									|| !isInsideDir(bundleDir, new File(bundleDir, fileInfo))
									|| !isInsideDir(bundle_info.getParentFile(), new File(bundle_info.getParent(), fileInfo))) {
									continue;
								}
								File file = new File(bundle_info.getParent(), fileInfo);
								if (file.exists()) {
									if (!mDiffDir.exists()) {
										mDiffDir.mkdir();
									}
									File fDir = new File(mDiffDir, name);
									if (!fDir.exists()) {
										fDir.mkdir();
									}
									File cp_dest = new File(fDir, fileInfo);
									// A file is added to the result only when the copy worked and
									// AjxFileInfo.addPatch reports success in the first boolean of
									// its parcel; reset rewinds the parcel before that read.
									if (copyFile(cp_dest.getAbsolutePath(), file.getAbsolutePath())) {
										// 更新AjxFile
										Parcel parcel = AjxFileInfo.addPatch(name, fileInfo);
										parcel.reset();
										if (parcel.readBoolean()) {
											files.add(fileInfo);
										}
									}
								}
								// 更新BundleName
								if (mBundleNameList.contains(name)) {
									Ajx3BundleFileInfo l_info = mBundleFileInfoMap.get(name);
									if (l_info != null) {
										l_info.addPatch(fileInfo, 0, "");
									} else {
										l_info = new Ajx3BundleFileInfo(name, "", "all");
										l_info.addPatch(fileInfo, 0, "");
										mBundleFileInfoMap.put(name, l_info);
									}
								} else {
									mBundleNameList.add(name);
									Ajx3BundleFileInfo l_info = new Ajx3BundleFileInfo(name, "", "all");
									l_info.addPatch(fileInfo, 0, "");
									mBundleFileInfoMap.put(name, l_info);
								}
							}

						}
					}
				}

				// The extraction folder is removed, then the downloaded file is deleted and the
				// records saved, also after an exception.
				FileUtil.deleteFolder(filePath);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 删除文件
			f.delete();
			saveToSP();
		}

		return files;
	}


	public void handleScanJs(String jsPath) {
		LogHelper.d("Ajx3BundleDataManager #处理扫码js生效 jsPath = " + jsPath);
		String bundleName = AjxFileInfo.getBundleName(jsPath);
		if (!TextUtils.isEmpty(bundleName)) {

		}
	}


	/**
	 * Compares canonical paths with a trailing separator, so "/a/bc" is not inside "/a/b", and the
	 * folder itself does not count as inside.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String path = file.getCanonicalPath();
		return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	/**
	 * The first argument is the target: an existing target is deleted, the source is copied in
	 * 2048-byte chunks, and any exception returns false.
	 */
	private static boolean copyFile(String newPath, String oldPath) {
		int byteRead = 0;
		FileOutputStream fs = null;
		FileInputStream inStream = null;
		try {
			File newFile = new File(newPath);
			File oldFile = new File(oldPath);
			if (newFile.exists()) { // 文件存在时
				newFile.delete();
			}

			inStream = new FileInputStream(oldFile); // 读入原文件
			fs = new FileOutputStream(newFile);
			byte[] buffer = new byte[2048];
			while ((byteRead = inStream.read(buffer)) != -1) {
				fs.write(buffer, 0, byteRead);
			}
			fs.flush();
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (fs != null)
					fs.close();
			} catch (Exception e) {

			}
			try {
				if (inStream != null)
					inStream.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 解压zip到指定的路径
	 * @param zipfile 需要解压的zip文件
	 * @param aimPath 解压zip文件到指定的路径
	 * @return String 解压zip后得到的文件目录
	 * @throws IOException
	 */
	private static String unZipFiles(File zipfile, String aimPath) throws IOException {
		// Unzips into a new "<zip name>_dir" folder next to the target path and keeps only the
		// last part of each entry name, so files with the same name in different zip folders
		// replace each other.
		ZipFile zipFile = new ZipFile(zipfile);
		String zipRealName = zipfile.getName();
		zipRealName = zipRealName + "_dir";// 解压目录名为文件名加_dir
		File rootFileDir = new File(aimPath, zipRealName);
		if (!rootFileDir.exists()) {
			rootFileDir.mkdirs();
		}
		for (Enumeration<? extends ZipEntry> enumeration = zipFile.entries(); enumeration.hasMoreElements();) {
			ZipEntry zipEntry = enumeration.nextElement();
			String zipEntryRealName = zipEntry.getName();
			InputStream inputStream = zipFile.getInputStream(zipEntry);
			// A folder entry such as "res/" becomes "", which resolves to the root folder itself,
			// so the directory test below skips it.
			if (zipEntryRealName.contains("/")) {
				zipEntryRealName = zipEntryRealName.substring(zipEntryRealName.lastIndexOf("/") + 1);
			}
			File fileDir = new File(rootFileDir.getAbsolutePath(), zipEntryRealName);
			if (!fileDir.isDirectory()) {
				FileOutputStream fileOutputStream = new FileOutputStream(fileDir);
				byte[] buffer = new byte[1024];
				int length = 0;
				while ((length = inputStream.read(buffer)) > 0) {
					fileOutputStream.write(buffer, 0, length);
				}
				inputStream.close();
				fileOutputStream.close();
			}

		}
		return rootFileDir.getAbsolutePath();
	}

	/**
	 * The pending callback is dropped without being notified, so neither onSuccess nor onFailed
	 * fires for the cancelled check.
	 */
	public void cancelUpgrade() {
		Ajx3ActionLogUtil.actionLogAjxWeb(13, 0, "web ajx loading cancel", true, mStatId);
		mCallback = null;
		mDownloadManager.cancel();
		if (null != mUpdateRequestCancelable && !mUpdateRequestCancelable.isCancelled()) {
			mUpdateRequestCancelable.cancel();
		}
	}

	/**
	 * 多CP下取消升级
	 */
	public void cancelUpgradeCP() {
		// Marks the CP download as stopped before cancelCPClear runs, then drops the pending
		// callback without notifying it.
		Ajx3ActionLogUtil.actionLogAjxWeb(13, 0, "web ajx loading cancel", true, mStatId);
		mCallback = null;
		mDownloadManagerCP.setCPRunning(false);
		mDownloadManagerCP.cancelCPClear();
		if (null != mUpdateRequestCancelable && !mUpdateRequestCancelable.isCancelled()) {
			mUpdateRequestCancelable.cancel();
		}
	}

	/**
	 * With an interval of 600 s, last check at 1,000,000 ms and now 1,500,000 ms, 500,000 <
	 * 600,000 so no check is due; a negative interval such as the default -1 is never due.
	 */
	public boolean needCheckUpdate(String bundleName) {
		// 		不在记录中的bundle不需要检测
		// 		没有信息或间隔为0时需要检测
		//		间隔大于0时，当前时间-上次检查时间>=检查间隔，就可以进行更新
		if (!mBundleNameList.contains(bundleName)) {
			return false;
		}
		Ajx3BundleFileInfo info = mBundleFileInfoMap.get(bundleName);
		return (info == null || info.mCheckInterval == 0) ? true
			: info.mCheckInterval > 0
			? (System.currentTimeMillis() - info.mLastCheckTime >= info.mCheckInterval * 1000) : false;
	}

	/**
	 * Single-bundle check for a page: it ends any earlier check and download, clears the saved
	 * last check, stores the callback and posts the bundle's versions; the callback later resolves
	 * in onDownloadPatchReady or in onFailure.
	 */
	public void checkUpgradeViaBundleName(final String bundleName, BundleUpgradeCallback callback) {
		if (!mIsInit) {
			initAjxBundleFile();
		}
		mStatId = Ajx3ActionLogUtil.generateStatId();
		// An earlier pending callback is told onFailed before being replaced, so each caller gets
		// one outcome.
		if (mCallback != null) {
			mCallback.onFailed();
		}
		if (isChecking && mUpdateRequestCancelable != null) {
			mUpdateRequestCancelable.cancel();
		}
		if (mDownloadManager.isRunning()) {
			mDownloadManager.cancel();
		}
		Ajx3SpUtil.setLastCheckTask(mContext, "");
		Ajx3SpUtil.setLastCheckResponse(mContext, "");
		mCallback = callback;
		if (TextUtils.isEmpty(bundleName)) {
			mCallback.onFailed();
			mCallback = null;
		} else {
			isChecking = true;
			mCurrentTime = System.currentTimeMillis();
			String json = generateRequestInfo(bundleName);
			PostRequest postRequest = new PostRequest();
			// This check goes to the URL under the "aos_url" configuration value with HttpService,
			// not to the endpoint used by checkUpgrade.
			postRequest.setUrl(ConfigerHelper.getInstance().getKeyValue("aos_url")
				+ "ws/shield/dyui/ajx3/updatable/v3/web");
			if (TextUtils.isEmpty(json)) {
				mCallback.onFailed();
				mCallback = null;
			} else {
				postRequest.setBody(json.getBytes());
				JSONObject jsonObject = Ajx3ActionLogUtil.generateWebAjxCheckRequestAndroidExt(true);
				Ajx3ActionLogUtil.actionLogAjxWeb(15, 0, "check update for web ajx page open", true, mStatId, jsonObject);
				HttpService.getInstance().send(postRequest, new ResponseCallback<HttpResponse>() {
					@Override
					public void onSuccess(HttpResponse httpResponse) {
						// run returns the number of bundles to download; with none, the bundle's
						// check time is refreshed so needCheckUpdate waits a full interval.
						int bundleCount = mDownloadManager.run(httpResponse.getResponseBodyString(), true);
						isChecking = false;
						if (bundleCount <= 0) { // 没有更新信息,更新检查完毕时间
							Ajx3BundleFileInfo bundleInfo = mBundleFileInfoMap.get(bundleName);
							if (bundleInfo != null) {
								bundleInfo.mLastCheckTime = System.currentTimeMillis();
							}
						}
						JSONObject jsonObject = Ajx3ActionLogUtil.generateWebAjxCheckResponseAndroidExt(httpResponse.getResponseBodyString(), httpResponse.getStatusCode() == 1, true);

						Ajx3ActionLogUtil.actionLogAjxWeb(16, 0, "check update for bundle update", true, mStatId, jsonObject);
					}

					@Override
					public void onFailure(HttpRequest request, ResponseException e) {
						isChecking = false;
						if (mCallback != null) {
							mCallback.onFailed();
							mCallback = null;
						}
						Ajx3ActionLogUtil.actionLogAjxWeb(11, -1, "check update error : " + e, true, mStatId);
					}
				});
			}
		}

	}

	/**
	 * Builds {"engineVersion": ..., "packages": [{name, currentVersion, baseVersion,
	 * historySize}]}; an unknown bundle still yields one entry with empty versions and 0 history.
	 */
	private String generateRequestInfo(String bundleName) {
		Ajx3BundleFileInfo bundleInfo = mBundleFileInfoMap.get(bundleName);
		JSONObject jsonObject = new JSONObject();
		JSONArray arrays = new JSONArray();

		JSONObject bundle = new JSONObject();
		try {
			bundle.put(NAME, bundleName);
			String currentVersion = bundleInfo == null ? "" : bundleInfo.getLatestPatchVersion();
			// 避免currentVersion为null
			currentVersion = TextUtils.isEmpty(currentVersion) ? "" : currentVersion;
			bundle.put("currentVersion", currentVersion);
			bundle.put("baseVersion", bundleInfo == null ? "" : bundleInfo.getBaseAjxVersion());
			bundle.put("historySize", bundleInfo == null ? 0 : bundleInfo.patchSize());
		} catch (JSONException e) {
		}
		if (bundle.length() > 0) {
			arrays.put(bundle);
		}
		try {
			if (TextUtils.isEmpty(engineVersion)) {
				engineVersion = Ajx3SpUtil.getAjxEngineVersion(mContext);
			}
			jsonObject.put(ENGINE_VERSION, engineVersion);
			jsonObject.put(PACKAGES, arrays);
		} catch (JSONException e) {
		}

		return jsonObject.toString();
	}

	Ajx3BundleFileInfo getBundleFileInfo(String bundleName) {
		return mBundleFileInfoMap.get(bundleName);
	}

	private String getEngineVersionFromAsset() {
		// Reads the fixed asset path even when another base folder is set, and falls back to the
		// built-in default when the file or key is missing or the JSON cannot be parsed.
		String engine = "v0011";

		String path = "ajx_file_base/bundle_info.json";
		byte[] dataAll = decodeAssetResData(mContext, path);
		if (dataAll != null) {
			String json = new String(dataAll);
			JSONObject jsonReader = null;
			try {
				jsonReader = new JSONObject(json);

				if (jsonReader.has(ENGINE_VERSION)) {
					engine = jsonReader.getString(ENGINE_VERSION);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return engine;
	}

	/**
	 * onSuccess fires when at least one named patch was merged; onFailed fires for no patch, an
	 * empty bundle name, a failed request or a newer check.
	 */
	public interface BundleUpgradeCallback {
		/**
		 * 补丁下载成功
		 */
		public void onSuccess();

		/**
		 * 补丁下载失败/无补丁
		 */
		public void onFailed();
	}

	/**
	 * At most one pending callback; each path that resolves it also sets it to null.
	 */
	private BundleUpgradeCallback mCallback = null;

	private boolean mType = false;
	/**
	 * Reports the result of the engine switch started by cpSwitch; it is not called when
	 * loadingEngine returns early.
	 */
	public interface LoadingCP {
		/**
		 * 加载成功
		 */
		void loadingSucceed();

		/**
		 * 加载失败回调
		 */
		void loadingFile();
	}

	private LoadingCP mLoadingCP;
	/**
	 * mIsBackground comes from onSwitchBackground; mLoadingEngine is false while a requested
	 * switch waits for the app to return to the foreground.
	 */
	private boolean mIsBackground = false;
	private boolean mLoadingEngine = true;

	/**
	 * In the foreground the switch runs at once; in the background mLoadingEngine stays false and
	 * the saved type and callback are used when onSwitchBackground(false) comes.
	 */
	public void cpSwitch(boolean type, LoadingCP loadingCP) {
		//每次开关都会刷新这个值，保证数据传递到位
		mLoadingEngine = false;
		mType = type;
		mLoadingCP = loadingCP;
		if (!mIsBackground) {
			mLoadingEngine = true;//开启
			closeAjx3Page();
			loadingEngine(type, loadingCP);
		}
	}

	/**
	 * 记录应用前后台状态，回到前台时若引擎尚未加载则重新加载
	 * @param toBackground 当前是否是后台
	 * @return 最终状态
	 */
	public boolean onSwitchBackground(boolean toBackground) {
		// Example: cpSwitch(true, cb) in the background leaves the flag false;
		// onSwitchBackground(false) then closes the pages and loads the base folder engine with
		// cb.
		if (!toBackground && !mLoadingEngine) {
			mLoadingEngine = true;
			closeAjx3Page();
			loadingEngine(mType, mLoadingCP);
		}
		mIsBackground = toBackground;
		return mIsBackground;
	}

	/**
	 * type true uses the tenant base folder and type false the asset folder; both read
	 * bundle_info.json through readBaseAjxInfo, which also appends to the single-mode records, and
	 * the diff folder comes from getCPDiffDir.
	 */
	private void loadingEngine(boolean type, final LoadingCP loadingCP) {
		String fileName = "";
		String infoDatas = "";
		if (type) {
			fileName = Ajx3UpgradeManager.getInstance().getBaseDir();
			infoDatas = readBaseAjxInfo(mContext, true);
		} else {
			fileName = (baseAjxFileDirectory == null ? "ajx_file_base" : baseAjxFileDirectory);
			infoDatas = Ajx3UpgradeManager.getInstance().readBaseAjxInfo(mContext, false);
		}
		final String dirAt = Ajx3UpgradeManager.getInstance().getCPDiffDir();
		// Returns without a callback when the base folder holds no bundles in tenant mode or no
		// bundle info could be read.
		if ((type && !AjxFileUtils.existBundles(Ajx3UpgradeManager.getInstance().getBaseDir())) || TextUtils.isEmpty(infoDatas)) {
			return;
		}
		final String baseDir = fileName;
		final String bundleInfo = infoDatas;
		Ajx.getInstance().changeBaseAjx(new Ajx.OnBaseAjxChangeListener() {
			private AjxFileInfo info;
			@Override
			public AjxFileInfo getBaseAjx() {
				// The file info is built on the first request and reused after that, and the
				// global init mode is set to file mode at that point.
				if (info == null) {
					info = new AjxFileInfo(baseDir,dirAt, "ajx_file_base/base.js", bundleInfo);
					AjxFileInfo.initMode = AjxFileInfo.FILE_INIT_MODE;
				}
				return info;
			}

			@Override
			public void onAjxChanged() {
				// In tenant mode the settings JSON is read from the loaded package and stored by
				// analysisJson before startCp, which needs its productId and eid.
				if (type) {
					String fileDataPath = new String(AjxFileInfo.getFileDataByPath("path://ajx_bundle_driver_resource/saas/const/const_app.json"));
					OfflineActionLog.a();
					OfflineActionLog.d();
					analysisJson(fileDataPath);
				}
				PushDeviceIdUploader.upload();
				startCp(type, loadingCP);
			}
		});
	}

	/**
	 * Tenant mode needs a stored productId and a stored eid equal to the current tenant id; a
	 * failure sets the login state to -1 and calls loadingFile, otherwise the service starts and
	 * the ad check runs.
	 */
	private void startCp(boolean type, LoadingCP loadingCP) {
		if (type) {
			String productId = sharePreference.getStringValue("productId", "");
			if (TextUtils.isEmpty(productId)) {
				Ajx3MultiCPSPUtil.setLoginCPState(mContext, -1);
				loadingCP.loadingFile();
				return;
			}
			SCTXConfig.setProductId(sharePreference.getStringValue("productId", ""));
			String eid = ApplicationUtil.getYyEid();
			String tenantId = sharePreference.getStringValue("eid", "");
			if (!TextUtils.equals(eid, tenantId)) {
				Ajx3MultiCPSPUtil.setLoginCPState(mContext, -1);
				loadingCP.loadingFile();
			} else {
				loadingCP.loadingSucceed();
				Ajx.getInstance().startService(LocalRes.AJX_SERVICE_PATH, LocalRes.AJX_SERVICE_PATH, null);
				if (type) {
					AdDownloadManager.getInstance(AMapAppGlobal.getApplication()).checkUpdate(false);
				}
			}
		} else {
			loadingCP.loadingSucceed();
			Ajx.getInstance().startService(LocalRes.AJX_SERVICE_PATH, LocalRes.AJX_SERVICE_PATH, null);
		}
		// Reached on success and on the eid mismatch, but not when productId is missing, since
		// that branch returns early.
		Ajx3MultiCPSPUtil.setCPSwitchEngineFlag(mContext, true);
	}

	/**
	 * Copies ten fields of the tenant settings JSON into the multi-CP preference; missing fields
	 * are stored as "" because optString is used.
	 */
	public void analysisJson(String fileDataPath) {
		if (!TextUtils.isEmpty(fileDataPath)) {
			try {
				JSONObject jsonObject = new JSONObject(fileDataPath);
				String productId = jsonObject.optString("productId");
				String netRSAPublicKey = jsonObject.optString("netRSAPublicKey");
				String netSignSalt = jsonObject.optString("netSignSalt");
				String eid = jsonObject.optString("eid");
				String ename = jsonObject.optString("ename");
				String serverHost = jsonObject.optString("serverHost");
				String h5Host = jsonObject.optString("h5Host");
				String connectionHost = jsonObject.optString("connectionHost");
				String name = jsonObject.optString("name");
				String schemeProtocol = jsonObject.optString("schemeProtocol");
				sharePreference.put("scheme", schemeProtocol);
				sharePreference.put("productId", productId);
				sharePreference.put("netRSAPublicKey", netRSAPublicKey);
				sharePreference.put("netSignSalt", netSignSalt);
				sharePreference.put("eid", eid);
				sharePreference.put("ename", ename);
				sharePreference.put("serverHost", serverHost);
				sharePreference.put("h5Host", h5Host);
				sharePreference.put("connectionHost", connectionHost);
				sharePreference.put("name", name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Preference store read by startCp and written by analysisJson.
	 */
	public MapSharePreference sharePreference = new MapSharePreference(MapSharePreference.SharePreferenceName.save_mult_cp);
	/**
	 * Empties the multi-CP records and finishes each stacked Ajx3Page or WebViewPage with result
	 * OK, so no page keeps running on the old engine.
	 */
	private void closeAjx3Page() {
		mBundleNameListCP.clear();
		mBundleFileInfoMapCP.clear();
		// 关闭栈中所有的Ajx3页面和WebView页面
		ArrayList<IPageController> pv = AMapPageUtil.getPagesStacks();
		if (pv != null && !pv.isEmpty()) {
			for (int i = 0; i < pv.size(); i++) {
				IPageContext obj = AMapPageUtil.getStackFragment(i);
				if (obj != null && obj instanceof Ajx3Page || obj instanceof WebViewPage) {
					obj.setResult(Page.ResultType.OK, null);
					obj.finish();
				}
			}
		}
	}
}
