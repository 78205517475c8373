package tv.velnerel.VelnerelAndroid.VelnerelShaderCam.utils;

import java.io.File;
import java.io.IOException;

public class RNFileUtils {

    /**
     * the path of name + extension inside directory, which is made when it is missing
     */
    public static String getOutputFilePath(File directory, String name, String extension) throws IOException {
        // An existing directory is reused. If mkdirs fails, for example because a file already
        // sits at that path, this throws.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("could not make directory " + directory);
        }
        return new File(directory, name + extension).getPath();
    }
}
