/*
 * Shows an image from a file path on a dome and lets the viewer look around it in one of three
 * preview layouts. onSurfaceChanged builds the scene once, switches the output to stereo and
 * applies layout 0. switchModes places the dome and camera for a layout and stores it in
 * mPreviewMode. gyroRotateM and touchRotate read that mode to decide whether the camera or the
 * dome turns. A pinch only changes the camera's field of view within its limits.
 */
package com.selsaren.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;

import com.torneren.V3.TornerenApplication;
import com.torneren.V3.util.DeviceInfoUtils;
import com.google.vrtoolkit.cardboard.CardboardView;
import com.selsaren.entity.IRenderable;
import com.selsaren.entity.IVREntity;
import com.selsaren.entity.MonoEntity;
import com.selsaren.player.PlayerObject;
import com.selsaren.player.VideoPlayer;
import com.selsaren.wiget.VRImageView;
import com.selsaren.wiget.ViewTexture;

import java.lang.ref.WeakReference;

import org.rajawali3d.lights.DirectionalLight;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.methods.DiffuseMethod;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector2;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Sphere;

public class ImageRenderer extends AbsRender{

	private WeakReference<CardboardView> mView;
	private CardboardView mStrongView;

	private Sphere mLookAtSphere;

	private VRImageView mImageView;
	private PlayerObject mPlayerObject;
	/**
	 * Per-event rotation step from the last drag after normalising, zero when the drag is below
	 * the gate.
	 */
	private float mFactorx = 0.0f;
	private float mFactory = 0.0f;
	private float mRoll;

	/**
	 * Accumulated drag angles, reset by switchModes; in layout 0 touchRotate keeps pitch between
	 * INIT_PITCH and END_PITCH.
	 */
	private float mYaw = 0.0f;
	private float mPitch = 0.0f;
	private String mUrl = "";
	/**
	 * Lets createScene run only once, so later surface changes don't add a second light and dome.
	 */
	private boolean mIsInitScene = false;
	private boolean mShowModesController = false;

	private TouchState mTouchState = TouchState.UP;

	/**
	 * Current layout; switchModes stores the value it was given, and changeVRMode steps it and
	 * wraps it modulo 3.
	 */
	private int mPreviewMode = 0x00;

	public ImageRenderer(Context context) {
		super(context);
	}

	public void setImageUrl(String url) {
		this.mUrl = url;
	}
	
	private void createSphere() {
		mLookAtSphere = new Sphere(1, 12, 12);
		Material material = new Material();
		material.setDiffuseMethod(new DiffuseMethod.Lambert());
		material.enableLighting(true);		
		mLookAtSphere.setMaterial(material);	
		mLookAtSphere.setColor(0xffffff00);
		mLookAtSphere.setPosition(0, 0,- INIT_DISTANCE);
        getCurrentScene().addChild(mLookAtSphere);
	}

	/**
	 * Decodes the file at mUrl into a bitmap texture on a dome scaled 6, placed INIT_DISTANCE in
	 * front of the camera. If decoding runs out of memory, the error is printed and mImageView is
	 * not assigned, and switchModes then returns without effect.
	 */
	private void createImageView() {
		try {
			Bitmap bp = BitmapFactory.decodeFile(mUrl);
			ViewTexture mTexture = new ViewTexture("viewTexture");
			mTexture.setBitmap(bp);      
			mTexture.getTexture().shouldRecycle(true);
			IRenderable.ObjectType type = IRenderable.ObjectType.DOME;
			IVREntity mTextureEntity = new MonoEntity(
					"Sphere Mono Entity", 1.0f, 1.0f).create(type);
			mTextureEntity.setViewTexture(mTexture);
			mTextureEntity.setBackFace(true);
			mImageView = new VRImageView("viewObj");
			mImageView.attachEntity(mTextureEntity);
			mImageView.setScale(6.0d);
			mImageView.setPosition(0, 0, 
					- INIT_DISTANCE);

			addImageObject(mImageView);
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the same dome around a VideoPlayer that reads mUrl with hardware decoding off, and
	 * with back-face drawing off where the image dome has it on.
	 */
	private void createVideoPlayer() {
		VideoPlayer mPlayer = new VideoPlayer("videoPlayer"); 
		mPlayer.setUrl(mUrl);
		mPlayer.enableHardDecode(false);
		IRenderable.ObjectType type = IRenderable.ObjectType.DOME;
		IVREntity mTextureEntity = new MonoEntity(
				"Sphere Mono Entity", 1.0f, 1.0f).create(type);
		mTextureEntity.setPlayer(mPlayer);
		mTextureEntity.setBackFace(false);
		mPlayerObject = new PlayerObject("playerObj");
		mPlayerObject.attachEntity(mTextureEntity);
		mPlayerObject.setScale(6.0d);
		mPlayerObject.setPosition(0, 0,
				- INIT_DISTANCE);

		addPlayerObject(mPlayerObject);
	}

	private void createScene() {

		DirectionalLight light = new DirectionalLight(0.2f, -1.0, 0);
		light.setPower(0.7f);
		getCurrentScene().addLight(light);
		getCurrentScene().setVRFrameCallback(this);

		getCurrentCamera().setFieldOfView(INIT_FILEDVIEW);
		getCurrentCamera().setNearPlane(0.1);
		getCurrentCamera().setFarPlane(1000.0f);
		getCurrentCamera().setPosition(0, 0, 0);
		getCurrentScene().setBackgroundColor(Color.BLACK);

		//init image;
		createImageView();
	}

	public boolean stereoMonoSwitch() {
		// The projection is recomputed after each toggle so that it matches the camera's new VR
		// setting and the current viewport.
		mIsMonoRender = !mIsMonoRender;
		if (mIsMonoRender) {
			getCurrentCamera().setVREnabled(false);
			getCurrentCamera().setProjectionMatrix(getViewportWidth(), getViewportHeight());
		} else {
			getCurrentCamera().setVREnabled(true);
			getCurrentCamera().setProjectionMatrix(getViewportWidth(), getViewportHeight());
		}
		return mIsMonoRender;
	}
	
	public int changeVRMode() {
		// Example: from layout 2 the counter becomes 3, and 3 % 3 gives 0, which switchModes
		// stores back into mPreviewMode.
		mPreviewMode++;
		final int mode = mPreviewMode % 3;
		switchModes(mode);
		return mode;
	}
	
	public boolean getGyroTounch() {
		return mIsDisableGyro;
	}

	public boolean gyroTouchSwitch() {
		gyroTouchSwitch(!mIsDisableGyro);
		return mIsDisableGyro;
	}
	
	public void gyroTouchSwitch(boolean disableGyro) {
		mIsDisableGyro = disableGyro;
		// Turning the gyro off re-applies the current layout, resetting the dome, camera and drag
		// angles; turning it on changes nothing else.
		if (mIsDisableGyro) {
			switchModes(mPreviewMode);
		}
	}

	@Override
	protected void gyroRotateM(Quaternion q) {
		// Layout 0 turns the camera with the head orientation and offsets it by the inverse eye
		// translation. Layouts 1 and 2 pin the camera at the origin and turn the dome by the
		// inverse quaternion instead.
		switch (mPreviewMode) {
			case 0x00:
				getCurrentCamera().setOrientation(q);
				getCurrentCamera().setPosition(mCameraPosition);
				getCurrentCamera().getPosition().add(
						mCurrentEyeMatrix.getTranslation().inverse());
				break;
			case 0x01:{
				getCurrentCamera().setOrientation(new Quaternion());
				getCurrentCamera().setPosition(0, 0, 0);
				mImageView.setRotation(q.inverse());
			}
				
				break;
			case 0x02:{
				getCurrentCamera().setOrientation(new Quaternion());
				getCurrentCamera().setPosition(0, 0, 0);
				mImageView.setRotation(q.inverse());
			}
				break;
			case 0x03:{
				
			}
		}
	}

	private void touchRotateCamera(float factorx, float factory) {
		// Arguments arrive as (pitch, yaw) and are passed to fromEuler in (yaw, pitch, roll)
		// order.
		mTouchCameraRotation.fromEuler(factory, factorx, 0);
		mTouchCameraRotation.inverse();
	}
	
	private void touchRotatePreviewObj(float factorx, float factory) {
		mTouchObjRotation.fromEuler(factory,factorx, 0);
		mImageView.setRotation(mTouchObjRotation);
	}

	public void switchModes(int mode) {
		if (mImageView == null) {
			return;
		}
		mPreviewMode = mode;
		switch (mode) {
			// Layout 0 gives a dome of scale 60 centred on the camera at the origin; pitch starts
			// at INIT_PITCH and yaw at 0.
			case 0x00: {
				getCurrentCamera().setFieldOfView(INIT_FILEDVIEW);
				mImageView.setScale(60.0);
				mImageView.setPosition(0,0,0);
				mImageView.setRotation(new Quaternion());
				mImageView.getEntity();
				mPitch = INIT_PITCH;
				mYaw = 0.0f;
				touchRotateCamera(mPitch, 0);
			}
			break;
			case 0x01: {
				// Layout 1 uses the widest field of view and moves the dome to z = -56. It clears
				// the drag rotation first, so the final -90 degree tilt about X is what remains.
				getCurrentCamera().setFieldOfView(MAX_FILEDVIEW);
				mImageView.setScale(60.0);
				mImageView.setPosition(0,0, -56.0);
				mImageView.getEntity().setBackFace(true);
				mPitch = 0;
				mYaw = 0;
				touchRotateCamera(0, 0);
				touchRotatePreviewObj(0, 0);
				mImageView.setRotation(Vector3.Axis.X, -90);
			}
			break;
			case 0x02:{
				// Layout 2 gives a small dome (scale 5) at INIT_DISTANCE ahead, with its rotation
				// and the drag angles cleared.
				getCurrentCamera().setFieldOfView(INIT_FILEDVIEW);
				mImageView.setScale(5);
				mImageView.setRotation(new Quaternion());
				mImageView.setPosition(0,0,- INIT_DISTANCE);
				mImageView.getEntity().setBackFace(true);
				mPitch = 0;
				mYaw = 0;
				touchRotatePreviewObj(0, 0);
				touchRotateCamera(0, 0);
			}
			break;
		}
	}

	@Override
	protected void touchRotate(float factorX, float factorY) {
		super.touchRotate(factorX, factorY);
		// The drag delta is read from the inherited mRotatePos after super runs and normalised to
		// unit length times SENSITIVE, so each event adds a fixed step whatever the drag speed.
		// Example: a delta of (3, 4) has length 5, giving a yaw step of 0.6·SENSITIVE and a pitch
		// step of 0.8·SENSITIVE.
		double fx = mRotatePos.getX();
		double fy = mRotatePos.getY();
		float length = (float) Math.sqrt(fx * fx + fy * fy);
		// Drags shorter than ROTATE_GATE / 1000 add nothing to the angles.
		if (length < ROTATE_GATE / 1000) {
			mFactory = 0.0f;
			mFactorx = 0.0f;
		} else {
			mFactory = (float) fy / length * SENSITIVE;
			mFactorx = (float) fx / length * SENSITIVE;
		}
		mPitch += mFactory;
		mYaw += mFactorx;
		switch (mPreviewMode) {
			case 0x00:
				// Only layout 0 clamps pitch; in layouts 1 and 2 the dome turns without limit.
				if (mPitch <= INIT_PITCH )
					mPitch = INIT_PITCH;
				if(mPitch >= END_PITCH){
					mPitch = END_PITCH;
				}
				touchRotateCamera(mPitch, mYaw);
			break;
			case 0x01:
			case 0x02:
				touchRotatePreviewObj(mPitch, mYaw);
				break;
		}
	}

	@Override
	protected void touchScale(float x, float y) {
		super.touchScale(x,y);
		double temp = getCurrentCamera().getFieldOfView();
		// mScale above 1 narrows the view by 0.5 per event, and any other value widens it. The
		// result is then clamped between MIN_FILEDVIEW and MAX_FILEDVIEW.
		temp = mScale > 1? temp-0.5: temp+0.5;
		if (temp <= MIN_FILEDVIEW) {
			temp = MIN_FILEDVIEW;
		}
		if (temp >= MAX_FILEDVIEW) {
			temp = MAX_FILEDVIEW;
		}
		getCurrentCamera().setFieldOfView(temp);
	}

	@Override
	protected void touchScale(Vector2 pos1, Vector2 pos2) {
		super.touchScale(pos1, pos2);
	}

	@Override
	protected void touchUp() {
		super.touchUp();
	}

	@Override
	protected void touchPress(float factorX, float factorY) {
		super.touchPress(factorX,factorY);
	}

	/**
	 * Raw events are ignored here; rotation, pinch and tap handling come through the overridden
	 * touch methods.
	 */
	@Override
	public void onTouchEvent(MotionEvent event) {
	}

  @Override
  public void setSurfaceView(CardboardView view) {
    super.setSurfaceView(view);
	  mStrongView = view;
  }
	
	@Override  
	public void onSurfaceChanged(int width, int height) {
		super.onSurfaceChanged(width, height);
		mViewHeight = height;
		mViewWidth = width;
		// Devices without a gyroscope start with gyro input disabled.
		mIsDisableGyro = !DeviceInfoUtils.hasGyroscope(TornerenApplication.getAppContext());
		// Width and height are swapped when needed so that mViewWidth always holds the longer
		// side.
		if (mViewWidth < mViewHeight) {
			int temp = mViewWidth;
			mViewWidth = mViewHeight;
			mViewHeight = temp;
		}
		if (!mIsInitScene) {
			createScene();
			mIsInitScene = true;
		}
		// Setting mono to true before the toggle makes stereoMonoSwitch flip it to false, so each
		// surface change ends in stereo, and switchModes(0) then resets the layout and angles.
		mIsMonoRender = true;
		stereoMonoSwitch();
		switchModes(0x00);
	}
	@Override
	public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
	}

}
