/*
 * Plain holder pairing an image file's path with its name; both fields are public and mutable.
 */
package com.ai.face.search;

/**
 * One image file of the face library.
 */
public class ImageBean {
    public String path;
    public String name;

    public ImageBean(String path, String name) {
        this.path = path;
        this.name = name;
    }
}
