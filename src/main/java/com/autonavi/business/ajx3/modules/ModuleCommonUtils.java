/*
 * Exposes synchronous JavaScript helpers for string encoding, encryption, MD5 and unit conversion,
 * plus asynchronous text-to-speech control and a property-collection trigger. Speech requests go
 * to the shared PlaySoundUtils player, and each caller's callback is stored under its text. The
 * listener registered at construction looks up that text when a sentence finishes, runs the
 * callback and logs it. The listener stays registered until onModuleDestroy removes it.
 */
package com.autonavi.business.ajx3.modules;

import com.autonavi.business.tts.PlaySoundUtils;
import com.autonavi.foundation.utils.PropertyCollectUtil;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.ajx3.modules.AbstractModule;
import com.autonavi.minimap.ajx3.modules.AjxMethod;
import com.autonavi.minimap.ajx3.modules.AjxModule;
import com.autonavi.minimap.ajx3.util.DimensionUtils;
import com.autonavi.server.aos.serverkey;
import com.autonavi.utils.encrypt.Base64Util;
import com.autonavi.utils.encrypt.MD5Util;

import java.util.HashMap;
import java.util.Map;

import unnamed.ActionLogger;

/**
 * 通用基础工具类模块
 * 
 */
@AjxModule(value = ModuleCommonUtils.MODULE_NAME, isInUiThread = false)
public class ModuleCommonUtils extends AbstractModule {
	public static final String MODULE_NAME = "utils";
	/**
	 * Maps spoken text to the JavaScript callback waiting for it; playTTS writes it and the
	 * sentence-end listener reads it.
	 */
	private HashMap<String, JsFunctionCallback> mCallbacks = new HashMap<String, JsFunctionCallback>();
	private PlaySoundUtils.AjxOnSoundPlayListener mOnSoundPlayListener = new PlaySoundUtils.AjxOnSoundPlayListener() {

		@Override
		public void onPlaySoundStart(String text) {
		}

		@Override
		public void onPlayEnd() {
		}

		@Override
		public void onPlaySentenceEnd(String text) {
			// Sentences from the shared player that were not queued through playTTS find no entry
			// and are ignored.
			if (mCallbacks.containsKey(text)) {
				JsFunctionCallback callback = mCallbacks.get(text);
				callback.callback(text);
				Map<String, String> params = new HashMap<String, String>();

				params.put("action", "callback");
				params.put("value", text);
				ActionLogger.log("native", "playTTS", params);
			}
		}

	};

	public ModuleCommonUtils(IAjxContext context) {
		super(context);
		// Registers with the shared player, so this module's listener receives sentence-end events
		// for every sentence played, not only those queued here, until the module is destroyed.
		PlaySoundUtils.getInstance().addAjxSoundPlayListener(
				mOnSoundPlayListener);
	}

	@Override
	public void onModuleDestroy() {
		super.onModuleDestroy();
		// Unregisters the listener, so the player stops calling back into this module after it is
		// destroyed.
		PlaySoundUtils.getInstance().removeAjxSoundPlayListener(mOnSoundPlayListener);
	}

	@AjxMethod(value = "encrypt", invokeMode = "sync")
	public String encrypt(String text, String key) {
		// A null key falls through to the one-argument overload, which returns null for null text
		// instead of calling the encoder.
		if (key != null) {
			return serverkey.amapEncodeV2(text, key);
		}
		return encrypt(text);
	}

	@AjxMethod(value = "decrypt", invokeMode = "sync")
	public String decrypt(String text, String key) {
		if (key != null) {
			return serverkey.amapDecodeV2(text, key);
		}
		return decrypt(text);
	}

	private String encrypt(String text) {
		if (text == null) {
			return null;
		}
		return serverkey.amapEncodeV2(text);
	}

	private String decrypt(String text) {
		if (text == null) {
			return null;
		}
		return serverkey.amapDecodeV2(text);
	}

	@AjxMethod(value = "base64Encode", invokeMode = "sync")
	public String base64Encode(String text) {
		if (text != null) {
			// Both encode and decode use the platform default charset, so the two directions match
			// on the same device.
			return Base64Util.encodeBytes(text.getBytes());
		}
		return text;
	}

	@AjxMethod(value = "base64Decode", invokeMode = "sync")
	public String base64Decode(String text) {
		if (text != null) {
			return new String(Base64Util.decode(text));
		}
		return text;
	}

	@AjxMethod(value = "md5", invokeMode = "sync")
	public String md5(String text) {
		if (text == null) {
			return null;
		}
		return MD5Util.getStringMD5(text);
	}

	@AjxMethod("playTTS")
	public void playTTS(String text, JsFunctionCallback callback) {

		Map<String, String> params = new HashMap<String, String>();

		params.put("action", "playTTS");
		params.put("value", text);
		ActionLogger.log("ajx", "playTTS", params);

		// Queuing the same text twice replaces the earlier callback, so only the latest caller is
		// notified when that sentence ends.
		mCallbacks.put(text, callback);
		PlaySoundUtils.getInstance().playSound(text);
	}

	@AjxMethod("stopTTS")
	public void stopTTS() {

		Map<String, String> params = new HashMap<String, String>();

		params.put("action", "stopTTS");
		ActionLogger.log("ajx", "playTTS", params);

		// Clears the shared player; the stored callbacks in mCallbacks are left in place.
		PlaySoundUtils.getInstance().clear();
	}

	@AjxMethod(value = "isTtsPlaying", invokeMode = "sync")
	public boolean isTtsPlaying() {
		return PlaySoundUtils.getInstance().isPlaying();
	}

	@AjxMethod(value = "pxToAjx", invokeMode = "sync")
	public int pxToAjx(float px) {
		// Math.round rounds half up, for example 12.5 becomes 13 and -0.5 becomes 0.
		int dp = Math.round(DimensionUtils.pixelToStandardUnit(px));
		return dp;
	}

	@AjxMethod(value = "ajxToPx", invokeMode = "sync")
	public float ajxToPx(float ajx) {
		// Unlike pxToAjx, the result is returned as an unrounded float.
		float px = DimensionUtils.standardUnitToPixelPrecise(ajx);
		return px;
	}
	@AjxMethod("ajxBuryingPoint")
	public void ajxBuryingPoint(){
		
		// The collection call runs only when the base cloud type equals 1; otherwise this method
		// does nothing.
		if(PropertyCollectUtil.getInstance().getBaseCloudType() == 1){
			PropertyCollectUtil.getInstance().ajxBuryingPoin(getContext());
		}
		
	}
}
