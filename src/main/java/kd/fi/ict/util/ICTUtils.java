package kd.fi.ict.util;

import java.util.HashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class ICTUtils {
    private ICTUtils() {
    }

    /**
     * Groups the data set by groupFields and sums each of sumFields under its own name.
     */
    public static DataSet gainSumSet(DataSet dataSet, String[] groupFields, String[] sumFields) {
        GroupbyDataSet groupBy = dataSet.groupBy(groupFields);
        for (String sumField : sumFields) {
            groupBy = groupBy.sum(sumField);
        }
        return groupBy.finish();
    }

    /**
     * 下级组织: the organizations below orgIds in the organization structure, all levels down, and
     * orgIds themselves when includeSelf.
     */
    public static Set<Long> getChildOrgId(Set<Long> orgIds, boolean includeSelf) {
        Set<Long> childOrgIds = new HashSet<>();
        Set<Long> parents = orgIds;
        // 逐级向下查找
        while (!parents.isEmpty()) {
            Set<Long> children = new HashSet<>();
            for (DynamicObject structure : QueryServiceHelper.query("bos_org_structure", "org",
                new QFilter[] {new QFilter("parent", "in", parents)})) {
                if (childOrgIds.add(structure.getLong("org"))) {
                    children.add(structure.getLong("org"));
                }
            }
            parents = children;
        }
        if (includeSelf) {
            childOrgIds.addAll(orgIds);
        }
        return childOrgIds;
    }
}
