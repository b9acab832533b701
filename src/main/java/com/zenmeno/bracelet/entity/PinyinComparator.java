package com.zenmeno.bracelet.entity;

import java.util.Comparator;

/**
 * Orders by sort letter, A to Z, with "#" last.
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        return key(o1).compareTo(key(o2));
    }

    private static String key(SortModel model) {
        // "{" follows "Z" in character order.
        return "#".equals(model.getSortLetters()) ? "{" : model.getSortLetters();
    }
}
