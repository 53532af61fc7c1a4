/*
 * Backs a list of playback quality choices. getView shows each entry's description and marks its
 * text view selected when the entry is selected. setMediaQuality keeps at most one entry selected
 * and refreshes the list only when the selection changes. The data list and context come from the
 * base adapter.
 */
package com.dl7.player.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.res.Ids;
import app.player.res.Layouts;

import java.util.List;

/**
 * 选择影音播放清晰度 Adapter
 */
public class AdapterMediaQuality extends BaseListAdapter<MediaQualityInfo> {

    public AdapterMediaQuality(Context context) {
        super(context);
    }

    public AdapterMediaQuality(Context context, List<MediaQualityInfo> datas) {
        super(context, datas);
    }

    private void _cleanSelected() {
        for (MediaQualityInfo info : mDatas) {
            if (info.isSelect()) {
                info.setSelect(false);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is passed in; a recycled row is simply
        // rebound below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(Layouts.adapter_media_quality, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(Ids.tv_media_quality);
        tv.setText(mDatas.get(position).getDesc());
        tv.setSelected(mDatas.get(position).isSelect());
        return convertView;
    }

    /**
     * 设置清晰度
     *
     * @param index 要切换的清晰度
     */
    public void setMediaQuality(int index) {
        // Stops at the first entry whose index matches. If that entry is already selected, nothing
        // is redrawn, and an unknown index leaves the selection unchanged.
        for (MediaQualityInfo info : mDatas) {
            if (info.getIndex() == index) {
                if (!info.isSelect()) {
                    _cleanSelected();
                    info.setSelect(true);
                    notifyDataSetChanged();
                }
                break;
            }
        }
    }
}
