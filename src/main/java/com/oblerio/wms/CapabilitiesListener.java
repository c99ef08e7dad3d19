/*
 * Declares a single no-argument callback, onFinished, for listeners to implement.
 */
package com.oblerio.wms;

/**
 * 服务器地址返回事件
 *
 */
public interface CapabilitiesListener {
	void onFinished();
}
