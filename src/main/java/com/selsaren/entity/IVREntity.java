/*
 * Contract for a video or view-textured shape: create builds the geometry for an ObjectType and
 * returns the same entity. After that, the eye getters, texture setters and face and depth
 * switches act on that geometry.
 */
package com.selsaren.entity;

import com.selsaren.player.VideoPlayer;
import com.selsaren.wiget.ViewTexture;

import org.rajawali3d.Object3D;

/**
 * video/image wiget.
 */
public interface IVREntity {
    Object3D getMonoEye();
    Object3D getLeftEye();
    Object3D getRightEye();
    boolean canCallMono();
    boolean canCallStereo();
    IVREntity create(IRenderable.ObjectType type);
    VideoPlayer getPlayer();
    void setPlayer(VideoPlayer player);
    ViewTexture getViewTexture();
    void setViewTexture(ViewTexture viewTexture);
    void setBackFace(boolean backFace);
    void setEnableDepthTest(boolean enableDepthTest);
}
