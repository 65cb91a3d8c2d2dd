/*
 * Cylinder variant that divides the horizontal texture offset by a preview scale before it is
 * normalised.
 */
package com.selsaren.primitives;

public class PreviewCylinder extends Cylinder {

    public PreviewCylinder(float height, float radius, int heightSegments, int radialSegments) {
        super(height, radius, heightSegments, radialSegments);
    }

    private float previewScale;

    @Override
    protected void adjustCoords(double[] uvVec) {
        uvVec[0] /= previewScale;
    }

    public PreviewCylinder build(int fisheyeWidth, int fisheyeHeight, double adjustment, float previewScale) {
        // Must be set before super.build, which builds the mesh and reads this value.
        this.previewScale = previewScale;
        super.build(fisheyeWidth, fisheyeHeight, adjustment);
        return this;
    }
}
