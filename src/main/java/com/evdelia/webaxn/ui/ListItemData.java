/*
 * Pairs the text shown in a search row with its value.
 */
package com.evdelia.webaxn.ui;

/** One entry of a search list. */
public class ListItemData {
    private String label;
    private String value;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
