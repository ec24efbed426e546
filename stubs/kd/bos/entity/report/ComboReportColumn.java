// Stand-in for the report platform: a column with fixed items (value to caption).
package kd.bos.entity.report;

import java.util.Map;

public class ComboReportColumn extends ReportColumn {
    private Map<String, String> comboItems;

    public void setComboItems(Map<String, String> comboItems) {
        this.comboItems = comboItems;
    }
}
