/*
 * An authenticated user, known here only by username.
 */
package com.fr.privilege;

public interface Authentication {
    String getUsername();
}
