package kd.fi.ict.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class PeriodUtil {
    private PeriodUtil() {
    }

    /**
     * 期间: the period with its period type (periodtype.id), or null when there is none.
     */
    public static DynamicObject getCurrentPeriod(long periodId) {
        DynamicObjectCollection periods = QueryServiceHelper.query("bd_period", "id,periodtype.id",
            new QFilter[] {new QFilter("id", "=", periodId)});
        return periods.isEmpty() ? null : periods.get(0);
    }
}
