// Stand-in for the report platform: a grouping of a DataSet, summed field by field.
package kd.bos.algo;

public class GroupbyDataSet {
    private final DataSet source;
    private final String groupFields;
    private final StringBuilder sums = new StringBuilder();

    GroupbyDataSet(DataSet source, String[] groupFields) {
        this.source = source;
        this.groupFields = String.join(", ", groupFields);
    }

    public GroupbyDataSet sum(String field) {
        sums.append(", sum(").append(field).append(") ").append(field);
        return this;
    }

    public DataSet finish() {
        return source.wrap(groupFields + sums, " group by " + groupFields);
    }
}
