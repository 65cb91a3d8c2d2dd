package com.selsaren.renderer;

import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.Material;
import org.rajawali3d.math.Matrix4;

/**
 * The per-frame update the VR scene callback runs on an eye object before it is drawn: its model
 * matrix is recalculated against the parent matrix (served Rajawali's Object3D does this only
 * inside render). The camera, matrices and material are those render takes next.
 */
public final class VRObjects {

    private VRObjects() {
    }

    public static void update(Object3D object, Camera camera, Matrix4 vpMatrix, Matrix4 projMatrix,
                              Matrix4 vMatrix, Matrix4 parentMatrix, Material material) {
        object.onRecalculateModelMatrix(parentMatrix);
    }
}
