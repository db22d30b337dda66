package com.zenrinor.launcher;

/**
 * The HOME activity the manifest names; the launcher's behaviour is in Launcher.
 */
public class ZenriNor extends Launcher {
}
