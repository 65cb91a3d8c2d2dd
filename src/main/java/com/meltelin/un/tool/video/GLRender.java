/*
 * Draws video frames for a display handle through the GLSurfaceView renderer callbacks and can
 * capture the drawn frame as a Bitmap. setOpenGLESDisplay stores the handle, and both a handle
 * change and a surface resize set initPending, so the next onDrawFrame calls
 * UNVideoViewHelper.init with the current width and height before rendering. goShotCut raises a
 * flag that the next rendered frame consumes, queuing a Bitmap that getShotCut later takes out.
 */
package com.meltelin.un.tool.video;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.torneren.V3.util.LogUtil;
import com.torneren.V3.util.helper.ListFactory;
import com.meltelin.un.tool.util.UNLog;

import java.nio.IntBuffer;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRender implements GLSurfaceView.Renderer {
	
	private static final String TAG = "GLRender";

	long ptr;
	boolean initPending;
	
	private UNVideoViewHelper.UNVideoViewListener videoViewListener;

	private boolean isShotCut = false;
	
	private List<Bitmap> mShotCutList = null;
	
	public GLRender() {
		UNLog.debug_print(0, TAG, "Renderer Create");
		ptr = 0;
		initPending = false;
	}

	public void setVideoViewListener(UNVideoViewHelper.UNVideoViewListener videoViewListener) {
		this.videoViewListener = videoViewListener;
	}

	public void setOpenGLESDisplay(long ptr) {
		LogUtil.error("setOpenGLESDisplay" + ptr+"--------"+this.ptr);
		synchronized (this) {
			// Only a switch between two nonzero handles forces re-initialization; the first handle
			// relies on onSurfaceChanged having already set initPending.
			if (this.ptr != 0 && ptr != this.ptr) {
				initPending = true;
			}
			this.ptr = ptr;
		}
	}
	
	public void goShotCut() {
		isShotCut = true;
	}
	
	public Bitmap getShotCut() {
		Bitmap sb = null;
		
		synchronized (this) {
			// Returns null when nothing has been captured; queued screenshots come out oldest
			// first.
			if(mShotCutList != null && mShotCutList.size()>0) {
				UNLog.debug_print(0, TAG, "mShotCutList size = "+mShotCutList.size());
				sb = mShotCutList.get(0);
				mShotCutList.remove(0);
			}
		}
		
		return sb;
	}
	
	int width, height;

	@Override
	public void onDrawFrame(GL10 gl) {
		synchronized(this) {
			// With no handle the frame is only cleared to transparent black and nothing is
			// rendered.
			if (ptr == 0) {
				gl.glClearColor(0, 0, 0, 0);
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT
						| GL10.GL_DEPTH_BUFFER_BIT);
				return;
			}
			if (initPending) {
				LogUtil.error("UNVideoViewHelper.init-------------------------" + ptr);
				UNVideoViewHelper.init(ptr, width, height);
				initPending = false;
			}
			
			UNVideoViewHelper.render(ptr);
			
			// Capture runs after render, so it reads the frame just drawn and clears the flag so
			// only one Bitmap is taken per request.
			if(isShotCut) {
				isShotCut = false;			
				SavePixels(gl);
			}

		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		UNLog.debug_print(0, TAG, "onSurfaceChanged width "+width+"height "+height);
		this.width = width;
		this.height = height;
		// Any resize makes the next frame re-initialize with the new size.
		initPending = true;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		UNLog.debug_print(0, TAG, "onSurfaceCreated");

	}
	
	private Bitmap SavePixels(GL10 gl) {
		UNLog.debug_print(0, TAG, "SavePixels");
		int wsh = height;
		int wsw = width;
		int mShotCutWidth = width;
		int mShotCutHeight = height;
			
		int puffersize = wsw * wsh;
		int intData[] = new int[puffersize];
		int pixelarray[] = new int[mShotCutWidth * mShotCutHeight];
		IntBuffer color = IntBuffer.wrap(intData);
		color.position(0);

		gl.glReadPixels(0, 0, wsw, wsh, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE,
				color);

		// Flip vertically and swap the red and blue channels (RGBA -> ARGB)
		for (int m = 0; m < wsh; m++) {
			for (int n = 0; n < wsw; n++) {
				// Rows come back from glReadPixels bottom-up, so read row m is written to row
				// height-1-m; with height 480, row 0 lands at row 479.
				pixelarray[(wsh - m - 1) * wsw + n] = ((intData[m * wsw + n]
						& 0x00FF0000) >> 16)
						| (intData[m * wsw + n] & 0xFF00FF00)
						| ((intData[m * wsw + n] & 0x000000FF) << 16);
			}
		}

		Bitmap sb = Bitmap.createBitmap(pixelarray, mShotCutWidth,
				mShotCutHeight, Bitmap.Config.ARGB_8888);
		
		// This runs inside onDrawFrame's lock, the same monitor getShotCut takes before removing
		// from the list.
		if(mShotCutList == null) {
			mShotCutList = ListFactory.newArrayList();
		}
		mShotCutList.add(sb);
		
		// The listener is told only after the Bitmap is queued, so a getShotCut call from the
		// callback finds it.
		if(videoViewListener != null) {
			videoViewListener.videoViewShotCutEnd();
		}

		UNLog.debug_print(0, TAG, "sb height = "+sb.getHeight());
		return sb;
	}



}
