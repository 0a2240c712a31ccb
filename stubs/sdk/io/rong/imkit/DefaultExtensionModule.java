// Stand-in for the RongCloud IM SDK: the default input extension module, registered from the start.
package io.rong.imkit;

public class DefaultExtensionModule implements IExtensionModule {
}
