/*
 * Sphere mesh textured from one half of a side-by-side stereo image: construction only selects the
 * projection, and build picks the eye and builds the mesh.
 */
package com.selsaren.primitives;

public class StereoFishShpere extends FishSphere  {

    // The mesh is built later by build(boolean)
    @Override
    protected void setupType(int pType) {
        SelectType(pType);
        sphereVec = new double[3];
    }

    private boolean leftEye;

    public StereoFishShpere(float radius, int segmentsW, int segmentsH, float lonSweep, float latSweep, int pType) {
        super(radius, segmentsW, segmentsH, lonSweep, latSweep, pType);
    }

    @Override
    protected void mapToUv(double[] spherePos, double[] uvVec) {
        // Squeezes the projected u into one half, so 0.4 becomes 0.2 for the left eye and 0.7 for
        // the right eye.
        super.mapToUv(spherePos, uvVec);
        if (leftEye) {
            uvVec[0] /= 2.0;
        } else {
            uvVec[0] = uvVec[0] / 2.0 + 0.5;
        }
    }

    public StereoFishShpere build(boolean forLeftEye){
        this.leftEye = forLeftEye;
        buildMesh();
        return this;
    }
}
