/*
 * Lets four sangam game screens sort their string entries through Comparator by delegating each
 * comparison to one screen's static compareEntries method.
 */
package com.miratix.rana567;

import java.util.Comparator;

// SangamFamilyGameActivity, HalfSangamBGameActivity, FullSangamGameActivity, HalfSangamAGameActivity
public final class SangamSortComparator implements Comparator<String> {
    public final int selector;

    public SangamSortComparator(int selector) {
        this.selector = selector;
    }

    @Override
    public final int compare(String o1, String o2) {
        // 0 is FullSangamGameActivity, 1 HalfSangamAGameActivity, 2 HalfSangamBGameActivity, and
        // any other value SangamFamilyGameActivity. The result, sign included, is whatever that
        // method returns, so the sort order rests entirely on it.
        switch (selector) {
            case 0:
                return FullSangamGameActivity.compareEntries(o1, o2);
            case 1:
                return HalfSangamAGameActivity.compareEntries(o1, o2);
            case 2:
                return HalfSangamBGameActivity.compareEntries(o1, o2);
            default:
                return SangamFamilyGameActivity.compareEntries(o1, o2);
        }
    }
}
