/*
 * Builds a triangulated grid patch of a sphere surface whose texture coordinates come from a
 * subclass. buildMesh walks rows by latitude and columns by longitude. It calls latitudeAt once
 * per row and longitudeAt once per column, then mapToUv for each vertex, so subclasses can record
 * grid indices in those hooks and read them in mapToUv. The sweep values set in the constructor
 * scale both angle ranges.
 */
package com.selsaren.primitives;

import org.rajawali3d.Object3D;

/**
 * Generate an arc face surface using GL_TRIANGLES.
 *
 * radius - Radius of the arc,
 * widthSegments - Integer, Number of segments along the x-axis (longitudes)
 * heightSegments - Integer, Number of segments along the y-axis (latitudes)
 * lonSweep - Longitude sweep - |1 = 180 degrees| clamped to 0..2
 * latSweep - Latitude sweep  - |1 = 180 degrees| clamped to 0..2
 */


public abstract class CustomArcFace extends Object3D {

    protected int widthSegments;
    protected int heightSegments;
    protected float radius;
    protected float lonSweep;
    protected float latSweep;
    protected ArcType arcType;


    public enum ArcType {
        SPHERE,
        CYLINDER
    }


    /**
     * Sweeps outside 0..2 are clamped, so latSweep 2.5 becomes 2 and -1 becomes 0; radius and
     * segment counts are stored without checks.
     */
    public CustomArcFace(float radius, int widthSegments, int heightSegments, float lonSweep, float latSweep) {
        if (latSweep < 0)
            latSweep = 0;
        if (latSweep > 2)
            latSweep = 2;
        if (lonSweep < 0)
            lonSweep = 0;
        if (lonSweep > 2)
            lonSweep = 2;


        this.radius = radius;
        this.widthSegments = widthSegments;
        this.heightSegments = heightSegments;
        this.lonSweep = lonSweep;
        this.latSweep = latSweep;
    }

    /**
     * Maps row 0..heightSegments linearly onto -π/2..π/2 and scales the result by latSweep; with
     * heightSegments 4 and latSweep 1, row 1 gives -π/4.
     */
    protected double latitudeAt(double latNumber) {
        return (-(Math.PI / 2) + ((latNumber / heightSegments) * (Math.PI))) * latSweep;
    }

    protected void buildMesh() {
        // One vertex per grid corner and six indices, two triangles, per cell; widthSegments 2 and
        // heightSegments 1 give 6 vertices and 12 indices.
        int numVertices = (widthSegments + 1) * (heightSegments + 1);
        int numIndices = (widthSegments * 2) * heightSegments * 3;
        float vertices[] = new float[(numVertices) * 3];
        float textureCoords[] = new float[(numVertices) * 2];
        int indices[] = new int[numIndices];

        int v = 0, t = 0, i = 0;
        // Reused for every vertex, so mapToUv must read and write them within the call.
        final double sphereVec[] = new double[3];
        final double uvVec[] = new double[2];

        for (int lat = 0; lat <= heightSegments; lat++) {

            double theta1 = latitudeAt(lat);

            float xSiSwCosTh = -radius * (float) Math.cos(theta1);

            for (int lon = 0; lon <= widthSegments; lon++) {
                double theta2 = longitudeAt(lon);
                float x2 = xSiSwCosTh * (float) Math.sin(theta2);
                float y2 = (float) Math.sin(theta1) * radius;
                float z2 = xSiSwCosTh * (float) Math.cos(theta2);


                vertices[v++] = x2;
                vertices[v++] = y2;
                vertices[v++] = z2;


                sphereVec[0] = x2;
                sphereVec[1] = y2;
                sphereVec[2] = z2;

                mapToUv(sphereVec, uvVec);

                textureCoords[t++] = (float) uvVec[0];
                textureCoords[t++] = (float) uvVec[1];

            }
        }

        for (int lat = 0; lat < heightSegments; lat++) {
            for (int lon = 0; lon < widthSegments; lon++) {
                int vLat = lat;
                int vLon = lon;

                // The row stride is widthSegments + 1; for cell (0,0) with widthSegments 2 the
                // triangles are 0,3,1 and 3,4,1.
                indices[i++] = (short) ((vLat * (widthSegments + 1)) + vLon);
                indices[i++] = (short) (((vLat + 1) * (widthSegments + 1)) + vLon);
                indices[i++] = (short) (((vLat * (widthSegments + 1)) + vLon) + 1);

                indices[i++] = (short) (((vLat + 1) * (widthSegments + 1)) + vLon);
                indices[i++] = (short) ((((vLat + 1) * (widthSegments + 1)) + vLon) + 1);
                indices[i++] = (short) (((vLat * (widthSegments + 1)) + vLon) + 1);
            }
        }
        setData(vertices, null, textureCoords, null, indices, true);
    }

    protected abstract void mapToUv(double sphereVec[], double[] uvVec);

    /**
     * Runs from π/2·lonSweep at column 0 down to -π/2·lonSweep at the last column.
     */
    protected double longitudeAt(double longitudeNumber) {
        return (-(longitudeNumber / widthSegments) * (Math.PI) + (Math.PI / 2)) * lonSweep;
    }

    public void setArcType(ArcType arcType) {
        this.arcType = arcType;
    }
}
