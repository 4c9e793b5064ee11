/*
 * Holds objects in a fixed-capacity stack of weak references: put pushes onto the top and get pops
 * the newest entry. The garbage collector may clear a referent at any time, so get can return null
 * while entries remain. get and put are synchronized on the pool.
 */
package com.sk.weichat.view;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;

/**
 * 使用 WeakReference 的对象缓存池
 */
public final class SimpleWeakObjectPool<T> {
    private WeakReference<T>[] objsPool;
    private int size;
    /**
     * This is the index of the top slot, with -1 meaning the pool is empty.
     */
    private int curPointer = -1;

    public SimpleWeakObjectPool(int size) {
        this.size = size;
        //不能通过泛型数组的方式建立对象,需要反射方式创建
        objsPool = (WeakReference<T>[]) Array.newInstance(WeakReference.class, size);
    }

    public SimpleWeakObjectPool() {
        this(5);
    }

    /**
     * After put(a) and put(b), curPointer is 1. get returns b, clears slot 1 and leaves curPointer
     * at 0.
     */
    public synchronized T get() {
        if (curPointer == -1 || curPointer > objsPool.length) return null;

        final T ret = objsPool[curPointer].get();
        objsPool[curPointer] = null;
        curPointer--;
        return ret;
    }

    /**
     * With the default capacity of 5, the fifth put raises curPointer to 4. A sixth put is refused
     * because 4 >= 4.
     */
    public synchronized boolean put(T object) {
        if (curPointer != -1 && curPointer >= objsPool.length - 1) return false;

        curPointer++;
        objsPool[curPointer] = new WeakReference<T>(object);
        return true;
    }

    public void clearPool() {
        for (int i = 0; i < objsPool.length; ++i) {
            if (objsPool[i] != null) {
                objsPool[i].clear();
            }
            objsPool[i] = null;
        }
        curPointer = -1;
    }

    /**
     * This returns the capacity, not the number of stored objects.
     */
    public int size() {
        return objsPool == null ? 0 : objsPool.length;
    }
}
