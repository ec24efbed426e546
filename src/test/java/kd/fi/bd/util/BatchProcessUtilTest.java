package kd.fi.bd.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

class BatchProcessUtilTest {
    /** The size of each batch queried, read back from the joined result. */
    private static List<Object> batchSizes(Set<Long> ids) {
        List<Object> sizes = new ArrayList<>();
        for (Row row : BatchProcessUtil.batchQueryDataSet(ids,
            batch -> new DataSet("select cast(? as int) n", List.of(batch.size())))) {
            sizes.add(row.values().get("n"));
        }
        return sizes;
    }

    /** One query per batch, the results joined; no ids still give one query. */
    @Test
    void queriesEachBatchOnce() {
        assertEquals(List.of(1000, 1000, 1), batchSizes(LongStream.range(0, 2 * BatchProcessUtil.BATCH_SIZE + 1)
            .boxed().collect(Collectors.toSet())));
        assertEquals(List.of(0), batchSizes(Set.of()));
    }
}
