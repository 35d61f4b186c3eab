package com.renvaza.api;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.ScaleGestureDetector;

import com.renvaza.quality.QualityDegreeManager;
import com.renvaza.common.log4j.LogUtil;
import com.intel.webrtc.conference.a_2;
import com.intel.webrtc.base.e_2;
import com.intel.webrtc.base.j_2;
import org.webrtc.voiceengine.WebRtcAudioRecord;

/**
 * 群聊信令管理类
 * 会议功能的入口
 */
public class RTCGroupCallManager extends RTCBaseManager
		implements QualityDegreeManager.QualityDegreeListener,
		RTCSignalChannel.TelephoneCallListener, a_2.a_3,
		WebRtcAudioRecord.WebRtcAudioRecordDataCallback,
		WebRtcAudioRecord.WebRtcAudioRecordLevelCallback {

    private static final String  TAG = "RTCGroupCallManager";

	/**
	 * 群聊模式下，视频显示样式
	 * SELF：自己的异画面
	 * MIXED：混流后的画面
	 * FORWARD：多画面
	 * SCREEN：屏幕共享
	 */
	private enum GroupVideoType{SELF,MIXED,FORWARD,SCREEN,NONE}

	private Listener listener;
	private ExtraListener extraListener;
	private BaseListener baseListener;
	private WoogeenSurfaceRenderer localStreamRenderer;
	private j_2 localStream;
	private GroupVideoType mGroupVideoType;
	private org.bradarex.apprtc.a_2 audioManager;
	private Handler mRenderThreadHandler;
	private RTCAudioEventListener audioEventListener;
	private volatile boolean pendingRenderSwitch;
	private final Object pendingRenderSwitchLock;
	private float mScaleFactor;
	private float mLastScaleFactor;

	/**
	 * 切换多画面的视图顺序
	 * @param callback 切换后的回调
	 */
	public void switchVideoViews(final RTCActionCallback<Boolean> callback){
		// The lock covers only this check; a switch still pending fails at once with "pending".
		synchronized (pendingRenderSwitchLock){
			if(pendingRenderSwitch){
				if (callback != null) callback.onFailure("pending");
				LogUtil.w("VideoConf",TAG,"Switch video views failed: pending.");
				return;
			}
		}
		// Without a render handler nothing runs and the callback is never called.
		if(mRenderThreadHandler != null){
			mRenderThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					LogUtil.d("VideoConf",TAG,"switchVideoViews start.");
					// The mode is read on the render thread, so it is checked when the switch
					// runs.
					if (mGroupVideoType == GroupVideoType.FORWARD){
						switchVideoViewInternal(callback);
					} else {
						if (callback != null) callback.onFailure("wrong state");
						LogUtil.w("VideoConf",TAG,"Switch video views failed: wrong video modes.");
					}
					LogUtil.d("VideoConf",TAG,"switchVideoViews end.");
				}
			});
		}
	}

	/**
	 * 取消麦克风静音
	 */
	public void unmute(){
        LogUtil.i("VideoConf",TAG,"unmute");
		WebRtcAudioRecord.setMicrophoneMute(false);
		if(audioManager != null)audioManager.d(false);
	}

	/**
	 * 取消回调
	 */
	public void unregisterListener(){
        LogUtil.i("VideoConf",TAG,"unregisterListener");
		baseListener = null;
		listener = null;
		audioEventListener = null;
		extraListener = null;
	}

	/**
	 * 缩放本端视频流
	 * @param factor 当前缩放指数
	 */
	public void zoomLocalRenderer(int factor) {
        if (localStream != null && localStream instanceof e_2) {
        	LogUtil.i("VideoConf",TAG,"zoom camera: " + factor);
            // Negative factors become 0; values above the camera maximum are capped below.
            if (factor < 0) {
                factor = 0;
            }
			Camera.Parameters cameraParameters = e_2.e();
            if (cameraParameters != null && cameraParameters.isZoomSupported()) {
                int maxZoomFactor = getCameraMaxZoomFactor();
                cameraParameters.setZoom(factor > maxZoomFactor ? maxZoomFactor : factor);
                e_2.a(cameraParameters);
            }
        }
    }

	/**
	 * 以非受检方式重新抛出任意异常
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets any Throwable leave undeclared; this never returns.
		throw (T) thrown;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			mScaleFactor *= detector.getScaleFactor();
			// The range is first held to 0.1–5.0, then narrowed to 1.0–3.0 below, so 1.0–3.0 is
			// what applies.
			mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 5.0f));

			if ( mScaleFactor < 1.0f ){
				mScaleFactor = 1.0f;
			} else if ( mScaleFactor > 3.0f ){
				mScaleFactor = 3.0f;
			}

			// Zoom only on a change of at least 0.2, or when pinching inward at the 1.0 floor, so
			// a full zoom-out always resets to 0.
			if (Math.abs(mScaleFactor - mLastScaleFactor) >= 0.2 ||
					(Math.abs(mScaleFactor - 1.0f) < 1e-05 && detector.getScaleFactor() < 1.0f)) {
				// Reached only through the floor case; snaps to exactly 1.0 before zooming out.
				if (Math.abs(mScaleFactor - mLastScaleFactor) < 0.2){
					mScaleFactor = 1.0f;
				}
				// The cast applies before the multiply, so only whole steps count: 1.9 gives 0,
				// 2.5 gives 30, 3.0 gives 60.
				zoomLocalRenderer((int) (mScaleFactor - 1.0f) * 30);
				mLastScaleFactor = mScaleFactor;
			}

			localStreamRenderer.invalidate();
			return true;
		}
	}

	private interface RoomEventCallback {
		/**
		 * 加入房间成功
		 */
		void onJoinSuccess();

		/**
		 * 发布成功后的回调
		 */
		void onPublishSuccess();

		/**
		 * 订阅成功后的回调
		 */
		void onSubscribeSuccess();
	}

	private class RoomHandler extends Handler {

		RoomHandler(Looper looper) {
			super(looper);
		}

	}

}
