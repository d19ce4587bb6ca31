/*
 * Orders activity entries newest first, dating each by its outcome's creation date when it has one
 * and by its proposal's date otherwise.
 */
package com.obtetia.app.models.entities;

import java.util.Comparator;
import java.util.Date;

public class ActivityEntryRecentFirstByDateComparator implements Comparator<ActivityEntry> {

    @Override
    public int compare(ActivityEntry lhs, ActivityEntry rhs) {
        Date lhsDate;
        if (lhs.getUpShot() != null) {
            lhsDate = lhs.getUpShot().getCreationDate();
        } else {
            lhsDate = lhs.getProposal().getDate();
        }

        Date rhsDate;
        if (rhs.getUpShot() != null) {
            rhsDate = rhs.getUpShot().getCreationDate();
        } else {
            rhsDate = rhs.getProposal().getDate();
        }

        // Arguments are swapped so later dates sort earlier: lhs on the 1st and rhs on the 3rd
        // gives a positive result, placing rhs first.
        int compareResult = rhsDate.compareTo(lhsDate);
        if (compareResult == 0) {
            // entries with equal dates are never reported as equal
            return 1;
        } else {
            return compareResult;
        }
    }

    @Override
    public boolean equals(Object o) {
        return false;
    }
}
