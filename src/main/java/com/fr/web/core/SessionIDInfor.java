package com.fr.web.core;

import java.awt.Image;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One report session: its id, its parameters and the images it hands out.
 */
public class SessionIDInfor {
    private String sessionID = UUID.randomUUID().toString();
    private Map parameters = new HashMap();
    private List images = new ArrayList();

    /**
     * A request's parameters: a value given once is taken as itself, not as an array.
     */
    public SessionIDInfor(Map parameters) {
        Iterator it = parameters.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Object value = entry.getValue();
            boolean single = value instanceof String[] && ((String[]) value).length == 1;
            this.parameters.put(entry.getKey(), single ? ((String[]) value)[0] : value);
        }
    }

    public String getSessionID() {
        return sessionID;
    }

    /**
     * Keeps the image; returns its id in this session.
     */
    public synchronized int addImage(Image image) {
        images.add(image);
        return images.size() - 1;
    }

    public Map getParameterMap4Execute() {
        return parameters;
    }
}
