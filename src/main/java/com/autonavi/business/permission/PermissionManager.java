/*
 * Runs runtime permission requests one queued permission at a time, using a caller-supplied list
 * of PermissionModel entries that it changes in place. Each pass removes entries already granted,
 * then requests the head entry's group through Activity.requestPermissions. If the same head comes
 * back again, it shows an explanation dialog that sends the user to the app's settings. The
 * activity must forward onRequestPermissionsResult here; a grant removes the entry and starts the
 * next pass. lastCheckPermission and invokeFromOutside carry state between passes, and the success
 * callback fires whenever a pass finds the queue empty.
 */
package com.autonavi.business.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.autonavi.foundation.utils.MapSharePreference;
import com.autonavi.foundation.utils.Utils;
import com.autonavi.foundation.widgets.AlertDialogCompat;
import com.autonavi.foundation.widgets.AlertDialogCompatInterface;
import com.autonavi.minimap.common.R;

import java.util.Iterator;
import java.util.List;

/**
 * 权限管理
 */
public class PermissionManager
{
	private static final String TAG = "PermissionManager";
	private static final String tag = "newPermissionManager";
	/**
	 * The two request codes tell the result handler whether a two-permission group or a single
	 * permission was asked for; any other code is ignored.
	 */
	private static final int REQUEST_MULTI_PERMISSION_CODE = 100001;
	private static final int REQUEST_SIGNAL_PERMISSION_CODE = 100002;
	// 相机权限首次申请弹板标识
	public static final String SP_REQUESTED_CAMERA = "SP_REQUESTED_CAMERA";
    // 首次权限申请流程访问标识
    public static final String SP_FIRST_REQUESTED = "SP_FIRST_REQUESTED";
    private final boolean DEBUG = false;
    private final String[] mLocationRelatedPermissions = new String[]{"android.permission.ACCESS_COARSE_LOCATION" , Manifest.permission.ACCESS_FINE_LOCATION};
    private final String[] mStorageRelatedPermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", Manifest.permission.READ_EXTERNAL_STORAGE};
    private final String[] mCameraRelatedPermissions = new String[]{"android.permission.CAMERA" };
    private final String[] mPhoneRelatedPermissions = new String[]{Manifest.permission.READ_PHONE_STATE };
	private List<PermissionModel> mRequiredPermissions;
	private GrantSuccessCallback mSuccessCallabck;
	private Activity mActivity;
	private WebViewDialog mDialog;
	private AlertDialogCompat mPermissionDialog;
	private MapSharePreference mMapSharePreference;
    /**
     * Name of the permission last sent to the explanation dialog; when the queue head equals it,
     * the permission has already been requested once, so the dialog is shown instead of a new
     * system prompt.
     */
    private String lastCheckPermission = null;
    /**
     * True only between continuesShowDialog and the next showRationale; it lets a denied or
     * repeated camera request be passed over instead of explained again.
     */
    private boolean invokeFromOutside = false;
    

	public PermissionManager(Activity activity ,List<PermissionModel> requiredPermission){
		this.mActivity = activity ;
		this.mRequiredPermissions = requiredPermission ;
		mMapSharePreference = new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences);
	}

	public PermissionManager setCallback( GrantSuccessCallback callbck ){
		this.mSuccessCallabck = callbck ;
		return this;
	}

	/**
	 * 获取权限申请队列
	 * @return
	 */
	public List<PermissionModel> getRequiredPermissions() {
		return mRequiredPermissions;
	}

	/**
	 * 是否方案用权限已拿到
	 * @param activity
	 * @return
	 */
	public static boolean isBasePermissionAndPrivacyGranted(Activity activity){
	    // Returns false until the privacy flag is stored. From API 23 all five permissions must be
	    // granted, and on MIUI the GPS ops check must also pass; below 23 privacy consent alone is
	    // enough.
	    boolean result = false;
        if(isPrivacyAgreed()){
            if(Build.VERSION.SDK_INT >= 23){
                boolean temp = (activity.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") ==  PackageManager.PERMISSION_GRANTED
                        && activity.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") ==  PackageManager.PERMISSION_GRANTED
                        && activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
                if(temp && Utils.isMIUIROM()) {
                	if(Utils.isOpenGPSOPS(activity)) {
                    result = true;
                	}
                }else {
                    result = temp;
                }
            }else{
                result = true;
            }
        }
		return result;
	}


	public void onActivityDestroy(){
		if(mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
		}
	}

	/**
	 * 尝试检查权限
	 */
	public void tryCheckPermission(){
		// Below Android M permissions are granted at install time, so the callback fires at once
		// without any request.
		if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)){
			checkPermissionOneByOne();
		}else{
			if(mSuccessCallabck != null){
				mSuccessCallabck.onGrantSuccess() ;
			}
		}
	}

	 private static boolean isPrivacyAgreed(){
         return (new MapSharePreference("SharedPreferences"))
         .sharedPrefs().getBoolean("privacy_agreed_flag", false);
     }
	
	/**
	 * 从外部调用时继续弹出权限弹板
	 */
	public void continuesShowDialog(){
		invokeFromOutside = true;
		checkPermissionOneByOne();
	}
	
	private String[] getAllRelatedPermissions(String permission) {
		// Keyed only on the first name of each group, so a queued model holding, for example,
		// ACCESS_FINE_LOCATION gets an empty array.
		switch (permission) {
		case "android.permission.ACCESS_COARSE_LOCATION":
			return  mLocationRelatedPermissions;
			
		case "android.permission.WRITE_EXTERNAL_STORAGE":
			return mStorageRelatedPermissions;
			
		case "android.permission.CAMERA":
			return mCameraRelatedPermissions;
		
		case "android.permission.READ_PHONE_STATE":
			return mPhoneRelatedPermissions;
			
			default:
				return new String[0];
		}
	}

	/**
	 * 一次只检查一个权限
	 */
	@TargetApi(23)
	private void checkPermissionOneByOne(){
		// Loops only to skip dropped camera entries; every other path either returns or shows the
		// dialog and breaks.
		while(true){
			//每次循环都先校验权限
			checkCurrentPermissionState();
			if(mRequiredPermissions == null || mRequiredPermissions.size() == 0){
				// An empty queue means the success callback already ran inside
				// checkCurrentPermissionState.
				return;
			}
			PermissionModel model = mRequiredPermissions.get(0);
			String permission = model.permission;
			
			//判断当前权限是否首次授权
			if (lastCheckPermission == null || !lastCheckPermission.contentEquals(permission)) {
				//获取权限相关联的权限集，申请方式
				String[] permissions = getAllRelatedPermissions(permission);
				// A one-name group such as CAMERA uses the single code, and the location or
				// storage pairs use the multi code; an unmatched name gives an empty array, which
				// also takes the multi code.
				int requestCode = (permissions.length == 1) ? REQUEST_SIGNAL_PERMISSION_CODE : REQUEST_MULTI_PERMISSION_CODE;
				mActivity.requestPermissions(permissions, requestCode);
				return;
			}

			//CAMERA主动监听授权成功回调
			if (invokeFromOutside && permission.contentEquals("android.permission.CAMERA")) {
				PermissionModel permissionModel = PermissionModel.findByPermission(mRequiredPermissions, permission);
				mRequiredPermissions.remove(permissionModel);
				continue;
			}
			
			// The head was already requested and is still not granted, so it is explained instead
			// of requested again.
			showRationale(permission);
			break;
		}
	}
    
    @TargetApi(23)
    private void requestSinglePermissionWithExplain(String permission){
		// The permission must still be in the queue, or pre is null and reading its explain text
		// throws.
		PermissionModel pre = PermissionModel.findByPermission(mRequiredPermissions , permission) ;
    	mPermissionDialog = new AlertDialogCompat(mActivity);
		mPermissionDialog.setTitle(pre.explain);
		mPermissionDialog.setPositiveButton(R.string.allow_this_permission, new AlertDialogCompatInterface.OnClickListener() {
			@Override
			public void onClick(AlertDialogCompat dialog, int which) {
				dialog.dismiss();
				Uri packageURI = Uri.parse("package:" + mActivity.getPackageName());  
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);  
				// Opens the app-details settings screen; 1705 is the request code the activity
				// will receive back for this screen.
				mActivity.startActivityForResult(intent, 1705);  
			}
		});

        // Not cancelable and offering only the settings button, so the dialog closes only by
        // sending the user to settings.
        mPermissionDialog.setCancelable(false);
        mPermissionDialog.create();
        mPermissionDialog.show();
    }

	/**
	 * 权限请求回调
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	@TargetApi(23)
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[],
										   int[] grantResults) {

		/**
		 * in case that request permissions is not start by PermissionManager
		 */
		if(!isPermissionManagerRequest(requestCode)) return;

		//according to request code to process corresponding request
		if (requestCode == REQUEST_MULTI_PERMISSION_CODE) {
			// Only a full two-entry result is handled; a shorter array, for example from a
			// cancelled prompt, is dropped without a follow-up.
			if (permissions.length == 2 && grantResults.length == 2){
				processMultiRequest(permissions, grantResults);
			}
		} else if (requestCode == REQUEST_SIGNAL_PERMISSION_CODE) {
			if (permissions.length == 1 && grantResults.length == 1){
				processSingleRequest(permissions[0], grantResults[0]);
			}
		}
	}

	private void processMultiRequest(String[] permissions, int[] grantResults) {
		//if grantResults differ, only part was granted, so we explain it as a denial.
		if (grantResults[0] != grantResults[1]){
			showRationale(permissions[0]);
			return;
		}

		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			// Clearing the marker makes the next head count as a first request.
			lastCheckPermission = null;
			if("android.permission.ACCESS_COARSE_LOCATION".equalsIgnoreCase(permissions[0])){
				if(Utils.isMIUIROM()){
					// The GPS ops check runs here only for its effect; its result is not used,
					// since checkCurrentPermissionState checks it again on the next pass.
					Utils.isOpenGPSOPS(mActivity);
				}
			}

			// Removal is by the group's first name, which is the name the queued model holds when
			// the group was chosen from it.
			PermissionModel permissionModel = PermissionModel.findByPermission(mRequiredPermissions, permissions[0]);
			mRequiredPermissions.remove(permissionModel);
			checkPermissionOneByOne();
		} else{
			showRationale(permissions[0]);
		}
	}

	private void processSingleRequest(String permission, int grantResult) {
		if (grantResult == PackageManager.PERMISSION_GRANTED){
			lastCheckPermission = null;
			PermissionModel permissionModel = PermissionModel.findByPermission(mRequiredPermissions, permission);
			mRequiredPermissions.remove(permissionModel);
			checkPermissionOneByOne();
		}else{
			ifCamera(permission);
		}
	}
	
	private void ifCamera(String permission) {
		// A denied camera request is treated differently from the rest; other denials go to the
		// explanation dialog.
		PermissionModel nextModel = PermissionModel.findByPermission(mRequiredPermissions,permission);

		//only CAMERA have this special permission requirement
		if(nextModel!=null && "android.permission.CAMERA".equalsIgnoreCase(nextModel.permission) ){

				//发生过弹框，但没有获取到权限
				if (invokeFromOutside) {
					// When started from continuesShowDialog, the camera denial is ignored and the
					// success callback fires anyway.
					if (mSuccessCallabck != null)
						mSuccessCallabck.onGrantSuccess();
				} else {
					// Otherwise the camera prompt flag is stored as false, camera is dropped from
					// the queue, and the remaining entries are processed.
					mMapSharePreference.putBooleanValue(SP_REQUESTED_CAMERA, false);
					mRequiredPermissions.remove(nextModel);
					checkPermissionOneByOne();
				}
		} else {
			showRationale(permission);
		}
	}

	/**
	 * Recording the name makes the next pass with the same head show this dialog again rather than
	 * ask the system.
	 */
	private void showRationale(String last){
		//标记非首次申请授权
		invokeFromOutside = false;
		lastCheckPermission = last;
		requestSinglePermissionWithExplain(last);
	}
	
	private static boolean isPermissionManagerRequest(int requestCode) {
	    return (requestCode == REQUEST_MULTI_PERMISSION_CODE) || (requestCode == REQUEST_SIGNAL_PERMISSION_CODE) ;
	}
    
	
    /**
     * 校验最新权限
     * 校验Gps服务及OPPO A57定位服务
     */
    @TargetApi(23)
    private void checkCurrentPermissionState() {
        // A null or empty queue counts as fully granted and fires the callback directly.
        if(mRequiredPermissions != null && mRequiredPermissions.size() != 0){
            //移除被授权的权限
            Iterator<PermissionModel> iterator = mRequiredPermissions.iterator();
            while(iterator.hasNext()){
                PermissionModel permissonModel = iterator.next();
                int resultOfGranted = mActivity.checkSelfPermission( permissonModel.permission ) ;
                //将被授权权限从权限申请队列中移除，MIUI上定位权限还需GPS开关已打开
                if (resultOfGranted == PackageManager.PERMISSION_GRANTED
                        && (!"android.permission.ACCESS_COARSE_LOCATION".equalsIgnoreCase(permissonModel.permission)
                        || !Utils.isMIUIROM() || Utils.isOpenGPSOPS(mActivity))) {
                	iterator.remove();
                } 
            }
            
            //所有权限被授权
            if (mRequiredPermissions.size() == 0) {
            	// On this model an empty queue is confirmed by a last-known-location probe instead
            	// of firing the callback directly.
            	if("OPPO A57".contentEquals(Build.MODEL)){
            		//处理OPPO A57定位特例
            		OPPOA57LocationPermissionRequest(mLocationRelatedPermissions);
            	}else{
            		//正常处理，回调成功接口
            		if (mSuccessCallabck != null){
            			mSuccessCallabck.onGrantSuccess() ;
            		}
            	}
            }
        } else {
        	if(mSuccessCallabck != null){
        		mSuccessCallabck.onGrantSuccess() ;
        	}
        }
    }
    
    /**
     * OOPO A57定位实现
     * @param permissions
     */
    private void OPPOA57LocationPermissionRequest(String[] permissions){
    	// With no activity, neither the callback nor the dialog happens.
    	if(mActivity != null ){
			LocationManager locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
    		if(locationManager != null){
    			List<String> providerList = locationManager.getAllProviders();
    			if(providerList.size() > 0){
        			String locProvider = null;
        			// GPS is preferred over the network provider; a list holding neither gives no
        			// provider, which counts as failure.
        			if(providerList.contains(LocationManager.GPS_PROVIDER)){
        				locProvider = LocationManager.GPS_PROVIDER;
        			}else if(providerList.contains(LocationManager.NETWORK_PROVIDER)){
        				locProvider = LocationManager.NETWORK_PROVIDER;
        			}
        			if(locProvider != null){
                		try{
							// A non-null last known location counts as proof that location works;
							// null or a thrown exception counts as failure.
							Location loc = locationManager.getLastKnownLocation(locProvider);
							if(loc != null){
								onOPPOA57LocationPermissionResult(permissions, true);
								return;
                			}else{
                				onOPPOA57LocationPermissionResult(permissions, false);
                				return;
                			}
              			}catch(Exception e){
              				
                		}
        			}
        			onOPPOA57LocationPermissionResult(permissions, false);
    			}else{
    				onOPPOA57LocationPermissionResult(permissions, false);
    			}
    		}else{
    			onOPPOA57LocationPermissionResult(permissions, false);
    		}    		
    	}
    }
    
    
    private void onOPPOA57LocationPermissionResult(String[] permissions, boolean isSuccess){
    	if(isSuccess){
    		//成功回调
    		if(mSuccessCallabck != null){
    			mSuccessCallabck.onGrantSuccess() ;
    		}
    	}else{
    		// On failure a coarse-location entry is added back to the queue, built with the
    		// location explanation string and the fine-location name. The head then matches
    		// lastCheckPermission, so later passes show the dialog instead of re-requesting.
    		mRequiredPermissions.add(new PermissionModel("android.permission.ACCESS_COARSE_LOCATION", mActivity.getString(R.string.permission_explain_location), Manifest.permission.ACCESS_FINE_LOCATION ));
    		showRationale(permissions[0]);
    	}
    }
    
	
}
