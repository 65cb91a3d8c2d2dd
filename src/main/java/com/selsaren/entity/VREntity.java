/*
 * Base for mono and stereo entities. It owns one Material whose texture comes from either a
 * VideoPlayer or a ViewTexture, never both. Subclasses call these setters first and then bind the
 * material to their geometry.
 */
package com.selsaren.entity;

import com.selsaren.player.VideoPlayer;
import com.selsaren.wiget.ViewTexture;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.ATexture;

public abstract class VREntity implements IVREntity {
    protected String name;
    protected VideoPlayer player;
    protected ViewTexture viewTexture;
    protected Material material;
    public VREntity(String name){
        this.name = name;
        material = new Material();
        // A color influence of 0 keeps the material's color out of the output, so what is drawn
        // comes from the texture.
        material.setColorInfluence(0.0f);
    }

    public String getName() {
        return name;
    }

    @Override
    public VideoPlayer getPlayer() {
        return player;
    }

    @Override
    public ViewTexture getViewTexture() {
        return viewTexture;
    }

    @Override
    public void setPlayer(VideoPlayer player) {
        // setPlayer and setViewTexture exclude each other: once a view texture is set, attaching a
        // player throws, and the reverse also holds.
        if (viewTexture != null)
            throw new RuntimeException("This is a view Entity");
        // A null player is ignored, and any earlier player stays in place. A new player's texture
        // replaces the earlier player's.
        if (player != null) {
            if (this.player != null) {
                material.removeTexture(this.player.getTexture());
            }
            this.player = player;
            try {
                // If adding the texture fails, the TextureException is only printed, and the
                // player stays assigned.
                material.addTexture(player.getTexture());
            } catch (ATexture.TextureException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setViewTexture(ViewTexture viewTexture){
        if (player != null)
            throw new RuntimeException("This is a Video Entity");
        // A null view texture is ignored. Otherwise the field is assigned after addTexture, even
        // when adding throws.
        if (viewTexture != null) {
            try {
                material.addTexture(viewTexture.getTexture());
            } catch (ATexture.TextureException e) {
                e.printStackTrace();
            }
            this.viewTexture = viewTexture;
        }
    }
}
