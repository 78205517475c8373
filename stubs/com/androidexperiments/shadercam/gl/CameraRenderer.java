/*
 * Stand-in for the shadercam camera renderer, which no registry serves: it keeps what it is
 * given and draws nothing.
 */
package com.androidexperiments.shadercam.gl;

import android.content.Context;
import android.graphics.SurfaceTexture;

public class CameraRenderer {
    protected final Context mContext;
    protected final SurfaceTexture mSurfaceTexture;
    protected final int mSurfaceWidth;
    protected final int mSurfaceHeight;

    public CameraRenderer(Context context, SurfaceTexture surfaceTexture, int width, int height) {
        mContext = context;
        mSurfaceTexture = surfaceTexture;
        mSurfaceWidth = width;
        mSurfaceHeight = height;
    }
}
