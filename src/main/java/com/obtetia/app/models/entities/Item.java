/*
 * Describes a listed item: id, title, tags, description, category, a main image, further images
 * and moderation flags. The full constructor derives the description from the tags, the copy
 * constructor and clone make a deep copy of the tags and images, and equality, hashing and
 * isEqualItemList all go by itemId alone. Item also serves as OpportunitySideContent.
 */
package com.obtetia.app.models.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Item implements Serializable, OpportunitySideContent {

    private long itemId;
    private String title;
    private List<String> tags;
    private String description;
    private Category category;
    private Image mainImage;
    private List<Image> images;
    private boolean flagged;
    private boolean moderated;

    /**
     * Starts with empty tag and image lists so a fresh item can be filled through setters without
     * null checks on those lists; title, description, category and main image stay null.
     */
    public Item() {
        tags = new ArrayList<>();
        images = new ArrayList<>();
        flagged = false;
        moderated = false;
    }

    /**
     * Keeps the given tag and image lists as they are rather than copying them; tags must be
     * non-null.
     */
    public Item(long itemId, String title, List<String> tags, Category category, Image mainImage, List<Image> images) {
        this.itemId = itemId;
        this.title = title;
        this.tags = tags;

        // Joins the tags with single spaces into the description: tags red and bike give red bike,
        // and no tags give an empty string.
        StringBuilder sb = new StringBuilder();
        String prefix = "";
        for (String tag : tags) {
            sb.append(prefix);
            prefix = " ";
            sb.append(tag);
        }
        this.description = sb.toString();
        this.category = category;
        this.mainImage = mainImage;
        this.images = images;
        flagged = false;
        moderated = false;
    }

    /**
     * Deep copy: tags go into a new list and each image is cloned, so changing the copy's lists
     * leaves the original alone. The source must have a non-null main image, tag list and image
     * list.
     */
    public Item(Item item) {
        this.itemId = item.getItemId();
        this.title = item.getTitle();
        this.category = item.getCategory();
        this.mainImage = item.getMainImage().clone();

        this.description = item.getDescription();

        this.tags = new ArrayList<>();
        for (String tag : item.getTags()) {
            this.tags.add(tag);
        }

        this.images = new ArrayList<>();
        for (Image image : item.getImages()) {
            this.images.add(image.clone());
        }

        this.flagged = item.isFlagged();
        this.moderated = item.isModerated();
    }

    public long getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getTags() {
        return tags;
    }

    public Category getCategory() {
        return category;
    }

    public Image getMainImage() {
        return mainImage;
    }

    public List<Image> getImages() {
        return images;
    }

    public String getDescription() {
        return description;
    }

    public boolean isModerated() {
        return moderated;
    }

    public void setModerated(boolean moderated) {
        this.moderated = moderated;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setMainImage(Image mainImage) {
        this.mainImage = mainImage;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public Item clone() {
        return new Item(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Item item = (Item) o;

        if (itemId != item.getItemId()) return false;

        return true;
    }

    /**
     * Folds the 64-bit id into 32 bits by XORing its halves: id 5 gives 5, and id 2^32 gives 1.
     */
    @Override
    public int hashCode() {
        return (int) (itemId ^ (itemId >>> 32));
    }

    /**
     * Two null lists match and one null list does not; otherwise sizes must agree, copies of both
     * are sorted with ItemComparator so the inputs keep their order, and the sorted copies are
     * compared position by position with Item.equals, which looks only at itemId.
     */
    public static boolean isEqualItemList(List<Item> items1, List<Item> items2) {
        if (items1 == null && items2 == null) {
            return true;
        } else if (items1 == null && items2 != null || items1 != null && items2 == null) {
            return false;
        } else if (items1.size() != items2.size()) {
            return false;
        } else {
            List<Item> sorted1 = new ArrayList<>(items1);
            List<Item> sorted2 = new ArrayList<>(items2);
            Collections.sort(sorted1, new ItemComparator());
            Collections.sort(sorted2, new ItemComparator());
            return sorted1.equals(sorted2);
        }
    }

    @Override
    public String toString() {
        return title;
    }
}
