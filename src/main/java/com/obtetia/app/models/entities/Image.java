/*
 * Serializable pair of paths to a full-size image and its thumbnail. Copies are made with the copy
 * constructor, which clone calls, and equality and hashing look only at the full-size path.
 */
package com.obtetia.app.models.entities;

import java.io.Serializable;

public class Image implements Serializable {

    // The value Java derived before hashCode was added, so saved data files still load.
    static final long serialVersionUID = 2349945593363169459L;

    private String regularImagePath;
    private String thumbnailPath;

    public Image() {
    }

    public Image(String regularImagePath, String thumbnailPath) {
        this.regularImagePath = regularImagePath;
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * Copies both path strings; the given image must be non-null.
     */
    public Image(Image image) {
        this.regularImagePath = image.getRegularImagePath();
        this.thumbnailPath = image.getThumbnailPath();
    }

    public String getRegularImagePath() {
        return regularImagePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setRegularImagePath(String regularImagePath) {
        this.regularImagePath = regularImagePath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    @Override
    public Image clone() {
        return new Image(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Image image = (Image) o;

        // Two images with the same full-size path are equal even if their thumbnails differ; two
        // null paths also match.
        if (regularImagePath != null ? !regularImagePath.equals(image.getRegularImagePath()) : image.getRegularImagePath() != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses only the full-size path, matching equals; a null path hashes to 0.
        return regularImagePath != null ? regularImagePath.hashCode() : 0;
    }
}
