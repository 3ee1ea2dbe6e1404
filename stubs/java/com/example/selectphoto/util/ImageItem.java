// Stand-in for the photo picker module's ImageItem: one picked photo (id, file path, bitmap).
package com.example.selectphoto.util;

import android.graphics.Bitmap;

public class ImageItem {

    public String imageId;
    private String imagePath;
    private Bitmap bitmap;

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
