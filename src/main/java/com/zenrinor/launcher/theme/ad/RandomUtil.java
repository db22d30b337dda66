// The missing theme.ad.RandomUtil: the theme detail's recommended picks.
package com.zenrinor.launcher.theme.ad;

import java.util.ArrayList;
import java.util.Collections;

public class RandomUtil {

    /** count different numbers out of 0..max-1 in random order; all of them when max < count. */
    public static ArrayList<Integer> getSomeDiffIntegerList(int max, int count) {
        ArrayList<Integer> all = new ArrayList<>();
        for (int i = 0; i < max; i++) {
            all.add(i);
        }
        Collections.shuffle(all);
        return new ArrayList<>(all.subList(0, Math.min(count, max)));
    }
}
