/*
 * An abstract ThrottledTask with Object results that adds no members of its own.
 */
package com.iqiyi.passportsdk.login;

public abstract class BaseLoginRequest extends ThrottledTask<Object> {
}
