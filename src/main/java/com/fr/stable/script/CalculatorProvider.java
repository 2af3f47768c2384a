/*
 * Anything that can evaluate an expression string to a value.
 */
package com.fr.stable.script;

public interface CalculatorProvider {
    Object eval(String expression);
}
