package com.zenrinor.launcher.allapps;

/**
 * Joins every section into one block, so the apps run on without breaks.
 */
class SingleColumnSpanSizer extends AllAppsStore.SpanSizeLookup {

    @Override
    public boolean continueMerging(int sectionAppCount, int nextSectionAppCount, int numAppsPerRow,
                                   int mergeCount) {
        return true;
    }
}
