package kd.fi.ict.enums;

/**
 * 对账事务类型: the value a reconciliation scheme holds in its transactiontype field. A cash-flow
 * scheme reconciles cash-flow records; any other value means account records.
 */
public enum TransactionType {
    // 现金流量
    CASH_FLOW("2");

    private final String transactionType;

    TransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getTransactionType() {
        return transactionType;
    }
}
