package kd.fi.ict.enums;

/**
 * 勾稽状态: the values a record's status field holds.
 */
public enum CheckStatus {
    // 未勾稽
    NONE("0"),
    // 部分勾稽
    PART_CHECK("1");

    private final String value;

    CheckStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
