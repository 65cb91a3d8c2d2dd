/*
 * Cylinder mesh whose texture coordinates sample a ring of a circular fisheye image. latitudeAt
 * and longitudeAt record the current row and column. mapToUv turns them into polar coordinates:
 * the column sets the angle around the image centre and the row sets the distance from it. build
 * stores the image size and derives the scale factors before building the mesh, and the object has
 * no geometry until build runs.
 */
package com.selsaren.primitives;

public class Cylinder extends CustomCylinder {

    public Cylinder(float height, float radius, int heightSegments, int radialSegments) {
        super(height, radius, heightSegments, radialSegments, 2.0f, .6111111f);
    }


    private double currentLatitude;
    private double currentLongitude;
    private int fisheyeWidth;
    private int fisheyeHeight;
    private double latScaleFactor;
    private double lonScaleFactor;
    private double adjustment;
    private double part1;
    private double part2;
    private double part3;
    private double part4;

    private double polarX(double theta, double r, double part1, double part2, double part3, double part4) {
        return (r / part2 * (part4 - part3) + part3) * Math.cos((theta / part1) * 2 * Math.PI);
    }

    private double polarY(double theta, double r, double part1, double part2, double part3, double part4) {
        return (r / part2 * (part4 - part3) + part3) * Math.sin((theta / part1) * 2 * Math.PI);
    }

    private void setupFishEye() {
        double FOVY_DOUBLED = fisheyeHeight * Math.PI;
        double FOCAL_DISTANCE = fisheyeHeight / 2.0;
        // With part3 at 0 the polar helpers reduce to r·cos(2π·theta/part1), and
        // latScaleFactor/part1 equals 1/radialSegments, so column lon maps to angle
        // 2π·lon/radialSegments.
        latScaleFactor = FOVY_DOUBLED / radialSegments;
        lonScaleFactor = FOCAL_DISTANCE / heightSegments;
        part3 = 0.0;
        part4 = FOCAL_DISTANCE;
        part2 = part4 - part3;
        part1 = 2 * Math.PI * part4;
    }

    @Override
    protected double latitudeAt(double latNumber) {
        currentLatitude = latNumber;
        return (Math.PI / 2) - ((latNumber / heightSegments + 0.0) * (Math.PI)) * latSweep;
    }

    /**
     * Hook for subclasses; it sees offsets in image pixels before they are scaled to 0..1.
     */
    protected void adjustCoords(double[] uvVec) {
    }

    @Override
    protected void mapToUv(double sphereVec[], double[] uvVec) {

        double x = (latScaleFactor * currentLongitude);
        double y = (lonScaleFactor * currentLatitude) * 0.7;
        // The radius runs from 0.3 of half the image height at row 0 to the full half height at
        // the last row. With image height 1000, width 2000 and adjustment 1, the last row at
        // column 0 gives r 500 and uv (0.75, 0.5).
        double r = y + 0.3 * heightSegments * lonScaleFactor;
        double fx = polarX(x, r, part1, part2, part3, part4);
        double fy = polarY(x, r, part1, part2, part3, part4);
        uvVec[0] = fx;
        uvVec[1] = fy;
        adjustCoords(uvVec);
        uvVec[0] /= (fisheyeWidth / 2.0);
        uvVec[1] /= (fisheyeHeight / 2.0);
        uvVec[0] = (adjustment * uvVec[0] + 1.0) * 0.5;
        uvVec[1] = (adjustment * uvVec[1] + 1.0) * 0.5;
    }

    @Override
    protected double longitudeAt(double longitudeNumber) {
        currentLongitude = longitudeNumber;
        return (longitudeNumber / radialSegments) * (Math.PI) * sweep;
    }

    public Cylinder build(int fisheyeWidth, int fisheyeHeight, double adjustment) {
        this.fisheyeWidth = fisheyeWidth;
        this.fisheyeHeight = fisheyeHeight;
        this.adjustment = adjustment;
        setupFishEye();
        buildMesh();
        return this;
    }
}
