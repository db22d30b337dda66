package com.zenrinor.launcher.allapps;

/**
 * Lets a section run on in the row of the section before it when that row is short: fewer than
 * minAppsPerRow apps, the next section fits in the rest of it, the merged block has at least
 * minRowsInMergedSection rows, and no more than maxAllowableMerges sections were joined so far.
 */
class GridSpanSizer extends AllAppsStore.SpanSizeLookup {
    private final int minAppsPerRow;
    private final int minRowsInMergedSection;
    private final int maxAllowableMerges;

    GridSpanSizer(int minAppsPerRow, int minRowsInMergedSection, int maxAllowableMerges) {
        this.minAppsPerRow = minAppsPerRow;
        this.minRowsInMergedSection = minRowsInMergedSection;
        this.maxAllowableMerges = maxAllowableMerges;
    }

    @Override
    public boolean continueMerging(int sectionAppCount, int nextSectionAppCount, int numAppsPerRow,
                                   int mergeCount) {
        int appsInLastRow = sectionAppCount % numAppsPerRow;
        int rows = (sectionAppCount + numAppsPerRow - 1) / numAppsPerRow;
        return mergeCount < maxAllowableMerges
                && appsInLastRow > 0 && appsInLastRow < minAppsPerRow
                && appsInLastRow + nextSectionAppCount <= numAppsPerRow
                && rows >= minRowsInMergedSection;
    }
}
