/*
 * Holds two separate objects, one per eye, built as the left and right forms of a stereo sphere,
 * and applies the shared VREntity material to both. Only the Sphere id builds geometry; Dome and
 * Plane build nothing. Every setter here needs create with Sphere to have run first.
 */
package com.selsaren.entity;

import com.selsaren.player.VideoPlayer;
import com.selsaren.primitives.StereoSphere;

import org.rajawali3d.Object3D;

public class StereoEntity extends VREntity{
    private Object3D leftEye;
    private Object3D rightEye;
    public StereoEntity(String name){
        super(name);
    }

    @Override
    public boolean canCallMono() {
        return false;
    }

    @Override
    public boolean canCallStereo() {
        return true;
    }

    @Override
    public IVREntity create(IRenderable.ObjectType type) {
        switch (type.getId()){
            case "Sphere":
                // build(true) yields the left-eye object and build(false) the right one. Each gets
                // its own sphere of radius 1 with 36 by 36 segments.
                leftEye = new StereoSphere(1.0f, 36, 36).build(true);
                rightEye = new StereoSphere(1.0f, 36, 36).build(false);
                break;
            case "Dome":
                break;
            case "Plane":
                break;
        }
        return this;
    }


    @Override
    public Object3D getLeftEye() {
        return leftEye;
    }

    @Override
    public Object3D getMonoEye() {
        return null;
    }

    @Override
    public Object3D getRightEye() {
        return rightEye;
    }

    @Override
    public void setBackFace(boolean backFace) {
        leftEye.setBackSided(backFace);
        rightEye.setBackSided(backFace);
    }

    @Override
    public void setEnableDepthTest(boolean enableDepthTest) {
        leftEye.setDepthTestEnabled(enableDepthTest);
        rightEye.setDepthTestEnabled(enableDepthTest);
    }

    @Override
    public void setPlayer(VideoPlayer player) {
        // Both eyes share one material, so the single texture added by VREntity shows in each eye.
        super.setPlayer(player);
        leftEye.setMaterial(material);
        rightEye.setMaterial(material);
    }
}
