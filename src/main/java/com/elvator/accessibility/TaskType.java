package com.elvator.accessibility;

public enum TaskType {

    // 打印显示树
    dumpRootWindow,

    // 返回一下
    globalActionBack,

    // 寻找控件进行操作
    performActionWithNode,

    // 启动activity
    launchActivity,

    // 最近程序
    globalActionRecents,

    // 下载安装
    downloadInstall,

    // 输入切换
    showInputMethodPicker,

    // 判断条件用
    judgeCondition,

    // 暂停触摸探索
    suspendTouchExplore,

    // 恢复触摸探索
    resumeTouchExplore,

    // 转轮，等待控件出现
    waitingForNodeUntilTimeout,

    // 等特定控件出现，专门用来一键install
    clickInstallButtonWhenNextButtonAppear,

    // 等特定窗口出现
    waitingForActivityUntilTimeout,

    // 判断执行
    ifThenElse,

    // 向后滚动直到某个控件出现
    scrollBackwardUntil,

    // 关联启动
    associatedStart,

    // 批量处理任务
    batchPerformActionWithNode,

    // 转轮，等待控件出现
    waitingForNodeMatchUntilTimeout,

    // 向前滚动
    scrollForward,

    // 下载解压
    downloadUnzip,

    // 安装自家应用
    installDMApps,

    // 扫描文本
    scanTextWithNodes,

    // 扫描描述
    scanDesWithNodes,

    // 搜索微信
    searchMMContacts,

    // 等待事件
    waitingForAccessibilityEvent,

    // 搜索QQ
    searchQQContacts,

    // 获取最近语音提示
    getLastSpeakText,

    // 清除默认桌面
    clearDefaultLauncher,

    // 带有焦点的点击
    performActionWithFocusNode,

    // 打开通知栏
    globalActionNotifications,

    // 搜索kakaotalk 联系人
    searchKakaoTalkContacts,

}
