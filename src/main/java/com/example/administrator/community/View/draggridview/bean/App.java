package com.example.administrator.community.View.draggridview.bean;

/**
 * 首页快捷入口（频道）。id 决定点击后打开的页面，13 为“添加”入口。
 */
public class App {
    /**
     * AppManage sets this to the names array position plus one when it seeds defaults.
     */
    public int id;
    public String name;
    //在所属列表中的顺序
    public int orderId;
    //1 我的频道，0 更多频道
    public int selected;

    public int getId() {
        return id;
    }
}
