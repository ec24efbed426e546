/*
 * Finds which of the given organizations keep at least one gl_accountbook whose period type is the
 * given one, by a single query on books filtered by both org and period type and collecting the
 * org of each book found.
 */
package kd.fi.ict.accsys;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class AccSysUtil {
    private AccSysUtil() {
    }

    /**
     * Those of orgIds that have an account book whose period type is periodTypeId.
     */
    public static Set<Long> getOrgsByPeriodType(Set<Long> orgIds, long periodTypeId) {
        QFilter filter = new QFilter("org", "in", orgIds).and(new QFilter("periodtype", "=", periodTypeId));
        Set<Long> orgs = new HashSet<>();
        for (DynamicObject book : QueryServiceHelper.query("gl_accountbook", "org", filter.toArray())) {
            // An organization with several matching books is added only once, since the result is
            // a set.
            orgs.add(book.getLong("org"));
        }
        return orgs;
    }
}
