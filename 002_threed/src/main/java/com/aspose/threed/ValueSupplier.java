/*
 * Single-method interface, so callers can pass a lambda or method reference.
 */
package com.aspose.threed;

/***
 * 无参数，返回泛型TResult类型的对象
 */
interface ValueSupplier<TResult> {
    TResult get();
}
