/*
 * Plays one video on a dome entity held by a PlayerObject and offers three preview modes that
 * decide what the gyro and touch drags move. The first onSurfaceChanged builds the light, camera
 * settings and player object; every call checks for a gyroscope, turns stereo on and selects mode
 * 0. In mode 0 the object is scaled to 60 at the origin, and gyroRotateM and touchRotate steer the
 * camera with pitch clamped. In modes 1 and 2 the camera stays at the origin and the same inputs
 * rotate the object instead. setVideoUrl replaces the player and, once the object exists, rebinds
 * it.
 */
package com.selsaren.renderer;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;

import com.torneren.V3.util.DeviceInfoUtils;
import com.google.vrtoolkit.cardboard.CardboardView;
import com.selsaren.entity.IRenderable;
import com.selsaren.entity.IVREntity;
import com.selsaren.entity.MonoEntity;
import com.selsaren.player.PlayerObject;
import com.selsaren.player.VideoPlayer;

import java.lang.ref.WeakReference;

import org.rajawali3d.lights.DirectionalLight;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.methods.DiffuseMethod;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector2;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Sphere;

@SuppressWarnings("unused")
public class VideoRenderer extends AbsRender {

	private VideoPlayer mVideoPlayer;// 视频播放器
	private PlayerObject mPlayerObject;// 播放对象

	private float mFactorx = (float) 0.0;
	private float mFactory = (float) 0.0;
	/**
	 * Accumulated drag angles in degrees, fed to Quaternion.fromEuler; switchModes resets them.
	 */
	private float mYaw = (float) 0.0;// 偏航角度
	private float mPitch = (float) 0.0;// 俯仰角度
	private float mRoll;
	private boolean mIsInitScene = false;
	private boolean mShowModesController = false;
	private TouchState mTouchState = TouchState.UP;
	private WeakReference<CardboardView> mView;
	/**
	 * Strong reference to the view passed to setSurfaceView, keeping it reachable for as long as
	 * this renderer.
	 */
	private CardboardView mStrongView;

	private Sphere mLookAtSphere;
	/**
	 * Cycles 0, 1, 2 through changeVRMode; the mode-dependent switches fall to default and do
	 * nothing for other values.
	 */
	private int mPreviewMode = 0;// 0 - 浏览; 1 - 平铺; 2 - 小行星

	public VideoRenderer(Context context) {
		super(context);
	}

	public void setVideoUrl(String url) {
		if (mVideoPlayer != null) {
			mVideoPlayer.shutdown();// 播放器销毁
			mVideoPlayer = null;
		}
		// Before the scene exists, this player is only stored; createVideoPlayer binds it when
		// onSurfaceChanged first builds the scene.
		mVideoPlayer = new VideoPlayer("videoPlayer");// 播放器

		mVideoPlayer.setUrl(url);
		// Once the scene exists, its entity and player object take the new player in place of the
		// old one.
		if (mPlayerObject != null) {
			mPlayerObject.getEntity().setPlayer(mVideoPlayer);
			mPlayerObject.attachEntity(mPlayerObject.getEntity());
		}
	}

	/**
	 * 创建球体
	 */
	private void createSphere() {
		mLookAtSphere = new Sphere(1, 12, 12);// 新建球体
		Material m = new Material();
		m.setDiffuseMethod(new DiffuseMethod.Lambert());
		m.enableLighting(true);
		mLookAtSphere.setMaterial(m);
		mLookAtSphere.setColor(-256);

		mLookAtSphere.setPosition(0.0, 0.0, (double) -INIT_DISTANCE);

		getCurrentScene().addChild(mLookAtSphere);
	}

    /**
     * Entity and Player binding
     */
	private void createVideoPlayer() {
        IRenderable.ObjectType objectType = IRenderable.ObjectType.DOME;
		// A 1 by 1 mono entity of DOME type; its back-face flag starts off, but every mode in
		// switchModes turns it on.
		IVREntity videoEntity = new MonoEntity("Sphere Mono Entity", 1.0f,
                1.0f).create(objectType);
		videoEntity.setPlayer(mVideoPlayer);
		videoEntity.setBackFace(false);
		mPlayerObject = new PlayerObject("playerObj");
		mPlayerObject.attachEntity(videoEntity);
		// Scale 6 at 10 units ahead is only the starting pose: onSurfaceChanged calls
		// switchModes(0) right after the scene is built, which replaces it.
		mPlayerObject.setScale((double)6);
		mPlayerObject.setPosition(0.0,0.0,(double)-INIT_DISTANCE);
		// Queued, so the object joins the render list at the next onNewFrame, though switchModes
		// can already change it.
		this.addPlayerObject(mPlayerObject);
    }


	public VideoPlayer getVideoPlayer() {
		return mVideoPlayer;
	}

	/**
	 * 创建场景
     */
	private void createScene() {
        DirectionalLight light = new DirectionalLight(0.2f, -1, 0.0);
		light.setPower(0.7F);
		this.getCurrentScene().addLight(light);
        // Without this registration the scene would not call vrUpdate, vrRender and reload on this
        // renderer.
        this.getCurrentScene().setVRFrameCallback(this);
		getCurrentCamera().setFieldOfView((double)INIT_FILEDVIEW);
		getCurrentCamera().setNearPlane(0.1);
		getCurrentCamera().setFarPlane(1000);
		getCurrentCamera().setPosition(0.0, 0, 0);

		this.getCurrentScene().setBackgroundColor(Color.BLACK);
        createVideoPlayer();
	}

    public boolean stereoMonoSwitch() {
        // Both branches rebuild the projection from the viewport size after changing the VR flag;
        // the returned value is true for mono.
        mIsMonoRender = !mIsMonoRender;
        if (mIsMonoRender) {
            this.getCurrentCamera().setVREnabled(false);
            this.getCurrentCamera().setProjectionMatrix(getViewportWidth(),getViewportHeight());
        } else {
            this.getCurrentCamera().setVREnabled(true);
            this.getCurrentCamera().setProjectionMatrix(getViewportWidth(),getViewportHeight());
        }
        return mIsMonoRender;
    }

	/**
	 * 切换全景 模式
     */
	public int changeVRMode() {
        // Pre-increment, then modulo: mode 2 becomes 3 and wraps to 0.
        mPreviewMode = (++mPreviewMode) % 3;
        switchModes(mPreviewMode);
        return mPreviewMode;
    }

	/**
     * 陀螺仪 手势切换
     */
	public boolean gyroTouchSwitch() {
        // Returns the new flag, so true means the gyro is now off and touch drives the view.
        gyroTouchSwitch(!mIsDisableGyro);
        return mIsDisableGyro;
    }

	/**
     * 控制 mIsDisableGyro 的状态
     *
     * @param state
     */
	public void gyroTouchSwitch(boolean state) {
		this.mIsDisableGyro = state;
		// Turning the gyro off reapplies the current mode to reset the pose and angles; turning it
		// on changes nothing else.
		if (mIsDisableGyro ) {
			switchModes(mPreviewMode);
		}
	}

    @Override
    protected void gyroRotateM(Quaternion quaternion) {
        switch (this.mPreviewMode) {
            case 0: // 旋转相机
                // Mode 0: the camera takes the gyro orientation and moves from mCameraPosition by
                // the negated eye translation.
                this.getCurrentCamera().setOrientation(quaternion);
                this.getCurrentCamera().setPosition(mCameraPosition);
                this.getCurrentCamera().getPosition()
                        .add(this.mCurrentEyeMatrix.getTranslation().inverse());

                break;
            case 1: // 相机不动// 控制物体旋转
            case 2:
                // Modes 1 and 2: the camera is held at the origin with identity orientation while
                // the object takes the inverted gyro rotation.
                this.getCurrentCamera().setOrientation(new Quaternion());
                this.getCurrentCamera().setPosition(0, 0, 0);
                mPlayerObject.setRotation(quaternion.inverse());

                break;
            default:

                break;
        }
    }

    private void touchRotateCamera(float pitch, float yaw) {// 相机旋转
        // Euler angles in yaw, pitch, roll order with roll 0; the camera rotation is inverted,
        // while the object rotation in touchRotatePreviewObj is not.
        mTouchCameraRotation.fromEuler(yaw, pitch, 0).inverse();
    }

	/**
	 * 根据队列滑传进来的角度进行对应的修改 滑动控制角度 拖动 对象
	 * 
	 * @param pitch
	 * @param yaw
     */
	private void touchRotatePreviewObj(float pitch, float yaw) {
		mTouchObjRotation.fromEuler(yaw, pitch, 0);// 处理拖动事件
        mPlayerObject.setRotation(mTouchObjRotation);
	}

	/**
	 * 切换不同的模式
     *
     * @param index
     */
    public void switchModes(int index) {
        mPreviewMode = index;
        switch (mPreviewMode) {
            case 0:
                // 浏览模式
                this.getCurrentCamera().setFieldOfView(INIT_FILEDVIEW);// 设置视角角度
                // Mode 0: the object is scaled to 60 around the origin, and pitch starts at
                // INIT_PITCH (15), so the camera begins tilted.
                this.mPlayerObject.setScale((double)60);
                this.mPlayerObject.setPosition(0.0, 0.0, 0.0);
                this.mPlayerObject.getEntity().setBackFace(true);
                this.mPlayerObject.setOrientation(new Quaternion());

                this.mPitch = INIT_PITCH;
                this.mYaw = (float) 0.0;
                touchRotateCamera(INIT_PITCH, 0);
                break;
            case 1:
                this.getCurrentCamera().setFieldOfView(MAX_FILEDVIEW);
                this.mPlayerObject.setScale((double)60);

                // In mode 1 the object sits 56 units ahead, tilted -90 degrees about X once the touch
                // rotation is reset.
                this.mPlayerObject.setPosition(0.0, 0.0, (double)-56);

                this.mPlayerObject.getEntity().setBackFace(true);
                this.mPitch = (float) 0.0;
                this.mYaw = (float) 0.0;
                touchRotateCamera(0, 0);
                touchRotatePreviewObj(0, 0);// 重置
                this.mPlayerObject.setRotation(Vector3.Axis.X, -90);
                break;
            case 2:
                this.getCurrentCamera().setFieldOfView((double)INIT_FILEDVIEW);
                // Mode 2: the object is scaled to 5 and placed 10 units ahead, with both rotations
                // cleared.
                this.mPlayerObject.setScale((double)5);
                this.mPlayerObject.setRotation(new Quaternion());
                this.mPlayerObject.setPosition(0.0, 0.0, (double)-INIT_DISTANCE);
                this.mPlayerObject.getEntity().setBackFace(true);
                this.mPitch = (float) 0.0;
                this.mYaw = (float) 0.0;
                touchRotatePreviewObj(0, 0);
                touchRotateCamera(0, 0);
                break;
            default:

                break;
        }
    }

	/**
	 * 根据滑动的位移信息 旋转相机 或 播放对象
	 *
     * @param x
     * @param y
     */
	@Override
	protected void touchRotate(float x, float y) { // 滚动 角速度
		super.touchRotate(x, y);
		double dx = mRotatePos.getX();
		double dy = mRotatePos.getY();
		float dis = (float) Math.sqrt(dx * dx + dy * dy);
		// Moves shorter than ROTATE_GATE / 1000, that is 0.0009 of the view size, add nothing.
		if (dis < ROTATE_GATE / 1000) {
			mFactory = 0.0F;
			mFactorx = 0.0F;
		} else {
			// 按滑动方向 以固定灵敏度 转动
			mFactory = (float) dy / dis * SENSITIVE;
			// Unit direction times SENSITIVE, so every counted move turns 3.5 degrees whatever its
			// length; e.g. delta (0.03, 0.04) has length 0.05 and adds 2.8 to pitch and 2.1 to
			// yaw.
			mFactorx = (float) dx / dis * SENSITIVE;
		}

		mPitch += mFactory;
		mYaw += mFactorx;

		switch (mPreviewMode) {
    	    // Only mode 0 clamps pitch, to INIT_PITCH..END_PITCH (15 to 89.9); yaw is never
    	    // clamped, and modes 1 and 2 use both angles unclamped.
    	    case 0:
                // 相机视角变化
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
                touchRotatePreviewObj(mPitch, mYaw);// 滑动的角度
                break;
            default:
                break;
    	}
    }

    /**
     * 处理 缩放事件 手势缩放
     *
     * @param x
     * @param y
     */
    @Override
    protected void touchScale(float x, float y) { // 缩放曲面
        // Unlike the base one-axis version, this override also steps the field of view by half a
        // degree and clamps it to 10..120.
        super.touchScale(x, y);
        double fov = getCurrentCamera().getFieldOfView();
        fov = (mScale > 1.0F) ? fov - 0.5 : fov + 0.5;
        if (fov <= MIN_FILEDVIEW) {
            fov = MIN_FILEDVIEW;
        }
        if (fov >= MAX_FILEDVIEW) {
            fov = MAX_FILEDVIEW;
        }
        getCurrentCamera().setFieldOfView(fov);
    }

    @Override
    protected void touchScale(Vector2 Pos1, Vector2 Pos2) {
        super.touchScale(Pos1, Pos2);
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
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
    }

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
    	// Re-evaluated on every surface change, so any earlier gyroTouchSwitch choice is
    	// overwritten.
    	mIsDisableGyro = !DeviceInfoUtils.hasGyroscope(mContext);
        // Keeps width as the longer side: a 1080 by 1920 surface is stored as 1920 by 1080.
        if (mViewWidth < mViewHeight) {
            int tmp = mViewWidth;
            mViewWidth = mViewHeight;
            mViewHeight = tmp;
        }

        if (mIsInitScene == false) {
            createScene();
            mIsInitScene = true;
        }

        // Forcing mono first makes stereoMonoSwitch flip to stereo, so every surface change ends
        // with VR enabled and mode 0 selected.
        mIsMonoRender = true;
        stereoMonoSwitch();
        switchModes(0);
	}

}
