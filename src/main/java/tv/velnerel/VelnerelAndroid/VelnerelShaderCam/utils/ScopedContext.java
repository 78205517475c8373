package tv.velnerel.VelnerelAndroid.VelnerelShaderCam.utils;

import android.content.Context;

/**
 * the context that SimpleShaderActivity was built in
 */
public class ScopedContext {

    private final Context mContext;

    public ScopedContext(Context context) {
        mContext = context;
    }
}
