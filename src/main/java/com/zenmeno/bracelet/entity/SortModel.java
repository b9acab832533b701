package com.zenmeno.bracelet.entity;

/**
 * A row of a letter-sorted list: a name, its id and the letter it is sorted under ("#" for none).
 */
public class SortModel {
    private String id;
    private String name;
    private String sortLetters;
    public String imagePath;

    public String getId() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
