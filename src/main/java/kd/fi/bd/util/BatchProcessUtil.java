package kd.fi.bd.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import kd.bos.algo.DataSet;

public final class BatchProcessUtil {
    // 每批的id数
    static final int BATCH_SIZE = 1000;

    private BatchProcessUtil() {
    }

    /**
     * Cuts ids into batches of BATCH_SIZE, queries each batch and returns the union of the results;
     * an empty id set still gives one query, so the result has its columns.
     */
    public static DataSet batchQueryDataSet(Set<Long> ids, Function<Set<Long>, DataSet> query) {
        List<Long> idList = new ArrayList<>(ids);
        DataSet result = null;
        int from = 0;
        do {
            DataSet batch = query.apply(new HashSet<>(idList.subList(from, Math.min(from + BATCH_SIZE, idList.size()))));
            result = result == null ? batch : result.union(batch);
            from += BATCH_SIZE;
        } while (from < idList.size());
        return result;
    }
}
