/*
 * Wraps an IVREntity as a transformable scene item that draws either one shared object or a
 * left/right pair, depending on which the entity supports. attachEntity must run before vrReload,
 * vrUpdate or vrRender, because those methods dereference the entity and the eye objects it
 * cached. This view's own model matrix (mMMatrix) is passed to whichever eye object is updated or
 * rendered. The mono object takes priority over the stereo pair in every call.
 */
package com.selsaren.wiget;

import com.google.vrtoolkit.cardboard.Eye;
import com.selsaren.entity.IRenderable;
import com.selsaren.entity.IVREntity;

import com.selsaren.renderer.VRObjects;

import org.rajawali3d.ATransformable3D;
import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.Material;
import org.rajawali3d.math.Matrix4;

public class VRImageView extends ATransformable3D implements IRenderable {

    private IVREntity entity;
    private Object3D  monoEye;
    private Object3D  leftEye;
    private Object3D  rightEye;
    private String    imageName;

    public VRImageView(String imageName) {
        this.imageName=imageName;
    }

    @Override
    public void attachEntity(IVREntity entity) {
        this.entity=entity;
        // Both flags are checked independently, so an entity supporting both caches all three
        // objects, but the later calls use only the mono one.
        if ( this.entity.canCallMono()) {
            this.monoEye=this.entity.getMonoEye();
        }
        if ( this.entity.canCallStereo()) {
            this.leftEye=this.entity.getLeftEye();
            this.rightEye=this.entity.getRightEye();
        }
    }

    public IVREntity getEntity() {
        return entity;
    }

    @Override
    public void vrReload() {
        if ( this.entity.canCallMono() ) {
            this.monoEye.reload();
        }
        else if ( this.entity.canCallStereo() ) {
            this.leftEye.reload();
            this.rightEye.reload();
        }
    }

    @Override
    public void vrRender(Eye eye,Camera camera, Matrix4 vpMatrix, Matrix4 projMatrix, Matrix4 vMatrix, Material material) {
        if ( this.entity.canCallMono() ) {
            this.monoEye.render(camera,vpMatrix,projMatrix,vMatrix,this.mMMatrix,material);
        }
        else if ( this.entity.canCallStereo() ) {
            // A monocular eye falls back to the left-eye object, so a single-view frame still
            // shows one image of the pair.
            if (eye.getType()==Eye.Type.MONOCULAR || eye.getType()==Eye.Type.LEFT) {
                this.leftEye.render(camera, vpMatrix, projMatrix, vMatrix, this.mMMatrix, material);
            }
            else if(eye.getType()==Eye.Type.RIGHT) {
                this.rightEye.render(camera, vpMatrix, projMatrix, vMatrix, this.mMMatrix, material);
            }
        }
    }

    @Override
    public void vrUpdate(Eye eye,Camera camera,Matrix4 vpMatrix,Matrix4 projMatrix,Matrix4 vMatrix,Material material) {
        // Recomputes this view's model matrix with no parent. When it changed, setting each eye
        // object's position to its current value flags that object's own matrix for recalculation
        // before VRObjects.update runs.
        boolean itemDirty=onRecalculateModelMatrix( null );
        if ( this.entity.canCallMono() ) {
            if ( itemDirty) this.monoEye.setPosition( this.monoEye.getPosition() );
            VRObjects.update(this.monoEye, camera,vpMatrix,projMatrix,vMatrix,this.mMMatrix,material);
        }
        else if ( this.entity.canCallStereo() ) {
            if ( itemDirty) {
                this.leftEye.setPosition( this.leftEye.getPosition());
                this.rightEye.setPosition( this.rightEye.getPosition());
            }
            // Only the object for the eye now being drawn is updated, so each stereo object is
            // refreshed from its own eye pass.
            if (eye.getType()==Eye.Type.MONOCULAR || eye.getType()==Eye.Type.LEFT) {
                VRObjects.update(this.leftEye, camera, vpMatrix, projMatrix, vMatrix, this.mMMatrix, material);
            }
            else if(eye.getType()==Eye.Type.RIGHT) {
                VRObjects.update(this.rightEye, camera, vpMatrix, projMatrix, vMatrix, this.mMMatrix, material);
            }
        }
    }
}
