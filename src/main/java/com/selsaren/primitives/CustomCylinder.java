/*
 * Builds a straight open cylinder mesh whose vertices lie on a circle of the given radius,
 * stepping down from +height/2 to -height/2 row by row. Texture coordinates come from the
 * subclass's mapToUv, using arc angles from latitudeAt and longitudeAt. The arc point in sphereVec
 * is passed to mapToUv only and never becomes a vertex. Both sweeps are clamped to 0..2 in the
 * constructor.
 */
package com.selsaren.primitives;

import org.rajawali3d.Object3D;

public abstract class CustomCylinder extends Object3D {

    protected int heightSegments;
    protected int radialSegments;
    private float radius;
    private float height;
    protected float latSweep;

    protected float sweep;

    public CustomCylinder(float height, float radius, int heightSegments, int radialSegments, float sweep, float latSweep) {
        if (latSweep < 0)
            latSweep = 0;
        if (latSweep > 2)
            latSweep = 2;
        if (sweep < 0)
            sweep = 0;
        if (sweep > 2)
            sweep = 2;

        this.height = height;
        this.radius = radius;
        this.heightSegments = heightSegments;
        this.radialSegments = radialSegments;
        this.sweep = sweep;
        this.latSweep = latSweep;
    }

    /**
     * Maps the row index onto -π/2..π/2 scaled by latSweep; the result feeds only the arc point
     * given to mapToUv.
     */
    protected double latitudeAt(double latNumber) {
        return (-(Math.PI / 2) + ((latNumber / heightSegments) * (Math.PI))) * latSweep;
    }

    protected void buildMesh() {
        // Each row has radialSegments + 1 columns: the last column repeats the first position at
        // angle 2π, so the seam can carry its own texture coordinates.
        int numVertices = (0 + radialSegments - 0 + 1) * (heightSegments + 1);
        int numIndices = ((0 + radialSegments - 0) * 2) * heightSegments * 3;
        float vertices[] = new float[(numVertices) * 3];
        int indices[] = new int[numIndices];
        float textureCoords[] = new float[(numVertices) * 2];

        int v = 0, i = 0;
        int index = 0;
        final double sphereVec[] = new double[3];
        final double uvVec[] = new double[2];

        for (int lat = 0; lat <= heightSegments; lat++) {

            double theta1 = latitudeAt(lat);

            float xSiSwCosTh = -radius * (float) Math.cos(theta1);

            // Row 0 sits at +height/2 and the last row at -height/2; height 2 with 4 rows puts row
            // 1 at 0.5.
            float y1 = height / 2 - height * ((float) lat / heightSegments);

            for (int lon = 0; lon <= radialSegments - 0; lon++) {

                double theta2 = longitudeAt(lon + 0);
                float x2 = (float) Math.sin(theta2) * xSiSwCosTh;
                float y2 = radius * (float) Math.sin(theta1);
                float z2 = (float) Math.cos(theta2) * xSiSwCosTh;

                sphereVec[0] = x2;
                sphereVec[1] = y2;
                sphereVec[2] = z2;

                // Vertices lie on a straight cylinder, texture coordinates come from the arc position
                float triTheta = (2 * (float) Math.PI * lon) / (0 + radialSegments - 0);
                float triX = radius * (float) Math.cos(triTheta);
                float triY = y1;
                float triZ = radius * (float) Math.sin(triTheta);

                vertices[v++] = triX;
                vertices[v++] = triY;
                vertices[v++] = triZ;

                mapToUv(sphereVec, uvVec);

                textureCoords[index++] = (float) uvVec[0];
                textureCoords[index++] = (float) uvVec[1];

                // Each vertex after the first row and column closes the cell above-left of it.
                // With radialSegments 4 (stride 5), lat 1 and lon 1 give a=6, b=5, c=0, d=1, and
                // the triangles a,b,c and a,c,d.
                if (lat > 0 && lon > 0) {
                    int a = (0 + radialSegments - 0 + 1) * (lat) + lon;
                    int b = (0 + radialSegments - 0 + 1) * (lat) + lon - 1;
                    int c = (0 + radialSegments - 0 + 1) * (lat - 1) + lon - 1;
                    int d = (0 + radialSegments - 0 + 1) * (lat - 1) + lon;

                    indices[i++] = a;
                    indices[i++] = b;
                    indices[i++] = c;

                    indices[i++] = a;
                    indices[i++] = c;
                    indices[i++] = d;
                }
            }
        }

        setData(vertices, null, textureCoords, null, indices, true);
    }

    protected abstract void mapToUv(double sphereVec[], double[] uvVec);

    protected double longitudeAt(double longitudeNumber) {
        // Same mapping as CustomArcFace.longitudeAt, over radialSegments columns and scaled by
        // sweep.
        return (-(longitudeNumber / radialSegments) * (Math.PI) + (Math.PI / 2)) * sweep;
    }
}
