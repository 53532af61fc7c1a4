/*
 * Gives list items a base whose public getCommon accessors, overriding the parent's, forward to
 * protected hooks that return null here, or ICON_ID_DEFAULT for the icon id. A subclass supplies
 * title, two descriptions, icon and spoken text by overriding only the hooks; the Context
 * arguments of getDfCommonSpeakString and getCommonIcon are ignored on this path.
 */
package com.elvator.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.alibaba.fastjson.annotation.JSONField;

public class CommonListItem extends com.elvator.common.view.CommonListItem implements Comparable {

    protected boolean actionDirectly = false;
    public boolean isDummy = false;

    /**
     * Each getter carries serialize = false, so fastjson leaves these derived values out when it
     * writes an item as JSON.
     */
    @JSONField(serialize = false)
    protected String getItem() {
        return null;
    }

    @JSONField(serialize = false)
    protected String getDescription() {
        return null;
    }

    @JSONField(serialize = false)
    protected String getDescription2() {
        return null;
    }

    @JSONField(serialize = false)
    protected Drawable getIcon() {
        return null;
    }

    @JSONField(serialize = false)
    protected int getIconResourceId() {
        return ICON_ID_DEFAULT;
    }

    @JSONField(serialize = false)
    protected String getSpeakString() {
        return null;
    }

    /**
     * Returns 0 for any argument, so all such items compare equal and a stable sort keeps their
     * order.
     */
    @Override
    public int compareTo(Object item2) {
        return 0;
    }

    @JSONField(serialize = false)
    public String getDetailedIntro() {
        return null;
    }

    @Override
    @JSONField(serialize = false)
    public String getDfCommonSpeakString(Context context) {
        return getSpeakString();
    }

    @Override
    @JSONField(serialize = false)
    public int getCommonIconId() {
        return getIconResourceId();
    }

    @Override
    @JSONField(serialize = false)
    public Object getCommonTitle() {
        return getItem();
    }

    @Override
    @JSONField(serialize = false)
    public Object getCommonDescription() {
        return getDescription();
    }

    @Override
    @JSONField(serialize = false)
    public Object getCommonDescription2() {
        return getDescription2();
    }

    @Override
    @JSONField(serialize = false)
    public Drawable getCommonIcon(Context context) {
        return getIcon();
    }
}
