/*
 * Builds one Object3D that stands in for both eyes and binds the material inherited from VREntity
 * to it. create must run first, because every setter here dereferences monoEye and would throw
 * NullPointerException while it is still null.
 */
package com.selsaren.entity;

import com.selsaren.player.VideoPlayer;
import com.selsaren.primitives.Dome;
import com.selsaren.primitives.PreviewDome;
import com.selsaren.wiget.ViewTexture;

import org.rajawali3d.Object3D;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.primitives.Sphere;

public class MonoEntity extends VREntity {
    private Object3D monoEye;
    private float width;
    private float height;
    public MonoEntity(String name){
        super(name);
    }
    /**
     * width and height are used only for the PreviewDome aspect ratio in create.
     */
    public MonoEntity(String name, float width, float height){
        super(name);
        this.width = width;
        this.height = height;
    }
    @Override
    public boolean canCallMono() {
        return true;
    }

    @Override
    public boolean canCallStereo() {
        return false;
    }

    @Override
    public IVREntity create(IRenderable.ObjectType type) {
        // Matches on the ObjectType id string. Each of the four ids replaces monoEye with new
        // geometry, so a second create call drops the earlier shape along with any material set on
        // it.
        switch (type.getId()){
            case "Sphere":
                monoEye = new Sphere(1.0f, 36, 36);
                break;
            case "Dome":
                monoEye = new Dome(1.0f, 72, 72).build(1440, 1440, 1.0);
                break;
            case "Plane":
                monoEye = new Plane(1.0f, 1.0f, 1, 1);
                break;
            case "PreviewDome":
                // The aspect ratio is width / height: for a 1920 by 1080 entity that is 1920 /
                // 1080 ≈ 1.78.
                monoEye = new PreviewDome(1.0f, 72, 72).build(1440, 1440, 1.0, width / height);
                break;
        }
        return this;
    }

    @Override
    public Object3D getLeftEye() {
        // A mono entity has no per-eye objects, so both eye getters return null; PlayerObject
        // reads getMonoEye instead because canCallMono is true.
        return null;
    }

    @Override
    public Object3D getMonoEye() {
        return monoEye;
    }

    @Override
    public Object3D getRightEye() {
        return null;
    }

    @Override
    public void setBackFace(boolean backFace){
        monoEye.setBackSided(backFace);
    }

    @Override
    public void setEnableDepthTest(boolean enableDepthTest) {
        monoEye.setDepthTestEnabled(enableDepthTest);
    }

    @Override
    public void setPlayer(VideoPlayer player) {
        super.setPlayer(player);
        // VREntity has just added the player's texture to this same material, and setting it here
        // binds that material to monoEye.
        monoEye.setMaterial(material);
    }

    @Override
    public void setViewTexture(ViewTexture viewTexture) {
        super.setViewTexture(viewTexture);
        monoEye.setMaterial(material);
    }
}
