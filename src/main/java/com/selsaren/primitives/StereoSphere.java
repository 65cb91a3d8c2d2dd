/*
 * Sphere whose texture coordinates are replaced by build so that it samples one half of a
 * side-by-side stereo image.
 */
package com.selsaren.primitives;

import org.rajawali3d.Geometry3D;
import org.rajawali3d.primitives.Sphere;

public class StereoSphere extends Sphere {
    private int segmentsU;
    private int segmentsV;

    public StereoSphere(float radius, int segmentsW, int segmentsH) {
        this(radius, segmentsW, segmentsH, true);
    }

    public StereoSphere(float radius, int segmentsW, int segmentsH, boolean createUVs) {
        super(radius, segmentsW, segmentsH, createUVs);
        segmentsU = segmentsW;
        segmentsV = segmentsH;
    }



    private boolean flipU;
    public StereoSphere build(boolean isLeftEye){
        final Geometry3D geometry = this.getGeometry();
        // One u,v pair per grid point; each row runs u from segmentsU down to 0, so its first
        // entry gets u 1 before halving.
        float textureCoordsData[] = new float[(segmentsV + 1) * (segmentsU + 1) * 2];
        int t = 0, u, v;
        float tmp;
        for (v = 0; v <= segmentsV; ++v) {
            for (u = segmentsU; u >= 0; --u) {
                tmp = (float) u / (float) segmentsU;
                if (isLeftEye) {
                    // The left eye keeps u in 0..0.5 and the right eye in 0.5..1; with segmentsU 4
                    // and u 3, left gets 0.375 and right 0.875. flipU mirrors u within the half.
                    textureCoordsData[t++] = ((flipU) ? 1 - tmp : tmp) * 0.5f;
                } else {
                    textureCoordsData[t++] = ((flipU) ? 1 - tmp : tmp) * 0.5f + 0.5f;
                }
                textureCoordsData[t++] = (float) v / (float) segmentsV;
            }
        }
        geometry.setTextureCoords(textureCoordsData, true);
        return this;
    }
}
