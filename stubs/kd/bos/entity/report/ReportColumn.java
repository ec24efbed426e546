// Stand-in for the report platform: a report column of one field type.
package kd.bos.entity.report;

public class ReportColumn extends AbstractReportColumn {
    private String fieldType;
    private boolean hide;
    private String currencyField;
    private String entityId;
    private String refBaseDataField;
    private String refPropName;

    public static ReportColumn createBaseDataColumn(String fieldKey, String entityId) {
        ReportColumn column = new ReportColumn();
        column.setFieldKey(fieldKey);
        column.setFieldType("basedata");
        column.entityId = entityId;
        return column;
    }

    /** A column showing the property propName of the base data in the column refBaseDataField. */
    public static ReportColumn createBaseDataPropColumn(String fieldKey, String refBaseDataField, String propName) {
        ReportColumn column = new ReportColumn();
        column.setFieldKey(fieldKey);
        column.setFieldType("basedataprop");
        column.refBaseDataField = refBaseDataField;
        column.refPropName = propName;
        return column;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public void setCurrencyField(String currencyField) {
        this.currencyField = currencyField;
    }
}
