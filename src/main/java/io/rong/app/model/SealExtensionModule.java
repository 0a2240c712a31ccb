/*
 * Extension module for the conversation screen that inherits all its behaviour from
 * DefaultExtensionModule.
 */
package io.rong.app.model;

import io.rong.imkit.DefaultExtensionModule;

/**
 * 会话界面的扩展模块
 */
public class SealExtensionModule extends DefaultExtensionModule {
    public SealExtensionModule(String targetId, int type) {
    }
}
