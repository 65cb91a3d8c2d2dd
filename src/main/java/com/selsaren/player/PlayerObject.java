/*
 * Places a video entity in the scene and drives it per eye. attachEntity must run before any
 * render, update or reload call. It caches the entity's mono or left and right objects and its
 * player, so later changes on the entity are not seen until it is attached again. Rendering and
 * updating use the mono object when the entity reports mono, and otherwise the object for the
 * current eye, passing this transformable's model matrix along. The VideoController methods
 * forward to the cached player and do nothing when it is null.
 */
package com.selsaren.player;

import com.google.vrtoolkit.cardboard.Eye;
import com.selsaren.entity.IRenderable;
import com.selsaren.entity.IVREntity;

import com.selsaren.renderer.VRObjects;

import org.rajawali3d.ATransformable3D;
import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.Material;
import org.rajawali3d.math.Matrix4;

public class PlayerObject extends ATransformable3D implements IRenderable, VideoPlayer.VideoController {
    private String name;
    private VideoPlayer player;
    private IVREntity entity;
    private Object3D monoObject;
    private Object3D leftObject;
    private Object3D rightObject;
    public PlayerObject(String name){
        this.name = name;
    }
    @Override
    public void vrReload() {
        if (entity.canCallMono())
            monoObject.reload();
        else if (entity.canCallStereo()){
            leftObject.reload();
            rightObject.reload();
        }
    }

    @Override
    public void attachEntity(IVREntity entity) {
        // Each capability flag copies only its own objects, and fields for the other mode keep
        // their earlier values.
        this.entity = entity;
        if(this.entity.canCallMono())
            monoObject = this.entity.getMonoEye();
        if (this.entity.canCallStereo()){
            leftObject = this.entity.getLeftEye();
            rightObject = this.entity.getRightEye();
        }
        // The player is read at this point, so setPlayer on the entity must come before this call
        // for start, pause and update to reach it.
        this.player = this.entity.getPlayer();
    }

    public IVREntity getEntity(){
        return entity;
    }

    @Override
    public void pause() {
        if (player != null)
            player.pause();
    }

    @Override
    public void shutdown() {
        if(player != null)
            player.shutdown();
    }

    @Override
    public void start() {
        if (player != null)
            player.start();
    }

    @Override
    public void update() {
        if(player != null)
            player.update();
    }

    @Override
    public void vrRender(Eye eye, Camera camera, Matrix4 vpMatrix, Matrix4 projMatrix, Matrix4 vMatrix, Material material) {
        // Mono takes precedence when both flags are true, and an entity that reports neither
        // renders nothing.
        if (entity.canCallMono())
            monoObject.render(camera, vpMatrix, projMatrix, vMatrix, mMMatrix, material);
        else if (entity.canCallStereo()) {
            // A monocular eye is drawn with the left object, so single-view rendering still shows
            // the stereo content.
            if ((eye.getType() == Eye.Type.LEFT || eye.getType() == Eye.Type.MONOCULAR))
            {
                leftObject.render(camera, vpMatrix, projMatrix, vMatrix, mMMatrix, material);
            }
            else if(eye.getType() == Eye.Type.RIGHT){
                rightObject.render(camera, vpMatrix, projMatrix, vMatrix, mMMatrix, material);
            }
        }
    }

    @Override
    public void vrUpdate(Eye eye, Camera camera, Matrix4 vpMatrix, Matrix4 projMatrix, Matrix4 vMatrix, Material material) {
        // Recomputes the model matrix into mMMatrix with no parent matrix. The returned flag
        // decides whether positions are pushed down to the eye objects.
        boolean modelChanged = onRecalculateModelMatrix(null);
        if (entity.canCallMono()) {
            if (modelChanged){
                monoObject.setPosition(monoObject.getPosition());
            }
            VRObjects.update(monoObject, camera, vpMatrix, projMatrix, vMatrix, mMMatrix, material);
        }
        else if(entity.canCallStereo()){
            if (modelChanged) {
                // In stereo mode, both eye objects take this object's position so that they stay
                // aligned.
                leftObject.setPosition(getPosition());
                rightObject.setPosition(getPosition());
            }
            // Only the object for the current eye is updated, so each eye object is handled on its
            // own pass.
            if ((eye.getType() == Eye.Type.LEFT || eye.getType() == Eye.Type.MONOCULAR))
            {
                VRObjects.update(leftObject, camera, vpMatrix, projMatrix, vMatrix, mMMatrix, material);
            }
            else if (eye.getType() == Eye.Type.RIGHT){
                VRObjects.update(rightObject, camera, vpMatrix, projMatrix, vMatrix, mMMatrix, material);
            }
        }
    }
}
