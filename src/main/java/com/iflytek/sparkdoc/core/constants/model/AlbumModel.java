package com.iflytek.sparkdoc.core.constants.model;

/**
 * A photo album of the picker: its name, how many photos it holds, the path of its cover (the most
 * recent photo), and whether it is the one picked.
 */
public class AlbumModel {
    private final String name;
    private int count;
    private final String recent;
    private final boolean check;

    public AlbumModel(String name, int count, String recent) {
        this(name, count, recent, false);
    }

    public AlbumModel(String name, int count, String recent, boolean check) {
        this.name = name;
        this.count = count;
        this.recent = recent;
        this.check = check;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public String getRecent() {
        return recent;
    }

    public void increaseCount() {
        count++;
    }
}
