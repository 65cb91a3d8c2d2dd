package com.selsaren.renderer;

import org.rajawali3d.cameras.Camera;

/**
 * The scene camera of the VR renderers: besides Rajawali's camera it carries whether it draws
 * stereo (one view per eye) or mono, which VRRenderer hands to its native render each frame.
 */
public class VRCamera extends Camera {
    private boolean vrEnabled;

    public void setVREnabled(boolean enabled) {
        vrEnabled = enabled;
    }

    public boolean getVREnabled() {
        return vrEnabled;
    }
}
