/*
 * Callbacks a VR scene item implements: reload, plus vrUpdate and vrRender, each given the camera,
 * the combined, projection and view matrices, and a material.
 */
package org.rajawali3d.scene;

import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.Material;
import org.rajawali3d.math.Matrix4;

public interface IVRFrameCallback {
    void reload();
	void vrUpdate(Camera camera,  Matrix4 vpMatrix, Matrix4 projMatrix, Matrix4 vMatrix, Material material);
    void vrRender(Camera camera,  Matrix4 vpMatrix, Matrix4 projMatrix, Matrix4 vMatrix, Material material);
}
