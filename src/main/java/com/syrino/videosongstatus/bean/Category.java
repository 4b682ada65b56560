package com.syrino.videosongstatus.bean;

/**
 * A video category: its name and the address of its image.
 */
public class Category {

    private String category_name, image;

    public Category(String category_name, String image) {
        this.category_name = category_name;
        this.image = image;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getImage() {
        return image;
    }
}
