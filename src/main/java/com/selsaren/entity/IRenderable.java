/*
 * Defines what the VR renderer needs from an object it draws per eye: render and update passes
 * that take the eye, camera, view-projection, projection and view matrices plus a material, a
 * reload hook, and attachEntity to bind an IVREntity. ObjectType names the shapes an entity can
 * build, and its ids are the strings matched in the entity create switches.
 */
package com.selsaren.entity;

import com.google.vrtoolkit.cardboard.Eye;

import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.Material;
import org.rajawali3d.math.Matrix4;

public interface IRenderable {
    enum ObjectType{
        SPHERE("Sphere"), DOME("Dome"), PLANE("Plane"), PREVIEW_DOME("PreviewDome");
        private String id;
        private float factor1;
        private float factor2;
        boolean leftHand;

       /**
        * Every constant uses this constructor, so each one gets factor1 2.0 and factor2 1.0.
        */
       ObjectType(String id) {
            this(id, 2.0f, 1.0f);
        }

        ObjectType(String id, float factor1, float factor2) {
            this.id = id;
            this.factor1 = factor1;
            this.factor2 = factor2;
        }

        public boolean IsLeftHand() {
            return leftHand;
        }

        public float getFactor1() {
            return factor1;
        }

        public float getFactor2() {
            return factor2;
        }

        public String getId() {
            return id;
        }
    };
    void vrRender(Eye eye, Camera camera, Matrix4 vpMatrix,
                         Matrix4 projMatrix, Matrix4 vMatrix,
                         Material material);
    void vrUpdate(Eye eye, Camera camera, Matrix4 vpMatrix,
                         Matrix4 projMatrix, Matrix4 vMatrix,
                         Material material);
    void vrReload();
    void attachEntity(IVREntity entity);

}
