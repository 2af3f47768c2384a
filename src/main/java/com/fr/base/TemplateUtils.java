/*
 * Fills ${...} placeholders in text with values from a calculator.
 */
package com.fr.base;

import com.fr.stable.script.CalculatorProvider;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TemplateUtils {
    /**
     * Group 1 is everything between ${ and the next }, so an expression cannot itself hold a }.
     */
    private static final Pattern EXPRESSION = Pattern.compile("\\$\\{([^}]*)\\}");

    /**
     * Each ${expression} is replaced by the calculator's value of it, null by "".
     */
    public static String renderTpl(CalculatorProvider calculator, String text) {
        Matcher matcher = EXPRESSION.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            Object value = calculator.eval(matcher.group(1));
            // quoteReplacement keeps $ and \ in a value literal; for example, Hi ${name} with name
            // set to Ann gives Hi Ann.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        return matcher.appendTail(sb).toString();
    }
}
