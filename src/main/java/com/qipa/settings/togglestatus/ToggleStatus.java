/*
 * Holds one public boolean flag with a setter that only assigns it.
 */
package com.qipa.settings.togglestatus;

/**
 * 设置页推送开关的状态
 */
public class ToggleStatus {

	public boolean screen_lightFirst;

	public void setScreen_lightFirst(boolean screen_lightFirst) {
		this.screen_lightFirst = screen_lightFirst;
	}
}
