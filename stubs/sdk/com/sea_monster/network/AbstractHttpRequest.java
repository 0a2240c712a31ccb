// Stand-in for the sea_monster network library (used by the RongCloud demo): an HTTP request; only the type is used.
package com.sea_monster.network;

public abstract class AbstractHttpRequest<T> {
}
