/*
 * Extends the checkbox item with a third text, returned exactly as stored, without the line-break
 * conversion that getText2 applies.
 */
package com.mitaria.utils;

public class ExtendedCheckBox3 extends ExtendedCheckBox {

    private String mText3 = "";

    public ExtendedCheckBox3(String text, String text2, String text3, boolean checked) {
        super(text, text2, checked);

        this.mText3 = text3;
    }

    public String getText3() {
        return mText3;
    }

    public void setText3(String text3) {
        this.mText3 = text3;
    }

}
