package Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.seldelio.intercommonitorb.NetworkService;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the last picture of an entrance panel from the management server. Blocks, so call it
 * off the main thread.
 */
public class ImageLoader {

    public static Bitmap GetImageSender(int entranceId) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(NetworkService.URL_SERVER + "getentranceimage&id=" + entranceId);
            urlConnection = (HttpURLConnection) url.openConnection();
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = urlConnection.getInputStream();
                Bitmap bmp = BitmapFactory.decodeStream(in);
                in.close();
                if (bmp != null)
                    return bmp;
            }
        } catch (Exception e) {
            Log.e("ImageLoader", "GetImageSender entranceId: " + entranceId, e);
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        // No picture: a plain grey placeholder, so the caller always gets a bitmap.
        Bitmap placeholder = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        placeholder.eraseColor(Color.GRAY);
        return placeholder;
    }
}
