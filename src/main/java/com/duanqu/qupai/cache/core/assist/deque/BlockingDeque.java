/*
 * Joins the imported Deque and BlockingQueue into one interface and adds no methods.
 */
package com.duanqu.qupai.cache.core.assist.deque;

import com.nostra13.universalimageloader.core.assist.deque.Deque;

import java.util.concurrent.BlockingQueue;

public interface BlockingDeque<T> extends Deque<T>, BlockingQueue<T> {
}
