/*
 * Streams XML through a stack of open tag names. startTAG leaves the start tag open for attr
 * calls, and the next child, text or end closes it. Each startTAG must be matched by one end, and
 * close must come after the last end.
 */
package com.fr.stable.xml;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

/**
 * Writes one whole XML file in UTF-8: entries up to the third level start on a line of their own.
 */
public class XMLPrintWriter {
    private PrintWriter out;
    private ArrayDeque tags = new ArrayDeque();
    private boolean startOpen;

    public XMLPrintWriter(OutputStream stream) {
        out = new PrintWriter(new OutputStreamWriter(stream, StandardCharsets.UTF_8));
        out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    }

    public XMLPrintWriter startTAG(String name) {
        closeStart();
        // tags.size() is the depth before the push, so only elements on levels one to three start
        // on a new line.
        if (tags.size() < 3) {
            out.print('\n');
        }
        out.print('<' + name);
        tags.push(name);
        startOpen = true;
        return this;
    }

    public XMLPrintWriter attr(String name, String value) {
        if (value != null) {
            out.print(' ' + name + "=\"" + escape(value) + '"');
        }
        return this;
    }

    public XMLPrintWriter textNode(String text) {
        closeStart();
        out.print(escape(text));
        return this;
    }

    public XMLPrintWriter end() {
        String name = (String) tags.pop();
        // An element with no child and no text closes as an empty element.
        if (startOpen) {
            out.print("/>");
            startOpen = false;
        } else {
            // After the pop, a size below 2 means the element was on level one or two, so its
            // closing tag goes on a new line.
            out.print((tags.size() < 2 ? "\n</" : "</") + name + '>');
        }
        return this;
    }

    public void close() {
        out.print('\n');
        out.close();
    }

    private void closeStart() {
        if (startOpen) {
            out.print('>');
            startOpen = false;
        }
    }

    private static String escape(String text) {
        // & is replaced first, so the & of the entities added later is not escaped again.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
