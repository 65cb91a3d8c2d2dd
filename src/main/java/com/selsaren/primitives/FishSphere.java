package com.selsaren.primitives;

public class FishSphere extends CustomArcFace {

    protected double[] sphereVec;

    /**
     * setupType runs inside this constructor, before subclass fields are initialised.
     */
    public FishSphere(float radius, int segmentsW, int segmentsH, float lonSweep, float latSweep, int pType) {
        super(radius, segmentsW, segmentsH, lonSweep, latSweep);
        setupType(pType);
    }

    public native void CamMapUV(double sphereVec[], double uvVec[]);

    public native void SelectType(int pType);


    static {
        // Runs on class initialisation, and a missing library throws UnsatisfiedLinkError there.
        System.loadLibrary("fishLen");
    }

    /**
     * SelectType and sphereVec must come before buildMesh, which calls CamMapUV per vertex.
     */
    protected void setupType(int pType) {
        //Select projection type
        SelectType(pType);

        sphereVec = new double[3];

        //Build the mesh
        buildMesh();
    }

    @Override
    protected void mapToUv(double spherePos[], double[] uvVec){

        // Set spherical coordinates from basic geometry (y up, z front)
        sphereVec[0] = -spherePos[0];
        sphereVec[1] = -spherePos[1];
        sphereVec[2] =  spherePos[2];

        //Use the native function to convert sphere coordinates to UVs,
        //the results are stored in uvVec

        CamMapUV(sphereVec, uvVec);
    }
}
