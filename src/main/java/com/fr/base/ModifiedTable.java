package com.fr.base;

import com.fr.general.ComparatorUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Changed names with their codes (-1 added, 1 removed, 2 changed), who changed them, and the
 * conflicts found by the last update.
 */
public class ModifiedTable {
    private HashMap modifiedMap = new HashMap();
    private HashMap modifierMap = new HashMap();
    private HashMap waringMap = new HashMap();

    public void modifyTable(String name, int code) {
        modifiedMap.put(name, Integer.valueOf(code));
    }

    public void modiferTable(String name, String modifier) {
        modifierMap.put(name, modifier);
    }

    public HashMap getModifiedMap() {
        return modifiedMap;
    }

    public HashMap getWaringMap() {
        return waringMap;
    }

    public void clear() {
        modifiedMap.clear();
        modifierMap.clear();
        waringMap.clear();
    }

    /**
     * Takes mt's changes as the modifier's. A name that another modifier changed before warns
     * with that earlier code, an add written as 0.
     */
    public void update(ModifiedTable mt, String modifier) {
        waringMap.clear();
        Iterator it = mt.getModifiedMap().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Object name = entry.getKey();
            if (modifiedMap.containsKey(name) && !ComparatorUtils.equals(modifierMap.get(name), modifier)) {
                int code = ((Integer) modifiedMap.get(name)).intValue();
                waringMap.put(name, Integer.valueOf(code == -1 ? 0 : code));
            }
            modifiedMap.put(name, entry.getValue());
            modifierMap.put(name, modifier);
        }
    }
}
