/*
 * Serializable draft of a new item: title, description, category, raw picture bytes with
 * thumbnails, and a tag language, all edited through setters. The getters for title, description
 * and pictures replace null with an empty value and store it back, so equals and callers can
 * compare without null checks. isEmpty treats the draft as blank when title, description and
 * pictures are all null or empty. convertIntoItem builds an Item from the title and description
 * only, and clone and the copy constructor share the picture lists with the source.
 */
package com.obtetia.app.models.application;

import com.obtetia.app.models.entities.Category;
import com.obtetia.app.models.entities.Image;
import com.obtetia.app.models.entities.Item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddItemForm implements Serializable {
    public static enum UpdateType {GLOBAL}
    static final long serialVersionUID = 545805L;

    private String itemTitle;
    private String itemDescription;
    private Category itemCategory;
    private List<byte[]> itemRawPictures;
    private List<byte[]> itemRawPicturesThumbnails;
    private String tagLanguage;

    /**
     * Starts blank, with empty strings and empty lists and with category and tag language null, so
     * isEmpty is true.
     */
    public AddItemForm() {
        itemTitle = "";
        itemDescription = "";
        itemCategory = null;
        this.itemRawPictures = new ArrayList<byte[]>();
        this.itemRawPicturesThumbnails = new ArrayList<byte[]>();
        tagLanguage = null;
    }

    /**
     * Stores the given lists by reference, without copying. A null title, description or picture
     * list is replaced later by its getter, but null thumbnails stay null.
     */
    public AddItemForm(String itemTitle, String itemDescription, Category itemCategory,
                  List<byte[]> itemPictures, List<byte[]> itemRawPicturesThumbnails,
                       String tagLanguage) {
        this.itemTitle = itemTitle;
        this.itemDescription = itemDescription;
        this.itemCategory = itemCategory;
        this.itemRawPictures = itemPictures;
        this.itemRawPicturesThumbnails = itemRawPicturesThumbnails;
        this.tagLanguage = tagLanguage;
    }

    /**
     * Reads through the getters, so a null title, description or picture list in the source
     * becomes empty in both objects. The two picture lists themselves are shared, not copied.
     */
    public AddItemForm(AddItemForm instance) {
        this.itemTitle = instance.getItemTitle();
        this.itemDescription = instance.getItemDescription();
        this.itemCategory = instance.getItemCategory();
        this.itemRawPictures = instance.getItemRawPictures();
        this.itemRawPicturesThumbnails = instance.getItemRawPicturesThumbnails();
        this.tagLanguage = instance.getTagLanguage();
    }

    /**
     * Copies only the title and description. The id is set to -1, the category to COLLECTIBLES,
     * the main image to a new Image, and the image list to an empty list.
     */
    public Item convertIntoItem() {
        Item itemConverted = new Item();

        itemConverted.setTitle(this.itemTitle);
        itemConverted.setCategory(Category.COLLECTIBLES);
        itemConverted.setItemId(-1L);
        itemConverted.setDescription(this.itemDescription);
        itemConverted.setMainImage(new Image());
        itemConverted.setImages(new ArrayList<Image>());

        return itemConverted;
    }

    public String getItemTitle() {
        // Writes the empty string back to the field, so later direct reads of itemTitle also see a
        // non-null value.
        if (itemTitle == null)
            itemTitle = "";

        return itemTitle;
    }

    public String getItemDescription() {
        if (itemDescription == null)
            itemDescription = "";

        return itemDescription;
    }

    public Category getItemCategory() {
        return itemCategory;
    }

    /**
     * Unlike getItemRawPictures, this getter returns null when null was stored.
     */
    public List<byte[]> getItemRawPicturesThumbnails() {
        return itemRawPicturesThumbnails;
    }

    public List<byte[]> getItemRawPictures() {
        // Creates and keeps an empty list, so callers can add pictures to the returned list
        // directly.
        if (this.itemRawPictures == null)
            this.itemRawPictures = new ArrayList<byte[]>();

        return this.itemRawPictures;
    }

    public String getTagLanguage() {
        return tagLanguage;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public void setItemDescription(String itemDescription) {
        this.itemDescription = itemDescription;
    }


    public void setItemCategory(Category itemCategory) {
        this.itemCategory = itemCategory;
    }

    public void setItemRawPictures(List<byte[]> itemRawPictures) {
        this.itemRawPictures = itemRawPictures;
    }

    public void setItemRawPicturesThumbnails(List<byte[]> itemRawPicturesThumbnails) {
        this.itemRawPicturesThumbnails = itemRawPicturesThumbnails;
    }

    public void setTagLanguage(String tagLanguage) {
        this.tagLanguage = tagLanguage;
    }

    /**
     * Category, thumbnails and tag language are not checked. For example, a form with only a
     * category chosen still counts as empty.
     */
    public boolean isEmpty() {
        return ((this.itemTitle == null || this.itemTitle.isEmpty()) &&
                (this.itemDescription == null || this.itemDescription.isEmpty()) &&
                (this.itemRawPictures == null || this.itemRawPictures.isEmpty()));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;

        AddItemForm objItem = (AddItemForm)obj;

        // Both getters turn null into an empty string, so a null title equals an empty one.
        if (objItem.getItemTitle().compareTo(this.getItemTitle()) != 0)
            return false;
        // Enum constants are singletons, so identity also covers a missing category
        if (objItem.getItemCategory() != this.getItemCategory())
            return false;
        if (objItem.getItemDescription().compareTo(this.getItemDescription()) != 0)
            return false;
        List<byte[]> objItemPictures = objItem.getItemRawPictures();
        if (objItemPictures == null && this.itemRawPictures == null)
            return true;
        else if (objItemPictures == null || this.itemRawPictures == null)
            return false;
        else if (objItemPictures.size() != this.itemRawPictures.size())
            return false;
        else {
            // Pictures must match in list order, and each pair is compared by content with
            // Arrays.equals rather than by array identity.
            for (int i = 0; i < objItemPictures.size(); i++) {
                if (!Arrays.equals(objItemPictures.get(i), this.itemRawPictures.get(i))) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return new AddItemForm(this);
    }
}
