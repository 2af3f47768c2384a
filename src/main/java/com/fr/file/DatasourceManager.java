/*
 * Keeps the named database connections, table data, ADHOC table data and stored procedures in four
 * name-keyed NameMap containers that are read from and written to XML. A lazily built static
 * singleton is the working copy: getInstance loads it, drops connections without privilege,
 * creates the total modified tables and applies a connection cap from the license data, and an
 * environment-change listener discards it. Uploaded XML is parsed into a throwaway manager and
 * merged into the singleton, either by the user's last recorded operation or by role privileges,
 * and then written back through the environment provider. The static modify tables and details
 * maps are shared by every instance: the check methods fill them by comparing two managers, and
 * the conflict methods drain them.
 */
package com.fr.file;

import com.fr.base.ModifiedTable;
import com.fr.base.StoreProcedureParameter;
import com.fr.base.TableData;
import com.fr.base.TableDataNameObserver;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.impl.Connection;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.ListMap;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DatasourceManager extends XMLFileManager implements TableDataNameObserver {
    /**
     * Only this class creates instances: the singleton, temporary managers for uploads, backups
     * and fresh server copies.
     */
    private DatasourceManager() {

    }

    /**
     * If decoding fails, the error is swallowed and res stays empty, so the JSON parse fails as
     * well; registered then stays false and the cap is left unchanged. A deadline later than now
     * sets registered, and MUTICONNECTION sets the cap, so a value of 3 makes putConnection refuse
     * a fourth connection.
     */
    private static void authenticateLicense() {
        com.fr.stable.StableUtils.retryLicLock();
        byte[] b = com.fr.stable.StableUtils.getBytes();
        java.io.ByteArrayOutputStream res = new java.io.ByteArrayOutputStream();
        try {
            com.fr.stable.StableUtils.decode(b, res);
        } catch (Exception e1) {

        }
        try {
            JSONObject json = new JSONObject(new String(res.toByteArray(), "UTF-8"));

            if (json.getLong("DEADLINE") > Calendar.getInstance().getTimeInMillis()) {
                registered = true;
                int count = 0;
                if (json.has("MUTICONNECTION")) {
                    count = json.getInt("MUTICONNECTION");
                }
                // A missing, zero or negative count means no limit.
                MAX_CONNECTION_COUNT = count > 0 ? count : Integer.MAX_VALUE;
            }
        } catch (Exception exp) {

        }
    }

    /**
     * The order matters. The maps are read first, then connections without privilege are removed,
     * then the total tables are created. The total tables exist only after this runs, and they are
     * replaced each time the singleton is rebuilt after an environment change.
     */
    public static synchronized DatasourceManager getInstance() {
        if (datasourceManager == null) {
            datasourceManager = new DatasourceManager();
            datasourceManager.readXMLFile();
            //从环境中找到没权限的连接
            if (GeneralContext.getEnvProvider() != null) {
                GeneralContext.getEnvProvider().removeNoPrivilegeConnection();
            }

            connectionTotalModifiedTable = new ModifiedTable();
            tableDataTotalModifiedTable = new ModifiedTable();

            // The license is checked again on every rebuild, but it can only set registered to
            // true, never back to false.
            authenticateLicense();
        }

        return datasourceManager;
    }

    /**
     * 读取文件
     */
    public static synchronized void readInputStream(InputStream inputStream, String username) throws Exception {
        // The upload only fills a temporary manager; updateManager copies the parts named in the
        // user's once-modify table into the singleton, which is then written. The singleton must
        // already exist, so getInstance must have run first.
        DatasourceManager manager = new DatasourceManager();
        XMLTools.readInputStreamXML(manager, inputStream);
        updateManager(manager, username);
        GeneralContext.getEnvProvider().writeResource(datasourceManager);
    }

    /*
     * 记录用户对数据连接进行的操作
     */
    public void updateUserRelatedOperationMap(String userName, String type) {
        // One type is kept per user, so a later call replaces the earlier one. updateManager
        // treats CONNECTION as connections and any other value as table data.
        if (userRelatedOperation.containsKey(userName)) {
            userRelatedOperation.remove(userName);
        }

        userRelatedOperation.put(userName, type);
    }

    /**
     * Users with no recorded type change nothing. Each once-modify code is applied to the
     * singleton: -1 copies the name from the upload, 1 removes it, and 2 replaces it; other codes
     * are ignored. Example: {db1: -1, db2: 1} copies db1 from the upload and removes db2. With -1,
     * a name missing from the upload reaches putConnection as null, which removes it.
     */
    private static void updateManager(DatasourceManager manager, String username) {
        if (!userRelatedOperation.containsKey(username)) {
            return;
        }

        String type = (String) userRelatedOperation.get(username);
        if (ComparatorUtils.equals(type, CONNECTION)) {
            Iterator it = connectionOnceModifyTable.getModifiedMap().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                if (((Integer) entry.getValue()).intValue() == -1) {   //add的话
                    datasourceManager.putConnection((String) entry.getKey(), (Connection) manager.nameConnectionMap.getValueByName((String) entry.getKey()));
                } else if (((Integer) entry.getValue()).intValue() == 1) {  //删除
                    datasourceManager.removeConnection((String) entry.getKey());
                } else if (((Integer) entry.getValue()).intValue() == 2) {  //修改
                    // Code 2 writes straight into the ListMap, so the replacement skips
                    // putConnection's connection cap and putValueByName's null check.
                    datasourceManager.nameConnectionMap.map.remove(entry.getKey());
                    datasourceManager.nameConnectionMap.map.put(entry.getKey(), manager.nameConnectionMap.getValueByName((String) entry.getKey()));
                }
            }
        } else {
            Iterator it = tableDataOnceModifyTable.getModifiedMap().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                if (((Integer) entry.getValue()).intValue() == -1) {
                    datasourceManager.putTableData((String) entry.getKey(), (TableData) manager.nameTableDataMap.getValueByName((String) entry.getKey()));
                } else if (((Integer) entry.getValue()).intValue() == 1) {
                    datasourceManager.removeTableData((String) entry.getKey());
                } else if (((Integer) entry.getValue()).intValue() == 2) {
                    datasourceManager.nameTableDataMap.map.remove(entry.getKey());
                    datasourceManager.nameTableDataMap.map.put(entry.getKey(), manager.nameTableDataMap.getValueByName((String) entry.getKey()));
                }
            }
        }

        // ADHOC and procedure maps are replaced wholesale by the upload's copies for either type.
        // If a clone fails, the error is logged and any assignment made before it stands.
        try {
            datasourceManager.nameADHOCMap = (TableDataMap) manager.nameADHOCMap.clone();
            datasourceManager.nameProcedureMap = (ProcedureMap) manager.nameProcedureMap.clone();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }
    }

    /**
     * 写Xml文件，下载时前面有一个消息框，消息框内容前面写入数据有权限的名称
     * 数据源文件是最上层，所以其他管理器文件应该包含本文件名称(有可能普通有权限的直接没有，没有权限问题)
     */
    public static synchronized String readInputStreamWithPrivilege(InputStream inputStream, HashSet roleNames, HashSet tableNames, Authentication authen) throws Exception {
        AuthorityControlFilter filter = AuthorityRoleDAOManager.getAuthControlFilter(false);
        if (filter != null) {
            String[] roles = PrivilegeManager.getRoleFromAuthentication(authen);
            DatasourceManager manager = new DatasourceManager();
            XMLTools.readInputStreamXML(manager, inputStream);
            // The same upload is merged once per role. Names merged for an earlier role are
            // already in the old sets, so a later role does not report them as clashes.
            for (int i = 0; i < roles.length; i++) {
                AuthorityAllocation allocation = AuthorityRoleDAOManager.getAuthorityAllocation(filter, roles[i]);
                HashSet roleSet = allocation.getAllocation().getDSPrivilege();
                String name = removeAndAdd(manager, roleNames, tableNames, roleSet);
                if (StringUtils.isNotEmpty(name)) {
                    return name;
                }
            }
        }

        //改变工作线程中的文件
        GeneralContext.getEnvProvider().writeResource(datasourceManager);
        //对现有用户而言，有可能没有连接权限或tableData权限，在把权限Role变动后要回写相关没有权限的Role
        //是否影响到权限管理器，因为权限管理器写完后会断掉数据连接
        GeneralContext.getEnvProvider().writeResource(PrivilegeManager.getInstance());
        return "";
    }

    /**
     * Removal runs before adding, so the names the user dropped are gone before the clash check
     * looks at the shared manager.
     */
    private static synchronized String removeAndAdd(DatasourceManager target, HashSet oldRoleNames, HashSet oldTableNames, HashSet roleSet) {
        removeNoPrivilege(target, oldRoleNames, oldTableNames, roleSet);
        return addPrivilege(target, oldRoleNames, oldTableNames, roleSet);
    }

    /**
     * 有权限的信息中就哪个没权限，从工作线程中的文件记录中删除，同时更新角色权限
     */
    private static void removeNoPrivilege(DatasourceManager target, HashSet oldRoleNames, HashSet oldTableNames, HashSet roleSet) {
        String name;
        Iterator iterator = oldRoleNames.iterator();
        while (iterator.hasNext()) {
            name = (String) iterator.next();
            if (target.getConnection(name) == null) {
                //工作线程的去掉，同时清除有该权限的人员角色的该权限
                datasourceManager.removeConnection(name);
                roleSet.remove(name);
            }
        }

        iterator = oldTableNames.iterator();
        while (iterator.hasNext()) {
            name = (String) iterator.next();
            if (target.getTableData(name) == null) {
                datasourceManager.removeTableData(name);
            }
        }
    }

    /**
     * Sections run in order: connections, then table data, then procedures. A clash returns early,
     * but the puts made before it stay in the singleton. Procedure names are tracked in the same
     * oldTableNames set as table data.
     */
    private static String addPrivilege(DatasourceManager target, HashSet oldRoleNames, HashSet oldTableNames, HashSet roleSet) {
        String name;
        TableData tableData;
        Connection connection;
        StoreProcedure procedure;
        // A name that is new for this user but already exists in the shared manager is a clash
        // owned by someone else, and it is returned. Any other name is put, overwriting the shared
        // entry, and connection names are added to roleSet. A put name counts as the user's own
        // for the user's next role.
        Iterator iterator = target.getConnectionNameIterator();
        //有可能有权限的新加的tableData被用户改变过，信息已经不在原oldRoleName中
        while (iterator.hasNext()) {
            name = (String) iterator.next();
            // Example: oldRoleNames {a}, upload {a, b}, and the shared manager already holds b.
            // Then a is put, and "b" is returned.
            if (!oldRoleNames.contains(name) && datasourceManager.getConnection(name) != null) {
                return name;
            }

            connection = target.getConnection(name);
            // putConnection can refuse the entry when the shared manager is at its cap, but the
            // name is still added to roleSet and oldRoleNames.
            datasourceManager.putConnection(name, connection);
            roleSet.add(name);
            oldRoleNames.add(name);
        }

        iterator = target.getTableDataNameIterator();
        while (iterator.hasNext()) {
            name = (String) iterator.next();
            if (!oldTableNames.contains(name) && datasourceManager.getTableData(name) != null) {
                return name;
            }

            tableData = target.getTableData(name);
            datasourceManager.putTableData(name, tableData);
            oldTableNames.add(name);
        }

        iterator = target.getProcedureNameIterator();
        while (iterator.hasNext()) {
            name = (String) iterator.next();
            // getProcedureByName also matches a procedure whose parameter or result name equals
            // this name, so such a match counts as a clash too.
            if (!oldTableNames.contains(name) && datasourceManager.getProcedureByName(name) != null) {
                return name;
            }

            procedure = target.getStoredProcedure(name);
            datasourceManager.putProcedure(name, procedure);
            oldTableNames.add(name);
        }

        return "";
    }

    /**
     * Returns null until getInstance has created the shared table.
     */
    public ModifiedTable getConnectionTotalModifiedtables() {
        return connectionTotalModifiedTable;
    }

    public ModifiedTable getTableDataTotalModifiedTable() {
        return tableDataTotalModifiedTable;
    }

    /**
     * Only the singleton is dropped; the static modify tables, details maps and user operations
     * keep their contents.
     */
    private static synchronized void envChanged() {
        datasourceManager = null;
    }

    static {
        // The listener is registered once, when the class loads.
        GeneralContext.addEnvChangedListener(
                new EnvChangedListener() {
                    public void envChanged() {
                        DatasourceManager.envChanged();
                    }
                }
        );
    }

    public String fileName() {
        return "datasource.xml";
    }

    /**
     * 能够访问的connection name.
     *
     * @return return iterator of connection names.
     */
    public Iterator getConnectionNameIterator() {
        //超过连接数上限
        if (registered && nameConnectionMap.size() > MAX_CONNECTION_COUNT) {
            FRLogger.getLogger().error(Inter.getLocText("License-Your_license_is_not_support_multiple_connection"));
            return EMPTY_ITERATOR;
        }
        return nameConnectionMap.getNameIterator();
    }

    /**
     * 获取connection.
     *
     * @param name 名字
     * @return 连接
     */
    public Connection getConnection(String name) {
        //超过连接数上限
        if (registered && nameConnectionMap.size() > MAX_CONNECTION_COUNT) {
            FRLogger.getLogger().error(Inter.getLocText("License-Your_license_is_not_support_multiple_connection"));
            return null;
        }
        return (Connection) nameConnectionMap.getValueByName(name);
    }

    /**
     * 重命名数据连接
     *
     * @param oldName 老名字
     * @param name    新名字
     * @return 是否重命名成功
     */
    public boolean renameConnection(String oldName, String name) {
        // Fails when oldName is missing or name is already taken. NameMap.rename puts the value at
        // the old name's position.
        return nameConnectionMap.rename(oldName, name);
    }

    public void putConnection(String name, Connection connection) {
        //超过连接数上限
        if (registered && nameConnectionMap.size() >= MAX_CONNECTION_COUNT) {
            FRLogger.getLogger().error(Inter.getLocText("License-Your_license_is_not_support_multiple_connection"));
            return;
        }
        nameConnectionMap.putValueByName(name, connection);
    }

    public void removeConnection(String name) {
        nameConnectionMap.removeValueByName(name);
    }

    public void clearAllConnection() {
        nameConnectionMap.clearAll();
    }

    /**
     * Updates the static total table shared by all instances; it exists only after getInstance.
     */
    public void updateSelfConnectionTotalModifiedTable(ModifiedTable mt, String modifier) {
        connectionTotalModifiedTable.update(mt, modifier);
    }

    public void updateSelfTableDataTotalModifiedTable(ModifiedTable mt, String modifier) {
        tableDataTotalModifiedTable.update(mt, modifier);
    }

    /**
     * Clearing first leaves only the latest submission, which updateManager later applies.
     */
    public void acceptConnectionOnceModifyTable(ModifiedTable mt, String modifier) {
        connectionOnceModifyTable.clear();
        connectionOnceModifyTable.update(mt, modifier);
    }

    public void acceptTableDataOnceModifyTable(ModifiedTable mt, String modifier) {
        tableDataOnceModifyTable.clear();
        tableDataOnceModifyTable.update(mt, modifier);
    }

    /**
     * 对一些Table进行一些操作
     */
    public void clearModifiedTable() {
        this.connectionOnceModifyTable.clear();
        this.connectionLocalModifyTable.clear();
        this.connectionTotalModifiedTable.clear();
        this.tableDataTotalModifiedTable.clear();
        this.tableDataOnceModifyTable.clear();
        this.tableDataLocalModifyTable.clear();
    }

    /**
     * Returns the live static map that the check and conflict methods share.
     */
    public HashMap getConnectionModifyDetails() {
        return connectionModifyDetails;
    }

    public HashMap getTableDataModifyDetails() {
        return tableDataModifyDetails;
    }

    /**
     * 检查当前的管理器中的TableDataMap和现在的管理器中的TableDataMap是否有不同
     */
    public ModifiedTable checkTableDataModifyTable(DatasourceManager manager, String modifier) {
        ListMap modifiedMap = manager.nameTableDataMap.map;
        for (int i = 0; i < modifiedMap.size(); i++) {
            //有几种情况，新的有旧的没有；新的旧的数据不一样；新的不在旧的里面
            String name = (String) modifiedMap.getKeyByIndex(i);

            if (!nameTableDataMap.map.containsKey(name)) {
                tableDataLocalModifyTable.modifyTable(name, 1);
                tableDataLocalModifyTable.modiferTable(name, modifier);   //记录修改人
            } else {
                if (!ComparatorUtils.equals(modifiedMap.getByIndex(i), nameTableDataMap.map.get(name))) {
                    tableDataLocalModifyTable.modifyTable(name, 2);
                    tableDataModifyDetails.put(name, nameTableDataMap.map.get(name));
                    tableDataLocalModifyTable.modiferTable(name, modifier);
                }
            }
        }

        //旧的有，新的没有的情况
        for (int i = 0; i < nameTableDataMap.map.size(); i++) {
            String name = (String) nameTableDataMap.map.getKeyByIndex(i);
            if (!modifiedMap.containsKey(name)) {
                tableDataLocalModifyTable.modifyTable(name, -1);
                tableDataModifyDetails.put(name, nameTableDataMap.map.get(name));
                tableDataLocalModifyTable.modiferTable(name, modifier);
            }
        }

        return tableDataLocalModifyTable;
    }

    public ModifiedTable getTableDataLocalModifyTable() {
        return this.tableDataLocalModifyTable;
    }

    /**
     * 和数据连接相同
     */
    public ModifiedTable checkConnectionModifyTable(DatasourceManager manager, String modifier) {
        ListMap modifiedMap = manager.nameConnectionMap.map;
        for (int i = 0; i < modifiedMap.size(); i++) {
            //有几种情况，新的有旧的没有；新的旧的数据不一样；新的不在旧的里面
            String name = (String) modifiedMap.getKeyByIndex(i);
            if (!nameConnectionMap.map.containsKey(name)) {
                connectionLocalModifyTable.modifyTable(name, 1);
                //记录修改人(加入修改人员名字)
                connectionLocalModifyTable.modiferTable(name, modifier);
            } else {
                if (!ComparatorUtils.equals(modifiedMap.getByIndex(i), nameConnectionMap.map.get(name))) {
                    connectionLocalModifyTable.modifyTable(name, 2);
                    connectionModifyDetails.put(name, nameConnectionMap.map.get(name));
                    connectionLocalModifyTable.modiferTable(name, modifier);
                }
            }
        }

        //旧的有，新的没有的情况
        for (int i = 0; i < nameConnectionMap.map.size(); i++) {
            String name = (String) nameConnectionMap.map.getKeyByIndex(i);
            if (!modifiedMap.containsKey(name)) {
                connectionLocalModifyTable.modifyTable(name, -1);
                connectionModifyDetails.put(name, nameConnectionMap.map.get(name));
                connectionLocalModifyTable.modiferTable(name, modifier);
            }
        }

        return connectionLocalModifyTable;
    }

    public ModifiedTable getConnectionLocalModifyTable() {
        return this.connectionLocalModifyTable;
    }

    /**
     * Only the four map containers are cloned through NameMap.clone; the copies are ListMap
     * clones. A failed clone is logged, and the backup keeps whatever maps were set before the
     * failure.
     */
    public DatasourceManager getBackUpManager() {
        DatasourceManager mana = new DatasourceManager();
        try {
            mana.nameConnectionMap = (ConnectionMap) this.nameConnectionMap.clone();
            mana.nameTableDataMap = (TableDataMap) this.nameTableDataMap.clone();
            mana.nameProcedureMap = (ProcedureMap) this.nameProcedureMap.clone();
            mana.nameADHOCMap = (TableDataMap) this.nameADHOCMap.clone();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }

        return mana;
    }

    /**
     * Loads a fresh manager and gives both this manager and the backup their own clone of its
     * connections (CONNECTION) or its table data (any other type), so the next check between them
     * finds no difference. The singleton is not changed.
     */
    public void synchronizedWithServer(DatasourceManager backUpMana, String type) {
        DatasourceManager serverManager = new DatasourceManager();
        serverManager.readXMLFile();

        try {
            if (ComparatorUtils.equals(type, CONNECTION)) {
                this.nameConnectionMap = (ConnectionMap) serverManager.nameConnectionMap.clone();
                backUpMana.nameConnectionMap = (ConnectionMap) serverManager.nameConnectionMap.clone();
            } else {
                this.nameTableDataMap = (TableDataMap) serverManager.nameTableDataMap.clone();
                backUpMana.nameTableDataMap = (TableDataMap) serverManager.nameTableDataMap.clone();
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }

        if (GeneralContext.getEnvProvider() != null) {
            GeneralContext.getEnvProvider().removeNoPrivilegeConnection();
        }
    }

    /**
     * The singleton is replaced before the clones are made, so it changes even if a clone fails.
     * This manager's ADHOC and procedure maps are left as they were.
     */
    public void synchronizedWithServer() {
        DatasourceManager serverManager = new DatasourceManager();
        serverManager.readXMLFile();

        try {
            datasourceManager = serverManager;
            this.nameConnectionMap = (ConnectionMap) serverManager.nameConnectionMap.clone();
            this.nameTableDataMap = (TableDataMap) serverManager.nameTableDataMap.clone();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }

        if (GeneralContext.getEnvProvider() != null) {
            GeneralContext.getEnvProvider().removeNoPrivilegeConnection();
        }
    }

    /**
     * Each warning is handled by code. With 0, the recorded detail is stored under a placeholder
     * name, the localized Please_Rename text plus the index plus "!", and the index is advanced.
     * With 2, the name is replaced by its detail, and with 1 the detail is discarded and the name
     * is dropped from the modified map. Example: index 1 and warning {t: 0} store t's detail under
     * the Please_Rename text + "1!" and set the index to 2. Warnings come from a HashMap, so
     * several code-0 entries are numbered in no fixed order.
     */
    public void doWithTableDataConfilct(ModifiedTable modifiedTable) {
        HashMap hm = modifiedTable.getWaringMap();
        Iterator it = hm.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            int type = (Integer) entry.getValue();
            String rawName = (String) entry.getKey();
            // Each handled detail is removed from the details map, so the final loop does not
            // write it back under its original name.
            if (type == 0) {
                //更名字
                this.nameTableDataMap.map.put(Inter.getLocText("Please_Rename") + tableDataRenameIndex + "!", this.tableDataModifyDetails.get(rawName));
                tableDataRenameIndex++;
                this.tableDataModifyDetails.remove(rawName);
            } else if (type == 2) {
                //修改的话就用新的替换掉老的
                TableData tableData = (TableData) this.tableDataModifyDetails.get(rawName);
                this.nameTableDataMap.map.remove(rawName);
                this.nameTableDataMap.map.put(rawName, tableData);
                this.tableDataModifyDetails.remove(rawName);
            } else if (type == 1) {
                //删除的话不要改动原来样本库没有的,也不用记录冲突信息
                this.tableDataModifyDetails.remove(rawName);
                modifiedTable.getModifiedMap().remove(rawName);
            }
        }

        // Every detail left over is written back under its own name. This restores entries that
        // the check recorded as -1 and entries whose warning had some other code.
        Iterator it2 = this.tableDataModifyDetails.entrySet().iterator();
        while (it2.hasNext()) {
            Map.Entry entry = (Map.Entry) it2.next();
            this.nameTableDataMap.map.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Mirrors the table-data method for connections, with its own rename index and the connection
     * details map.
     */
    public void doWithConnectionConflict(ModifiedTable modifiedTable) {
        HashMap hm = modifiedTable.getWaringMap();
        Iterator it = hm.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            int type = (Integer) entry.getValue();
            String rawName = (String) entry.getKey();
            if (type == 0) {
                //更名字
                this.nameConnectionMap.map.put(Inter.getLocText("Please_Rename") + connectionRenameIndex + "!", this.connectionModifyDetails.get(rawName));
                connectionRenameIndex++;
                this.connectionModifyDetails.remove(rawName);
            } else if (type == 2) {
                //修改的话就用新的替换掉老的
                Connection connection = (Connection) this.connectionModifyDetails.get(rawName);
                this.nameConnectionMap.map.remove(rawName);
                this.nameConnectionMap.map.put(rawName, connection);
                this.connectionModifyDetails.remove(rawName);
            } else if (type == 1) {
                //删除的话不要改动原来样本库没有的,也不用记录冲突信息
                this.connectionModifyDetails.remove(rawName);
                modifiedTable.getModifiedMap().remove(rawName);
            }
        }

        Iterator it2 = this.connectionModifyDetails.entrySet().iterator();
        while (it2.hasNext()) {
            Map.Entry entry = (Map.Entry) it2.next();
            this.nameConnectionMap.map.put(entry.getKey(), entry.getValue());
        }
    }

    //-------------------------------------------------------------

    /**
     * 能够访问的TableData.
     *
     * @return return iterator of TableData names.
     */
    public Iterator getTableDataNameIterator() {
        return nameTableDataMap.getNameIterator();
    }

    /**
     * 获取保存在StoreManager中的TableData
     *
     * @param name TableData名字
     * @return TableData
     */
    private TableData getStoredTableData(String name) {
        return (TableData) nameTableDataMap.getValueByName(name);
    }

    /**
     * 能够访问的TableData
     * 如果TableData不存在，根据名字，其中可能有FormDataSet和DataModel，查找对应的TableData，并做修正
     *
     * @param name 名字
     * @return TableData
     */
    public TableData getTableData(String name) {
        TableData td = isEmptyTableData(name);

        //不存在TableData，根据名字查找
        if (td == null) {
            td = DataCoreUtils.existsName(name, this);
        }
        //clone 一份出来访问。
        try {
            return td == null ? null : (TableData) td.clone();
        } catch (CloneNotSupportedException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 直接获得TableData
     */
    public TableData isEmptyTableData(String name) {
        return getStoredTableData(name);
    }

    /**
     * A null value removes the name, and no cap is applied to table data.
     */
    public void putTableData(String name, TableData data) {
        nameTableDataMap.putValueByName(name, data);
    }

    public boolean renameTableData(String oldName, String name) {
        return nameTableDataMap.rename(oldName, name);
    }

    /**
     * 判断名称中是否有Please_Rename，防止冲突
     * 如果有，则返回键值
     */
    public int isConnectionMapContainsRename() {
        String name = Inter.getLocText("Please_Rename") + "!";

        if (nameConnectionMap.map.containsKey(name)) {
            return nameConnectionMap.map.indexOf(name);
        }

        for (int i = connectionRenameIndex; i >= 1; i--) {
            name = Inter.getLocText("Please_Rename") + i + "!";
            if (nameConnectionMap.map.containsKey(name)) {
                return nameConnectionMap.map.indexOf(name);
            }
        }

        return -1;
    }

    /**
     * The same search as isConnectionMapContainsRename, over table data and tableDataRenameIndex.
     */
    public int isTableDataMapContainsRename() {
        String name = Inter.getLocText("Please_Rename") + "!";

        if (nameTableDataMap.map.containsKey(name)) {
            return nameTableDataMap.map.indexOf(name);
        }

        for (int i = tableDataRenameIndex; i >= 1; i--) {
            name = Inter.getLocText("Please_Rename") + i + "!";
            if (nameTableDataMap.map.containsKey(name)) {
                return nameTableDataMap.map.indexOf(name);
            }
        }

        return -1;
    }

    public void removeTableData(String name) {
        nameTableDataMap.removeValueByName(name);
    }

    public void clearAllTableData() {
        nameTableDataMap.clearAll();
    }

    //-------------------------------------------------------------

    /**
     * 能够访问的ADHOC.
     *
     * @return return iterator of ADHOC names.
     */
    public Iterator getADHOCNameIterator() {
        return nameADHOCMap.getNameIterator();
    }

    /**
     * 获取保存在StoreManager中的ADHOC
     *
     * @param name ADHOC名字
     * @return ADHOC
     */
    private TableData getStoredADHOC(String name) {
        return (TableData) nameADHOCMap.getValueByName(name);
    }

    /**
     * 能够访问的ADHOC
     *
     * @param name 名字
     * @return ADHOC
     */
    public TableData getADHOC(String name) {
        TableData td = getStoredADHOC(name);

        //clone 一份出来访问。
        try {
            return td == null ? null : (TableData) td.clone();
        } catch (CloneNotSupportedException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    public void putADHOC(String name, TableData data) {
        nameADHOCMap.putValueByName(name, data);
    }

    public void removeADHOC(String name) {
        nameADHOCMap.removeValueByName(name);
    }

    public void clearAllADHOC() {
        nameADHOCMap.clearAll();
    }

    //---------------------------------------------------------------------------

    /**
     * 存储过程迭代器
     *
     * @return 迭代器
     */
    public Iterator getProcedureNameIterator() {
        return nameProcedureMap.getNameIterator();
    }

    /**
     * 存储过程名集合
     *
     * @return 名集合
     */
    public List getProcedureNames() {
        // Builds a new list, so changes to it do not affect the map.
        List names = new ArrayList();
        Iterator it = nameProcedureMap.getNameIterator();
        while (it.hasNext()) {
            names.add(it.next());
        }
        return names;
    }

    /**
     * 获取保存在DatasourceManager中的StoredProcedure
     *
     * @param name StoredProcedure名字
     * @return StoredProcedure
     */
    private StoreProcedure getStoredProcedure(String name) {
        return (StoreProcedure) this.nameProcedureMap.getValueByName(name);
    }

    /**
     * DatasourceManager中能够访问的StoredProcedure
     *
     * @param name StoredProcedure名字
     * @return StoredProcedure
     */
    public StoreProcedure getProcedure(String name) {
        // Hands out a clone of the stored procedure; if cloning fails, the error is logged and
        // null is returned.
        StoreProcedure storedProcedure = getStoredProcedure(name);
        try {
            return storedProcedure == null ? null : (StoreProcedure) storedProcedure.clone();
        } catch (CloneNotSupportedException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 根据表名，找到相应的存储过程
     *
     * @return StoredProcedure
     */
    public StoreProcedure getProcedureBy_dsName(String dsName) {
        Iterator it = this.nameProcedureMap.getNameIterator();
        while (it.hasNext()) {
            String spName = (String) it.next();
            StoreProcedure procedure = getProcedure(spName);
            StoreProcedureParameter[] parameters = procedure.getParameters();
            ArrayList resultNames = procedure.getResultNames();
            int len = parameters.length;
            for (int i = 0; i < len; i++) {
                StoreProcedureParameter pa = parameters[i];
                if (ComparatorUtils.equals(pa.getName(), dsName)) {
                    return procedure;
                }
            }

            if (!resultNames.isEmpty()) {
                for (int j = 0, size = resultNames.size(); j < size; j++) {
                    if (ComparatorUtils.equals(resultNames.get(j), dsName)) {
                        return procedure;
                    }
                }
            }
        }

        return null;
    }

    /**
     * 判断该名称是否是存储过程名
     *
     * @return 是否是存储过程名
     */
    public boolean isProcedureName(String name) {
        return this.nameProcedureMap.map.containsKey(name);
    }

    /**
     * 存储过程名或者其他数据结合名
     *
     * @param name 名称
     * @return 存储过程StoredProcedure
     */
    public StoreProcedure getProcedureByName(String name) {
        // An exact procedure name wins; otherwise the parameter and result names are searched.
        return isProcedureName(name) ? getProcedure(name) : getProcedureBy_dsName(name);
    }

    public void putProcedure(String name, StoreProcedure data) {
        this.nameProcedureMap.putValueByName(name, data);
    }

    public void clearAllProcedure() {
        this.nameProcedureMap.clearAll();
    }

    //--------------------------------------------------------------------------

    public void readXML(XMLableReader reader) {
        // The attribute event of the root element clears all four maps before its children are
        // read, so a read replaces the contents instead of merging into them.
        if (reader.isAttr()) {
            clearAllConnection();
            clearAllTableData();
            clearAllADHOC();
            clearAllProcedure();
        }
        // Each section tag goes to its own map, and unknown tags are ignored.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            if ("ConnectionMap".equals(tagName)) {
                reader.readXMLObject(nameConnectionMap);
            } else if ("TableDataMap".equals(tagName)) {
                reader.readXMLObject(nameTableDataMap);
            } else if ("ADHOCMap".equals(tagName)) {
                reader.readXMLObject(nameADHOCMap);
            } else if ("ProcedureMap".equals(tagName)) {
                reader.readXMLObject(nameProcedureMap);
            }
        }
    }

    /**
     * Sections are written in a fixed order, and NameMap.writeXML leaves out any section that is
     * empty.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("DatasourceManager");
        {
            nameConnectionMap.writeXML(writer, "ConnectionMap");
            nameTableDataMap.writeXML(writer, "TableDataMap");
            nameADHOCMap.writeXML(writer, "ADHOCMap");
            nameProcedureMap.writeXML(writer, "ProcedureMap");
        }
        writer.end();
    }

    //---------------------------------------------------------------------------

    private static class ConnectionMap extends NameMap {

        protected XMLable readAsXMLable(XMLableReader reader) {
            return DataCoreXmlUtils.readXMLConnection(reader);
        }

        protected String tagNameOfXMLable() {
            return "Connection";
        }

        protected void writeXMLableByName(XMLPrintWriter writer, XMLable xmlable, String name) {
            DataCoreXmlUtils.writeXMLConnection(writer, (Connection) xmlable, name);
        }

        /**
         * Builds a new container around a clone of the ListMap, so puts and removes on the copy do
         * not change this container's names.
         */
        public Object clone() throws CloneNotSupportedException {
            ConnectionMap cloned = new ConnectionMap();
            cloned.map = (ListMap) this.map.clone();
            return cloned;
        }
    }

    /**
     * Used for both table data and ADHOC entries; both use the TableData element tag inside their
     * own section.
     */
    private static class TableDataMap extends NameMap {
        protected XMLable readAsXMLable(XMLableReader reader) {
            return DataCoreXmlUtils.readXMLTableData(reader);
        }

        protected String tagNameOfXMLable() {
            return "TableData";
        }

        protected void writeXMLableByName(XMLPrintWriter writer, XMLable xmlable, String name) {
            DataCoreXmlUtils.writeXMLTableData(writer, (TableData) xmlable, name);
        }

        public Object clone() throws CloneNotSupportedException {
            TableDataMap cloned = new TableDataMap();
            cloned.map = (ListMap) this.map.clone();
            return cloned;
        }
    }

    //存储过程对象
    private static class ProcedureMap extends NameMap {

        protected XMLable readAsXMLable(XMLableReader reader) {
            StoreProcedure sp = new StoreProcedure();
            reader.readXMLObject(sp);
            return sp;
        }

        protected String tagNameOfXMLable() {
            return "StoreProcedure";
        }

        protected void writeXMLableByName(XMLPrintWriter writer, XMLable xmlable, String name) {
            DataCoreXmlUtils.writeXMLStoreProcedure(writer, (StoreProcedure) xmlable, name);
        }

        public Object clone() throws CloneNotSupportedException {
            ProcedureMap cloned = new ProcedureMap();
            cloned.map = (ListMap) this.map.clone();
            return cloned;
        }
    }

    /**
     * Each subclass supplies the element tag and how one entry is read and written; this base
     * handles the name attribute, section wrapping and name-based access.
     */
    public abstract static class NameMap implements XMLReadable {
        public NameMap() {

        }

        public int size() {
            return map.size();
        }

        public Iterator getNameIterator() {
            return map.keySet().iterator();
        }

        public XMLable getValueByName(String name) {
            return (XMLable) map.get(name);
        }

        /**
         * A null value removes the name, so this method never stores a null.
         */
        public void putValueByName(String name, XMLable xmlable) {
            if (xmlable == null) {
                map.remove(name);
            } else {
                map.put(name, xmlable);
            }
        }

        /**
         * Example: in [a, b, c], rename(b, x) puts b's value under x at position 1. It returns
         * false when b is missing or x is already used.
         */
        public boolean rename(String oldName, String name) {
            if (map.containsKey(oldName) && !map.containsKey(name)) {
                int pos = map.indexOf(oldName);
                map.put(pos, name, map.get(oldName));
                return true;
            } else {
                return false;
            }
        }

        public void removeValueByName(String name) {
            map.remove(name);
        }

        public void clearAll() {
            map.clear();
        }

        /**
         * No section tag is written for an empty map, and null entries are skipped.
         */
        public void writeXML(XMLPrintWriter writer, String tagName) {
            Iterator nameIterator = getNameIterator();
            if (nameIterator.hasNext()) {
                writer.startTAG(tagName);
                {
                    while (nameIterator.hasNext()) {
                        String name = (String) nameIterator.next();
                        XMLable xmlable = getValueByName(name);
                        if (xmlable != null) {
                            writeXMLableByName(writer, xmlable, name);
                        }
                    }
                }
                writer.end();
            }
        }

        protected abstract void writeXMLableByName(XMLPrintWriter writer, XMLable xmlable, String name);

        /**
         * Only children with the subclass's tag are read. Elements without a name attribute are
         * skipped before parsing, and entries whose parsing returns null are not stored.
         */
        public void readXML(XMLableReader reader) {
            if (reader.isChildNode()) {
                String tagName = reader.getTagName();
                if (tagName.equals(tagNameOfXMLable())) {
                    String name = reader.getAttrAsString("name", null);   //name属性
                    if (name == null) {
                        return;
                    }
                    XMLable xmlable = readAsXMLable(reader);
                    if (xmlable != null) {
                        map.put(name, xmlable);
                    }
                }
            }
        }

        protected abstract String tagNameOfXMLable();

        protected abstract XMLable readAsXMLable(XMLableReader reader);

        /**
         * Package-private, so DatasourceManager reads and writes it directly by index and key.
         */
        ListMap map = new ListMap();
    }

    /**
     * The limit used until the license sets one; the getters and putConnection consult it only
     * when registered.
     */
    private static int MAX_CONNECTION_COUNT = Integer.MAX_VALUE - 647;
    /**
     * Set only by authenticateLicense.
     */
    private static boolean registered = false;

    public static final String TABLEDATA = "TABLE_DATA";
    /**
     * The operation type that selects connections; any other value selects table data.
     */
    public static final String CONNECTION = "CONNECTION";
    private static DatasourceManager datasourceManager = null;

    /**
     * Instance maps; only the singleton's are what updateManager and the privilege merge change.
     */
    private ConnectionMap nameConnectionMap = new ConnectionMap();  //Connection的Map
    private TableDataMap nameTableDataMap = new TableDataMap();
    private TableDataMap nameADHOCMap = new TableDataMap();
    private ProcedureMap nameProcedureMap = new ProcedureMap();//存储过程的Map

    /**
     * Static and created by getInstance; fed by the updateSelf methods.
     */
    private static ModifiedTable connectionTotalModifiedTable;//包含自己和所有子模块修改过表的集合
    /**
     * Holds only the latest accepted submission; updateManager reads it.
     */
    private static ModifiedTable connectionOnceModifyTable = new ModifiedTable();
    /**
     * Fills up across check calls until clearModifiedTable.
     */
    private static ModifiedTable connectionLocalModifyTable = new ModifiedTable();
    /**
     * Name to the value this manager held when the check recorded it; drained by
     * doWithConnectionConflict.
     */
    private static HashMap connectionModifyDetails = new HashMap();

    private static ModifiedTable tableDataTotalModifiedTable;
    private static ModifiedTable tableDataOnceModifyTable = new ModifiedTable();
    private static ModifiedTable tableDataLocalModifyTable = new ModifiedTable();
    private static HashMap tableDataModifyDetails = new HashMap();

    //记录用户对数据连接进行的操作
    private static HashMap userRelatedOperation = new HashMap();

    /**
     * Start at 1 and rise with each placeholder; backups start again at 1.
     */
    private int connectionRenameIndex = 1;//重名的index
    private int tableDataRenameIndex = 1;

    /**
     * Returned when the connection cap is exceeded. next returns null rather than throwing, and
     * remove does nothing.
     */
    private Iterator EMPTY_ITERATOR = new Iterator() {
        public boolean hasNext() {
            return false;
        }

        public Object next() {
            return null;
        }

        public void remove() {

        }
    };
}
