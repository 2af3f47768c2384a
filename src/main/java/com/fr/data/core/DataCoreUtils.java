package com.fr.data.core;

import com.fr.base.TableData;
import com.fr.file.DatasourceManager;

public class DataCoreUtils {
    /**
     * A name that is no stored table data may be a stored procedure or one of its datasets.
     */
    public static TableData existsName(String name, DatasourceManager manager) {
        return manager.getProcedureByName(name);
    }
}
