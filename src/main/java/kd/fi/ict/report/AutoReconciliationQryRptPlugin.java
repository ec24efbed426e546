/*
 * Builds an intercompany reconciliation report that, for each own organization, opposite
 * organization, currency and reconciliation scheme, sums unreconciled balances from earlier
 * periods and from the chosen period, then flags whether the two sides offset. query calls
 * initCommonFilters first, which fills the shared fields filterInfo, orgIds, opOrgIds, allOrgIds,
 * orgMap and schemaFilter. queryRecordSet and getOrgIds later read these fields, so that order
 * must hold. Each record is counted twice: once for the booking organization and once, with the
 * columns swapped, for its counterpart. In export mode the report instead returns the raw records
 * behind one selected row, and getColumns rebuilds the columns from entity metadata.
 */
package kd.fi.ict.report;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ComboReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.FlexReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.util.BatchProcessUtil;
import kd.fi.bd.util.DebugTrace;
import kd.fi.ict.accsys.AccSysUtil;
import kd.fi.ict.enums.CheckStatus;
import kd.fi.ict.enums.TransactionType;
import kd.fi.ict.util.ICTUtils;
import kd.fi.ict.util.PeriodUtil;

public class AutoReconciliationQryRptPlugin extends AbstractReportListDataPlugin {
    private final Log LOGGER = LogFactory.getLog(AutoReconciliationQryRptPlugin.class.getName());
    private FilterInfo filterInfo;
    private String transactiontype;
    /**
     * Selected own organizations after child expansion; initCommonFilters sets it and query reads
     * it.
     */
    Set<Long> orgIds = new HashSet<>(16);
    /**
     * Maps each organization in a selected organization's child group to the other members of that
     * group, or to [0] when it stands alone; used only by the nointernalrecon filter.
     */
    Map<Long, List<Long>> orgMap;
    Set<Long> opOrgIds;
    /**
     * Union of orgIds and opOrgIds, filled by initCommonFilters. It is later narrowed to the
     * organizations whose books use the period's period type.
     */
    Set<Long> allOrgIds = new HashSet<>(16);
    /**
     * Scheme filter built from scheme master ids; it is also added to the common filter list.
     */
    QFilter schemaFilter;
    /**
     * Fields read from account records; amtbal is the unreconciled balance and dc its direction.
     */
    private static final String recordFields = "org,oporg,currency,reconscheme,amtbal,dc";
    /**
     * The cash-flow entity is read with concurrency and convertamtbal renamed to currency and
     * amtbal, so later grouping code can treat both record types alike.
     */
    private static final String recordCfFields = "org,oporg,concurrency as currency,reconscheme,convertamtbal as amtbal,dc";
    // 指定要展示的字段
    private static final String[] reportFields =
        {"org", "oporg", "currency", "scheme"};
    // 按照以下字段分组 获取合计值:"org","oporg","currency","reconscheme"
    private static final String[] groupByFields = {"org", "oporg", "currency", "reconscheme"};
    // 反方向进行分组：oporg,org,currency,reconscheme
    private static final String[] groupOpByFields =
        {"oporg", "org", "currency", "reconscheme"};

    /**
     * Own-side opening columns: the summed balance becomes his_c_amtbal, and his_op_amtbal is the
     * zero column added just before the select.
     */
    private static final String[] hisCurFields =
        {"org", "oporg", "currency", "reconscheme scheme", "amtbal his_c_amtbal", "his_op_amtbal"};
    /**
     * Same shape as hisCurFields with oporg listed first and the balance moved into his_op_amtbal.
     * After the union, a record booked by A against B therefore also shows up as the opposite-side
     * amount of the row for B against A.
     */
    private static final String[] hisCurOppFields =
        {"oporg", "org", "currency", "reconscheme scheme", "his_c_amtbal", "amtbal his_op_amtbal"};
    private static final String[] thisCurFields =
        {"org", "oporg", "currency", "reconscheme scheme", "amtbal cur_c_amtbal", "cur_op_amtbal"};
    private static final String[] thisOppFields =
        {"oporg", "org", "currency", "reconscheme scheme", "cur_c_amtbal", "amtbal cur_op_amtbal"};
    /**
     * Common column order for the opening and current sets, so that their union matches field for
     * field.
     */
    private static final String[] sumFields =
        {"org", "oporg", "currency", "scheme", "his_c_amtbal", "his_op_amtbal", "cur_c_amtbal",
            "cur_op_amtbal"};
    /**
     * Renames into the report's field keys; note that his_op_amtbal is listed before his_c_amtbal
     * here.
     */
    private static final String[] sumGroupFields = {"org ownorg", "oporg opporg", "currency",
        "scheme", "his_op_amtbal preoppamt", "his_c_amtbal preownamt", "cur_c_amtbal ownamt",
        "cur_op_amtbal oppamt"
    };
    private static final String[] sumReportFields =
        {"his_c_amtbal", "his_op_amtbal", "cur_c_amtbal", "cur_op_amtbal"};
    private static final String[] hisSumFields = {"his_c_amtbal", "his_op_amtbal"};
    private static final String[] curSumFields = {"cur_c_amtbal", "cur_op_amtbal"};

    /**
     * Runs in a fixed sequence: opening balances, current-period balances, merge and sum, then the
     * optional internal-group and book-type steps. Amounts keep their debit or credit sign.
     */
    @Override
    public DataSet query(ReportQueryParam queryParam, Object param) {

        // 导出方案明细
        if (this.isExportDetail()) {
            // In export mode the aggregation below is skipped entirely, and the rows come from
            // exportDetail.
            return this.exportDetail();
        }
        // 初始共用的过滤条件
        FilterInfo filterInfo = queryParam.getFilter();
        // 核对方案
        DynamicObjectCollection collect = filterInfo.getDynamicObjectCollection("reconscheme");
        // 核对方案里面的对账事物类型
        transactiontype = collect.get(0).getString("transactiontype");
        // Must run before the loops below, because it assigns orgIds and opOrgIds.
        List<QFilter> commonFilters = this.initCommonFilters(queryParam);
        // The list starts with "0," so it is never empty. For example, orgIds {101,102} gives
        // "0,101,102" once the trailing comma is cut.
        StringBuilder orgid = new StringBuilder("0,");
        for (Long orgId : orgIds) {
            orgid.append(orgId.toString()).append(",");
        }
        String orgId = orgid.substring(0, orgid.length() - 1);
        StringBuilder oporgid = new StringBuilder("0,");
        for (Long opOrgid : opOrgIds) {
            oporgid.append(opOrgid.toString()).append(",");
        }
        // 逗号隔开的对方组织id
        String oporgId = oporgid.substring(0, oporgid.length() - 1);
        // 核算期间
        DynamicObject period = PeriodUtil.getCurrentPeriod(filterInfo.getLong("period"));
        // Keeps only organizations whose books use the selected period's period type; these drive
        // the batched queries.
        Set<Long> mainBookOrgs = AccSysUtil.getOrgsByPeriodType(new HashSet<>(allOrgIds),
            period.getLong("periodtype.id"));
        // 1. 查询期初记录集 作为在查询期初记录集的时候 改为分批处理
        DataSet hisResultSet =
            BatchProcessUtil.batchQueryDataSet(mainBookOrgs, batchData -> {
                // Each batch works on its own copy, so one batch's org filter never stays in the
                // shared commonFilters.
                List<QFilter> filterList = new ArrayList<>(commonFilters);
                filterList.add(new QFilter("org", "in", batchData));
                return queryPreRecordSet(filterList);
            });
        // 分组 本方组织为key
        DataSet thisHisResultSet = ICTUtils.gainSumSet(hisResultSet, groupByFields, new String[] {"amtbal"})
            .filter("org in (" + orgId + ")");
        // Adds a constant zero opposite-side column so this set has the same columns as the
        // reversed set it is unioned with.
        thisHisResultSet = thisHisResultSet.addField("0", "his_op_amtbal").select(hisCurFields);
        // 分组 ,为反转的组织的分组 对方组织为key
        DataSet oppHisResultSet = ICTUtils.gainSumSet(hisResultSet, groupOpByFields, new String[] {"amtbal"})
            .filter("org in (" + oporgId + ")");
        // The rows kept here are grouped by oporg first and filtered on the booking org being one
        // of the opposite organizations. Trace: org A, oporg B, balance 100 becomes row (B, A,
        // scheme, 0, 100) after the select.
        oppHisResultSet = oppHisResultSet.addField("0", "his_c_amtbal").select(hisCurOppFields);
        // his_result保留以key为值的一组数据，同时sum(本方组织数据)和sum(对方组织的负数数据)
        DataSet hisResult =
            ICTUtils.gainSumSet(thisHisResultSet.union(oppHisResultSet), reportFields, hisSumFields);

        // 2.查询本期发生额 批量处理
        DataSet currResultSet = BatchProcessUtil.batchQueryDataSet(mainBookOrgs, batchData -> {
            List<QFilter> filterList = new ArrayList<>(commonFilters);
            filterList.add(new QFilter("org", "in", batchData));
            return queryCurrRecordSet(filterList);
        });
        // Same own-side and reversed-side treatment as the opening block, applied to the current
        // period.
        DataSet thisResultSet = ICTUtils.gainSumSet(currResultSet, groupByFields, new String[] {"amtbal"})
            .filter("org in (" + orgId + ")");
        thisResultSet = thisResultSet.addField("0", "cur_op_amtbal").select(thisCurFields);
        // 分组 ,为反转的组织的分组 对方组织为key
        DataSet oppResultSet = ICTUtils.gainSumSet(currResultSet, groupOpByFields, new String[] {"amtbal"})
            .filter("org in (" + oporgId + ")");
        oppResultSet = oppResultSet.addField("0", "cur_c_amtbal").select(thisOppFields);
        // currentResult保留以key为值的一组数据，同时sum(本方组织数据)和sum(对方组织的负数数据)
        DataSet currentResult =
            ICTUtils.gainSumSet(thisResultSet.union(oppResultSet), reportFields, curSumFields);

        // 3.将期初与本期合并 写上列名
        hisResult = hisResult.addField("0", "cur_c_amtbal").addField("0", "cur_op_amtbal").select(sumFields);
        currentResult =
            currentResult.addField("0", "his_c_amtbal").addField("0", "his_op_amtbal").select(sumFields);

        // 查询条件过滤组织
        String filterStr = "org in (" + orgId + ")";
        if (opOrgIds.size() > 0) {
            filterStr = filterStr + (" and oporg in (" + oporgId + ")");
        }
        // 返回结果集 组个核算方案合计
        DataSet resultSet =
            ICTUtils.gainSumSet(hisResult.union(currentResult), reportFields, sumReportFields).filter(filterStr)
                .select(sumGroupFields).addField("preownamt+ownamt", "sumownamt")
                .addField("preoppamt+oppamt", "sumoppamt")
                .addField("case when sumownamt+sumoppamt ==0 then 1 else 2 end", "reconresult").filter("ownorg <> opporg");
        // 是否未勾稽组织间
        if (filterInfo.getBoolean("nointernalrecon") && !orgMap.isEmpty()) {
            // Builds one OR clause per orgMap entry, so that a row survives only if its opposite
            // organization is outside the own organization's group.
            StringBuilder sqlSplicing = new StringBuilder();
            // 过滤语法
            String sqlPart = "(ownorg = %s and opporg not in (%s))";
            // 拼接过滤语句
            orgMap.forEach((k, v) -> {
                // Example: with A mapped to [A1] and A1 to [A], the filter becomes (ownorg = A and
                // opporg not in (A1)) or (ownorg = A1 and opporg not in (A)).
                String join = String.join(",", v.stream().map(String::valueOf).collect(Collectors.toList()));
                sqlSplicing.append(String.format(sqlPart, k, join)).append(" or ");
            });
            // Cuts the trailing "or" that the loop appends after the last clause.
            String sqlFilter = sqlSplicing.substring(0, sqlSplicing.length() - 3);
            resultSet = resultSet.filter(sqlFilter);
        }
        // 账簿类型
        FilterItemInfo bookType = queryParam.getFilter().getFilterItem("booktype");
        if (Objects.nonNull(bookType)) {
            // The book type id is written as a constant column, which exportDetail later reads
            // back from a selected row as booktypeid.id.
            long bookTypeId = ((DynamicObject)bookType.getValue()).getLong("id");
            resultSet = resultSet.addField(bookTypeId + "", "booktypeid");
        }
        return resultSet;
    }

    /**
     * 导出方案明细
     * 
     * @return
     */
    protected DataSet exportDetail() {
        // The selected summary row supplies the organizations, book type, scheme and currency that
        // narrow the detail query.
        DynamicObject selectRowData = (DynamicObject)this.getQueryParam().getCustomParam().get("selectrowdata");
        // Both organizations go into one set that is used for org and for oporg, so records booked
        // in either direction between the pair are returned.
        Set<Long> orgIds =
            Sets.newHashSet(selectRowData.getLong("ownorg.id"), selectRowData.getLong("opporg.id"));
        QFilter filters = new QFilter("org", "in", orgIds);
        // 汇总未按账簿过滤时 booktypeid 读作0 不按账簿过滤
        if (selectRowData.getLong("booktypeid.id") != 0L) {
            filters.and(new QFilter("booktype", "=", selectRowData.getLong("booktypeid.id")));
        }
        filters.and(new QFilter("oporg", "in", orgIds));
        filters.and(new QFilter("period", "=", this.getQueryParam().getFilter().getLong("period")));
        filters.and(new QFilter("reconscheme", "=", selectRowData.getLong("scheme.id")));
        // Account records are matched on currency. Cash-flow records are matched on concurrency,
        // which is the field the summary exposed as currency.
        if (this.isExportAcctRecord()) {
            // 查会计记录用过滤条件currency
            filters.and(new QFilter("currency", "=", selectRowData.getLong("currency.id")));
        } else {
            // 查现金流也用过滤条件concurrency
            filters.and(new QFilter("concurrency", "=", selectRowData.getLong("currency.id")));
        }
        // Applies the same bill status and check status limits as the summary query, so the
        // details match the summed balances.
        filters.and(new QFilter("billstatus", "in", new String[] {"A", "B"}));
        filters.and(new QFilter("status", "in",
            new String[] {CheckStatus.NONE.getValue(), CheckStatus.PART_CHECK.getValue()}));

        DataSet result;
        if (this.isExportAcctRecord()) {
            result = QueryServiceHelper.queryDataSet(this.getClass().getName() + ".exportDetail", "ict_relacctrecord",
                "org ownorg, oporg opporg, edescription, billno, period, vouchertype, vchcreator,"
                    + " bizdate, bookeddate, account, account.fullname accountfullname, assgrp acctassgrp,"
                    + " currency, dc, billstatus, amt, amtloc, amtbal, amtballoc, remark",
                filters.toArray(), null);
            // The verified amount is derived as original minus unreconciled balance. For example,
            // amt 500 with amtbal 200 gives amtverify 300, computed separately for the transaction
            // and local amounts.
            result = result.addFields(new String[] {"amt - amtbal", "amtloc - amtballoc"},
                new String[] {"amtverify", "amtverifyloc"});
        } else {
            result = QueryServiceHelper.queryDataSet(this.getClass().getName() + ".exportDetail", "ict_relcfrecord",
                "org ownorg, oporg opporg, edescription, billno, period, vouchertype, vchcreator,"
                    + " bizdate, bookeddate, cashflowitem, assgrp acctassgrp, concurrency currency,"
                    + " dc, billstatus, convertamt, amt, convertamtbal, amtbal, remark",
                filters.toArray(), null);
            // For cash-flow records, convertamt and convertamtbal feed amtverify, while amt and
            // amtbal feed amtverifyloc.
            result = result.addFields(new String[] {"convertamt - convertamtbal", "amt - amtbal"},
                new String[] {"amtverify", "amtverifyloc"});
        }
        return result;
    }

    /**
     * 初始化过滤条件 主要包括 共用的过滤条件 是否是内部往来
     * 
     * @param queryParam
     * @return
     */
    private List<QFilter> initCommonFilters(ReportQueryParam queryParam) {
        // 基本过滤条件
        filterInfo = queryParam.getFilter();
        // 置入共用过滤条件
        List<QFilter> filters = new ArrayList<>();
        // 对账方案id
        List<Long> schemasList = this.getSchemas(filterInfo.getDynamicObjectCollection("reconscheme"));
        // Filters on scheme master ids taken from the selected schemes.
        schemaFilter = new QFilter("reconscheme", "in", schemasList);
        if (Objects.nonNull(filterInfo.getDynamicObject("booktype"))) {
            // 再加账簿过滤
            QFilter bookTypeFilter = new QFilter("booktype", "=", filterInfo.getDynamicObject("booktype").getPkValue());
            filters.add(bookTypeFilter);
        }
        // 加入核对状态限制
        QFilter statusFilter =
            new QFilter("status", "in", new String[] {CheckStatus.NONE.getValue(), CheckStatus.PART_CHECK.getValue()});
        filters.add(statusFilter);
        // 根据对账方案来
        orgIds = this.getChildOrgByOrg(this.getOrgIds(filterInfo.getDynamicObjectCollection("org"), schemasList));
        opOrgIds = this.getChildOrgByOrg(this.getOrgIds(filterInfo.getDynamicObjectCollection("oporg"), schemasList));
        allOrgIds.addAll(orgIds);
        allOrgIds.addAll(opOrgIds);
        LOGGER.info("- AutoReconciliationQryRptPlugin - allOrgIds : {}", allOrgIds);
        // 创建OrgMap
        DynamicObjectCollection orgDynColl = filterInfo.getDynamicObjectCollection("org");
        // Sorting by id fixes the order in which groups are visited. Where groups overlap, the
        // first group to map an organization with real members keeps that entry.
        orgDynColl.sort(Comparator.comparing(v -> v.getLong("id")));
        orgMap = new HashMap<>(orgDynColl.size());
        // 遍历本方组织查询其关联的对方组织
        orgDynColl.forEach(v -> {
            long orgId = v.getLong("id");
            // Child group of one selected organization, narrowed to the organizations this report
            // deals with.
            Set<Long> childOrgByOrg = this.getChildOrgByOrg(Collections.singleton(orgId));
            childOrgByOrg.retainAll(allOrgIds);
            childOrgByOrg.forEach(x -> {
                ArrayList<Long> values = new ArrayList<>(childOrgByOrg);
                values.remove(x);
                // A lone organization maps to [0], so the generated NOT IN clause is still valid
                // and excludes nothing real.
                if (values.size() == 0) {
                    values.add(0L);
                }
                // 尚无记录或仅有占位值0时写入
                if (Objects.isNull(orgMap.get(x))
                    || ((orgMap.get(x).size() > 0) && orgMap.get(x).get(0) == 0L)) {
                    orgMap.put(x, values);
                }
            });
        });
        DebugTrace.action(() -> {
            // 打印调试信息
            LOGGER.info("- AutoReconciliationQryRptPlugin - orgMap : {}", orgMap);
        });
        // 主账本组织

        // 核算期间
        DynamicObject period = PeriodUtil.getCurrentPeriod(filterInfo.getLong("period"));
        // Same period-type narrowing as in query. It is used here as the oporg restriction, so the
        // record table is cut down before the book filter.
        Set<Long> mainBookOrgs = AccSysUtil.getOrgsByPeriodType(new HashSet<>(allOrgIds),
            period.getLong("periodtype.id"));
        // 加入oporg in (activeOrgs,opOrgs)后才过滤账簿 以加快查询
        filters.add(new QFilter("oporg", "in", mainBookOrgs));
        // 过滤出已审核 已保存的分录
        filters.add(new QFilter("billstatus", "in", new String[] {"A", "B"}));
        filters.add(schemaFilter);
        LOGGER.info("- AutoReconciliationQryRptPlugin - filters : {}", filters);
        return filters;
    }

    /**
     * 获取组织及其下级组织
     *
     * @param orgIds
     * @return
     */
    private Set<Long> getChildOrgByOrg(Set<Long> orgIds) {
        // Copies both the input and the result into new sets, so callers such as the orgMap loop
        // can call retainAll on the returned set.
        return new HashSet<>(ICTUtils.getChildOrgId(new HashSet<>(orgIds), true));
    }

    /**
     * 获取组织orgIds 为空时默认查出全部组织
     * 
     * @param orgs
     * @param schemasList
     * @return
     */
    private Set<Long> getOrgIds(DynamicObjectCollection orgs, List<Long> schemasList) {
        // 返回的list
        Set<Long> orglist = new HashSet<>(16);
        // With no organizations chosen, the set is taken from scheme records that involve orgIds
        // on either side. The status values '0' and '1' match the check status filter used
        // elsewhere.
        if (orgs == null || orgs.size() == 0) {
            if (orgIds.size() > 0 && schemasList.size() > 0) {
                String tableName =
                    TransactionType.CASH_FLOW.getTransactionType().equals(transactiontype) ? "t_ict_relcfrecord"
                        : "t_ict_relacctrecord";
                // 本方组织,对方组织
                String orgIdsStr = orgIds.toString().substring(1, orgIds.toString().length() - 1);
                // 方案idjoin string
                String schemasIdsStr = schemasList.toString().substring(1, schemasList.toString().length() - 1);
                // sql语句查出所有相关组织
                String sqlStr = "select distinct forgid,foporgid from " + tableName + " where (forgid in ("
                    + String.join(",", orgIdsStr) + ") " + "or foporgid in (" + String.join(",", orgIdsStr) + ")) "
                    + "and fschemeid in (" + String.join(",", schemasIdsStr) + ") and fstatus in ('0', '1')";
                // Each distinct pair adds both of its organizations, so the result covers both
                // sides of every matching record.
                DB.query(DBRoute.of("fi"), sqlStr, oppOrgSet -> {
                    while (oppOrgSet.next()) {
                        orglist.add(oppOrgSet.getLong("forgid"));
                        orglist.add(oppOrgSet.getLong("foporgid"));
                    }
                    return null;
                });
            }
            // If nothing matched, the placeholder 0 keeps later IN filters non-empty while
            // matching no real organization.
            if (orglist.size() == 0) {
                orglist.add(0L);
            }
        } else {
            orgs.stream().forEach(o -> orglist.add(o.getLong("id")));
        }
        return orglist;
    }

    /**
     * 获取对账方案ID集合
     * 
     * @param schemas
     * @return
     */
    private List<Long> getSchemas(DynamicObjectCollection schemas) {
        List<Long> schemaList = new ArrayList<>(5);
        // Collects masterid rather than id, which is the value the record tables are filtered on
        // in reconscheme.
        schemas.stream().forEach(o -> schemaList.add(o.getLong("masterid")));
        return schemaList;
    }

    /**
     * 查询期初记录集
     * 
     * @param commonFilters
     */
    private DataSet queryPreRecordSet(List<QFilter> commonFilters) {
        // "<" selects every period id below the chosen one, meaning the balance carried in from
        // earlier.
        return this.queryRecordSet(commonFilters, "<");
    }

    /**
     * 查询本期记录集
     * 
     * @param commonFilters
     * @return
     */
    private DataSet queryCurrRecordSet(List<QFilter> commonFilters) {
        // "=" selects only the chosen period.
        return this.queryRecordSet(commonFilters, "=");
    }

    /**
     * 查询记录集
     * 
     * @param commonFilters
     * @param qcp
     * @return
     */
    private DataSet queryRecordSet(List<QFilter> commonFilters, String qcp) {
        DataSet record;
        // 查询过滤条件
        List<QFilter> filters = new ArrayList<>(commonFilters);
        // Reads the period from the filterInfo field, so initCommonFilters must have run first.
        Long periodId = filterInfo.getLong("period");
        // 期间 按需读取期初或者期中
        QFilter periodFilter = new QFilter("period", qcp, periodId);
        filters.add(periodFilter);
        String entityName =
            TransactionType.CASH_FLOW.getTransactionType().equals(transactiontype) ? "ict_relcfrecord"
                : "ict_relacctrecord";
        record = QueryServiceHelper.queryDataSet(this.getClass().getName(), entityName,
            this.getRecordFields(entityName), filters.toArray(new QFilter[0]), null);
        // Balances keep their sign (credit negative), so offsetting own and opposite totals sum to
        // zero; dc is not kept in the output.
        record = record.select(new String[] {"org", "oporg", "currency", "reconscheme", "amtbal"});
        return record;
    }

    private String getRecordFields(String entityName) {
        if (entityName.equals("ict_relacctrecord")) {
            return AutoReconciliationQryRptPlugin.recordFields;
        } else {
            return AutoReconciliationQryRptPlugin.recordCfFields;
        }
    }

    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        // Outside export mode, the columns configured for the report are used unchanged.
        if (!this.isExportDetail()) {
            return super.getColumns(columns);
        }
        // 清除原有的合计列，重新设置列
        columns.clear();
        String entityName = this.isExportAcctRecord() ? "ict_relacctrecord" : "ict_relcfrecord";
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityName);
        // Indexes the entity's properties by name, so column builders can borrow each field's type
        // and display name.
        Map<String, IDataEntityProperty> fieldToProperty = new HashMap<>(dataEntityType.getProperties().size());
        for (IDataEntityProperty property : dataEntityType.getProperties()) {
            fieldToProperty.put(property.getName(), property);
        }
        // 创建共同列
        createCommonColumn(columns, fieldToProperty);
        if (this.isExportAcctRecord()) {
            // 创建会计科目与辅助核算相关的列
            createAcctRelatedColumn(columns, fieldToProperty);
        } else {
            // 创建现金流项目与项目辅助核算相关的列
            createCfItemRelatedColumn(columns, fieldToProperty);
        }
        // 创建备注列
        columns.add(createColumn("remark", fieldToProperty.get("remark")));
        return columns;
    }

    /**
     * Each report key is paired with its source property, so ownorg takes its type and caption
     * from org and opporg from oporg.
     */
    private static void createCommonColumn(List<AbstractReportColumn> columns,
        Map<String, IDataEntityProperty> fieldToProperty) {
        columns.add(createColumn("ownorg", fieldToProperty.get("org"))); // 本方组织
        columns.add(createColumn("opporg", fieldToProperty.get("oporg"))); // 对方组织
        columns.add(createColumn("edescription", fieldToProperty.get("edescription")));
        columns.add(createColumn("billno", fieldToProperty.get("billno"))); // 单据编号
        columns.add(createColumn("period", fieldToProperty.get("period"))); // 期间
        columns.add(createColumn("vouchertype", fieldToProperty.get("vouchertype"))); // 凭证类型
        columns.add(createColumn("vchcreator", fieldToProperty.get("vchcreator"))); // 创建人
        columns.add(createColumn("bizdate", fieldToProperty.get("bizdate"))); // 业务日期
        columns.add(createColumn("bookeddate", fieldToProperty.get("bookeddate"))); // 记账日期
        columns.add(createColumn("currency", fieldToProperty.get("currency"))); // 币别
        columns.add(createColumn("dc", fieldToProperty.get("dc"))); // 借贷方向
        columns.add(createColumn("billstatus", fieldToProperty.get("billstatus"))); // 单据状态
    }

    private static void createCfItemRelatedColumn(List<AbstractReportColumn> columns,
        Map<String, IDataEntityProperty> fieldToProperty) {
        ReportColumn cfItemColumn = createColumn("cashflowitem", fieldToProperty.get("cashflowitem")); // 现金流量项目
        cfItemColumn.setHide(true);
        columns.add(cfItemColumn);
        // The base item column is hidden, and a second column shows its fullname under the base
        // item's caption.
        ReportColumn propColumn =
            ReportColumn.createBaseDataPropColumn("cfitemlongname", "cashflowitem", "fullname");
        propColumn.setCaption(fieldToProperty.get("cashflowitem").getDisplayName());
        columns.add(propColumn);
        columns.add(createColumn("acctassgrp", fieldToProperty.get("assgrp"))); // 现金流量项目辅助核算

        // 原始金额列组
        ReportColumnGroup oriGroup = new ReportColumnGroup();
        oriGroup.setFieldKey("oriGroup");
        oriGroup
            .setCaption(new LocaleString(ResManager.loadKDString("原始金额", "AutoReconciliationQryRptPlugin_1", "fi-ict-report")));
        oriGroup.getChildren().add(createColumn("convertamt", fieldToProperty.get("convertamt"))); // 原币金额
        oriGroup.getChildren().add(createColumn("amt", fieldToProperty.get("amt"))); // 金额
        columns.add(oriGroup);

        // 已勾稽金额列组
        ReportColumnGroup verifyGroup = new ReportColumnGroup();
        verifyGroup.setFieldKey("verifyGroup");
        verifyGroup
            .setCaption(new LocaleString(ResManager.loadKDString("已勾稽金额", "AutoReconciliationQryRptPlugin_2", "fi-ict-report")));
        // The verified columns reuse the convertamt and amt properties, so they get the same
        // amount type and captions as the originals.
        verifyGroup.getChildren().add(createColumn("amtverify", fieldToProperty.get("convertamt"))); // 已勾稽原币金额
        verifyGroup.getChildren().add(createColumn("amtverifyloc", fieldToProperty.get("amt"))); // 已勾稽金额
        columns.add(verifyGroup);

        // 未勾稽金额列组
        ReportColumnGroup balGroup = new ReportColumnGroup();
        balGroup.setFieldKey("balGroup");
        balGroup
            .setCaption(new LocaleString(ResManager.loadKDString("未勾稽金额", "AutoReconciliationQryRptPlugin_3", "fi-ict-report")));
        balGroup.getChildren().add(createColumn("convertamtbal", fieldToProperty.get("convertamtbal"))); // 未勾稽原币金额
        balGroup.getChildren().add(createColumn("amtbal", fieldToProperty.get("amtbal"))); // 未勾稽金额
        columns.add(balGroup);
    }

    private static void createAcctRelatedColumn(List<AbstractReportColumn> columns,
        Map<String, IDataEntityProperty> fieldToProperty) {
        ReportColumn acctColumn = createColumn("account", fieldToProperty.get("account")); // 核算科目
        acctColumn.setHide(true);
        columns.add(acctColumn);
        ReportColumn propColumn =
            ReportColumn.createBaseDataPropColumn("accountlongname", "account", "fullname");
        propColumn.setCaption(fieldToProperty.get("account").getDisplayName());
        columns.add(propColumn);
        columns.add(createColumn("acctassgrp", fieldToProperty.get("assgrp"))); // 核算科目辅助核算

        // 原始金额列组
        ReportColumnGroup oriGroup = new ReportColumnGroup();
        oriGroup.setFieldKey("oriGroup");
        oriGroup
            .setCaption(new LocaleString(ResManager.loadKDString("原始金额", "AutoReconciliationQryRptPlugin_1", "fi-ict-report")));
        oriGroup.getChildren().add(createColumn("amt", fieldToProperty.get("amt"))); // 金额
        oriGroup.getChildren().add(createColumn("amtloc", fieldToProperty.get("amtloc"))); // 本位币金额
        columns.add(oriGroup);

        // 已勾稽金额列组
        ReportColumnGroup verifyGroup = new ReportColumnGroup();
        verifyGroup.setFieldKey("verifyGroup");
        verifyGroup
            .setCaption(new LocaleString(ResManager.loadKDString("已勾稽金额", "AutoReconciliationQryRptPlugin_2", "fi-ict-report")));
        // The verified columns reuse the amt and amtloc properties for their type and caption.
        verifyGroup.getChildren().add(createColumn("amtverify", fieldToProperty.get("amt"))); // 已勾稽金额
        verifyGroup.getChildren().add(createColumn("amtverifyloc", fieldToProperty.get("amtloc"))); // 已勾稽本位币金额
        columns.add(verifyGroup);

        // 未勾稽金额列组
        ReportColumnGroup balGroup = new ReportColumnGroup();
        balGroup.setFieldKey("balGroup");
        balGroup
            .setCaption(new LocaleString(ResManager.loadKDString("未勾稽金额", "AutoReconciliationQryRptPlugin_3", "fi-ict-report")));
        balGroup.getChildren().add(createColumn("amtbal", fieldToProperty.get("amtbal"))); // 未勾稽金额
        balGroup.getChildren().add(createColumn("amtballoc", fieldToProperty.get("amtballoc"))); // 未勾稽本位币金额
        columns.add(balGroup);
    }

    /**
     * Picks the column type from the property class; any other property becomes a text column.
     * Amount columns take their currency from the currency field, and basedata columns are bound
     * to the property's base entity.
     */
    private static ReportColumn createColumn(String fieldKey, IDataEntityProperty property) {
        ReportColumn column;
        if (property instanceof FlexProp) {
            column = new FlexReportColumn();
            column.setFieldType("flex");
        } else if (property instanceof BasedataProp) {
            column = ReportColumn.createBaseDataColumn(fieldKey, ((BasedataProp)property).getBaseEntityId());
        } else if (property instanceof DateProp) {
            column = new ReportColumn();
            column.setFieldType("date");
        } else if (property instanceof ComboProp) {
            ComboReportColumn reportColumn = new ComboReportColumn();
            reportColumn.setFieldType("combofield");
            reportColumn.setComboItems(((ComboProp)property).getComboItems());
            column = reportColumn;
        } else if (property instanceof AmountProp) {
            column = new ReportColumn();
            column.setFieldType("amount");
            column.setCurrencyField("currency");
        } else {
            column = new ReportColumn();
            column.setFieldType("text");
        }
        column.setFieldKey(fieldKey);
        column.setCaption(property.getDisplayName());
        return column;
    }

    private boolean isExportDetail() {
        // Only the string "true" turns export mode on; a missing parameter or any other value
        // leaves the normal summary report.
        return "true".equals(this.getQueryParam().getCustomParam().get("exportexcel"));
    }

    private boolean isExportAcctRecord() {
        // Any entity number other than ict_relacctrecord, including a missing one, selects
        // cash-flow records.
        String entityNumber = (String)this.getQueryParam().getCustomParam().get("entitynumber");
        return "ict_relacctrecord".equals(entityNumber);
    }

    /**
     * 获取所有勾稽关联的组织
     * 
     * @return
     */
    private Set<Long> getReconOrg() {
        // Collects every organization on either side of any record with status '0' or '1', without
        // limiting by organization or scheme.
        String tableName = (TransactionType.CASH_FLOW.getTransactionType().equals(transactiontype))
            ? "t_ict_relcfrecord" : "t_ict_relacctrecord";
        StringBuilder sqlStr =
            new StringBuilder("select distinct forgid,foporgid from ").append(tableName)
                .append(" where  fstatus in ('0', '1')");
        Set<Long> orgAlls = new HashSet<>(16);
        DB.query(DBRoute.of("fi"), String.valueOf(sqlStr), oppOrgSet -> {
            while (oppOrgSet.next()) {
                orgAlls.add(oppOrgSet.getLong("forgid"));
                orgAlls.add(oppOrgSet.getLong("foporgid"));
            }
            return null;
        });
        return orgAlls;
    }
}
