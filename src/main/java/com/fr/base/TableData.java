/*
 * Base of the table data kinds, which read and write XML and can be cloned.
 */
package com.fr.base;

import com.fr.stable.xml.XMLable;

public abstract class TableData implements XMLable {
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
