/*
 * Holds a named Rajawali texture built from a bitmap. setBitmap creates the texture, and
 * updateBitmap later copies a new bitmap into that same texture object and hands it to the
 * TextureManager to replace.
 */
package com.selsaren.wiget;

import android.graphics.Bitmap;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.materials.textures.TextureManager;

public class ViewTexture {

    private Bitmap           bitmap;
    private ATexture         texture;
    private String           textureName;

    public ViewTexture(String name) {
        this.textureName=name;
    }

    public ATexture getTexture() {
        return texture;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap=bitmap;
        this.texture = new Texture(textureName, this.bitmap);
    }

    public void updateBitmap(Bitmap bitmap) {
        // Does nothing until setBitmap has run, since the texture is only created there.
        if ( this.bitmap!=null) {
            texture.setFrom(new Texture(textureName,bitmap));
            TextureManager.getInstance().replaceTexture(texture);
        }
    }
}
