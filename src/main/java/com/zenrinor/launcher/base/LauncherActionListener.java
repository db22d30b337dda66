/*
 * Callback contract with two no-argument hooks, a primary action and a secondary action.
 */
package com.zenrinor.launcher.base;

public interface LauncherActionListener {
    void onPrimaryAction();
    void onSecondaryAction();
}
