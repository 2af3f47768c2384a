/*
 * Resolves a trimmed expression in three steps: an i18n call gives localized text for the locale
 * set under __locale__; otherwise a name stored with set gives its value; otherwise the execute
 * parameters of the SessionIDInfor attribute are looked up.
 */
package com.fr.script;

import com.fr.general.Inter;
import com.fr.stable.script.CalculatorProvider;
import com.fr.web.core.SessionIDInfor;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Evaluates template expressions: i18n('Key'), names set on it, and the session's parameters.
 */
public class Calculator implements CalculatorProvider {
    /**
     * Group 1 captures the opening quote and \1 requires the same quote to close, so both quote
     * kinds work; for example, i18n('A') gives key A.
     */
    private static final Pattern I18N = Pattern.compile("i18n\\(\\s*(['\"])(.*)\\1\\s*\\)");
    private Map variables = new HashMap();
    private Map attributes = new HashMap();

    public static Calculator createCalculator() {
        return new Calculator();
    }

    public void set(String name, Object value) {
        variables.put(name, value);
    }

    public void setAttribute(Class key, Object value) {
        attributes.put(key, value);
    }

    /**
     * Null when the expression names nothing known.
     */
    public Object eval(String expression) {
        String text = expression.trim();
        Matcher matcher = I18N.matcher(text);
        if (matcher.matches()) {
            return Inter.getLocText(matcher.group(2), (Locale) variables.get("__locale__"));
        }
        if (variables.containsKey(text)) {
            return variables.get(text);
        }
        SessionIDInfor sessionIDInfor = (SessionIDInfor) attributes.get(SessionIDInfor.class);
        // With no session attribute, or no matching parameter, the result is null, which renderTpl
        // turns into an empty string.
        return sessionIDInfor == null ? null : sessionIDInfor.getParameterMap4Execute().get(text);
    }
}
