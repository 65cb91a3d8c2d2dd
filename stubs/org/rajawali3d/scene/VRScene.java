// Join for the Rajawali fork the first commit was written against (not served here): served
// Rajawali 1.1.970's Scene has no setVRFrameCallback. This Scene subclass takes an
// IVRFrameCallback and runs it from its own frame: vrUpdate once the frame's camera matrices are
// computed (before anything is drawn), vrRender after the scene is drawn, reload when the scene
// reloads. A renderer uses it by returning it from getNewDefaultScene().
package org.rajawali3d.scene;

import org.rajawali3d.materials.Material;
import org.rajawali3d.renderer.RenderTarget;
import org.rajawali3d.renderer.Renderer;

public class VRScene extends Scene {
    private IVRFrameCallback vrFrameCallback;
    private Material frameMaterial;

    public VRScene(Renderer renderer) {
        super(renderer);
        registerFrameCallback(new ASceneFrameCallback() {
            @Override
            public void onPreFrame(long sceneTime, double deltaTime) {
            }

            @Override
            public void onPreDraw(long sceneTime, double deltaTime) {
                if (vrFrameCallback != null) {
                    vrFrameCallback.vrUpdate(mCamera, mVPMatrix, mPMatrix, mVMatrix, frameMaterial);
                }
            }

            @Override
            public void onPostFrame(long sceneTime, double deltaTime) {
            }

            @Override
            public boolean callPreDraw() {
                return true;
            }
        });
    }

    public void setVRFrameCallback(IVRFrameCallback callback) {
        vrFrameCallback = callback;
    }

    @Override
    public void render(long ellapsedTime, double deltaTime, RenderTarget renderTarget, Material sceneMaterial) {
        frameMaterial = sceneMaterial;
        super.render(ellapsedTime, deltaTime, renderTarget, sceneMaterial);
        if (vrFrameCallback != null) {
            vrFrameCallback.vrRender(mCamera, mVPMatrix, mPMatrix, mVMatrix, sceneMaterial);
        }
    }

    @Override
    public void reload() {
        super.reload();
        if (vrFrameCallback != null) {
            vrFrameCallback.reload();
        }
    }
}
