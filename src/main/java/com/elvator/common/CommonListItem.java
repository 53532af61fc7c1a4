package com.elvator.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * List item whose common-list getters forward to overridable hooks; every hook returns null or the
 * default icon unless a subclass overrides it.
 */
public class CommonListItem extends com.elvator.common.view.CommonListItem implements Comparable {

    protected boolean actionDirectly = false;
    public boolean isDummy = false;

    /**
     * All getters are marked serialize = false so they are left out when the item is serialized.
     */
    @b.a.a.n.b_2(serialize = false)
    protected String getItem() {
        return null;
    }

    @b.a.a.n.b_2(serialize = false)
    protected String getDescription() {
        return null;
    }

    @b.a.a.n.b_2(serialize = false)
    protected String getDescription2() {
        return null;
    }

    @b.a.a.n.b_2(serialize = false)
    protected Drawable getIcon() {
        return null;
    }

    @b.a.a.n.b_2(serialize = false)
    protected int getIconResourceId() {
        return ICON_ID_DEFAULT;
    }

    @b.a.a.n.b_2(serialize = false)
    protected String getSpeakString() {
        return null;
    }

    /**
     * Every item compares equal, so sorting keeps the input order unless a subclass overrides
     * this.
     */
    @Override
    public int compareTo(Object item2) {
        return 0;
    }

    @b.a.a.n.b_2(serialize = false)
    public String getDetailedIntro() {
        return null;
    }

    /**
     * The context is ignored; the spoken text comes only from getSpeakString.
     */
    @Override
    @b.a.a.n.b_2(serialize = false)
    public String getDfCommonSpeakString(Context context) {
        return getSpeakString();
    }

    @Override
    @b.a.a.n.b_2(serialize = false)
    public int getCommonIconId() {
        return getIconResourceId();
    }

    @Override
    @b.a.a.n.b_2(serialize = false)
    public Object getCommonTitle() {
        return getItem();
    }

    @Override
    @b.a.a.n.b_2(serialize = false)
    public Object getCommonDescription() {
        return getDescription();
    }

    @Override
    @b.a.a.n.b_2(serialize = false)
    public Object getCommonDescription2() {
        return getDescription2();
    }

    @Override
    @b.a.a.n.b_2(serialize = false)
    public Drawable getCommonIcon(Context context) {
        return getIcon();
    }
}
