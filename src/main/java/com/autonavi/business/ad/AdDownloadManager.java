/*
 * Downloads the images and videos named by splash ad data into a splash folder on external
 * storage, and records each finished file in the index kept by AdCacheAccess. checkUpdate posts to
 * the server; a reply with code 1 and a data string goes through
 * AdCacheAccess.updateSplashServerData, and the resulting item list goes to startDownload. For
 * each URL and MD5 pair, checkBeforeDownload skips files that are already indexed or in progress.
 * It accepts an existing file whose computed MD5 matches, and otherwise downloads to "<md5>.tmp".
 * DownPicListener renames the finished download to "<md5>" and adds it to the index. The single
 * instance holds the in-progress set and the timing of the last request, which is used for
 * reporting. Private builders of sample server JSON follow at the end.
 */
package com.autonavi.business.ad;

import android.content.Context;
import android.text.TextUtils;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.ajx3.network.NetRequest;
import com.autonavi.common.filedownload.DownloadCallback;
import com.autonavi.common.filedownload.DownloadRequest;
import com.autonavi.core.network.inter.HttpService;
import com.autonavi.core.network.inter.response.HttpResponse;
import com.autonavi.foundation.utils.ApplicationUtil;
import com.autonavi.foundation.utils.FileUtil;
import com.autonavi.foundation.utils.MapSharePreference;
import com.autonavi.foundation.utils.PropertyCollectUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**开屏广告图片下载类
 * */
public class AdDownloadManager {
	
	/**
	 * volatile lets the double-checked creation in getInstance publish a fully built instance.
	 */
	private static volatile AdDownloadManager instance = null;
	private static final Object syncObject = new Object();
	
	// 单层级到两层级的路径
	public static final String SPLASH_FILE_PATH = "/jyj/splash";
	public static final String SPLASH_FILE_PATH_PC = "/jyj/splashpc";//PC端下载的视频广告存放地址信息
	/**
	 * Appended to the MD5 file name while a download is in progress. The listener removes it by
	 * renaming when the download finishes.
	 */
	public static final String TMP_EXTENTION = ".tmp";
	/**
	 * PICInfo
	 * */
    // 图片的存储目录
	public static String mPicDirsPath = null;
	//prefer key for first time show
	private static String SP_AD_FIRST_INFO = "SP_AD_FIRST_INFO";
	/**
	 * Boolean key inside the SP_AD_FIRST_INFO preference group. A missing value reads as true.
	 */
	private static String SP_AD_FIRST = "SP_AD_FIRST";
	// 最近一次下载请求的信息, 用于统计
	String mUrl;
	/**
	 * These fields describe the most recently started download. With several downloads in flight,
	 * onError reports these values rather than those of the request that failed.
	 */
	int method;
	long startTime;
	/**
	 * 一个广告图片可能被多个广告引用
	 * */
	private HashSet<String> downloadingList = new HashSet<String>();
	
	/**获取开屏信息更新状态
	 * */
	private boolean mHasCheckUpdate = false;
	
	/**
	 * Becomes true only after checkUpdate is called with backgroundRequest true. Nothing in this
	 * class sets it back to false.
	 */
	public boolean hasCheckUpdate(){
		return mHasCheckUpdate;
	}
	
	/**构造方法
	 * */
	private AdDownloadManager(Context context){
		
		// mPicDirsPath is static and set from the context of the first getInstance call. It stays
		// null when there is no external path, and startDownload then does nothing.
		String cachePath = FileUtil.getExternalStroragePath(context);
		if(cachePath != null){
			File file = new File(cachePath, SPLASH_FILE_PATH);
			if(!file.exists()){
				file.mkdirs();
			}
			mPicDirsPath = file.getAbsolutePath();
		}else {
			mPicDirsPath = null;
		}	
	}
	 
	/**
	 * Only the first caller's context builds the instance; contexts passed on later calls are
	 * ignored.
	 */
	public static synchronized AdDownloadManager getInstance(Context context) {
		if (instance == null) {
			synchronized (syncObject) {
				if (instance == null) {
					instance = new AdDownloadManager(context);
				}
			}
		}
		return instance;
	}
	/**
	 * set adslpash show mode first or not
	 * */
	private static void setAdFirstMode(boolean isFirst){
        MapSharePreference mapSp = new MapSharePreference(SP_AD_FIRST_INFO);
        mapSp.putBooleanValue(SP_AD_FIRST, isFirst);
	}
	/**
	 * get adslpash show mode first or not
	 * */
	private static boolean getAdFirstMode(){
        MapSharePreference mapSp = new MapSharePreference(SP_AD_FIRST_INFO);
        return mapSp.getBooleanValue(SP_AD_FIRST, true);
	}

	/**获取开屏资源版本信息
	 * */
	public void checkUpdate(final boolean backgroundRequest) {
		if(backgroundRequest){
			// 请求
			mHasCheckUpdate = true;
		}		
		String TEST_URL = ApplicationUtil.getTracelHost()+ "/api/v1/ops/res/getOpenScreenV2";
		
		
		// No extra headers are sent. The two names are passed to NetRequest as its header filter
		// list.
		HashMap<String, Object> otherHeaders = new HashMap<>();
		ArrayList<String> attachHeaderFilter = new ArrayList<>();
		attachHeaderFilter.add("channel");
		attachHeaderFilter.add("_yy_eid");
		NetRequest netRequest = new NetRequest(AMapAppGlobal.getApplication());
		netRequest.nativeHttpPost(TEST_URL, otherHeaders, attachHeaderFilter, false, new NetRequest.NativeNetRequestCallback() {
			@Override
			public void callback(int status, int code, String headers, String result) {
				// Only HTTP 200 with a non-empty body is parsed. A body code other than 1 leaves
				// the stored data alone, and parse errors are swallowed.
				if (status == 200 && !TextUtils.isEmpty(result)){
					try {
						JSONObject object = new JSONObject(result);
						int code2 = object.optInt("code");
						if (code2 == 1){
							String success = object.optString("data");
							// optString turns a JSON null into the text "null". So
							// {"code":1,"data":null} clears the ad data, just as an empty data
							// field does.
							if (!"null".equals(success)&&!TextUtils.isEmpty(success)){
								AdResult adResult = AdCacheAccess.updateSplashServerData(AMapAppGlobal.getApplication(),success);
								// A null result from updateSplashServerData makes startDownload
								// return at once.
								startDownload(adResult);
							}else {
								AdUtil.clearAdData();
							}
						}
					} catch (Exception e){}
				}
			}
		});
	}
	
	/**开始开屏资源下载
	 * */
	public void startDownload(AdResult adResult){
		if(mPicDirsPath == null || adResult == null){
			return;
		}		
		// The list of cached paths is read once before the loop. Files added during the loop are
		// caught by the in-progress set instead.
		ArrayList<String> userPicPaths = AdCacheAccess.getSplashCacheFileList();
		List<AdItem> cmdList = adResult.adItemList;
		// adItemList is non-null whenever adResult comes from updateSplashServerData, which
		// returns null otherwise. Each item's failure is caught on its own.
		for(AdItem cmd : cmdList) {
			try{
				// 只有其中一个 另外一个可能下载了
				if(!TextUtils.isEmpty(cmd.resUrl) && !TextUtils.isEmpty(cmd.resMd5)){
					checkBeforeDownload(userPicPaths, cmd.resUrl, cmd.resMd5);
				}
				if(!TextUtils.isEmpty(cmd.bgUrl) && !TextUtils.isEmpty(cmd.bgMd5)){
					checkBeforeDownload(userPicPaths, cmd.bgUrl, cmd.bgMd5);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}				
		}

	}

	/**下载前检测,文件是否已存在,是否正在下载
	 **/
	private void checkBeforeDownload(ArrayList<String> userPicFileList, String resUrl, String resMd5){
		// 磁盘IO 判断
		File destFile = new File(mPicDirsPath, resMd5 + TMP_EXTENTION);
		// The MD5 is used directly as the file name, so the same MD5 always maps to the same path.
		File fullFile = new File(mPicDirsPath, resMd5);
		File picDir = new File(mPicDirsPath);
		// A name that resolves outside the folder, such as "../x", is refused before any disk
		// work.
		if (!isInsideDir(picDir, destFile) || !isInsideDir(picDir, fullFile)) {
			return;
		}
		String saveFullPath = destFile.getAbsolutePath();
		String finalFullPath = fullFile.getAbsolutePath();
		boolean existCheck = false;
		boolean isDownloading = false;
		if(userPicFileList != null && userPicFileList.contains(finalFullPath)) {
			existCheck = true;
		}
		if(downloadingList != null && downloadingList.contains(saveFullPath)) {
			isDownloading = true;
		}

		// The in-progress set is keyed by the temporary path. An MD5 shared by several ads is
		// therefore downloaded once.
		if(!existCheck && !isDownloading) {
			//图片已经下载
			if(fullFile.exists()){
				String fileMd5 = AdUtil.getLocalFileMD5(fullFile);
				String mainMd5 = resMd5;

				// A file already on disk but not yet indexed is checked by its MD5. A match is
				// indexed without downloading; a mismatch is deleted and downloaded again.
				if(fileMd5.equals(mainMd5)){
					AdCacheAccess.addSplashPic(mainMd5, fullFile.getAbsolutePath());
					return;
				}else {
					fullFile.delete();
				}
			}

			// A leftover temporary file, for example from a failed download, is removed so the new
			// download starts empty.
			if(destFile.exists()){
				destFile.delete();
			}
			//下载
			{
				// The path is marked before the request starts, so a repeat check for the same MD5
				// skips it.
				downloadingList.add(saveFullPath);
                DownloadRequest request = new DownloadRequest(saveFullPath);
                request.setUrl(resUrl);
                HttpService.getInstance().cancel(request);
                startTime = System.currentTimeMillis();
                mUrl = request.getUrl();
                method = request.getMethod();
                HttpService.getInstance().download(request, new DownPicListener(saveFullPath, finalFullPath, resMd5));
			}
		}
		
	}
	
	private static boolean isInsideDir(File dir, File file) {
		try {
			// The appended separator keeps a sibling such as "/x/splash2/f" from passing for the
			// folder "/x/splash".
			String dirPath = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside the folder.
			return false;
		}
	}

	/**内部图片下载完成监听,存储图片文件路径
	 */
	class DownPicListener implements DownloadCallback {
		String tmpFilePath;
		String fullFilePath;
		String md5;
		public DownPicListener(String tmsPath, String fullPath, String md5) {
            super();
            this.tmpFilePath = tmsPath;
            this.fullFilePath = fullPath;
            this.md5 = md5;
		}

		@Override
		public void onStart(long arg0, Map<String, List<String>> arg1, int arg2) {
			
		}

		@Override
		public void onProgressUpdate(long arg0, long arg1) {
			
		}

		@Override
		public void onFinish(HttpResponse response) {
			// The path is cleared from the in-progress set first, so a later check can retry this
			// MD5.
			downloadingList.remove(tmpFilePath);
			File tmpFile = new File(tmpFilePath);
			if(tmpFile.exists()) {
				File fullFile = new File(fullFilePath);
				// Any old final file is deleted first so the rename has no existing target in its
				// way.
				if (!tmpFile.getAbsolutePath().equals(fullFilePath)) {
					if(fullFile.exists()) {
						fullFile.delete();
					}
					tmpFile.renameTo(fullFile);
				}
				
				// 图片下载完成
				if(fullFile.exists()){	
					// The id recorded is the MD5 computed from the downloaded file, not the
					// expected md5 passed to this listener.
					String fileMd5 = AdUtil.getLocalFileMD5(fullFile);
					AdCacheAccess.addSplashPic(fileMd5, fullFile.getAbsolutePath());
				}
			}
			// Reporting happens only when the network cloud type is 1. The size stays 0 if reading
			// it throws.
			if(PropertyCollectUtil.getInstance().getNetCloudType() == 1){
				File file = new File(fullFilePath);
				long fileSize = 0;
				try {
					fileSize = PropertyCollectUtil.getInstance().getFileSize(file);
				}catch (Exception e){

				}
				PropertyCollectUtil.getInstance().netBuryingPoin("",response.getRequest().getUrl(),response.getRequest().getMethod(),startTime, System.currentTimeMillis(),response.getStatusCode(),fileSize);
			}
		}

		@Override
		public void onError(int arg0, int errorcode) {
			// A failure only clears the in-progress mark. The temporary file is deleted by the
			// next checkBeforeDownload for this MD5.
			downloadingList.remove(tmpFilePath);
			if(PropertyCollectUtil.getInstance().getNetCloudType() == 1){
				PropertyCollectUtil.getInstance().netBuryingPoin("",mUrl,method,startTime, System.currentTimeMillis(),errorcode,0L);
			}
		}	
	}


	/**
	 * 一天一个图片,3s展示一张 ,0-每天展示
	 */
	private static String mockServerData(int type) throws Exception {
		// Types 1 to 4 each add an "ad" array, except type 4, which keeps only the header fields.
		// Any other type returns null.
		JSONObject gifObject = new JSONObject();
		String timestamp = System.currentTimeMillis() / 1000 + "";//当前时间戳
		gifObject.put("adId", timestamp);
		// The start is 300000 ms before now and the end is 86400000 ms after now. Both products
		// fit in an int before being widened to long.
		long fiveMiniutes = 1000*60*5;
		long l = System.currentTimeMillis() - fiveMiniutes;
		gifObject.put("startTime", l +"");//开始时间距离当前时间延迟5分钟
		long oneDay = 1000*60*60*24;
		long l1 = System.currentTimeMillis() + oneDay;
		gifObject.put("endTime", l1 +"");//结束时间距离当前时间一天时间
		/*
		 * displayTime:展示时间，单位秒
		 * showTimes:播放次数
		 */
		gifObject.put("displayTime", 3);
		gifObject.put("showTimes", 3);
		String str = null;
		switch (type) {
			case 1:
				gifObject.put("adType", 1);
				str = mockSingleData(gifObject);
				break;
			case 2:
				gifObject.put("adType", 2);
				// Overrides the displayTime of 3 set above, for this type only.
				gifObject.put("displayTime", 30);
				str = mockMutiSplashData(gifObject);
				break;
			case 3:
				gifObject.put("adType", 3);
				str = mockVideoSplashData(gifObject);//视频广告
				break;
			case 4:
				gifObject.put("adType", 4);
				str = mockGifSplashData(gifObject);
				break;
		}
		return str;
	}

	private static String mockSingleData(JSONObject gifObject ) throws JSONException {
		JSONArray array = new JSONArray();
		JSONObject object= new JSONObject();
		object.put("resUrl","http://p1.img.cctvpic.com/photoworkspace/contentimg/2019/03/01/2019030120014214351.jpg");
		object.put("resMd5","8a68ff5f70e8d8c21f9f4762dd388287");
		object.put("bgColor","#ffffff");
		object.put("bgUrl","https://assets.example/public/459f7576f90f47e388de4dbd86fd3c6b.jpg");
		object.put("bgMd5","1f81663388f5aa889655540947e31275");
		object.put("title","习近平在中青年干部培训班开班式上发表讲话");//标题
		object.put("titleColor","#ff0000");//标题字体颜色
		object.put("button","点击查看详情");//按钮文字
		object.put("btnTextColor","#ffffff");//按钮文字颜色
		object.put("btnBgColor","#0091ff");//按钮背景颜色
		object.put("btnUrl","https://assets.example/public/527e78e753c54963b96fc16e67deac3e.jpg");
		object.put("btnMd5","8f6047b0e85740108b4f3be2bb5c5174");
		object.put("link","http://news.cctv.com/2019/03/01/ARTI29cI8JSrO4SRrdiuzbiL190301.shtml");//跳转连接
		array.put(object);
		gifObject.put("ad",array);
		return gifObject.toString();
	}

	/**
	 * Builds four items in order: the shared sample item, a title-only item, the shared sample
	 * item again, and an item with a button.
	 */
	private static String mockMutiSplashData(JSONObject gifObject ) throws JSONException {
		JSONArray array = new JSONArray();
		array.put(mockAdItemJsonData());
		JSONObject object= new JSONObject();
		object.put("resUrl","http://p1.img.cctvpic.com/photoworkspace/contentimg/2019/03/01/2019030120014214351.jpg");
		object.put("resMd5","8a68ff5f70e8d8c21f9f4762dd388287");
		object.put("bgColor","#ffffff");
		object.put("bgUrl","https://assets.example/public/459f7576f90f47e388de4dbd86fd3c6b.jpg");
		object.put("bgMd5","1f81663388f5aa889655540947e31275");
		object.put("title","习近平在中青年干部培训班开班式上发表讲话");//标题
		object.put("titleColor","#ff0000");//标题字体颜色
		object.put("link","http://news.cctv.com/2019/03/01/ARTI29cI8JSrO4SRrdiuzbiL190301.shtml");//跳转连接
		array.put(object);
		array.put(mockAdItemJsonData());

		JSONObject object2= new JSONObject();
		object2.put("resUrl","http://p1.img.cctvpic.com/photoworkspace/contentimg/2019/03/01/2019030120014214351.jpg");
		object2.put("resMd5","8a68ff5f70e8d8c21f9f4762dd388287");
		object2.put("bgColor","#ffffff");
		object2.put("bgUrl","https://assets.example/public/459f7576f90f47e388de4dbd86fd3c6b.jpg");
		object2.put("bgMd5","1f81663388f5aa889655540947e31275");
		object2.put("title","习近平在中青年干部培训班开班式上发表讲话");//标题
		object2.put("titleColor","#ff0000");//标题字体颜色
		object2.put("button","点击查看详情");//按钮文字
		object2.put("btnTextColor","#ffffff");//按钮文字颜色
		object2.put("btnBgColor","#0091ff");//按钮背景颜色
		object2.put("btnUrl","https://assets.example/public/527e78e753c54963b96fc16e67deac3e.jpg");
		object2.put("btnMd5","8f6047b0e85740108b4f3be2bb5c5174");
		object2.put("link","http://news.cctv.com/2019/03/01/ARTI29cI8JSrO4SRrdiuzbiL190301.shtml");//跳转连接

		array.put(object2);
		gifObject.put("ad",array);
		return gifObject.toString();
	}

	/**
	 * Reused twice by mockMutiSplashData, so the same resource MD5 appears more than once in one
	 * list.
	 */
	private static JSONObject mockAdItemJsonData() throws JSONException {
		JSONObject object= new JSONObject();
		object.put("resUrl","https://assets.example/public/527e78e753c54963b96fc16e67deac3e.jpg");
		object.put("resMd5","8f6047b0e85740108b4f3be2bb5c5174");
		object.put("bgColor","#ffffff");
		object.put("bgUrl","https://assets.example/public/459f7576f90f47e388de4dbd86fd3c6b.jpg");
		object.put("bgMd5","1f81663388f5aa889655540947e31275");
		object.put("title","过去6年全国两会习近平36次下团组，长图回顾");//标题
		object.put("titleColor","#ff0000");//标题字体颜色
		object.put("link","http://news.cctv.com/2019/03/01/ARTI29cI8JSrO4SRrdiuzbiL190301.shtml");//跳转连接
		return object;
	}

	/**
	 * The only sample that also carries an "id" field on its item.
	 */
	private static String mockVideoSplashData(JSONObject gifObject ) throws JSONException {
		JSONArray array = new JSONArray();
		JSONObject object= new JSONObject();
		object.put("id","12");//id
		object.put("resUrl","http://203.0.113.13:8888/download/test.mp4");//视频地址
		object.put("resMd5","a000c78ca5776904f7a3d92c68170a8c");//视频md5
		object.put("bgColor","#ffffff");//背景颜色
		object.put("bgUrl","https://assets.example/public/459f7576f90f47e388de4dbd86fd3c6b.jpg");//背景图片地址
		object.put("bgMd5","1f81663388f5aa889655540947e31275");//背景图片md5
		object.put("title","习近平在中青年干部培训班开班式上发表讲话");//标题
		object.put("titleColor","#ff0000");//标题字体颜色
		object.put("button","点击查看详情");//按钮文字
		object.put("btnTextColor","#ffffff");//按钮文字颜色
		object.put("btnBgColor","#0091ff");//按钮背景颜色
		object.put("btnUrl","https://assets.example/public/527e78e753c54963b96fc16e67deac3e.jpg");
		object.put("btnMd5","8f6047b0e85740108b4f3be2bb5c5174");
		object.put("link","http://news.cctv.com/2019/03/01/ARTI29cI8JSrO4SRrdiuzbiL190301.shtml");//跳转连接
		array.put(object);
		gifObject.put("ad",array);
		return gifObject.toString();
	}

	private static String mockGifSplashData(JSONObject gifObject) throws JSONException {
		return gifObject.toString();
	}
}
