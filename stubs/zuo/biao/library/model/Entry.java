package zuo.biao.library.model;

/**
 * Replacement for ZBLibrary (zuo.biao.library), which no registry here serves; written from its callers in this app.
 * A key and its value.
 */
public class Entry<K, V> {
    private K key;
    private V value;

    public Entry(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
