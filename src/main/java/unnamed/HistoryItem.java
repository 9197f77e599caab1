/*
 * A generic row holder built by one of two constructors, each leaving the other field at its
 * default: header rows keep a null data, record rows a time of 0.0.
 */
package unnamed;

/**
 * One row of a history list: a month header (type 1, time set, data null) or a record (type 0,
 * data set). The adapters use the type as the row's view type.
 */
public class HistoryItem<T> {
    private T data;
    private double time;
    private int type;

    public HistoryItem(double time, int type) {
        this.time = time;
        this.type = type;
    }

    public HistoryItem(T data, int type) {
        this.data = data;
        this.type = type;
    }

    public T getData() {
        return data;
    }

    public double getTime() {
        return time;
    }

    public int getType() {
        return type;
    }
}
