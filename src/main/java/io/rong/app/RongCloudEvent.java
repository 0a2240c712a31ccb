/*
 * Eagerly created singleton, reached through getInstance, that holds the hook for app-wide
 * listeners.
 */
package io.rong.app;

/**
 * 融云的全局事件监听
 */
public class RongCloudEvent {
    private static RongCloudEvent mRongCloudInstance = new RongCloudEvent();

    private RongCloudEvent() {
    }

    public static RongCloudEvent getInstance() {
        return mRongCloudInstance;
    }

    /**
     * 连接成功后登记全局监听；目前没有需要登记的监听。
     */
    public void setOtherListener() {
    }
}
