/*
 * Plain item holding a title, a second text and a checked flag, ordered by title.
 */
package com.mitaria.utils;

public class ExtendedCheckBox implements Comparable<ExtendedCheckBox>  {

    private String mText = "";
    private String mText2 = "";
    private boolean mChecked;

    public ExtendedCheckBox(String text, String text2, boolean checked) {

        this.mText = text;
        this.mText2 = text2;
        this.mChecked = checked;
    }

    public void setChecked(boolean checked) {

        this.mChecked = checked;
    }

    public boolean getChecked() {

        return mChecked;
    }

    public String getText() {

        return mText;
    }

    public void setText(String text) {

        this.mText = text;
    }

    /**
     * Turns each literal backslash-then-n pair in the stored text into a real line break. For
     * example, stored a, backslash, n, b comes back as "a" and "b" on two lines.
     */
    public String getText2() {

        return mText2.replaceAll("\\\\n", "\n");
    }

    public void setText2(String text2) {

        this.mText2 = text2;
    }

    /**
     * Orders items by title with String.compareTo. A null title on this item throws
     * IllegalArgumentException, and a null title on o throws NullPointerException.
     */
    @Override
    public int compareTo(ExtendedCheckBox o) {

        if (this.mText != null)
            return this.mText.compareTo(o.getText());
        else
            throw  new IllegalArgumentException();
    }
}
