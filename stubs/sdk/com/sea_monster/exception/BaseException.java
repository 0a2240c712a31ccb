// Stand-in for the sea_monster network library (used by the RongCloud demo): the failure of a request.
package com.sea_monster.exception;

public class BaseException extends Exception {
}
