package com.zenrinor.launcher;

/**
 * A component of one of the model's component sets (hidden, locked, notification).
 */
public class AppComponentInfo {
    public String packageName;
    public String className;
}
