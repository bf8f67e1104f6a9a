package Utils;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The surface a camera preview is drawn on.
 */
public class CameraPreview extends SurfaceView {
    public CameraPreview(Context context) {
        super(context);
    }
}
