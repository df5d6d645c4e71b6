// Small stand-in for pl.aprilapps.easyphotopicker.DefaultCallback (EasyImage, not served): what
// EasyImage.handleActivityResult reports a picked image or a failure to.
package pl.aprilapps.easyphotopicker;

import java.io.File;

public abstract class DefaultCallback {

    public abstract void onImagePicked(File imageFile, EasyImage.ImageSource source, int type);

    public abstract void onImagePickerError(Exception e, EasyImage.ImageSource source, int type);
}
