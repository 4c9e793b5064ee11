/*
 * Orders contact entries by index letter with "#" last, then by full spelling. Letters are
 * compared with String.compareTo, so case matters.
 */
package com.sk.weichat.sortlist;

import java.util.Comparator;

/**
 * 先按索引字母、再按全拼排序，"#" 排在最后
 */
public class BaseComparator<T> implements Comparator<BaseSortModel<T>> {

    @Override
    public int compare(BaseSortModel<T> o1, BaseSortModel<T> o2) {
        boolean other1 = "#".equals(o1.getFirstLetter());
        boolean other2 = "#".equals(o2.getFirstLetter());
        // When only one side is "#", that side goes after the other.
        if (other1 != other2) {
            return other1 ? 1 : -1;
        }
        int result = o1.getFirstLetter().compareTo(o2.getFirstLetter());
        if (result != 0) {
            return result;
        }
        return o1.getWholeSpell().compareTo(o2.getWholeSpell());
    }
}
