// Stand-in for the report platform: a flex (assistant dimensions) column.
package kd.bos.entity.report;

public class FlexReportColumn extends ReportColumn {
}
