/*
 * Pairs a gesture with its assigned shortcut function and an optional data string, for use as a
 * list row. The gesture name is the item text and the function name is the description. The two
 * are joined by a comma to form the spoken text. The static filter limits JSON output to these
 * three fields.
 */
package com.elvator.shortcut.bean;

import com.alibaba.fastjson.serializer.PropertyFilter;

import com.elvator.common.CommonListItem;
import com.elvator.common.DeviceUtil;

public class GestureListItem extends CommonListItem {
    /**
     * Used as a fastjson property filter. apply returns true only for the three listed names, so
     * any other properties, including ones from CommonListItem, are left out of the JSON.
     */
    public static PropertyFilter jsonFilter = new PropertyFilter() {
        @Override
        public boolean apply(Object source, String name, Object value) {
            boolean ret = "mGestures".equals(name) || "mFuntions".equals(name) || "data".equals(name);
            return ret;
        }
    };

    private Gestures mGestures;
    private STFuntions mFuntions;

    private String data;
    public GestureListItem() {
    }

    public GestureListItem(Gestures ges, STFuntions fun) {
        this(ges, fun, null);
    }
    
    public GestureListItem(Gestures ges, STFuntions fun, String data) {
        mGestures = ges;
        mFuntions = fun;
        this.data = data;
    }

    public Gestures getmGestures() {
        return mGestures;
    }

    public void setmGestures(Gestures mGestures) {
        this.mGestures = mGestures;
    }

    public STFuntions getmFuntions() {
        return mFuntions;
    }

    public void setmFuntions(STFuntions mFuntions) {
        this.mFuntions = mFuntions;
    }

    @Override
    protected String getItem() {
        // Requires mGestures to be set; the name is resolved through the shared DeviceUtil
        // context.
        return mGestures.getName(DeviceUtil.context);
    }

    @Override
    protected String getDescription() {
        return mFuntions == null ? "" : mFuntions.getName(DeviceUtil.context, data);
    }

    @Override
    protected String getSpeakString() {
        // With gesture name A and function name B this gives "A,B". With no function it gives "A,"
        // because getDescription returns an empty string.
        return getItem()+","+getDescription();
    }
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
    
}
