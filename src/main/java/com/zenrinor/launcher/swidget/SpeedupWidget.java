package com.zenrinor.launcher.swidget;

/**
 * The speed-up widget's provider class: the speed-up notification's tap looks for the desktop
 * widget made by this class. Its body (SpeedUpLayout) is not built yet (README "Left out"), so the
 * widgets picker doesn't offer it.
 */
public class SpeedupWidget {
}
