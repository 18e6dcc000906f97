/*
 * Extends View so it can be built from XML attributes. It reads a factor's static definition from
 * them once, in the constructor, and keeps each value in a final field exposed through a getter. A
 * TypedArray obtained for AppResources.Styleable.XmlFactor is read by index and then recycled.
 */
package com.vallalix.android.m_sense.data.model.factors;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.vallalix.android.m_sense.AppResources;

/**
 * The XmlFactor class supports creating a factor from an Xml file.
 * It loads basic factor data from an xml file.
 */
public class XmlFactor extends View {
    // general
    private final String name;
    private final String instruction;
    private final String info;
    private final String globalId;
    // label
    private final String diaryCategory;
    private final String category;
    // look
    private final int color;
    private final String iconResName;
    // behavior
    private final boolean mandatory;
    private final boolean locked;
    private final String typeCode;

    public XmlFactor(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by position in the styleable array, so each index here must match
        // that array's order. Note that typeCode comes from index 3 and globalId from index 4.
        TypedArray a = context.obtainStyledAttributes(
                attrs, AppResources.Styleable.XmlFactor, 0, 0);

        // general
        this.name = a.getString(0);
        this.instruction = a.getString(1);
        this.info = a.getString(2);
        this.globalId = a.getString(4);
        this.typeCode = a.getString(3);
        // look
        this.color = a.getColorStateList(5).getDefaultColor();
        // getResourceId returns 0 when attribute 6 is absent, and getResourceEntryName then throws
        // Resources.NotFoundException, so an icon reference is required. Only the entry name is
        // kept, not the id.
        this.iconResName = context.getResources().getResourceEntryName(
                a.getResourceId(6, 0));

        // label
        this.diaryCategory = a.getString(7);
        this.category = a.getString(8);

        // behavior
        this.mandatory = a.getBoolean(9, false);
        this.locked = a.getBoolean(10, false);

        // Returns the TypedArray to the framework for reuse, so it must come after the last read.
        a.recycle();
    }

    // general
    public String getName() {
        return name;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getInfo() {
        return info;
    }

    public String getGlobalId() {
        return globalId;
    }

    public String getTypeCode() { return typeCode; }

    // look
    public int getColor() {
        return color;
    }

    // label
    public String getCategory() {
        return category;
    }

    public String getDiaryCategory() {
        return diaryCategory;
    }

    // behavior
    public boolean getMandatory() {
        return mandatory;
    }

    public boolean getLocked() {
        return locked;
    }


    // Drawable related
    public String getIconResName() {
        return iconResName;
    }

}
