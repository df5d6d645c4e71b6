// Small stand-in for pl.aprilapps.easyphotopicker.EasyImage (library not served): opens the system
// chooser of gallery and camera, and copies the picked image to a file of the app.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class EasyImage {
    private static final int REQUEST_PICK = 4970;

    public enum ImageSource { GALLERY, CAMERA }

    public static Configuration configuration(Activity activity) {
        return new Configuration(activity);
    }

    public static void openChooserWithGallery(Activity activity, String chooserTitle, int type) {
        prefs(activity).edit().putInt("type", type).apply();
        Intent chooser = Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), chooserTitle);
        // The camera intent gets no EXTRA_OUTPUT here, so the camera answers only with its small
        // "data" bitmap; the library gives the camera an output file to write instead.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        activity.startActivityForResult(chooser, REQUEST_PICK);
    }

    // The gallery answers with a content Uri; the camera, given no output file, with a "data" bitmap.
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
                                            DefaultCallback callback) {
        // A cancelled pick returns without any callback in this stub, while the library reports a
        // cancellation through its callback's onCanceled.
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK) {
            return;
        }
        SharedPreferences prefs = prefs(activity);
        int type = prefs.getInt("type", 0);
        ImageSource source = data != null && data.getData() != null ? ImageSource.GALLERY : ImageSource.CAMERA;
        try {
            File dir = prefs.getBoolean("appExternal", false)
                    ? activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) : activity.getCacheDir();
            File file = new File(dir, "EasyImage_" + System.currentTimeMillis() + ".jpg");
            if (source == ImageSource.GALLERY) {
                copy(activity.getContentResolver().openInputStream(data.getData()), file);
                if (prefs.getBoolean("copyPublic", false)) {
                    File pub = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    pub.mkdirs();
                    copy(new FileInputStream(file), new File(pub, file.getName()));
                }
            } else {
                try (OutputStream out = new FileOutputStream(file)) {
                    ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
            }
            callback.onImagePicked(file, source, type);
        } catch (Exception e) {
            callback.onImagePickerError(e, source, type);
        }
    }

    private static void copy(InputStream in, File to) throws Exception {
        try (InputStream i = in; OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            for (int n; (n = i.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("easyimage", Context.MODE_PRIVATE);
    }

    public static class Configuration {
        private final Context context;

        private Configuration(Context context) {
            this.context = context;
        }

        // Picked images go to the app's external files folder instead of its cache folder.
        public Configuration saveInAppExternalFilesDir() {
            prefs(context).edit().putBoolean("appExternal", true).apply();
            return this;
        }

        // Pictures picked from the gallery are also copied to the public Pictures folder.
        public Configuration setCopyExistingPicturesToPublicLocation(boolean copy) {
            prefs(context).edit().putBoolean("copyPublic", copy).apply();
            return this;
        }
    }
}
