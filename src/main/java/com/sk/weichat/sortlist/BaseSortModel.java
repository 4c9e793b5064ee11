/*
 * Holds one list item together with its pinyin index data, so any bean can be sorted and grouped
 * by letter. Every value is set through a setter and read back unchanged by its getter.
 */
package com.sk.weichat.sortlist;

/**
 * 按拼音排序的列表项：firstLetter 为索引字母（A-Z 或 #），wholeSpell 为全拼，simpleSpell 为简拼
 */
public class BaseSortModel<T> {
    /**
     * The wrapped item itself; the class puts no bound on T and never reads it.
     */
    private T bean;
    private String firstLetter;
    private String wholeSpell;
    private String simpleSpell;

    public T getBean() {
        return bean;
    }

    public void setBean(T bean) {
        this.bean = bean;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public String getWholeSpell() {
        return wholeSpell;
    }

    public void setWholeSpell(String wholeSpell) {
        this.wholeSpell = wholeSpell;
    }

    public String getSimpleSpell() {
        return simpleSpell;
    }

    public void setSimpleSpell(String simpleSpell) {
        this.simpleSpell = simpleSpell;
    }
}
