/*
 * Draws a preview picture from VRPreview into an offscreen framebuffer on every frame, and shows
 * that framebuffer's texture on a dome inside a Rajawali scene. onSurfaceChanged builds the render
 * target and both domes once. It then picks landscape (VR dome, gyroscope if the device has one,
 * stereo camera) or portrait (mono dome, gyroscope off, mono camera), and applies view mode 0.
 * switchModes sets one of three layouts of camera and dome. Touch drags, pinches and gyroscope
 * updates then change the camera or the dome, depending on mPreviewMode. These paths share
 * mPreviewMode, mPitch, mYaw and mPreviewObj.
 */
package com.selsaren.renderer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.torneren.V3.TornerenApplication;
import com.torneren.V3.R;
import com.torneren.V3.util.DeviceInfoUtils;
import com.google.vrtoolkit.cardboard.HeadTransform;
import com.selsaren.primitives.PreviewDome;

import javax.microedition.khronos.egl.EGLConfig;

import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.lights.DirectionalLight;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.methods.DiffuseMethod;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector2;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.primitives.Sphere;
import org.rajawali3d.renderer.AFrameTask;
import org.rajawali3d.renderer.RenderTarget;
import org.rajawali3d.util.OnFPSUpdateListener;
import org.rajawali3d.util.RajLog;

/**
 * 播放渲染的画布。
 * 
 */

public class MPreviewRenderer extends AbsRender implements OnFPSUpdateListener {

	private boolean mIsTest = false;

	/**
	 * Source of the preview picture, drawn into mPreviewTarget in onNewFrame and resized in
	 * onSurfaceChanged.
	 */
	private VRPreview mPreview;

	private Object3D mPreviewMonoObj;
	private Object3D mPreviewVRObj;
	/**
	 * Dome now on show: either mPreviewVRObj or mPreviewMonoObj. Mode switches and rotations act
	 * on it.
	 */
	private Object3D mPreviewObj;
	private RenderTarget mPreviewTarget;
	private RenderTarget mPreviewVRTarget;
	private RenderTarget mPreviewMonoTarget;

	private boolean mIsVRMode;

	private int mPreviewMode;

	/**
	 * One-element buffer for glGetIntegerv, which holds the framebuffer binding saved in
	 * onNewFrame.
	 */
	private int[] mCurrentFbo;
	private boolean mIsInitScene;
	private int mVRWidth;
	private int mVRHeight;
	/**
	 * Value passed to the next show/hide request, flipped after each request runs, so successive
	 * calls alternate.
	 */
	private boolean mShowModesController;
	private boolean mIsVRInit;
	private boolean mIsMonoInit;

	/**
	 * Per-drag pitch and yaw steps computed in touchRotate. mPitch and mYaw below hold their
	 * running totals.
	 */
	private float mFactorx = 0;
	private float mFactory = 0;
	private float mYaw = 0.0f;
	private float mPitch = 0.0f;

	private Sphere mLookAtSphere;

	/**
	 * Starts with no scene built, touch state UP and mono flags cleared. The scene itself is built
	 * later, in onSurfaceChanged.
	 */
	public MPreviewRenderer(Context context) {
		super(context);
		setFPSUpdateListener(this);
		mCurrentFbo = new int[1];
		mIsInitScene = false;
		mShowModesController = false;
		mTouchState = VRRenderer.TouchState.UP;
		mIsVRInit = false;
		mIsMonoInit = false;
		mPreview = new VRPreview();
		mIsVRMode = false;
	}

	private void createSphere() {
		mLookAtSphere = new Sphere(1, 12, 12);
		Material material = new Material();
		material.setDiffuseMethod(new DiffuseMethod.Lambert());
		material.enableLighting(true);
		mLookAtSphere.setMaterial(material);
		mLookAtSphere.setColor(Color.YELLOW);
		mLookAtSphere.setPosition(0.0d, 0.0d, -6.0d);
		mLookAtSphere.setScale(1.0d, 1.0d, 1.0d);
		getCurrentScene().addChild(mLookAtSphere);
	}

	private void createPlane() {
		mPreviewMonoObj = new Plane(1, 1, 1, 1);
		Material material = new Material();
		material.setColorInfluence(0.0f);
		mPreviewMonoObj.setMaterial(material);
		mPreviewMonoObj.setPosition(0.0d, 0.0d, -6.0d);
		mPreviewMonoObj.setScale(6.0d, 6.0d, 1.0d);
	}

	private void createMonoPlane() {
		mPreviewMonoObj = new Plane(1, 1, 1, 1);
		Material material = new Material();
		try {
			material.addTexture(mPreviewTarget.getTexture());
		} catch (ATexture.TextureException e) {
			e.printStackTrace();
		}
		material.setColorInfluence(0.0f);
		mPreviewMonoObj.setMaterial(material);
		mPreviewMonoObj.setPosition(0.0d, 0.0d, -6.0d);
		mPreviewMonoObj.setScale(12.0d, 12.0d, 1.0d);
	}

	private void createVRPlane() {
		mPreviewVRObj = new Plane(1, 1, 1, 1);
		Material material = new Material();
		try {
			material.addTexture(mPreviewTarget.getTexture());
		} catch (ATexture.TextureException e) {
			e.printStackTrace();
		}
		material.setColorInfluence(0.0f);
		mPreviewVRObj.setMaterial(material);
		mPreviewVRObj.setPosition(0.0d, 0.0d, -6.0d);
		mPreviewVRObj.setScale(12.0d, 12.0d, 1.0d);
	}

	/**
	 * Builds the dome from the view aspect ratio, which is at least 1 after the swap in
	 * onSurfaceChanged. It takes its texture from mPreviewTarget, so the target must exist first.
	 * The dome is double-sided, so it shows from inside and outside.
	 */
	private void createMonoDome() {
		mPreviewMonoObj = new PreviewDome(1, 72, 72).build(720, 720, 1,
				(float) mViewWidth / mViewHeight);
		Material material = new Material();
		try {
			material.addTexture(mPreviewTarget.getTexture());
		} catch (ATexture.TextureException e) {
			e.printStackTrace();
		}
		material.setColorInfluence(0.0f);
		mPreviewMonoObj.setMaterial(material);
		mPreviewMonoObj.setScale(60);
		mPreviewMonoObj.setDoubleSided(true);
		mPreviewMonoObj.setPosition(0.0d, 0.0d, 0.0d);
	}

	/**
	 * Same dome as the mono one, textured from the same mPreviewTarget, so both domes show the
	 * same picture.
	 */
	private void createVRDome() {
		mPreviewVRObj = new PreviewDome(1, 72, 72).build(720, 720, 1,
				(float) mViewWidth / mViewHeight);
		Material material = new Material();
		try {
			material.addTexture(mPreviewTarget.getTexture());
		} catch (ATexture.TextureException e) {
			e.printStackTrace();
		}
		material.setColorInfluence(0.0f);
		mPreviewVRObj.setMaterial(material);
		mPreviewVRObj.setScale(60);
		mPreviewVRObj.setPosition(0.0d, 0.0d, 0.0d);
		mPreviewVRObj.setDoubleSided(true);
	}

	/**
	 * 创建预览属性。
	 */
	private void createPreviewTarget() {
		// Sized to the view after the swap, so the width is the longer side.
		mPreviewTarget = new RenderTarget("Preview", mViewWidth, mViewHeight);
		mPreviewTarget.create();
		RajLog.i("--- can --- MPreviewRenderer Framebuffer create : "
				+ mPreviewTarget.getFrameBufferHandle());
	}

	/**
	 * 创建VR预览属性。
	 */
	private void createVRPreviewTarget() {
		// Replaces mPreviewTarget, which onNewFrame and any dome built afterwards use.
		mPreviewVRTarget = new RenderTarget("PreviewVR", mViewWidth, mViewHeight);
		mPreviewVRTarget.create();
		mPreviewTarget = mPreviewVRTarget;
	}

	/**
	 * 创建Mono预览属性。
	 */
	private void createMonoPreviewTarget() {
		mPreviewMonoTarget = new RenderTarget("PreviewMono", mViewWidth,
				mViewHeight);
		mPreviewMonoTarget.create();
		mPreviewTarget = mPreviewMonoTarget;
	}

	/**
	 * Scale 100 and back-sided faces make this a sphere seen from inside, enclosing the scene.
	 */
	private void createBackground() {
		Sphere backgroundSphere = new Sphere(1, 12, 12);
		Material material = new Material();
		try {
			material.addTexture(new Texture("background", R.color.color_black));
		} catch (ATexture.TextureException e) {
			e.printStackTrace();
		}
		material.setColorInfluence(0.0f);
		backgroundSphere.setMaterial(material);
		backgroundSphere.setScale(100.0d);
		backgroundSphere.setBackSided(true);
		getCurrentScene().addChild(backgroundSphere);
	}

	/**
	 * The far plane of 1000 keeps the scale-60 domes inside the view volume. Registering this as
	 * the VR frame callback routes vrUpdate and vrRender here.
	 */
	private void createScene() {
		DirectionalLight light = new DirectionalLight(0.2f, -1, 0);
		light.setPower(.7f);
		getCurrentScene().addLight(light);
		getCurrentScene().setVRFrameCallback(this);
		getCurrentCamera().setFieldOfView(INIT_FILEDVIEW);
		getCurrentCamera().setNearPlane(0.1d);
		getCurrentCamera().setFarPlane(1000.0d);
		getCurrentCamera().setPosition(0, 0, 0);
		// 透视默认是背景黑的。
		getCurrentScene().setBackgroundColor(Color.BLACK);
		// Both domes are built but neither is added to the scene. onSurfaceChanged adds whichever
		// one it chooses.
		createVRDome();
		createMonoDome();
	}

	@Override
	protected void initScene() {
		super.initScene();
	}

	@Override
	protected void render(long timeNs, double deltaTime) {
		super.render(timeNs, deltaTime);
	}

	@Override
	public void onSurfaceCreated(EGLConfig config) {
		super.onSurfaceCreated(config);
	}

	@Override
	public void onSurfaceChanged(int width, int height) {
		// If the parent setup throws, nothing below runs, and the scene and mode stay as they
		// were.
		try {
			super.onSurfaceChanged(width, height);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		mViewWidth = mView.get().getWidth();
		mViewHeight = mView.get().getHeight();

		// Swaps so the width is the longer side. For example, 1080x1920 becomes 1920x1080, which
		// fixes the target size and the dome aspect ratio.
		if (mViewWidth < mViewHeight) {
			int t = mViewWidth;
			mViewWidth = mViewHeight;
			mViewHeight = t;
		}

		// The flag makes sure the target and scene are built only once, on the first surface
		// change. The target comes first because the domes read its texture.
		if (!mIsInitScene) {
			createPreviewTarget();

			createScene();
			mIsInitScene = true;
		}

		// Every surface change goes back to mode 0. switchModes(0) at the end applies it.
		mPreviewMode = 0;
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 显示VR模式。
			mShowModesController = true;
			showOrHiddenModesController();
			mIsVRMode = true;
			if (mPreview != null) {
				mVRWidth = mViewWidth;
				mVRHeight = mViewHeight;
				mPreview.resize(mVRWidth, mVRHeight);
			}
			mYaw = 0.0f;
			mPitch = 0.0f;

		} else {
			// 显示全景模式。
			mIsVRMode = false;
			if (mPreview != null) {
				mPreview.resize(mViewWidth, mViewHeight);
				mVRWidth = mViewWidth;
				mVRHeight = mViewHeight;
			}
			mYaw = 0.0f;
			mPitch = INIT_PITCH;
		}

		// stereoMonoSwitch toggles mIsMonoRender. Presetting it to true here leaves the camera
		// stereo (false), and presetting it to false in portrait leaves it mono (true).
		if (mIsVRMode) {
			// 设备不支持陀螺仪时禁用陀螺仪。
			mIsDisableGyro = !DeviceInfoUtils.hasGyroscope(TornerenApplication
					.getAppContext());
			mIsMonoRender = true;
			stereoMonoSwitch();
			if (mPreviewObj != null) {
				mPreviewObj.setVisible(false);
			}
			mPreviewObj = mPreviewVRObj;
			mPreviewObj.setVisible(true);
		} else {
			mIsDisableGyro = true;
			mIsMonoRender = false;
			stereoMonoSwitch();
			if (mPreviewObj != null) {
				mPreviewObj.setVisible(false);
			}
			mPreviewObj = mPreviewMonoObj;
			mPreviewObj.setVisible(true);
		}
		// Adds the chosen dome once. The scene's contains check prevents adding the same dome
		// twice when the surface changes again.
		if(mIsInitScene && !getCurrentScene().getChildrenCopy().contains(mPreviewObj)){
			getCurrentScene().addChild(mPreviewObj);
		}
		getCurrentCamera().setFieldOfView(INIT_FILEDVIEW);
		touchRotateCamera(mPitch, mYaw);
		switchModes(0);
	}

	@Override
	public void onRendererShutdown() {
		super.onRendererShutdown();

	}

	public void setOpenGLESDisplay(int display) {
		if (mPreview != null)
			mPreview.setOpenGLESDisplay(display);
	}

	/**
	 * Cycles through 0, 1, 2. switchModes stores the result back, so the counter stays small. For
	 * example, from mode 2, ++ gives 3, and 3 % 3 gives 0.
	 */
	public int changeVRMode() {
		int mode = (++mPreviewMode) % 3;
		switchModes(mode);
		return mode;
	}

	/**
	 * Has no effect, and leaves mPreviewMode unchanged, until a dome is on show. Mode 0 puts the
	 * camera inside the dome. Mode 1 pushes the dome to z -56, tips it -90 degrees about X and
	 * uses the widest field of view. Mode 2 shrinks it to scale 5 in front of the camera.
	 */
	public void switchModes(final int mode) {
		if (mPreviewObj != null) {
			mPreviewMode = mode;
			switch (mode) {
			case 0:
				getCurrentCamera().setFieldOfView(INIT_FILEDVIEW);
				mPreviewObj.setScale(60);
				mPreviewObj.setPosition(0, 0, 0);
				mPreviewObj.setBackSided(true);
				mPreviewObj.setOrientation(new Quaternion());
				mPitch = INIT_PITCH;
				mYaw = 0.0f;
				touchRotateCamera(INIT_PITCH, 0.0f);
				break;
			case 1:
				getCurrentCamera().setFieldOfView(MAX_FILEDVIEW);
				mPreviewObj.setScale(60);
				mPreviewObj.setPosition(0, 0, -56);
				mPreviewObj.setRotation(Vector3.Axis.X, -90.0);
				mPreviewObj.setBackSided(true);
				mPitch = 0.0f;
				mYaw = 0.0f;
				touchRotateCamera(0.0f, 0.0f);
				break;
			case 2:
				getCurrentCamera().setFieldOfView(INIT_FILEDVIEW);
				mPreviewObj.setScale(5);
				mPreviewObj.setRotation(new Quaternion());
				mPreviewObj.setPosition(0, 0, -INIT_DISTANCE);
				mPreviewObj.setBackSided(true);
				mPitch = 0.0f;
				mYaw = 0.0f;
				touchRotateCamera(0.0f, 0.0f);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Flips the gyroscope flag and returns the new value. True means the gyroscope is now
	 * disabled.
	 */
	public boolean gyroTouchSwitch() {
		gyroTouchSwitch(!mIsDisableGyro);
		return mIsDisableGyro;
	}

	/**
	 * On disabling, switchModes resets the mode's default pose, which throws away the orientation
	 * the gyroscope last set.
	 */
	public void gyroTouchSwitch(boolean isDisable) {
		mIsDisableGyro = isDisable;
		if (mIsDisableGyro) {
			switchModes(mPreviewMode);
		}
	}

	/**
	 * The projection is rebuilt from the viewport after each toggle, so the camera matches the new
	 * mono or stereo state.
	 */
	public boolean stereoMonoSwitch() {
		mIsMonoRender = !mIsMonoRender;
		if (mIsMonoRender) {
			getCurrentCamera().setVREnabled(false);
			getCurrentCamera().setProjectionMatrix(getViewportWidth(),
					getViewportHeight());

		} else {
			getCurrentCamera().setVREnabled(true);
			getCurrentCamera().setProjectionMatrix(getViewportWidth(),
					getViewportHeight());
		}
		return mIsMonoRender;
	}

	@Override
	protected void touchRotate(float x, float y) {
		super.touchRotate(x, y);
		// Length of the drag vector, used to turn it into a unit direction.
		float length = (float) Math.sqrt(mRotatePos.getX() * mRotatePos.getX()
				+ mRotatePos.getY() * mRotatePos.getY());
		// Drags shorter than ROTATE_GATE/1000 are dropped, so small jitter does not rotate
		// anything.
		if (length < ROTATE_GATE / 1000.0f) {
			mFactory = 0.0f;
			mFactorx = 0.0f;
		} else {
			// Each call moves by a fixed step of SENSITIVE along the drag direction, whatever the
			// drag speed. For example, a drag of (3,4) has length 5, which gives steps of
			// 0.6×SENSITIVE in yaw and 0.8×SENSITIVE in pitch.
			mFactory = (float) mRotatePos.getY() / length * SENSITIVE;
			mFactorx = (float) mRotatePos.getX() / length * SENSITIVE;

		}
		mPitch += mFactory;
		mYaw += mFactorx;

		// Only mode 0 clamps pitch, to the range INIT_PITCH..END_PITCH, and it turns the camera.
		// Modes 1 and 2 turn the dome instead, with no clamp.
		switch (mPreviewMode) {
		case 0:
			if (mPitch <= INIT_PITCH) {
				mPitch = INIT_PITCH;
			}
			if (mPitch >= END_PITCH) {
				mPitch = END_PITCH;
			}
			touchRotateCamera(mPitch, mYaw);
			break;
		case 1:
		case 2:
			touchRotatePreviewObj(mPitch, mYaw);
			break;
		default:
			break;
		}

	}

	private void touchRotateCamera(float pitch, float yaw) {
		// Builds the rotation from yaw and pitch with zero roll, then inverts it, so it turns the
		// camera opposite to the object rotation built from the same angles.
		mTouchCameraRotation.fromEuler(yaw, pitch, 0.0f).inverse();
	}

	private void touchRotatePreviewObj(float pitch, float yaw) {
		mTouchObjRotation.fromEuler(yaw, pitch, 0.0f);
		if (mPreviewObj != null) {
			mPreviewObj.setRotation(mTouchObjRotation);
		}
	}

	@Override
	protected void touchScale(float x, float y) {
		super.touchScale(x, y);
		double filedView = getCurrentCamera().getFieldOfView();
		// A pinch with mScale above 1 narrows the field of view by SENSITIVE_SCALE (zooming in).
		// Any other pinch widens it by the same step, and the result is clamped to MIN..MAX.
		double newFiledView = filedView
				+ (mScale > 1 ? -SENSITIVE_SCALE : SENSITIVE_SCALE);
		if (newFiledView <= MIN_FILEDVIEW) {
			newFiledView = MIN_FILEDVIEW;
		}
		if (newFiledView >= MAX_FILEDVIEW) {
			newFiledView = MAX_FILEDVIEW;
		}
		getCurrentCamera().setFieldOfView(newFiledView);
	}

	@Override
	protected void touchScale(Vector2 pre1, Vector2 pre2) {
		super.touchScale(pre1, pre2);
	}

	@Override
	protected void gyroRotateM(Quaternion quaternion) {
		// In mode 0 the head pose turns the camera, offset by the inverse of the eye translation.
		// In modes 1 and 2 the camera is held still at the origin, and the dome takes the inverse
		// rotation instead.
		switch (mPreviewMode) {
		case 0:
			getCurrentCamera().setOrientation(quaternion);
			getCurrentCamera().setPosition(mCameraPosition);
			getCurrentCamera().getPosition()
					.add(mCurrentEyeMatrix.getTranslation().inverse());
			break;
		case 1:
		case 2:
			getCurrentCamera().setOrientation(new Quaternion());
			getCurrentCamera().setPosition(0, 0, 0);
			if (mPreviewObj != null)
				mPreviewObj.setRotation(quaternion.inverse());
			break;
		}
	}

	@Override
	public void reload() {
		super.reload();
	}

	@Override
	public void onResume() {
		super.onResume();
		mView.get().onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mView.get().onPause();
	}

	@Override
	public void onTouchEvent(MotionEvent me) {
		
	}

	@Override
	protected void touchUp() {
		super.touchUp();

	}

	@Override
	protected void touchPress(float x, float y) {
		super.touchPress(x, y);

	}

	@Override
	public void vrUpdate(Camera camera, Matrix4 matrix4, Matrix4 matrix42,
			Matrix4 matrix43, Material mMaterial) {
		super.vrUpdate(camera, matrix4, matrix42, matrix43, mMaterial);
	}

	@Override
	public void vrRender(Camera camera, Matrix4 matrix4, Matrix4 matrix42,
			Matrix4 matrix43, Material material) {
		super.vrRender(camera, matrix4, matrix42, matrix43, material);
	}

	@Override
	public void onNewFrame(HeadTransform headTransform) {
		super.onNewFrame(headTransform);

		// Returns early until both the preview and its target exist.
		if (mPreview == null || mPreviewTarget == null) {
			return;
		}
		// 获取当前的FBO。
		GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, mCurrentFbo, 0);

		// 绑定自己创建的FBO。
		mPreviewTarget.bind();

		// Clears the offscreen target, which was bound just above after the previous binding was
		// saved. The preview then draws into a fresh buffer.
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		// Draws the preview into the target whose texture the domes display.
		mPreview.preview();

		// 恢复原来的FBO。
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mCurrentFbo[0]);
		// Restores the framebuffer that was bound before, so the scene render that follows draws
		// where it expects, and clears it.
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
	}

	@Override
	protected void showOrHiddenModesController() {
		// Queued as a frame task and then posted to the UI thread, because the controller is UI.
		// The cast requires mContext to be an Activity.
		internalOfferTask(new AFrameTask() {
			@Override
			protected void doTask() {
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mPreview != null) {
							mPreview.showOrHiddenModesController(mShowModesController);
						}
						// The flip happens after the request, so the next call sends the opposite
						// value.
						mShowModesController = !mShowModesController;
					}
				});
			}
		});

	}
	
	@Override
	public void onFPSUpdate(double realFPS) {
		// Logs each frame-rate report from the renderer.
		RajLog.i("--- can --- MPreviewRenderer OnFPSUpdate ---" + realFPS);

	}

	@Override
	public void onOffsetsChanged(float xOffset, float yOffset,
			float xOffsetStep, float yOffsetStep, int xPixelOffset,
			int yPixelOffset) {
		
	}

}
