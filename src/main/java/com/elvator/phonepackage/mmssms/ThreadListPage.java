package com.elvator.phonepackage.mmssms;

import com.elvator.phonepackage.kc.R;
import com.elvator.support.ui.CommonListActivity;

import java.util.List;

/**
 * 搜索结果页：列出 MainActivity 的搜索任务找到的会话和信息。
 */
class ThreadListPage extends MainActivity.ConversationForm {
    final MainActivity main;

    ThreadListPage(MainActivity main, CommonListActivity activity, List<MainActivity.ConversationItem> conversations) {
        main.super(activity, conversations);
        this.main = main;
    }

    @Override
    public String getDefaultTitle() {
        return main.getString(R.string.search);
    }
}
