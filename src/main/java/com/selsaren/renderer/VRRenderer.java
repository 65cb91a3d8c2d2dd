/*
 * Bridges Cardboard's stereo callbacks to a Rajawali Renderer. The callbacks onNewFrame, onDrawEye
 * and onFinishFrame drive the Rajawali frame, and the VRScene's vrUpdate, vrRender and reload
 * callbacks are passed on to the registered player objects and image views. Objects are added
 * through a task queue that is drained on the render thread at the start of each onNewFrame.
 * onDrawEye either turns the eye view, taken relative to the first eye seen, into a quaternion for
 * the subclass's gyroRotateM, or applies the touch rotation directly when the gyro is off. Touch
 * events are normalised to the view size on the UI thread and queued to the render thread, where
 * touchPress, touchRotate, touchScale and touchUp update shared fields that subclasses build on.
 */
package com.selsaren.renderer;

import android.content.Context;
import android.opengl.GLES20;
import android.view.MotionEvent;
import android.view.View;

import com.google.vrtoolkit.cardboard.CardboardView;
import com.google.vrtoolkit.cardboard.Eye;
import com.google.vrtoolkit.cardboard.HeadTransform;
import com.google.vrtoolkit.cardboard.Viewport;
import com.selsaren.player.PlayerObject;
import com.selsaren.wiget.VRImageView;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;

import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.Material;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector2;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Sphere;
import org.rajawali3d.renderer.AFrameTask;
import org.rajawali3d.renderer.Renderer;
import org.rajawali3d.scene.IVRFrameCallback;
import org.rajawali3d.scene.Scene;
import org.rajawali3d.scene.VRScene;
import org.rajawali3d.util.RajLog;

@SuppressWarnings("unused")
public abstract class VRRenderer extends Renderer implements
        CardboardView.StereoRenderer, IVRFrameCallback {

    /**
     * These are public static and not final, so changing a tuning value at run time affects every
     * renderer instance; VideoRenderer adds SENSITIVE degrees per drag event and uses ROTATE_GATE
     * divided by 1000 as the smallest drag that counts.
     */
    public static float SENSITIVE = (float) 3.5;// 触摸灵敏度
    public static float SENSITIVE_SCALE = (float) 0.5;// 缩放灵敏度
    // 最小俯角
    public static float INIT_PITCH = (float) 15;
    // 仰角 :下俯角 89 水平 0 上仰角 -89 角度 角度
    public static float END_PITCH = (float) 89.9;// 最大仰角
    public static float INIT_DISTANCE = (float) 10.0;// 初始物体距离
    public static float INIT_FILEDVIEW = 75F;// 初始相机可视角度

    public static float MIN_FILEDVIEW = 10F; // 缩放最小角度
    public static float MAX_FILEDVIEW = 120F; // 缩放最大角度
    public static float ROTATE_GATE = (float) 0.9;// 旋转触发阈值

    protected WeakReference<CardboardView> mView;

    static {
        // Runs once when the class loads, before any constructor, so the native_ methods are bound
        // before native_init is called.
        System.loadLibrary("marvrtoolkit");
    }

    /**
     * Listener states: DOMN after the first finger goes down, MOVE while one finger drags or after
     * a second finger lifts, SCALE while a second finger is down, UP after the last finger lifts.
     */
    public enum TouchState {
        DOMN, MOVE, SCALE, UP
    }

    /**
     * OpenGL 当前Eye矩阵实例
     */
    protected Matrix4 mCurrentEyeMatrix = new Matrix4();
    /**
     * OpenGL 原始Eye 的矩阵实例
     */
    private Matrix4 mInitialEyeMatrix = new Matrix4();
    /**
     * OpenGL 头部(相同与View)矩阵实例
     */
    protected Matrix4 mHeadViewMatrix = new Matrix4();
    private Matrix4 mScratchMatrix = new Matrix4();
    /**
     * OpenGL 矩阵实例
     */
    protected Matrix4 mCurrentProjMatrix = new Matrix4();

    /**
     * 当前眼睛的四元数
     */
    protected Quaternion mCurrentEyeOrientation = new Quaternion();
    /**
     * OpenGL 四元素
     */
    protected Quaternion mHeadViewQuaternion = new Quaternion();

    private float[] mHeadViewArray = new float[16];// 角度信息矩阵

    protected Vector3 mCameraPosition = new Vector3();// 摄像机位置

    /**
     * 观察目标方向
     */
    private Vector3 mLookDirection = new Vector3();// 观察目标方向

    protected Quaternion mTouchCameraRotation = new Quaternion();// 触屏旋转摄像机的四元数
    protected Vector3 mObjDirection = new Vector3(0, 0, 1);
    protected Quaternion mTouchObjRotation = new Quaternion();// 触屏旋转物体的四元数

    protected Vector3 mCameraDirection = new Vector3(0, 0, 1); // 中心点
    private Vector3 mRelativePosition = new Vector3(); // 与中心点相对位置

    /**
     * Read by index on the render thread in every frame callback; additions arrive through
     * postFrameTask, so they happen on that thread between frames.
     */
    private List<PlayerObject> mPlayerObjects = Collections
            .synchronizedList(new CopyOnWriteArrayList<PlayerObject>());
    private List<VRImageView> mImageObjects = Collections
            .synchronizedList(new CopyOnWriteArrayList<VRImageView>());

    /**
     * 在渲染线程中执行的任务队列
     */
    private final LinkedList<AFrameTask> mPendingTasks = new LinkedList<AFrameTask>();

    /**
     * Set by each onDrawEye and handed to every player and image object in vrUpdate and vrRender;
     * it is null until the first eye has been drawn.
     */
    private Eye mEye;// 右眼 和左眼
    /**
     * 当前横滚角度
     */
    protected float mRoll = 0;// 横滚角度

    /**
     * 当前偏航角度
     */
    protected float mYaw = 0; // 偏航角度

    /**
     * 当前俯仰角度
     */
    protected float mPitch = 0; // 俯仰角度

    protected Vector2 mLastTouchPos = new Vector2();// 上次触屏的位置
    protected Vector2 mRotatePos = new Vector2();// 触屏的位移信息
    protected float mScale = (float) 1.0;// 缩放比例
    protected float mScaleDistance = (float) 1.0;// 两点间距离
    /**
     * Starts at 1.0, so the first two-finger scale step uses the raw finger distance as its ratio.
     */
    protected float mLastScaleDistance = (float) 1.0;// 两点间距离

    protected boolean mIsMonoRender = false;
    protected int mViewWidth;// View 宽
    protected int mViewHeight;// View 高
    protected Vector2 mTouchPoint1 = new Vector2();// 触屏位置1
    protected Vector2 mTouchPoint2 = new Vector2();// 触屏位置2
    /**
     * Written on the UI thread by mTouchListener, which also reads it to choose between rotating
     * and scaling.
     */
    protected TouchState mTouchState;// 当前触屏状态

    /**
     * pts Gl Angle 重置滚动
     */
    protected boolean mResetCameraRotation = true;// 是否重置相机角度
    /**
     * 是否不使用陀螺仪
     */
    protected boolean mIsDisableGyro = false;

    /**
     * The scene's camera from the first frame on (Scene switches cameras between frames).
     */
    private final VRCamera mVRCamera = new VRCamera();

    public VRRenderer(Context context) {
        super(context);
        // Installing mVRCamera as camera 0 keeps the scene's camera and getCurrentCamera, which
        // returns mVRCamera directly, pointing at the same object.
        getCurrentScene().replaceAndSwitchCamera(mVRCamera, 0);
        native_init(mContext);
    }

    /**
     * 将任务加入队列, 在下一帧执行
     */
    private boolean postFrameTask(AFrameTask task) {
        // Takes the lock because callers may be on any thread while runPendingTasks drains the
        // queue on the render thread; LinkedList.offer always returns true.
        synchronized (mPendingTasks) {
            return mPendingTasks.offer(task);
        }
    }

    /**
     * 执行队列中的所有任务
     */
    private void runPendingTasks() {
        synchronized (mPendingTasks) {
            // Tasks run while the lock is held; Java locks are reentrant, so a task that posts
            // another task has it polled and run in this same drain.
            for (AFrameTask task = mPendingTasks.poll(); task != null; task = mPendingTasks.poll()) {
                task.run();
            }
        }
    }

    private native void native_guard();

    private native void native_init(Object mContext);

    private native void native_render(boolean isVREnable, long newWidth,
                                      double newHeight);

    private native void native_setsize(int width, int height);

    public boolean addImageObject(final VRImageView img) {
        // The list change is deferred to the start of the next onNewFrame instead of happening on
        // the caller's thread.
        return this.postFrameTask(new AFrameTask() {

            @Override
            protected void doTask() {
                mImageObjects.add(img);
            }
        });
    }


    /**
     * 加载 播放界面
     *
     * @param playerObj
     */
    public boolean addPlayerObject(final PlayerObject playerObj) {
        return this.postFrameTask(new AFrameTask() {

            @Override
            protected void doTask() {
                mPlayerObjects.add(playerObj);
            }
        });
    }

    /**
     * eye matrix Gyro 矩阵事件函数
     */
    protected abstract void gyroRotateM(Quaternion quaternion);

    @Override
    protected void initScene() {
        // The native side gets the viewport size. reloadScenes sends it again after a reload.
        native_setsize(this.getViewportWidth(),
                this.getViewportHeight());
        initSphere();// 初始化 球体
    }

    private void initSphere() { // 加载出 一个 球体
        native_guard();
        // Rajawali Sphere(radius, segmentsW, segmentsH): unit radius with 12 segments each way,
        // given a default Material.
        Sphere earthSphere = new Sphere(1, 12, 12);// 球体规格
        Material earthMaterial = new Material();
        earthSphere.setMaterial(earthMaterial);

        this.getCurrentScene().addChild(earthSphere);
    }

    public boolean isLookingAtObject(Object3D targetObj) {
        return isLookingAtObject(targetObj, 10);
    }

    /**
     * 目标偏移角度
     *
     * @param targetObj
     * @param offsetDegree
     */
    public boolean isLookingAtObject(Object3D targetObj, float offsetDegree) {
        // Inverting the head rotation and turning the forward vector (0,0,1) by it gives the
        // current look direction; both results live in reused fields, so each call overwrites
        // them.
        mHeadViewQuaternion.fromMatrix(mHeadViewMatrix).inverse();
        mLookDirection.setAll(0, 0, 1).rotateBy(mHeadViewQuaternion);
        mRelativePosition.setAll(mHeadViewMatrix.getTranslation());
        // The vector from the target to the head translation, normalised, is compared with the
        // look direction; Rajawali's Vector3.angle reports degrees, matching offsetDegree.
        mRelativePosition.subtract(targetObj.getPosition()).normalize();
        return mRelativePosition.angle(mLookDirection) < offsetDegree;
    }

    @Override
    public void onDrawEye(Eye eye) {
        // Called once per eye; the stored eye is what vrUpdate and vrRender pass on during the
        // super.onRenderFrame call below.
        mEye = eye;

        if (!mIsDisableGyro) { // 陀螺仪开启
            // On the first eye drawn (the flag starts true) the inverted eye view becomes the
            // reference, so later orientations are measured from where the head pointed then;
            // setting the flag true again re-centres.
            if (mResetCameraRotation) {
                mInitialEyeMatrix.setAll(eye.getEyeView());
                mInitialEyeMatrix.inverse();
                mResetCameraRotation = false;
            }
            // 通过矩阵计算出角度 基于速度

            mCurrentEyeMatrix.setAll(eye.getEyeView());
            // Multiplying the current eye view by the inverted reference leaves only the rotation
            // since the reference; the quaternion built from it is inverted before the subclass
            // applies it.
            mCurrentEyeMatrix.multiply(mInitialEyeMatrix);
            mCurrentEyeOrientation.fromMatrix(mCurrentEyeMatrix).inverse();
            gyroRotateM(mCurrentEyeOrientation);
        } else { // 陀螺仪 关闭
            // Without gyro input the camera sits at the origin and takes only the rotation built
            // from touch drags.
            getCurrentCamera().setPosition(0, 0, 0);
            getCurrentCamera().setRotation(mTouchCameraRotation);
        }
        // Runs Rajawali's frame once for this eye.
        super.onRenderFrame(null);
    }

    @Override
    public void onFinishFrame(Viewport viewport) {
        // After both eyes are drawn, the GL viewport is set to the left half of the viewport width
        // at full height.
        GLES20.glViewport(0, 0, getViewportWidth() / 2,
                getViewportHeight());
    }

    @Override
    public void onNewFrame(HeadTransform headTransform) {
        // Queued additions land first, so an object added since the last frame is updated and
        // drawn in this frame.
        this.runPendingTasks();// 执行排队的任务
        headTransform.getHeadView(mHeadViewArray, 0);
        mHeadViewMatrix.setAll(mHeadViewArray);

        for (int i = 0, j = mPlayerObjects.size(); i < j; i++) {// 更新播放界面
            PlayerObject obj = mPlayerObjects.get(i);
            obj.update();
        }
    }

    @Override
    public void onPause() { // 程序休眠
        super.onPause();
        for (int i = 0, j = mPlayerObjects.size(); i < j; i++) {
            PlayerObject obj = mPlayerObjects.get(i);
            obj.pause();// 暂停
        }
    }

    @Override
    protected void onRender(long ellapsedRealtime, double deltaTime) {// 重绘
        // Passes whether the camera is in VR mode and the viewport size; width widens to long and
        // height to double to fit the native signature.
        native_render(this.getCurrentCamera().getVREnabled(),
                this.getViewportWidth(), this.getViewportHeight());
    }

    @Override
    public void onRendererShutdown() {
        // Hands surface teardown to Rajawali, then shuts down each player object and empties the
        // list.
        super.onRenderSurfaceDestroyed(null);
        for (int i = 0, j = mPlayerObjects.size(); i < j; i++) {
            PlayerObject obj = mPlayerObjects.get(i);
            obj.shutdown();// 销毁
        }
        mPlayerObjects.clear();// 清除所有界面

    }

    @Override
    public void onResume() { // 程序唤醒
        super.onResume();

        for (int i = 0, j = mPlayerObjects.size(); i < j; i++) {
            PlayerObject obj = mPlayerObjects.get(i);
            obj.start();// 唤醒
        }

    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        // Adapts Cardboard's surface callbacks to Rajawali's, passing null where Rajawali takes a
        // surface object.
        super.onRenderSurfaceSizeChanged(null, width, height);
    }

    @Override
    public void onSurfaceCreated(EGLConfig eglConfig) {
        super.onRenderSurfaceCreated(eglConfig, null, -1, -1);
    }

    @Override
    public void reload() {
        // Scene reload callback: every player object reloads before every image view.
        for (int i = 0, j = mPlayerObjects.size(); i < j; i++) {
            PlayerObject obj = mPlayerObjects.get(i);
            obj.vrReload();
        }

        for (int i = 0, j = mImageObjects.size(); i < j; i++) {
            VRImageView obj = mImageObjects.get(i);
            obj.vrReload();
        }
    }

    @Override
    protected void reloadScenes() {
        super.reloadScenes();
        // The viewport size is sent to the native side again after Rajawali reloads the scenes.
        native_setsize(this.getViewportWidth(),
                this.getViewportHeight());
    }

    /**
     * Every scene is a VRScene, so the scene's frame runs this renderer's vrUpdate, vrRender and
     * reload once it is registered with setVRFrameCallback.
     */
    @Override
    protected Scene getNewDefaultScene() {
        return new VRScene(this);
    }

    @Override
    public VRScene getCurrentScene() {
        return (VRScene) super.getCurrentScene();
    }

    @Override
    public VRCamera getCurrentCamera() {
        // Ignores Rajawali's own current camera and always returns the camera installed in the
        // constructor.
        return mVRCamera;
    }

    /**
     * 绑定事件
     *
     * @param view
     */
    public void setSurfaceView(CardboardView view) {
        this.mView = new WeakReference<CardboardView>(view);
        // Only a weak reference is kept; the touch listener dereferences it for each event, so it
        // expects the view to stay reachable while events arrive.
        this.mView.get().setOnTouchListener(mTouchListener);
        // 设置了 绑定 监听器 事件
    }

    /**
     * 设置外部控件 virtual function 是否显示模式
     */
    protected void showOrHiddenModesController() {
    }

    /**
     * 初始点击 位置
     *
     * @param x
     * @param y
     */
    protected void touchPress(float x, float y) { // virtual function
        // Positions are fractions of the view size; storing the press point makes the first drag
        // delta start from where the finger went down.
        mLastTouchPos.setAll(x, y); // x , y 点
    }

    /**
     * 手指滑动, 记录相对上次位置的偏移
     *
     * @param x
     * @param y
     */
    protected void touchRotate(float x, float y) {
        // Delta from the previous point, after which the previous point moves on; e.g. last (0.50,
        // 0.50) and now (0.52, 0.49) give mRotatePos (0.02, -0.01).
        mRotatePos.setAll(x - mLastTouchPos.getX(), y - mLastTouchPos.getY());
        mLastTouchPos.setAll(x, y);
    }

    /**
     * 触屏缩放
     *
     * @param x
     * @param y
     */
    protected void touchScale(float x, float y) { // virtual function
        // Treats the two arguments as coordinates on one axis, so their gap is the finger
        // distance; its ratio to the previous distance becomes mScale.
        mScaleDistance = Math.abs(y - x);
        mScale = mScaleDistance / mLastScaleDistance;
        mLastScaleDistance = mScaleDistance;
    }

    protected void touchScale(Vector2 Pos1, Vector2 Pos2) {
        // Euclidean distance between the two points; e.g. (0.2, 0.5) and (0.8, 0.5) are 0.6 apart,
        // and after a previous distance of 0.5 mScale is 1.2.
        mScaleDistance = (float) Math.sqrt((Pos1.getX() - Pos2.getX())
                * (Pos1.getX() - Pos2.getX())
                + (Pos1.getY() - Pos2.getY())
                * (Pos1.getY() - Pos2.getY()));
        mScale = mScaleDistance / mLastScaleDistance;
        mLastScaleDistance = mScaleDistance;

        // 根据缩放方向调整相机视角, 并限制在范围内
        double fov = getCurrentCamera().getFieldOfView();
        // Each event moves the field of view by a fixed half degree whatever the ratio: spreading
        // fingers (ratio above 1) narrows it, and a ratio of exactly 1 widens it.
        fov = (mScale > 1.0F ? -0.5 : 0.5) + fov;
        // Clamped to MIN_FILEDVIEW..MAX_FILEDVIEW, 10 to 120 degrees.
        if (fov <= MIN_FILEDVIEW) {
            fov = MIN_FILEDVIEW;
        }
        if (fov >= MAX_FILEDVIEW) {
            fov = MAX_FILEDVIEW;
        }
        getCurrentCamera().setFieldOfView(fov);
    }

    /**
     * 触屏离开
     */
    protected void touchUp() { // virtual function
        // Only the delta is cleared; mLastTouchPos keeps the last point until the next press.
        mRotatePos.setAll(0, 0);
    }

    // touch  on Down-> Press ; on Move-> Rotate / Scale; on Up-> Up;
    View.OnTouchListener mTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean ret = false;
            if (event == null) {
                return ret;
            }
            // Masking drops the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
            // match for any finger.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Coordinates become fractions of the view size, so deltas do not depend on
                    // screen resolution.
                    final float touchX = event.getX() / v.getWidth();
                    final float touchY = event.getY() / v.getHeight();
                    mTouchState = TouchState.DOMN;
                    // queueEvent runs the handler on the GL render thread, where the touch fields
                    // are read during drawing; the values are captured in final locals first.
                    mView.get().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            touchPress(touchX, touchY);
                        }
                    });
                    break;
                case MotionEvent.ACTION_UP:
                    // VR 模式下单击 显示 / 隐藏 控制界面
                    if (mView.get().getVRMode()) {

                        RajLog.i("--- can --- Touch down show controll");
                        // This hook runs directly on the UI thread, unlike the queued handlers.
                        showOrHiddenModesController();
                    }
                    mTouchState = TouchState.UP;
                    mView.get().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            touchUp();
                        }
                    });
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // more than one touch
                    mTouchState = TouchState.SCALE;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    mTouchState = TouchState.MOVE;
                    break;
                // Drags rotate in DOMN or MOVE and scale in SCALE using pointers 0 and 1; in UP
                // nothing is queued.
                case MotionEvent.ACTION_MOVE:
                    //	move no scale & rotate   handle shake action
                    if (mTouchState == TouchState.DOMN || mTouchState == TouchState.MOVE) {
                        mTouchState = TouchState.MOVE;
                        final float touchXX = event.getX() / v.getWidth();
                        final float touchYY = event.getY() / v.getHeight();
                        mView.get().queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                touchRotate(touchXX, touchYY);
                            }
                        });
                    } else if (mTouchState == TouchState.SCALE) {
                        // touch & scale handle
                        final float postouch1x = event.getX(0) / v.getWidth();
                        final float postouch1y = event.getY(0) / v.getHeight();
                        final float postouch2x = event.getX(1) / v.getWidth();
                        final float postouch2y = event.getY(1) / v.getHeight();

                        // The runnable writes these shared fields on the render thread, using the
                        // positions present at queue time.
                        mView.get().queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                mTouchPoint1.setX(postouch1x);
                                mTouchPoint1.setY(postouch1y);

                                mTouchPoint2.setX(postouch2x);
                                mTouchPoint2.setY(postouch2y);

                                touchScale(mTouchPoint1, mTouchPoint2);
                            }
                        });
                    }
                    break;
            }
            // Any non-null event is reported as consumed, including actions no case handles.
            return true;
        }
    };


    @Override
    public void vrRender(Camera camera, Matrix4 vpMatrix,
                         Matrix4 projMatrix, Matrix4 vMatrix,
                         Material drawMovieMaterial) {
        // Uses the eye stored by the current onDrawEye; players draw before image views, so image
        // views are drawn later in the frame.
        for (int i = 0, j = mPlayerObjects.size(); i < j; i++) { // 对应的
            // playObj 回调
            PlayerObject obj = mPlayerObjects.get(i);
            obj.vrRender(mEye, camera, vpMatrix, projMatrix,
                    vMatrix, drawMovieMaterial);
        }

        for (int i = 0, j = mImageObjects.size(); i < j; i++) {// 更新界面
            VRImageView obj = mImageObjects.get(i);
            obj.vrRender(mEye, camera, vpMatrix, projMatrix,
                    vMatrix, drawMovieMaterial);
        }
    }

    @Override
    public void vrUpdate(Camera camera, Matrix4 vpMatrix,
                         Matrix4 projMatrix, Matrix4 vMatrix,
                         Material drawMovieMaterial) {
        // Same order and eye as vrRender: player objects first, then image views.
        for (int i = 0, j = mPlayerObjects.size(); i < j; i++) { // 对应的
            // playObj 回调
            PlayerObject obj = mPlayerObjects.get(i);
            obj.vrUpdate(mEye, camera, vpMatrix, projMatrix, vMatrix,
                    drawMovieMaterial);
        }
        for (int i = 0, j = mImageObjects.size(); i < j; i++) {// 更新界面
            VRImageView obj = mImageObjects.get(i);
            obj.vrUpdate(mEye, camera, vpMatrix, projMatrix, vMatrix,
                    drawMovieMaterial);
        }
    }

}
