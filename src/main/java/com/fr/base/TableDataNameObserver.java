/*
 * A marker interface that declares no methods of its own.
 */
package com.fr.base;

public interface TableDataNameObserver {
}
