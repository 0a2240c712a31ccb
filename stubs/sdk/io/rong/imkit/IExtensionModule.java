// Stand-in for the RongCloud IM SDK: an input extension module (the chat input's plugins); the app calls none of its methods.
package io.rong.imkit;

public interface IExtensionModule {
}
