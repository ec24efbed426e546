// Stand-in for the report platform: the program's start. It loads the schema and a data file into the
// database, fills the filter form from key=value arguments, runs the report plug-in and prints its
// columns and rows.
package kd.bos.runner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.ict.report.AutoReconciliationQryRptPlugin;

public final class ReportRunner {
    /** The summary report's configured columns: key, caption and, for base data, its entity. */
    private static final String[][] SUMMARY_COLUMNS = {{"ownorg", "本方组织", "bos_org"},
        {"opporg", "对方组织", "bos_org"}, {"currency", "币别", "bd_currency"}, {"scheme", "对账方案", "ict_reconscheme"},
        {"preownamt", "本方期初未勾稽金额"}, {"preoppamt", "对方期初未勾稽金额"}, {"ownamt", "本方本期未勾稽金额"},
        {"oppamt", "对方本期未勾稽金额"}, {"sumownamt", "本方未勾稽合计"}, {"sumoppamt", "对方未勾稽合计"},
        {"reconresult", "对账结果"}, {"booktypeid", "账簿类型", "bd_booktype"}};

    private ReportRunner() {
    }

    public static void main(String[] args) throws Throwable {
        if (args.length == 0) {
            System.err.println("usage: <data.sql> reconscheme=ids org=ids [oporg=ids] period=id [booktype=id]"
                + " [nointernalrecon=true] [export=N entitynumber=ict_relacctrecord|ict_relcfrecord]");
            System.exit(2);
        }
        run(args).forEach(System.out::println);
    }

    /** Runs the report as the platform would and returns the lines to print. */
    public static List<String> run(String[] args) throws Throwable {
        DBRoute route = DBRoute.of("fi");
        DB.execute(route, "drop all objects");
        try (InputStream schema = ReportRunner.class.getResourceAsStream("/schema.sql")) {
            DB.execute(route, new String(schema.readAllBytes(), StandardCharsets.UTF_8));
        }
        DB.execute(route, Files.readString(Path.of(args[0])));
        Map<String, String> options = new HashMap<>();
        for (String arg : Arrays.copyOfRange(args, 1, args.length)) {
            options.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
        }
        // 过滤面板
        ReportQueryParam param = new ReportQueryParam();
        FilterInfo filter = param.getFilter();
        filter.addFilterItem("reconscheme", QueryServiceHelper.query("ict_reconscheme", "id,masterid,transactiontype",
            new QFilter[] {new QFilter("id", "in", ids(options.get("reconscheme")))}));
        filter.addFilterItem("org", objects(options.get("org")));
        if (options.containsKey("oporg")) {
            filter.addFilterItem("oporg", objects(options.get("oporg")));
        }
        filter.addFilterItem("period", Long.valueOf(options.get("period")));
        if (options.containsKey("booktype")) {
            filter.addFilterItem("booktype", objects(options.get("booktype")).get(0));
        }
        filter.addFilterItem("nointernalrecon", Boolean.valueOf(options.get("nointernalrecon")));
        List<AbstractReportColumn> columns = new ArrayList<>();
        for (String[] column : SUMMARY_COLUMNS) {
            if (!column[0].equals("booktypeid") || options.containsKey("booktype")) {
                ReportColumn reportColumn = column.length > 2 ? ReportColumn.createBaseDataColumn(column[0], column[2])
                    : new ReportColumn();
                reportColumn.setFieldKey(column[0]);
                reportColumn.setCaption(new LocaleString(column[1]));
                columns.add(reportColumn);
            }
        }
        if (options.containsKey("export")) {
            // 选中汇总行: base data columns are handed over as objects holding id
            int number = Integer.parseInt(options.get("export"));
            Iterator<Row> rows = report(param).query(param, null).iterator();
            for (int i = 1; i < number && rows.hasNext(); i++) {
                rows.next();
            }
            if (!rows.hasNext()) {
                throw new IllegalArgumentException("the summary has no row " + number);
            }
            Map<String, Object> selected = new LinkedHashMap<>(rows.next().values());
            for (AbstractReportColumn column : columns) {
                if ("basedata".equals(((ReportColumn)column).getFieldType())) {
                    selected.put(column.getFieldKey(), new DynamicObject(Map.of("id", selected.get(column.getFieldKey()))));
                }
            }
            param.getCustomParam().put("exportexcel", "true");
            param.getCustomParam().put("entitynumber", options.get("entitynumber"));
            param.getCustomParam().put("selectrowdata", new DynamicObject(selected));
        }
        AutoReconciliationQryRptPlugin plugin = report(param);
        List<String> lines = new ArrayList<>();
        for (AbstractReportColumn column : plugin.getColumns(columns)) {
            printColumn(lines, "", column);
        }
        for (Row row : plugin.query(param, null)) {
            lines.add(row.values().entrySet().stream().map(e -> e.getKey() + "=" + e.getValue())
                .collect(Collectors.joining(" ")));
        }
        return lines;
    }

    private static AutoReconciliationQryRptPlugin report(ReportQueryParam param) {
        AutoReconciliationQryRptPlugin plugin = new AutoReconciliationQryRptPlugin();
        plugin.setQueryParam(param);
        return plugin;
    }

    private static List<Long> ids(String ids) {
        return Arrays.stream(ids.split(",")).filter(id -> !id.isBlank()).map(Long::valueOf).collect(Collectors.toList());
    }

    /** Base data chosen in the filter form: objects holding id. */
    private static DynamicObjectCollection objects(String ids) {
        DynamicObjectCollection objects = new DynamicObjectCollection();
        ids(ids).forEach(id -> objects.add(new DynamicObject(Map.of("id", id))));
        return objects;
    }

    private static void printColumn(List<String> lines, String prefix, AbstractReportColumn column) {
        lines.add("column " + prefix + column.getFieldKey() + " " + column.getCaption());
        if (column instanceof ReportColumnGroup) {
            for (AbstractReportColumn child : ((ReportColumnGroup)column).getChildren()) {
                printColumn(lines, column.getFieldKey() + "/", child);
            }
        }
    }
}
