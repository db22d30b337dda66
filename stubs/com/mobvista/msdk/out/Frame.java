// Stand-in for the Mobvista SDK's Frame: the type of the frames given to onAdFramesLoaded (never sent here).
package com.mobvista.msdk.out;

public class Frame {
}
