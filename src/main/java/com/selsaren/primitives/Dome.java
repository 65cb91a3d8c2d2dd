/*
 * Dome over the top of a sphere whose texture coordinates sample a full disc of a circular fisheye
 * image. As in Cylinder, latitudeAt and longitudeAt record the current row and column for mapToUv.
 * build must set the image size and scale factors before buildMesh runs. Row 0 is the pole at the
 * top, and lonSweep 2 takes the columns round a full turn.
 */
package com.selsaren.primitives;

public class Dome extends CustomArcFace {

    public Dome(float radius, int segmentsW, int segmentsH) {
        super(radius, segmentsW, segmentsH, 2.0f, .6111111f);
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
        latScaleFactor = FOVY_DOUBLED / widthSegments;
        lonScaleFactor = FOCAL_DISTANCE / heightSegments;
        part3 = 0.0;
        part4 = FOCAL_DISTANCE;
        part2 = part4 - part3;
        part1 = 2 * Math.PI * part4;
    }

    @Override
    protected double latitudeAt(double latNumber) {
        currentLatitude = latNumber;
        // Row 0 returns π/2, so the first row collapses to the top point; later rows step down by
        // π·latSweep/heightSegments.
        return (Math.PI / 2) - ((latNumber / heightSegments + 0.0) * (Math.PI)) * latSweep;
    }

    protected void adjustCoords(double[] uvVec) {
    }

    @Override
    protected void mapToUv(double spherPos[], double[] uvVec) {

        double x = (latScaleFactor * currentLongitude);
        // Distance from the image centre grows from 0 at row 0 to half the image height at the
        // last row. The pole therefore maps to uv (0.5, 0.5) for any adjustment, which scales
        // offsets from that centre.
        double y = (lonScaleFactor * currentLatitude);
        double fx = polarX(x, y, part1, part2, part3, part4);
        double fy = polarY(x, y, part1, part2, part3, part4);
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
        return (longitudeNumber / widthSegments) * (Math.PI) * lonSweep;
    }

    public Dome build(int fisheyeWidth, int fisheyeHeight, double adjustment) {
        this.fisheyeWidth = fisheyeWidth;
        this.fisheyeHeight = fisheyeHeight;
        this.adjustment = adjustment;
        setupFishEye();
        buildMesh();
        return this;
    }
}
