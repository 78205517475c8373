/*
 * Extends the shadercam CameraRenderer and passes its constructor arguments straight through. It
 * keeps a tile amount, starting at 1.0, that setTileAmount replaces.
 */
package tv.velnerel.VelnerelAndroid.VelnerelShaderCam;

import android.content.Context;
import android.graphics.SurfaceTexture;

import com.androidexperiments.shadercam.gl.CameraRenderer;

public class SuperAwesomeRenderer extends CameraRenderer {

    private float mTileAmount = 1.0f;

    public SuperAwesomeRenderer(Context context, SurfaceTexture surfaceTexture, int width, int height)
    {
        super(context, surfaceTexture, width, height);
    }

    public void setTileAmount(float amount)
    {
        mTileAmount = amount;
    }


}
