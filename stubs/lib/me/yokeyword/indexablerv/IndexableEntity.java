// Stands in for indexablerv's me.yokeyword.indexablerv.IndexableEntity: an item of an indexed list,
// telling the list the text it is indexed by.
package me.yokeyword.indexablerv;

public interface IndexableEntity {
    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    void setFieldPinyinIndexBy(String pinyin);
}
