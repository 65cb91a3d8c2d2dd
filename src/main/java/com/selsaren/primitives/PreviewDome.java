/*
 * Dome variant that narrows or widens the horizontal texture offset by dividing it by a preview
 * scale.
 */
package com.selsaren.primitives;

public class PreviewDome extends Dome {

    private float previewScale;

    public PreviewDome(float radius, int segmentsW, int segmentsH) {
        super(radius, segmentsW, segmentsH);
    }


    @Override
    protected void adjustCoords(double[] uvVec) {
        uvVec[0] /= previewScale;
    }

    public PreviewDome build(int fisheyeWidth, int fisheyeHeight, double adjustment, float previewScale) {
        // Assigned first because super.build triggers adjustCoords.
        this.previewScale = previewScale;
        super.build(fisheyeWidth, fisheyeHeight, adjustment);
        return this;
    }
}
