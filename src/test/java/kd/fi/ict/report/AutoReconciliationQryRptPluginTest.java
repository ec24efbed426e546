/*
 * Drives the reconciliation report end to end through ReportRunner.run, with the data file
 * stubs/sample.sql and key=value options, and checks the lines it prints. Lines starting with
 * "column " describe columns; every other line is one row written as field=value pairs. Summary
 * tests compare the row lines after sorting them. Export tests first run a summary, find the row
 * of 101 against 200 by its 1-based position, then run again with export= and entitynumber= to
 * list the records behind that row.
 */
package kd.fi.ict.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import kd.bos.runner.ReportRunner;

/**
 * Runs the report through the runner on stubs/sample.sql, as a user does.
 */
class AutoReconciliationQryRptPluginTest {
    /**
     * Expected summary row of 101 against 200 in scheme 10, without its book type suffix; the sums
     * add the earlier and the current amounts, so sumownamt is 100.00 + 300.00 = 400.00 and
     * sumoppamt is -80.00 + -300.00 = -380.00.
     */
    private static final String ROW_101_200 = "ownorg=101 opporg=200 currency=1 scheme=10 preoppamt=-80.00 preownamt=100.00"
        + " ownamt=300.00 oppamt=-300.00 sumownamt=400.00 sumoppamt=-380.00 reconresult=2";

    /**
     * The data file path always goes first and the options follow unchanged; the result mixes
     * column lines and row lines in the runner's own order.
     */
    private static List<String> run(String... options) throws Throwable {
        return ReportRunner.run(Stream.concat(Stream.of("stubs/sample.sql"), Stream.of(options)).toArray(String[]::new));
    }

    /** The rows, sorted (the report has no order). */
    private static List<String> rows(String... options) throws Throwable {
        // Column lines are dropped and rows sorted, so assertions do not depend on the order the
        // report emits rows in.
        return run(options).stream().filter(line -> !line.startsWith("column ")).sorted().collect(Collectors.toList());
    }

    /**
     * With org=100 and oporg=200 the expected rows are exactly those owned by 101, 102 and 103
     * against 200, none owned by 100 itself, and each ends in booktypeid=1 because booktype=1 was
     * passed.
     */
    @Test
    void summaryOfAccountRecords() throws Throwable {
        assertEquals(List.of(ROW_101_200 + " booktypeid=1",
            "ownorg=102 opporg=200 currency=2 scheme=10 preoppamt=0 preownamt=0 ownamt=40.00 oppamt=0 sumownamt=40.00"
                + " sumoppamt=0 reconresult=2 booktypeid=1",
            "ownorg=103 opporg=200 currency=1 scheme=10 preoppamt=0 preownamt=0 ownamt=10.00 oppamt=0 sumownamt=10.00"
                + " sumoppamt=0 reconresult=2 booktypeid=1"),
            rows("reconscheme=11", "org=100", "oporg=200", "period=3", "booktype=1"));
    }

    /**
     * Scheme 21 gives a row with currency 2 and scheme 20, where sumownamt is 500.00 + 120.00 =
     * 620.00 and sumoppamt is 0 + -200.00 = -200.00.
     */
    @Test
    void cashFlowSchemeReadsConvertedBalances() throws Throwable {
        assertEquals(List.of("ownorg=101 opporg=200 currency=2 scheme=20 preoppamt=0 preownamt=500.00 ownamt=120.00"
            + " oppamt=-200.00 sumownamt=620.00 sumoppamt=-200.00 reconresult=2 booktypeid=1"),
            rows("reconscheme=21", "org=100", "oporg=200", "period=3", "booktype=1"));
    }

    /**
     * Without oporg the opposite organizations come from the data; the second run clears oporg and
     * sets nointernalrecon=true to drop pairs among the own organizations.
     */
    @Test
    void oppositeOrganizationsFromRecordsAndInternalPairs() throws Throwable {
        List<String> derived = rows("reconscheme=11", "org=100", "period=3", "booktype=1");
        List<String> external = rows("reconscheme=11", "org=100", "oporg=", "period=3", "booktype=1", "nointernalrecon=true");
        // 300 is found from its record against 102; 400 keeps its books on another period type
        String row102300 = "ownorg=102 opporg=300 currency=1 scheme=10 preoppamt=0 preownamt=0 ownamt=0 oppamt=90.00"
            + " sumownamt=0 sumoppamt=90.00 reconresult=2 booktypeid=1";
        // Row 102 against 300 carries only an opposite amount, so sumownamt stays 0 and sumoppamt
        // equals oppamt, 90.00.
        assertTrue(derived.contains(row102300));
        // 60 against -60 offsets
        assertTrue(derived.contains("ownorg=101 opporg=102 currency=1 scheme=10 preoppamt=0 preownamt=0 ownamt=60.00"
            + " oppamt=-60.00 sumownamt=60.00 sumoppamt=-60.00 reconresult=1 booktypeid=1"));
        // The pair 101/102 appears in both directions, once with each as the own organization.
        assertTrue(derived.stream().anyMatch(row -> row.startsWith("ownorg=102 opporg=101 ")));
        // Six rows in all, two of which are the 101/102 pair.
        assertEquals(6, derived.size());
        List<String> expected = new ArrayList<>(derived);
        // Removing both directions of the 101/102 pair from the derived rows must give exactly the
        // rows of the nointernalrecon run.
        expected.removeIf(row -> row.startsWith("ownorg=101 opporg=102 ") || row.startsWith("ownorg=102 opporg=101 "));
        assertEquals(expected, external);
        // no record of 300 in the cash-flow scheme: the placeholder 0 leaves the report empty
        assertEquals(List.of(), rows("reconscheme=21", "org=300", "period=3", "booktype=1"));
        // no own organization chosen: the placeholder 0 too
        assertEquals(List.of(), rows("reconscheme=11", "org=", "oporg=", "period=3", "nointernalrecon=true"));
    }

    /**
     * Leaving booktype out sums over every book type: ownamt grows from 300.00 to 325.00, so
     * sumownamt becomes 100.00 + 325.00 = 425.00, while the other amounts stay as in ROW_101_200.
     */
    @Test
    void bookTypeLeftOutCountsEveryBook() throws Throwable {
        // run rather than rows, so column lines are kept and the booktypeid check below covers
        // them as well.
        List<String> lines = run("reconscheme=11", "org=100", "oporg=200", "period=3");
        assertTrue(lines.contains(ROW_101_200.replace("ownamt=300.00", "ownamt=325.00").replace("sumownamt=400.00",
            "sumownamt=425.00")));
        // No booktypeid appears anywhere, neither as a column nor in a row.
        assertFalse(String.join("\n", lines).contains("booktypeid"));
        // its export takes the records of every book too
        assertEquals(3, run("reconscheme=11", "org=100", "oporg=200", "period=3", "export=" + numberOf101Against200(lines),
            "entitynumber=ict_relacctrecord").stream().filter(line -> !line.startsWith("column ")).count());
    }

    /** The number the runner's export takes for the summary row of 101 against 200. */
    private static int numberOf101Against200(List<String> summaryLines) {
        // The position counts only row lines and keeps the runner's unsorted order, which is the
        // numbering the export option expects.
        List<String> summaryRows = summaryLines.stream().filter(line -> !line.startsWith("column "))
            .collect(Collectors.toList());
        // Converts the 0-based list index into a 1-based number; orElseThrow fails the test when
        // no row of 101 against 200 is printed.
        return summaryRows.indexOf(summaryRows.stream().filter(row -> row.startsWith("ownorg=101 opporg=200 "))
            .findFirst().orElseThrow()) + 1;
    }

    /** Exports the summary row of 101 against 200 in the given scheme: its columns, then its rows sorted. */
    private static List<String> export(String scheme, String entity) throws Throwable {
        // The summary options are reused unchanged for the export run, so the row number found in
        // the first run points at the same row in the second.
        String[] summary = {"reconscheme=" + scheme, "org=100", "oporg=200", "period=3", "booktype=1"};
        List<String> lines = run(Stream.concat(Stream.of(summary), Stream.of("export=" + numberOf101Against200(run(summary)),
            "entitynumber=" + entity)).toArray(String[]::new));
        // Column lines keep their printed order, because their sequence is part of what is
        // checked; only the record rows are sorted.
        return Stream.concat(lines.stream().filter(line -> line.startsWith("column ")),
            lines.stream().filter(line -> !line.startsWith("column ")).sorted()).collect(Collectors.toList());
    }

    /**
     * Two records, one per direction: the 200 side has amt -350.00 and amtverify -50.00, giving
     * amtbal -350.00 - (-50.00) = -300.00, while the untouched 101 side keeps amtbal equal to amt,
     * 300.00.
     */
    @Test
    void exportAccountRecords() throws Throwable {
        assertEquals(List.of("column ownorg 本方组织", "column opporg 对方组织", "column edescription 摘要",
            "column billno 单据编号", "column period 期间", "column vouchertype 凭证类型", "column vchcreator 创建人",
            "column bizdate 业务日期", "column bookeddate 记账日期", "column currency 币别", "column dc 借贷方向",
            "column billstatus 单据状态", "column account 核算科目", "column accountlongname 核算科目",
            "column acctassgrp 辅助核算", "column oriGroup 原始金额", "column oriGroup/amt 金额",
            "column oriGroup/amtloc 本位币金额", "column verifyGroup 已勾稽金额", "column verifyGroup/amtverify 金额",
            "column verifyGroup/amtverifyloc 本位币金额", "column balGroup 未勾稽金额", "column balGroup/amtbal 未勾稽金额",
            "column balGroup/amtballoc 未勾稽本位币金额", "column remark 备注",
            "ownorg=101 opporg=200 edescription=本期应收 billno=AR-003 period=3 vouchertype=1 vchcreator=9"
                + " bizdate=2026-03-10 bookeddate=2026-03-12 account=1001 accountfullname=应收账款_内部往来 acctassgrp=501"
                + " currency=1 dc=1 billstatus=A amt=300.00 amtloc=300.00 amtbal=300.00 amtballoc=300.00 remark=三月"
                + " amtverify=0.00 amtverifyloc=0.00",
            "ownorg=200 opporg=101 edescription=本期应付 billno=AP-004 period=3 vouchertype=1 vchcreator=9"
                + " bizdate=2026-03-11 bookeddate=2026-03-13 account=1002 accountfullname=应付账款_内部往来 acctassgrp=502"
                + " currency=1 dc=-1 billstatus=B amt=-350.00 amtloc=-350.00 amtbal=-300.00 amtballoc=-300.00 remark=三月"
                + " amtverify=-50.00 amtverifyloc=-50.00"),
            export("11", "ict_relacctrecord"));
    }

    @Test
    void exportCashFlowRecords() throws Throwable {
        // The first twelve lines are skipped; in the account export those are the column lines
        // ownorg through billstatus, so the assertion starts at cashflowitem.
        List<String> lines = export("21", "ict_relcfrecord");
        // Balances subtract the verified amounts: convertamtbal is -250.00 - (-50.00) = -200.00
        // and amtbal is -1750.00 - (-350.00) = -1400.00; in this data each amt is seven times its
        // convertamt.
        assertEquals(List.of("column cashflowitem 现金流量项目", "column cfitemlongname 现金流量项目",
            "column acctassgrp 辅助核算", "column oriGroup 原始金额", "column oriGroup/convertamt 原币金额",
            "column oriGroup/amt 金额", "column verifyGroup 已勾稽金额", "column verifyGroup/amtverify 原币金额",
            "column verifyGroup/amtverifyloc 金额", "column balGroup 未勾稽金额",
            "column balGroup/convertamtbal 未勾稽原币金额", "column balGroup/amtbal 未勾稽金额", "column remark 备注",
            "ownorg=101 opporg=200 edescription=本期流入 billno=CF-003 period=3 vouchertype=2 vchcreator=9"
                + " bizdate=2026-03-11 bookeddate=2026-03-13 cashflowitem=801 acctassgrp=601 currency=2 dc=1 billstatus=A"
                + " convertamt=120.00 amt=840.00 convertamtbal=120.00 amtbal=840.00 remark=三月 amtverify=0.00"
                + " amtverifyloc=0.00",
            "ownorg=200 opporg=101 edescription=本期流出 billno=CF-002 period=3 vouchertype=2 vchcreator=9"
                + " bizdate=2026-03-10 bookeddate=2026-03-12 cashflowitem=802 acctassgrp=602 currency=2 dc=-1"
                + " billstatus=B convertamt=-250.00 amt=-1750.00 convertamtbal=-200.00 amtbal=-1400.00 remark=三月"
                + " amtverify=-50.00 amtverifyloc=-350.00"),
            lines.subList(12, lines.size()));
    }
}
