/*
 * A serializable pair of component name and last-used time.
 */
package com.zenrinor.launcher.model;

import android.content.ComponentName;

import java.io.Serializable;

/**
 * 获取app info 计算最近使用时间模型
 */
public class AppInfoModel implements Serializable{
    public ComponentName componentName;
    public long lastTime;
}
