/*
 * Declares one callback with no arguments, onClickRender, for listeners to implement.
 */
package com.selsaren.renderer;

public interface OnClickRenderListener {
    void onClickRender();
}
