package io.rong.app.model;

import io.rong.imkit.DefaultExtensionModule;

/**
 * 会话界面的扩展模块（targetId 为会话对象，type 为会话的类型）
 */
public class SealExtensionModule extends DefaultExtensionModule {
    private String targetId;
    private int type;

    public SealExtensionModule(String targetId, int type) {
        this.targetId = targetId;
        this.type = type;
    }
}
