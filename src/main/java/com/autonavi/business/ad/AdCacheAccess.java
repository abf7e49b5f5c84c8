/*
 * Maintains the splash-ad cache index and the on-disk splash folder. The index is a list of
 * downloaded files, each with an id (an MD5 string) and a path, read from and saved back to
 * storage through AdUtil as a JSON array. addSplashPic inserts or updates one entry, and
 * updateSplashPicsCache narrows the index to files named by the current ad items.
 * getSplashCacheFileList returns only indexed paths that still exist on disk.
 * updateSplashServerData keeps or clears the server response, and clearSplashCache deletes files
 * in the splash folder that no current item names.
 */
package com.autonavi.business.ad;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.autonavi.foundation.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdCacheAccess {
	/**更新多张开屏页图片信息,
	 **/
	public static void updateSplashPicsCache(List<AdItem> newEvents)
	{			
		// A null list leaves the stored index untouched, but an empty list saves an empty array
		// and so empties the index.
		if(newEvents == null){
			return;
		}
		// 读取已下载完成的图片文件
		ArrayList<AdCacheFile> cacheFileList = AdUtil.getAdCacheFileList();
		// md5 , 文件
		HashMap<String, String> downloadedMap = new HashMap<String, String>();
		if(cacheFileList != null){
			// If two entries share an id, the later path wins in the map.
			for(AdCacheFile file : cacheFileList)
			{
				downloadedMap.put(file.id, file.filePath);
			}
		}
		// 取交集
		JSONArray jsonArray = new JSONArray();
		for(AdItem item : newEvents)
		{
			// Each item adds up to two entries, for its resource and its background. For example,
			// with resMd5 "a" cached and bgMd5 "b" not cached, only the "a" entry is kept. An
			// exception skips just this item.
			try{
				// 过滤非缓存中的
				if(downloadedMap.containsKey(item.resMd5)) {
					JSONObject jsonInfo = new JSONObject();
					jsonInfo.put("id", item.resMd5);
					jsonInfo.put("file_path", downloadedMap.get(item.resMd5));
					jsonArray.put(jsonInfo);
				}

				// 过滤非缓存中的
				if(!TextUtils.isEmpty(item.bgMd5)){
					if(downloadedMap.containsKey(item.bgMd5)){
						JSONObject jsonInfo = new JSONObject();
						jsonInfo.put("id", item.bgMd5);
						jsonInfo.put("file_path", downloadedMap.get(item.bgMd5));
						jsonArray.put(jsonInfo);
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Replaces the whole stored list. Files that drop out of the index stay on disk until
		// clearSplashCache removes them.
		AdUtil.saveAllDownloadedRawAdFileCache(jsonArray.toString());
	}
	/**获取本地已存在的开屏缓存文件路径列表, 无缓存时返回null
	 * */
	public static ArrayList<String> getSplashCacheFileList(){		
		ArrayList<AdCacheFile> cacheFileList = AdUtil.getAdCacheFileList();
		ArrayList<String> destPathList = null;
		// Returns null when the index is empty, but an empty list when every indexed file has
		// vanished from disk.
		if(cacheFileList != null && cacheFileList.size() > 0){
			destPathList = new ArrayList<String>();
			for (AdCacheFile adCacheFile : cacheFileList) {
				// 检测文件是否存在
				File targetFile = new File(adCacheFile.filePath);				
				if(targetFile.exists()){
					destPathList.add(adCacheFile.filePath);
				}				
			}
		}
		return destPathList;
	}
	
	/**添加图片到列表
	 * */
	public static void addSplashPic(String id, String filePath)
	{
		AdCacheFile newFile = new AdCacheFile();
		newFile.id = id;
		newFile.filePath = filePath;		
		
		ArrayList<AdCacheFile> cacheFileList = AdUtil.getAdCacheFileList();
		if (cacheFileList == null) {
			cacheFileList = new ArrayList<AdCacheFile>();
		}
		boolean hasReplace = false; // 是否替换了
		// The loop has no break, so every entry with a matching id gets the new path.
		for(AdCacheFile file : cacheFileList)
		{
			if(file.id.equals(newFile.id))
			{
				file.filePath = newFile.filePath;
				hasReplace = true;
			}
		}
		if(!hasReplace)
		{
			cacheFileList.add(newFile);
		}
		
		JSONArray jsonArray = new JSONArray();
		for(AdCacheFile file : cacheFileList)
		{
			jsonArray.put(file.toJSONObject());
		}
		AdUtil.saveAllDownloadedRawAdFileCache(jsonArray.toString());
	
	}
	
	/**更新广告数据, 异常时清除缓存数据
	 **/
	public static AdResult updateSplashServerData(Context context,String serverResult) {
		if(context == null){
			return null;
		}
		if(TextUtils.isEmpty(serverResult)){
			return null;
		}
		//开屏信息解析
		AdResult adResult = AdUtil.parseServerData(serverResult);
		AdResult data = null;

		// A response that fails to parse, or that has no item list, clears the stored ad data and
		// yields null. Only a usable response is saved raw.
		if(adResult == null){
			AdUtil.clearAdData();
		}else if(adResult.adItemList == null) {
			AdUtil.clearAdData();
		}else {			
			data =  adResult;
			// 保存服务器返回的数据
			AdUtil.saveServerDataToSP(serverResult);
		}
		return data;
	}
	
	/**清除除当前要显示的
	 * */	
	public static void clearSplashCache(final Context context, final List<AdItem> newEvents) {
		String extraPath = Environment.getExternalStorageState();
		if(extraPath.equals(Environment.MEDIA_MOUNTED))
		{
			String cachePath = FileUtil.getExternalStroragePath(context);
			if(!TextUtils.isEmpty(cachePath))
			{
				// 文件夹不存在
				final File sFile = new File(cachePath, AdDownloadManager.SPLASH_FILE_PATH);
				if(!sFile.exists()){
					return;
				}
				// A plain file sitting at the folder path is deleted instead of being listed.
				if (!sFile.isDirectory()) {
					sFile.delete();
					return;
				}
				
				// Listing and deleting run off the caller's thread. newEvents is read later from
				// that thread, so the caller must not change it meanwhile.
				Thread thread = new Thread("SplashCacheAccessThread"){

					@Override
					public void run() {
						super.run();
						File fileDir = sFile;
						File listFiles[] = fileDir.listFiles();
						if(listFiles != null && listFiles.length > 0) {
							for(File file : listFiles) {
								// 是否删除该文件
								boolean isDelete = true;
								// A file is kept only if its name equals some item's resMd5 or
								// non-empty bgMd5. A name such as "a.tmp" does not equal "a" and
								// is deleted. An empty newEvents deletes every file.
								for(AdItem item : newEvents){
									if(file.getName().equals(item.resMd5)){
										isDelete = false;
										break;
									}else {
										if(!TextUtils.isEmpty(item.bgMd5)){
											if(file.getName().equals(item.bgMd5)){
												isDelete = false;
												break;
											}
										}
									}
								}
								if(isDelete){
									file.delete();
								}
							}
						}						
					}					
				};
				thread.start();				
			}
		}
	}
}
