/*
 * Brings the server's SQLite database up to the current schema and seed data at startup. update()
 * first builds the base database from a bundled SQL script when the file is missing or empty.
 * upgrade() then reads the version string stored in DBInfo and walks a chain of upgrade_2_0_x
 * steps; each acts only when the stored version equals its own and then writes the next version.
 * The first step, upgrade_2_0_0, runs a long series of update_vN migrations, most of which first
 * probe sqlite_master or look up a row before changing anything. Migrations use a MyBatis
 * session's JDBC connection, passed in or opened through TBQBatisSqlSessionFactory, or go through
 * the domain services and mappers.
 */
package com.gardevik.tbq.sqlite.util;

import com.gardevik.tbq.conf.ServerConfiguration;
import com.gardevik.tbq.sqlite.domain.DBInfo;
import com.gardevik.tbq.sqlite.domain.Project;
import com.gardevik.tbq.sqlite.domain.ProjectPermissionDict;
import com.gardevik.tbq.sqlite.domain.ReportTemplate;
import com.gardevik.tbq.sqlite.domain.StyleSetting;
import com.gardevik.tbq.sqlite.domain.StyleSettingDict;
import com.gardevik.tbq.sqlite.domain.TradeDict;
import com.gardevik.tbq.sqlite.domain.Unit;
import com.gardevik.tbq.sqlite.domain.UnitDict;
import com.gardevik.tbq.sqlite.domain.User;
import com.gardevik.tbq.sqlite.mappers.ProjectPermissionDictMapper;
import com.gardevik.tbq.sqlite.mappers.StyleSettingDictMapper;
import com.gardevik.tbq.sqlite.mappers.StyleSettingMapper;
import com.gardevik.tbq.sqlite.services.DBInfoService;
import com.gardevik.tbq.sqlite.services.ProjectService;
import com.gardevik.tbq.sqlite.services.ReportTemplateService;
import com.gardevik.tbq.sqlite.services.TradeDictService;
import com.gardevik.tbq.sqlite.services.UnitDictService;
import com.gardevik.tbq.sqlite.services.UnitService;
import com.gardevik.tbq.sqlite.services.UserService;
import com.gardevik.tbq.utils.TBQUtils;
import com.google.common.base.Objects;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.session.SqlSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TBQSqliteUpgrade {

    /**
     * User name to email, filled by update_v1 from the user table and read back when it fills the
     * creator and last-editor email columns of the rebuilt Project table. A name seen twice keeps
     * the email of its first row.
     */
    Map<String, String> mUsers = new HashMap<String, String>();
    Map<String, String> mProjectCreator = new HashMap<String, String>();
    Map<String, String> mProjectEditor = new HashMap<String, String>();
    /**
     * url and db are fixed by the constructor from the server directory. url is used only by
     * createBaseDB's direct JDBC connection; the upgrade steps get their connections from
     * TBQBatisSqlSessionFactory sessions instead.
     */
    String url;
    String db;

    private static final int UPDATE_VERSION = 22;
    protected static final Logger LOG = LoggerFactory.getLogger(TBQSqliteUpgrade.class);

    /**
     * Only builds the database file path and the jdbc:sqlite URL from it; nothing is opened here,
     * so construction touches no file.
     */
    public TBQSqliteUpgrade() throws Exception {
        LOG.info("start jdbc");
        db = ServerConfiguration.getInstance().getServerDir() + File.separator + "TBQServerDB.db";
        url = "jdbc:sqlite:" + db;
    }


    /**
     * Hands back the JDBC connection behind the MyBatis session, so raw statements run on the same
     * connection that the session's commit and close act on.
     */
    private Connection getConnection(SqlSession session) throws Exception {
        return session.getConnection();

    }

    /**
     * Returns true when sqlite_master has any row whose tbl_name is the given name. Index rows
     * carry their table's name in tbl_name too, so any match is enough. A query failure is printed
     * and reported as false, which makes callers treat the table as missing.
     */
    private boolean hasTable(Statement statement, String table) {
        boolean hasTbl = false;

        try {
            ResultSet rs = statement
                    .executeQuery("select * from sqlite_master where tbl_name='" + table + "';");
            hasTbl = rs.next();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return hasTbl;
    }

    // Looks for the column name, quoted or bracketed, in the table's CREATE statement
    private boolean hasColumn(Statement statement, String table, String col, String type) {
        boolean hasCol = false;

        try {
            ResultSet rs = statement
                    .executeQuery("select * from sqlite_master where tbl_name='" + table + "';");
            while (rs.next()) {
                String sql = rs.getString("sql");
                // The name must sit exactly inside single quotes or square brackets in the stored
                // CREATE text. For example, after update_v1 the Project table holds 'CreatorName'
                // but no 'Creator', so hasColumn(…, "Creator") is false and update_v1 is skipped.
                // A column declared bare or in double quotes is not found by this test.
                if (sql.contains("'" + col + "'") || sql.contains("[" + col + "]")) {
                    hasCol = true;
                    break;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return hasCol;
    }

    /**
     * Rebuilds Project when it still has a 'Creator' column, splitting creator and last editor
     * into separate name and email columns. The data is copied into newProject, the name and email
     * fields are filled in, the old table is dropped and newProject is renamed to Project. Because
     * the rebuilt table has no 'Creator' column, later runs skip this step.
     */
    private void update_v1(Connection connection, Statement statement, SqlSession sqlSession) throws Exception {
        boolean needUpdate = hasColumn(statement, "Project", "Creator", null);
        if (needUpdate) {
            String tableName = "Project";
            // mUsers must be complete before the per-project loop below, which looks up each
            // creator's and last editor's email by name; a name with no user row gets a null
            // email.
            ResultSet rs_user = statement.executeQuery("select * from user");
            while (rs_user.next()) {
                if (!mUsers.containsKey(rs_user.getString("name")))
                    mUsers.put(rs_user.getString("name"), rs_user.getString("email"));
            }
            // SQLite cannot drop or rename columns in place here, so the new layout is created as
            // a separate table and the data is moved over.
            String newTable = "CREATE TABLE 'newProject' ("
                    + "'ID' INTEGER NOT NULL,"
                    + "'Description' VARCHAR(255) NOT NULL,"
                    + "'Type' VARCHAR(255), "
                    + "'CreatorName' VARCHAR(255), "
                    + "'CreatorEmail' VARCHAR(255), "
                    + "'CreateDate' VARCHAR(255), "
                    + "'LastModifyDate' VARCHAR(255),"
                    + "'ProjectFile' VARCHAR(255) NOT NULL,"
                    + "'LastEditorName' VARCHAR(255), "
                    + "'LastEditorEmail' VARCHAR(255),"
                    + "'ProjectGUID' VARCHAR(255) NOT NULL,"
                    + "'Amount' VARCHAR(255), "
                    + "'LogVersion' INTEGER NOT NULL,"
                    + "'Version' INTEGER NOT NULL, "
                    + "CONSTRAINT '' PRIMARY KEY ('ID' COLLATE BINARY ASC)"
                    + ");";
            statement.executeUpdate(newTable);
            sqlSession.commit();
            // Only the columns the old and new layouts share are copied in bulk; the four name and
            // email columns stay null until the loop below sets them row by row.
            String columnsSeperated = "ID,Description,Type,CreateDate,LastModifyDate,ProjectFile,ProjectGUID,Amount,LogVersion,Version";
            statement.executeUpdate("INSERT INTO newProject ("
                    + columnsSeperated + ") SELECT " + columnsSeperated + " FROM " + tableName);
            sqlSession.commit();

            ResultSet rs_project = statement.executeQuery("select * from project");
            String u = "update newProject set CreatorName=?,CreatorEmail=?,LastEditorName=?,LastEditorEmail=? where id=?";
            PreparedStatement ps = null;
            ps = connection.prepareStatement(u);
            // Reads the old project table, still named project, for the Creator and LastEditor
            // names and writes them, with their looked-up emails, onto the newProject row with the
            // same id.
            while (rs_project.next()) {
                int id = rs_project.getInt("id");
                String c = rs_project.getString("Creator");
                String e = rs_project.getString("LastEditor");
                ps.setString(1, c);
                ps.setString(2, mUsers.get(c));

                ps.setString(3, e);
                ps.setString(4, mUsers.get(e));

                ps.setInt(5, id);

                int i = ps.executeUpdate();
                sqlSession.commit();

                // Each project row copied above should have a matching newProject row, so an
                // update that touches no row stops the migration with an exception before the old
                // table is dropped.
                if (i == 0) {
                    throw new Exception("up eee");
                }
            }
            // The drop comes only after every row has been updated, so a failure in the loop
            // leaves the original Project table in place.
            statement.executeUpdate("DROP TABLE " + tableName);
            sqlSession.commit();
            statement.executeUpdate("ALTER TABLE newProject RENAME TO " + tableName + ";");
            sqlSession.commit();
        }
    }

    /**
     * Adds a License column to both project and user when Project lacks it. Only the project rows
     * are then given a value; user rows keep null.
     */
    private void update_v2(Connection connection, Statement statement, SqlSession sqlSession) throws Exception {
        boolean needUpdate = !hasColumn(statement, "Project", "License", null);
        if (needUpdate) {
            statement.executeUpdate("alter table 'project' add column 'License' VARCHAR(255)");
            sqlSession.commit();
            statement.executeUpdate("alter table 'user' add column 'License' VARCHAR(255)");
            sqlSession.commit();

            ResultSet rs_project = statement.executeQuery("select * from project");
            String u = "update project set License=? where id=?";
            PreparedStatement ps = null;
            ps = connection.prepareStatement(u);
            while (rs_project.next()) {
                int id = rs_project.getInt("id");
                // Every existing project gets the same fixed license code; a zero-row update
                // aborts with an exception.
                ps.setString(1, "1611");
                ps.setInt(2, id);

                int i = ps.executeUpdate();
                sqlSession.commit();

                if (i == 0) {
                    throw new Exception("up eee");
                }
            }
        }
    }

    /**
     * Runs only when DBInfo lacks ServerTime. It adds ServerTime and NetBrokenTime, resets the row
     * with ID 1, and creates the UserLicense table in the same guarded block.
     */
    private void update_v3(Connection connection, Statement statement, SqlSession sqlSession) throws Exception {
        boolean needUpdate = !hasColumn(statement, "DBInfo", "ServerTime", null);
        if (needUpdate) {
            statement.executeUpdate("alter table 'DBInfo' add column 'ServerTime' LARGEINT");
            sqlSession.commit();
            statement.executeUpdate("alter table 'DBInfo' add column 'NetBrokenTime' LARGEINT");
            sqlSession.commit();
            // The version written here is "1.0.0", whose third part is 0; upgrade() later
            // overwrites it with "2.0.1" after upgrade_2_0_0 completes.
            String u = "update DBInfo set version='1.0.0',"
                    + "ServerTime=0, "
                    + "NetBrokenTime=0"
                    + "\twhere ID = 1";
            statement.executeUpdate(u);
            sqlSession.commit();
            // UserLicense rows reference User by ID and are removed with their user through ON
            // DELETE CASCADE. update_v4 indexes this table, so update_v3 has to run first.
            String userLicenseTable = "CREATE TABLE [UserLicense] ("
                    + "[ID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                    + "[UserID] INTEGER NOT NULL REFERENCES [User]([ID]) ON DELETE CASCADE,"
                    + "[ProductGmsPid] INTEGER NOT NULL, "
                    + "[LimitStartDate] LARGEINT NOT NULL,"
                    + "[LimitEndDate] LARGEINT NOT NULL"
                    + ")";
            statement.executeUpdate(userLicenseTable);
            sqlSession.commit();

        }
    }

    /**
     * Collects the names of all existing indexes, then creates each listed index only if no index
     * of that name exists. The check is by name only, so an index on the same columns under
     * another name does not stop a new one being made. Every table named here must already exist.
     */
    private void update_v4(Connection connection, Statement statement, SqlSession sqlSession) throws Exception {
        ResultSet rs_master = statement.executeQuery("SELECT * FROM sqlite_master");
        Set<String> indexes = new HashSet<String>();
        while (rs_master.next()) {
            if (rs_master.getString("type").equals("index")) {
                String name = rs_master.getString("name");
                if (!indexes.contains(name))
                    indexes.add(name);
            }
        }

        // Each block follows the same pattern: create if the name is absent, then commit, whether
        // or not anything was created.
        if (!indexes.contains("uk_Project_id")) {
            statement.executeUpdate("CREATE UNIQUE INDEX uk_Project_id ON Project (ID)");
        }
        sqlSession.commit();
        if (!indexes.contains("idx_Project_Description")) {
            statement.executeUpdate("CREATE INDEX idx_Project_Description ON Project (Description)");
        }
        sqlSession.commit();
        if (!indexes.contains("idx_Project_ProjectGUID")) {
            statement.executeUpdate("CREATE INDEX idx_Project_ProjectGUID ON Project (ProjectGUID)");
        }
        sqlSession.commit();

        if (!indexes.contains("uk_Role_id")) {
            statement.executeUpdate("CREATE UNIQUE INDEX uk_Role_id ON Role (ID)");
        }
        sqlSession.commit();
        if (!indexes.contains("idx_Role_description")) {
            statement.executeUpdate("CREATE INDEX idx_Role_description ON Role (Description)");
        }
        sqlSession.commit();

        if (!indexes.contains("uk_User_id")) {
            statement.executeUpdate("CREATE UNIQUE INDEX uk_User_id ON User (ID)");
        }
        sqlSession.commit();
        if (!indexes.contains("uk_User_email")) {
            statement.executeUpdate("CREATE UNIQUE INDEX uk_User_email ON User (Email)");
        }
        sqlSession.commit();

        if (!indexes.contains("uk_RolePermissionDict_id")) {
            statement.executeUpdate("CREATE UNIQUE INDEX uk_RolePermissionDict_id ON RolePermissionDict (ID)");
        }
        sqlSession.commit();
        if (!indexes.contains("uk_RolePermissionRelation_id")) {
            statement.executeUpdate("CREATE UNIQUE INDEX uk_RolePermissionRelation_id ON RolePermissionRelation (ID)");
        }
        sqlSession.commit();
        if (!indexes.contains("idx_RolePermissionRelation_RoleID")) {
            statement.executeUpdate("CREATE INDEX idx_RolePermissionRelation_RoleID ON RolePermissionRelation (RoleID)");
        }
        sqlSession.commit();

        if (!indexes.contains("uk_ProjectPermissionDict_id")) {
            statement.executeUpdate("CREATE UNIQUE INDEX uk_ProjectPermissionDict_id ON ProjectPermissionDict (ID)");
        }
        sqlSession.commit();
        if (!indexes.contains("uk_ProjectPermissionRelation_id")) {
            statement.executeUpdate("CREATE UNIQUE INDEX uk_ProjectPermissionRelation_id ON ProjectPermissionRelation (ID)");
        }
        sqlSession.commit();
        if (!indexes.contains("idx_ProjectPermissionRelation_ProjectUserID")) {
            statement.executeUpdate("CREATE INDEX idx_ProjectPermissionRelation_ProjectUserID ON ProjectPermissionRelation (ProjectUserID)");
        }
        sqlSession.commit();

        if (!indexes.contains("uk_ProjectUserRelation_id")) {
            statement.executeUpdate("CREATE UNIQUE INDEX uk_ProjectUserRelation_id ON ProjectUserRelation (ID)");
        }
        sqlSession.commit();
        if (!indexes.contains("idx_ProjectUserRelation_ProjectID")) {
            statement.executeUpdate("CREATE INDEX idx_ProjectUserRelation_ProjectID ON ProjectUserRelation (ProjectID)");
        }
        sqlSession.commit();
        if (!indexes.contains("idx_ProjectUserRelation_UserID")) {
            statement.executeUpdate("CREATE INDEX idx_ProjectUserRelation_UserID ON ProjectUserRelation (UserID)");
        }
        sqlSession.commit();

        if (!indexes.contains("uk_ProjectIDRange_id")) {
            statement.executeUpdate("CREATE UNIQUE INDEX uk_ProjectIDRange_id ON ProjectIDRange (ID)");
        }
        sqlSession.commit();
        if (!indexes.contains("idx_ProjectIDRange_ProjectID")) {
            statement.executeUpdate("CREATE INDEX idx_ProjectIDRange_ProjectID ON ProjectIDRange (ProjectID)");
        }
        sqlSession.commit();
        if (!indexes.contains("idx_ProjectIDRange_UserID")) {
            statement.executeUpdate("CREATE INDEX idx_ProjectIDRange_UserID ON ProjectIDRange (UserID)");
        }
        sqlSession.commit();

        if (!indexes.contains("uk_CheckOutInfo_id")) {
            statement.executeUpdate("CREATE UNIQUE INDEX uk_CheckOutInfo_id ON CheckOutInfo (ID)");
        }
        sqlSession.commit();
        if (!indexes.contains("idx_CheckOutInfo_ProjectID")) {
            statement.executeUpdate("CREATE INDEX idx_CheckOutInfo_ProjectID ON CheckOutInfo (ProjectID)");
        }
        sqlSession.commit();
        if (!indexes.contains("idx_CheckOutInfo_UserID")) {
            statement.executeUpdate("CREATE INDEX idx_CheckOutInfo_UserID ON CheckOutInfo (UserID)");
        }
        sqlSession.commit();
        if (!indexes.contains("idx_CheckOutInfo_ModuleType")) {
            statement.executeUpdate("CREATE INDEX idx_CheckOutInfo_ModuleType ON CheckOutInfo (ModuleType)");
        }
        sqlSession.commit();

        if (!indexes.contains("uk_UserLicense_id")) {
            statement.executeUpdate("CREATE UNIQUE INDEX uk_UserLicense_id ON UserLicense (ID)");
        }
        sqlSession.commit();
        if (!indexes.contains("idx_UserLicense_UserID")) {
            statement.executeUpdate("CREATE INDEX idx_UserLicense_UserID ON UserLicense (UserID)");
        }
        sqlSession.commit();

        if (!indexes.contains("uk_DBInfo_id")) {
            statement.executeUpdate("CREATE UNIQUE INDEX uk_DBInfo_id ON DBInfo (ID)");
        }
        sqlSession.commit();

        if (!indexes.contains("uk_TradeDict_id")) {
            statement.executeUpdate("CREATE UNIQUE INDEX uk_TradeDict_id ON TradeDict (ID)");
        }
        sqlSession.commit();
        if (!indexes.contains("uk_Trade_id")) {
            statement.executeUpdate("CREATE UNIQUE INDEX uk_Trade_id ON Trade (ID)");
        }
        sqlSession.commit();
        if (!indexes.contains("idx_Trade_UserID")) {
            statement.executeUpdate("CREATE INDEX idx_Trade_UserID ON Trade (UserID)");
        }
        sqlSession.commit();

        if (!indexes.contains("uk_UnitDict_id")) {
            statement.executeUpdate("CREATE UNIQUE INDEX uk_UnitDict_id ON UnitDict (ID)");
        }
        sqlSession.commit();
        if (!indexes.contains("uk_Unit_id")) {
            statement.executeUpdate("CREATE UNIQUE INDEX uk_Unit_id ON Unit (ID)");
        }
        sqlSession.commit();
        if (!indexes.contains("idx_Unit_UserID")) {
            statement.executeUpdate("CREATE INDEX idx_Unit_UserID ON Unit (UserID)");
        }
        sqlSession.commit();

        if (!indexes.contains("uk_ProjectLog_id")) {
            statement.executeUpdate("CREATE UNIQUE INDEX uk_ProjectLog_id ON ProjectLog (ID)");
        }
        sqlSession.commit();
        if (!indexes.contains("idx_ProjectLog_ProjectID")) {
            statement.executeUpdate("CREATE INDEX idx_ProjectLog_ProjectID ON ProjectLog (ProjectID)");
        }
        sqlSession.commit();
        if (!indexes.contains("idx_ProjectLog_UserID")) {
            statement.executeUpdate("CREATE INDEX idx_ProjectLog_UserID ON ProjectLog (UserID)");
        }
        sqlSession.commit();
    }

    private void update_v5(Connection connection, Statement statement, SqlSession sqlSession) throws Exception {
        boolean needUpdate = !hasColumn(statement, "Project", "AdditionalInfo", null);
        if (needUpdate) {
            statement.executeUpdate("alter table 'Project' add column 'AdditionalInfo' TEXT");
            sqlSession.commit();
        }
    }

    /**
     * Removes the ReadOnlyRateLibrary permission, makes sure ReadWriteRateLibrary exists with ID
     * 6, and on first run adds a Permission column to RolePermissionRelation and rebuilds that
     * table's rows for roles 1 and 2.
     */
    private void update_v6(Connection connection, Statement statement, SqlSession sqlSession) throws Exception {
        statement.executeUpdate("delete from RolePermissionDict where Description='ReadOnlyRateLibrary';");
        sqlSession.commit();

        // If the lookup or the following insert or update throws a SQLException, it is swallowed
        // and the migration carries on to the column check.
        ResultSet rs = statement.executeQuery("select * from RolePermissionDict where Description='ReadWriteRateLibrary';");
        try {
            if (!rs.next()) {
                statement.executeUpdate("insert into RolePermissionDict(ID, Description) values('6', 'ReadWriteRateLibrary');");
                sqlSession.commit();
            } else {
                statement.executeUpdate("update RolePermissionDict set ID='6' where Description='ReadWriteRateLibrary';");
            }
            sqlSession.commit();
        } catch (SQLException e) {
        }

        // The relation rows are deleted and rewritten only when the Permission column is new, so
        // later runs keep any grants made since.
        boolean needUpdate = !hasColumn(statement, "RolePermissionRelation", "Permission", null);
        if (needUpdate) {
            statement.executeUpdate("alter table 'RolePermissionRelation' add column 'Permission' INTEGER");
            sqlSession.commit();

            statement.executeUpdate("delete from RolePermissionRelation");
            sqlSession.commit();

            // Role 1 gets permissions 1 to 6: IDs 1 to 4 with value 1, IDs 5 and 6 with value 2.
            for (int i = 1; i < 7; ++i) {
                int p = 1;
                if (i == 5 || i == 6)
                    p = 2;
                String sql = String.format("insert into RolePermissionRelation(RoleID, RolePermissionID, Permission) values('1', '%d', '%d');", i, p);
                statement.executeUpdate(sql);
                sqlSession.commit();
            }

            // Role 2 gets permissions 1 to 6: IDs 1, 2 and 6 with value 1, IDs 3, 4 and 5 with
            // value 0.
            for (int i = 1; i < 7; ++i) {
                int p = 0;
                if (i == 1 || i == 2 || i == 6)
                    p = 1;
                String sql = String.format("insert into RolePermissionRelation(RoleID, RolePermissionID, Permission) values('2', '%d', '%d');", i, p);
                statement.executeUpdate(sql);
                sqlSession.commit();
            }
        }
    }

    /**
     * Adds the built-in rate library project under a fixed GUID; new_project does nothing if a
     * project with that GUID already exists.
     */
    private void update_v7() {
        String projectname = "RateLibraryProject";
        String projectguid = "{4bc795a6-8ab1-4745-ab5b-2c3ec3fa6d85}";
        String type = "RateLibrary";
        new_project(projectname, projectguid, type);
    }

    private void update_v8() {
        String projectname = "TBQInnerRateLibrary";
        String projectguid = "{5e7c38ff-98c8-46ca-b40b-9397f7bc0a8f}";
        String type = "RateLibrary";
        new_project(projectname, projectguid, type);
    }

    /**
     * Sets the type of both built-in rate library projects to "RateLibrary" when found. Rows made
     * by new_project in update_v7 and update_v8 already carry that type, so only rows that existed
     * with another type change.
     */
    private void update_v9() {
        ProjectService projectService = new ProjectService();
        String projectguid = "{4bc795a6-8ab1-4745-ab5b-2c3ec3fa6d85}";
        Project p = projectService.findByProjectGUID(projectguid);
        if (p != null) {
            p.setType("RateLibrary");
            projectService.update(p);
        }
        String projectguid1 = "{5e7c38ff-98c8-46ca-b40b-9397f7bc0a8f}";
        Project p1 = projectService.findByProjectGUID(projectguid1);
        if (p1 != null) {
            p1.setType("RateLibrary");
            projectService.update(p1);
        }
    }

    /**
     * Creates StyleSetting and StyleSettingDict, or drops and rebuilds both when the dictionary
     * holds the marker row checked below. The default dictionary rows are written in a second
     * write session opened after the first is closed, and only when the tables were just created.
     */
    private void update_v10() throws Exception {
        boolean needUpdate = false;
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        Connection connection = getConnection(sqlSession);
        try {
            Statement statement = connection.createStatement();
            statement.setQueryTimeout(30);
            needUpdate = !hasTable(statement, "StyleSettingDict");
            if (!needUpdate) {
                boolean shouldDelete = false;
                // A row with id 3 and fontColor 0 is taken as the sign to drop and rebuild both
                // tables. StyleSetting is dropped as well, so per-user settings are lost along
                // with the dictionary.
                ResultSet rs = statement.executeQuery("select * from StyleSettingDict where id='3' and fontColor='0';");
                try {
                    if (rs.next()) {
                        shouldDelete = true;
                    }
                } catch (SQLException e) {
                }
                if (shouldDelete) {
                    statement.executeUpdate("DROP TABLE StyleSetting");
                    sqlSession.commit();
                    statement.executeUpdate("DROP TABLE StyleSettingDict");
                    sqlSession.commit();
                    needUpdate = true;
                }
            }

            // Both tables share one column layout, and each gets a unique index on id and an index
            // on userID, named by the table name through String.format.
            if (needUpdate) {
                String fmtTbl = "CREATE TABLE '%s' ("
                        + "'id' INTEGER NOT NULL,"
                        + "'itemID' INTEGER,"
                        + "'itemPID' INTEGER,"
                        + "'userID' INTEGER,"
                        + "'itemType' INTEGER,"
                        + "'fontName' VARCHAR(255),"
                        + "'fontSize' INTEGER,"
                        + "'fontStyle' INTEGER,"
                        + "'fontColor' INTEGER,"
                        + "'fillColor' INTEGER,"
                        + "CONSTRAINT '' PRIMARY KEY ('id' COLLATE BINARY ASC)"
                        + ");";
                String fmtTblUK = "CREATE UNIQUE INDEX uk_%s_id ON %s (id)";
                String fmtTblIDX = "CREATE INDEX idx_%s_UserID ON %s (userID)";

                String styleSetting = String.format(fmtTbl, "StyleSetting");
                String styleSettingUK = String.format(fmtTblUK, "StyleSetting", "StyleSetting");
                String styleSettingIDX = String.format(fmtTblIDX, "StyleSetting", "StyleSetting");
                statement.executeUpdate(styleSetting);
                sqlSession.commit();
                statement.executeUpdate(styleSettingUK);
                sqlSession.commit();
                statement.executeUpdate(styleSettingIDX);
                sqlSession.commit();

                String styleSettingDict = String.format(fmtTbl, "StyleSettingDict");
                String styleSettingDictUK = String.format(fmtTblUK, "StyleSettingDict", "StyleSettingDict");
                String styleSettingDictIDX = String.format(fmtTblIDX, "StyleSettingDict", "StyleSettingDict");
                statement.executeUpdate(styleSettingDict);
                sqlSession.commit();
                statement.executeUpdate(styleSettingDictUK);
                sqlSession.commit();
                statement.executeUpdate(styleSettingDictIDX);
                sqlSession.commit();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }

        // needUpdate stays true even when an SQLException was printed above, so the insert below
        // also runs in that case.
        if (needUpdate) {
            sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
            try {
                StyleSettingDictMapper styleSettingDictMapper = sqlSession.getMapper(StyleSettingDictMapper.class);
                List<StyleSettingDict> records = new ArrayList<>();
                // Thirteen default rows, each with userID -1. itemPID names the parent itemID,
                // giving the chains 1→2→3, 4→5→6→7→8→9→10 with 11 also under 9, and 12→13; -1
                // marks a root.
                records.add(createStyleSettingDict(StyleSettingDictMapper.itBill, 1, -1, "Arial", 12, 1, 0x333333, 0xFFF6E6));
                records.add(createStyleSettingDict(StyleSettingDictMapper.itElement, 2, 1, "Arial", 12, 0, 0x2F2E2E, 0xFFF6E6));
                records.add(createStyleSettingDict(StyleSettingDictMapper.itPage, 3, 2, "Arial", 12, 0, 0x333333, 0xFFF6E6));
                records.add(createStyleSettingDict(StyleSettingDictMapper.itHeading, 4, -1, "Arial", 12, 5, 0x333333, 0xECF6FF));
                records.add(createStyleSettingDict(StyleSettingDictMapper.itSubHeading1, 5, 4, "Arial", 12, 5, 0x333333, 0xECF6FF));
                records.add(createStyleSettingDict(StyleSettingDictMapper.itSubHeading2, 6, 5, "Arial", 12, 5, 0x333333, 0xECF6FF));
                records.add(createStyleSettingDict(StyleSettingDictMapper.itOterHeading, 7, 6, "Arial", 12, 5, 0x333333, 0xECF6FF));
                records.add(createStyleSettingDict(StyleSettingDictMapper.itBillItem, 8, 7, "Arial", 12, 0, 0x333333, 0xFFFFFF));
                records.add(createStyleSettingDict(StyleSettingDictMapper.itSubBillItem, 9, 8, "Arial", 12, 0, 0x666666, 0xFFFFFF));
                records.add(createStyleSettingDict(StyleSettingDictMapper.itRateItem, 10, 9, "Arial", 12, 2, 0x666666, 0xFFFFFF));
                records.add(createStyleSettingDict(StyleSettingDictMapper.itNote, 11, 9, "Arial", 12, 2, 0x1183D2, 0xFFFFFF));
                records.add(createStyleSettingDict(StyleSettingDictMapper.itCompositeItem, 12, -1, "Arial", 12, 0, 0x333333, 0xFFFFFF));
                records.add(createStyleSettingDict(StyleSettingDictMapper.itResourceItem, 13, 12, "Arial", 12, 0, 0x333333, 0xFFFFFF));
                for (StyleSettingDict s : records) {
                    styleSettingDictMapper.insert(s);
                }
                sqlSession.commit();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
            }
        }
    }

    /**
     * Builds one dictionary style row from the given values; userID is always -1, which marks
     * dictionary defaults as not belonging to a user.
     */
    private StyleSettingDict createStyleSettingDict(Integer itemType, Integer itemID, Integer itemPID,
                                                    String fontName, Integer fontSize, Integer fontStyle,
                                                    Integer fontColor, Integer fillColor) {
        StyleSettingDict styleSettingDictRec = new StyleSettingDict();
        styleSettingDictRec.setItemType(itemType);
        styleSettingDictRec.setItemID(itemID);
        styleSettingDictRec.setItemPID(itemPID);
        styleSettingDictRec.setUserID(-1);
        styleSettingDictRec.setFontName(fontName);
        styleSettingDictRec.setFontSize(fontSize);
        styleSettingDictRec.setFontStyle(fontStyle);
        styleSettingDictRec.setFontColor(fontColor);
        styleSettingDictRec.setFillColor(fillColor);

        return styleSettingDictRec;
    }

    /**
     * Same as createStyleSettingDict, but for a per-user StyleSetting row with the caller's
     * userID.
     */
    private StyleSetting createStyleSetting(Integer itemType, Integer itemID, Integer itemPID,
                                            String fontName, Integer fontSize, Integer fontStyle,
                                            Integer fontColor, Integer fillColor, Integer userID) {
        StyleSetting styleSetting = new StyleSetting();
        styleSetting.setItemType(itemType);
        styleSetting.setItemID(itemID);
        styleSetting.setItemPID(itemPID);
        styleSetting.setUserID(userID);
        styleSetting.setFontName(fontName);
        styleSetting.setFontSize(fontSize);
        styleSetting.setFontStyle(fontStyle);
        styleSetting.setFontColor(fontColor);
        styleSetting.setFillColor(fillColor);

        return styleSetting;
    }

    /**
     * Inserts a built-in project through ProjectService unless a project with the same GUID
     * already exists, so repeated calls add nothing. Creator and last editor are the same fixed
     * built-in account.
     */
    private void new_project(String projectName, String projectGUID, String type) {
        ProjectService projectService = new ProjectService();

        Project p = projectService.findByProjectGUID(projectGUID);
        if (p != null) {
            return;
        }

        String projectCreatorName = "tbq";
        String projectCreatorEmail = "builtin@library.example";

        // The creation and last-modified times are both set to the current local time, to the
        // minute, in the format used by the other date columns.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String createDate = df.format(new Date().getTime());

        String License = "1613";

        Project project = new Project();

        project.setDescription(projectName);
        project.setType(type);
        project.setCreateDate(createDate);
        project.setLastModifyDate(createDate);
        project.setProjectGUID(projectGUID);
        project.setProjectFile("aaa");
        project.setAmount("0");

        project.setCreatorName(projectCreatorName);
        project.setCreatorEmail(projectCreatorEmail);
        project.setLastEditorName(projectCreatorName);
        project.setLastEditorEmail(projectCreatorEmail);

        project.setVersion(0);
        // Version 0 with LogVersion -1 marks a project that has no log entries yet.
        project.setLogVersion(-1);

        project.setLicense(License);

        projectService.insert(project);
    }

    /**
     * Creates WorkingTime and WorkingTimeLog together; only WorkingTime's presence is checked, so
     * both are assumed to come and go as a pair.
     */
    private void update_v11() throws Exception {
        boolean needUpdate = false;
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        Connection connection = getConnection(sqlSession);
        try {
            Statement statement = connection.createStatement();
            statement.setQueryTimeout(30);
            needUpdate = !hasTable(statement, "WorkingTime");
            if (needUpdate) {
                String newTable = "CREATE TABLE 'WorkingTime' ("
                        + "'ID' INTEGER NOT NULL,"
                        + "'Email' INTEGER NOT NULL, "
                        + "'TotalWorkingTime' VARCHAR(255), "
                        + "'DayTime' VARCHAR(255), "
                        + "CONSTRAINT '' PRIMARY KEY ('ID' COLLATE BINARY ASC)"
                        + ");";
                statement.executeUpdate(newTable);
                sqlSession.commit();

                String newWorkingTimeLogTable = "CREATE TABLE 'WorkingTimeLog' ("
                        + "'ID' INTEGER NOT NULL,"
                        + "'Email' INTEGER NOT NULL, "
                        + "'WorkingTime' VARCHAR(255), "
                        + "'CreateTime'  VARCHAR(255), "
                        + "CONSTRAINT '' PRIMARY KEY ('ID' COLLATE BINARY ASC)"
                        + ");";
                statement.executeUpdate(newWorkingTimeLogTable);
                sqlSession.commit();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }

    /**
     * Adds two more built-in projects, a Library and a ResourceLibrary, each under a fixed GUID;
     * update_v13 renames the second, so this step must run first.
     */
    private void update_v12() {
        String projectGUID = "{fb614a65-ea1d-4fa3-800d-22569335a873}";
        String projectName = "Library";
        String type = "Library";
        new_project(projectName, projectGUID, type);

        String projectGUID2 = "{fceee122-43f6-4c37-851c-db075bc5e94f}";
        String projectName2 = "DefaultResourceLibrary";
        String type2 = "ResourceLibrary";
        new_project(projectName2, projectGUID2, type2);
    }

    /**
     * Sets the description of the DefaultResourceLibrary project added in update_v12 to "Resource
     * Library"; nothing happens if that GUID is not present.
     */
    private void update_v13() {
        ProjectService projectService = new ProjectService();
        String projectguid = "{fceee122-43f6-4c37-851c-db075bc5e94f}";
        Project p = projectService.findByProjectGUID(projectguid);
        if (p != null) {
            p.setDescription("Resource Library");
            projectService.update(p);
        }
    }

    /**
     * Adds permission ID 7, ReadWriteBQLibrary, and grants it with value 2 to roles 1 and 2. The
     * insert writes the Permission column added by update_v6, and update_v6 may delete all
     * relation rows, so this step runs after it.
     */
    private void update_v14(Connection connection, Statement statement, SqlSession sqlSession) throws Exception {
        boolean needUpdate = false;
        ResultSet rs = statement.executeQuery("select * from RolePermissionDict where Description='ReadWriteBQLibrary';");
        try {
            if (!rs.next()) {
                needUpdate = true;
            }
        } catch (SQLException e) {
        }

        if (needUpdate) {
            statement.executeUpdate("insert into RolePermissionDict(ID, Description) values('7', 'ReadWriteBQLibrary');");
            sqlSession.commit();

            String sql = String.format("insert into RolePermissionRelation(RoleID, RolePermissionID, Permission) values('1', '%d', '%d');", 7, 2);
            statement.executeUpdate(sql);
            sqlSession.commit();

            String sql2 = String.format("insert into RolePermissionRelation(RoleID, RolePermissionID, Permission) values('2', '%d', '%d');", 7, 2);
            statement.executeUpdate(sql2);
            sqlSession.commit();
        }
    }

    /**
     * Adds dictionary row 14, a new root item, when no StyleSettingDict row has id 14. The check
     * runs on one write session, which is closed before a second session does the insert.
     */
    private void update_v15() throws Exception {
        boolean needUpdate = false;
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        Connection connection = getConnection(sqlSession);

        Statement statement = connection.createStatement();
        ResultSet rs = statement.executeQuery("select * from StyleSettingDict where id='14';");
        if (!rs.next()) {
            needUpdate = true;
        }
        TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);

        if (needUpdate) {
            sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
            try {
                StyleSettingDictMapper styleSettingDictMapper = sqlSession.getMapper(StyleSettingDictMapper.class);
                styleSettingDictMapper.insert(createStyleSettingDict(StyleSettingDictMapper.preliminariesItem, 14, -1, "Arial", 12, 1, 0x2993D2, 0xFFF6E6));
                sqlSession.commit();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
            }
        }
    }

    /**
     * Gives each user who has a StyleSetting row of itemType 12 but none of itemType 13 a per-user
     * copy of the item-14 style added to the dictionary in update_v15.
     */
    private void update_v16() throws Exception {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        Connection connection = getConnection(sqlSession);
        Statement statement = connection.createStatement();
        StyleSettingMapper styleSettingMapper = sqlSession.getMapper(StyleSettingMapper.class);
        // EXCEPT returns distinct userIDs, so each such user gets exactly one inserted row. A user
        // who has neither itemType gets nothing.
        ResultSet rs = statement.executeQuery("SELECT userID FROM StyleSetting  where itemType = 12 EXCEPT SELECT userID FROM StyleSetting where itemType = 13;");
        while (rs.next()) {
            int userID = rs.getInt("userID");
            styleSettingMapper.insert(createStyleSetting(StyleSettingDictMapper.preliminariesItem, 14, -1, "Arial", 12, 1, 0x2993D2, 0xFFF6E6, userID));
        }
        sqlSession.commit();
        TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
    }

    /**
     * Adds the Addendum and Report project permissions when no Addendum entry exists; both are
     * inserted through the mapper in one commit.
     */
    private void update_v17() throws Exception {
        boolean needUpdate = false;
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        Connection connection = getConnection(sqlSession);
        Statement statement = connection.createStatement();
        ResultSet rs = statement.executeQuery("SELECT * FROM ProjectPermissionDict  where Description = 'Addendum';");
        if (!rs.next()) {
            needUpdate = true;
        }
        TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);

        if (needUpdate) {
            sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
            try {
                ProjectPermissionDictMapper projectPermissionDictMapper = sqlSession.getMapper(ProjectPermissionDictMapper.class);
                ProjectPermissionDict projectPermissionDict = new ProjectPermissionDict();
                projectPermissionDict.setDescription("Addendum");
                projectPermissionDictMapper.insert(projectPermissionDict);
                // The same object is reused for the second insert with only its description
                // changed.
                projectPermissionDict.setDescription("Report");
                projectPermissionDictMapper.insert(projectPermissionDict);
                sqlSession.commit();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
            }
        }
    }

    /**
     * Adds AddendumProjectGUID and ProjectState to Project, each only if its column is missing, so
     * a database with one of them still gets the other.
     */
    private void update_v18() throws Exception {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        try {
            Connection connection = getConnection(sqlSession);
            Statement statement = connection.createStatement();
            if (!hasColumn(statement, "Project", "AddendumProjectGUID", null)) {
                statement.executeUpdate("alter table 'project' add column 'AddendumProjectGUID' VARCHAR(255)");
                sqlSession.commit();
            }

            if (!hasColumn(statement, "Project", "ProjectState", null)) {
                statement.executeUpdate("alter table 'project' add column 'ProjectState' VARCHAR(5)");
                sqlSession.commit();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }

    /**
     * Adds UserProductVersion with default 0 to User when missing; SQLite fills existing rows with
     * that default.
     */
    private void update_v19() throws Exception {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        try {
            Connection connection = getConnection(sqlSession);
            Statement statement = connection.createStatement();

            if (!hasColumn(statement, "User", "UserProductVersion", null)) {
                statement.executeUpdate("alter table 'User' add column 'UserProductVersion' INTEGER DEFAULT 0");
                sqlSession.commit();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }

    /**
     * Creates ReportTemplate with one seeded default template of type 0 when the table is missing.
     * update_v22 later remaps that type 0 to 7.
     */
    private void update_v20() throws Exception {
        boolean needUpdate = false;
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        Connection connection = getConnection(sqlSession);
        try {
            Statement statement = connection.createStatement();
            statement.setQueryTimeout(30);
            needUpdate = !hasTable(statement, "ReportTemplate");
            if (needUpdate) {
                String newTable = "CREATE TABLE 'ReportTemplate' ("
                        + "'ID' VARCHAR(255) NOT NULL,"
                        + "'name' VARCHAR(255),"
                        + "'authorEmail' VARCHAR(255),"
                        + "'md5' VARCHAR(255),"
                        + "'createDate' VARCHAR(255),"
                        + "'projectVersion' VARCHAR(255),"
                        + "'templatePath' VARCHAR(255),"
                        + "'author' VARCHAR(255),"
                        + "'lastModifyDate' VARCHAR(255), "
                        + "'type' INTEGER,"
                        + "CONSTRAINT '' PRIMARY KEY ('ID' COLLATE BINARY ASC)"
                        + ");";
                statement.executeUpdate(newTable);
                sqlSession.commit();

                statement.executeUpdate("insert into ReportTemplate(ID,name,author,authorEmail,projectVersion,templatePath,md5,createDate,lastModifyDate,type) values('5b8e4497a28dcfe90742778b','Default template for BQ reports','TBQ',null,'2.0.0.4','Default template for BQ reports.rpt','e7b1db59014d756c131ce7cb20793445','2018-09-03 16:13:59','2018-09-03 16:13:59',0);");
                sqlSession.commit();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }

    /**
     * Deletes four fixed projects by GUID when Project exists. Deleting absent rows changes
     * nothing, so the step can repeat.
     */
    private void update_v21() throws Exception {
        boolean needUpdate = false;
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        Connection connection = getConnection(sqlSession);
        try {
            Statement statement = connection.createStatement();
            statement.setQueryTimeout(30);
            needUpdate = hasTable(statement, "Project");
            if (needUpdate) {
                String deleteSql = "DELETE FROM 'Project' WHERE ProjectGUID = '{afb7f2c7-02be-4605-bbcc-b970c9611f27}'";
                statement.executeUpdate(deleteSql);

                deleteSql = "DELETE FROM 'Project' WHERE ProjectGUID = '{ced128ee-f42d-4cb9-bf16-2c5ae10ee461}'";
                statement.executeUpdate(deleteSql);

                deleteSql = "DELETE FROM 'Project' WHERE ProjectGUID = '{1d624625-9221-4388-945c-9a3be7450939}'";
                statement.executeUpdate(deleteSql);

                deleteSql = "DELETE FROM 'Project' WHERE ProjectGUID = '{8e21f236-705e-49e1-9135-2d489617c660}'";
                statement.executeUpdate(deleteSql);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }

    /**
     * Remaps report template types, then makes sure the named default template exists and carries
     * fixed metadata. The type 1 to -1 change runs before 0 to 7; the two sets of rows do not
     * overlap. For example, the type 0 row seeded by update_v20 ends as type 7.
     */
    private void update_v22() throws Exception {
        boolean needUpdate = false;
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        Connection connection = getConnection(sqlSession);
        try {
            Statement statement = connection.createStatement();
            statement.setQueryTimeout(30);
            needUpdate = hasTable(statement, "ReportTemplate");
            if (needUpdate) {
                // The raw updates run on this session, which is closed before
                // ReportTemplateService is used below.
                String updateSql = "UPDATE 'ReportTemplate' SET type = -1 WHERE type = 1;";
                statement.executeUpdate(updateSql);
                sqlSession.commit();

                updateSql = "UPDATE 'ReportTemplate' SET type = 7 WHERE type = 0;";
                statement.executeUpdate(updateSql);
                sqlSession.commit();

                // If the named template is missing, searchAndUpdteReportTemplate is called, and
                // the lookup is repeated to pick up anything it added.
                TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
                List<ReportTemplate> reportTemplates = ReportTemplateService.findByName("Default template for BQ reports(Malaysia)");
                if (reportTemplates == null || reportTemplates.size() == 0) {
                    ReportTemplateService.searchAndUpdteReportTemplate();
                }
                reportTemplates = ReportTemplateService.findByName("Default template for BQ reports(Malaysia)");
                if (reportTemplates != null && reportTemplates.size() > 0) {
                    reportTemplates.stream().forEach((reportTemplate) -> {
                        // A template whose createDate already equals the fixed stamp is left
                        // alone, so a second pass makes no further updates.
                        if (!Objects.equal(reportTemplate.createDate, "2018-09-03 16:13:59")) {
                            reportTemplate.createDate = "2018-09-03 16:13:59";
                            reportTemplate.lastModifyDate = "2018-09-03 16:13:59";
                            reportTemplate.projectVersion = "2.0.0.7";
                            reportTemplate.type = 2;
                            reportTemplate.author = "TBQ";
                            ReportTemplateService.update(reportTemplate);
                        }
                    });
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a Deleted flag to User when missing, then sets it to 0 on any row where it is still
     * null.
     */
    private void update_v23() throws Exception {
        boolean needUpdate = false;
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        Connection connection = getConnection(sqlSession);
        try {
            Statement statement = connection.createStatement();
            statement.setQueryTimeout(30);
            needUpdate = !hasColumn(statement, "User", "Deleted", null);
            if (needUpdate) {
                statement.executeUpdate("alter table 'User' add column 'Deleted' BOOLEAN DEFAULT 0;");
                sqlSession.commit();
                statement.executeUpdate("update 'User' set Deleted = 0 where Deleted is null;");
                sqlSession.commit();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }

    /**
     * Adds ProjectType (default 1), TenderProjectGUID and OriginalProjectGUID to Project, each
     * guarded by its own column check.
     */
    private void update_v24() throws Exception {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        Connection connection = sqlSession.getConnection();
        try {
            Statement statement = connection.createStatement();
            statement.setQueryTimeout(30);
            if (!hasColumn(statement, "Project", "ProjectType", null)) {
                statement.executeUpdate("alter table 'project' add column 'ProjectType' INTEGER DEFAULT 1;");
                sqlSession.commit();
            }
            if (!hasColumn(statement, "Project", "TenderProjectGUID", null)) {
                statement.executeUpdate("alter table 'project' add column 'TenderProjectGUID' VARCHAR(255);");
                sqlSession.commit();
            }
            if (!hasColumn(statement, "Project", "OriginalProjectGUID", null)) {
                statement.executeUpdate("alter table 'project' add column 'OriginalProjectGUID' VARCHAR(255);");
                sqlSession.commit();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }

    /**
     * Inserts a further built-in resource library under a fixed GUID, with a fixed license code
     * and a fixed creation time rather than the current one used by new_project. update_v28 later
     * changes its description.
     */
    private void update_v25() throws Exception {
        ProjectService projectService = new ProjectService();
        String projectguid = "{ca29577c-c28a-49c7-a42e-1b57df2a5abf}";
        Project p = projectService.findByProjectGUID(projectguid);
        if (p == null) {
            p = new Project();
            p.setDescription("SNI 2016");
            p.setType("ResourceLibrary");
            p.setCreateDate("2019-04-18 14:49");
            p.setLastModifyDate("2019-04-18 14:49");
            p.setProjectGUID(projectguid);
            p.setProjectFile("aaa");
            p.setAmount("0");
            p.setCreatorName("tbq");
            p.setCreatorEmail("builtin@library.example");
            p.setLastEditorName("tbq");
            p.setLastEditorEmail("builtin@library.example");
            p.setVersion(0);
            p.setLogVersion(-1);
            p.setLicense("1097");
            projectService.insert(p);
        }
    }

    /**
     * Changes the font colour of the dictionary record that the mapper's find returns for key 9;
     * nothing is written when no record is found.
     */
    private void update_v26() throws Exception {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        try {
            StyleSettingDictMapper styleSettingDictMapper = sqlSession.getMapper(StyleSettingDictMapper.class);
            StyleSettingDict r = styleSettingDictMapper.find(9);
            if (r != null) {
                r.setFontColor(0x9345);
                styleSettingDictMapper.update(r);
                sqlSession.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }

    /**
     * Runs only when the unit dictionary has no "%" unit. After adding it there, every user who
     * owns at least one unit but no "%" unit gets one at the end of their ordering. Users with no
     * units get none.
     */
    private void update_v27() throws Exception {
        UnitDictService unitDictService = new UnitDictService();
        UnitDict u = unitDictService.findByUnit("%");
        if (u == null) {
            u = new UnitDict();
            u.setUnit("%");
            u.setDescription("Percentage");
            unitDictService.insert(u);
            UnitService unitService = new UnitService();
            List<Unit> units = unitService.findAll();
            if (units != null && units.size() > 0) {
                // highest order number per user, and users that already have a "%" unit
                Map<Integer, Integer> userOrderMap = Maps.newHashMap();
                Set<Integer> isHavePercent = Sets.newHashSet();
                // One pass over all units records the highest OrderNumber per user and which users
                // already have "%". Example: a user with order numbers 1, 4 and 2 ends with 4, so
                // their new "%" unit gets 5.
                units.stream().forEach((unit) -> {
                    if (userOrderMap.containsKey(unit.getUserID()) && unit.getOrderNumber() > userOrderMap.get(unit.getUserID())) {
                        userOrderMap.put(unit.getUserID(), unit.getOrderNumber());
                    } else if (!userOrderMap.containsKey(unit.getUserID())) {
                        userOrderMap.put(unit.getUserID(), unit.getOrderNumber());
                    }
                    if (Objects.equal(unit.getUnit(), "%")) {
                        isHavePercent.add(unit.getUserID());
                    }
                });
                // Iterating userOrderMap covers exactly the users who own at least one unit.
                for (Integer key : userOrderMap.keySet()) {
                    if (!isHavePercent.contains(key)) {
                        Unit unit = new Unit();
                        unit.setUserID(key);
                        unit.setUnit("%");
                        unit.setUnitDescription("Percentage");
                        unit.setOrderNumber(userOrderMap.get(key) + 1);
                        unitService.insert(unit);
                    }
                }
            }
        }
    }

    /**
     * Changes the description of the resource library project added in update_v25; skipped if that
     * GUID is not present.
     */
    private void update_v28() throws Exception {
        ProjectService projectService = new ProjectService();
        String projectguid = "{ca29577c-c28a-49c7-a42e-1b57df2a5abf}";
        Project p = projectService.findByProjectGUID(projectguid);
        if (p != null) {
            p.setDescription("LAMPIRAN PERATURAN MENTERI PEKERJAAN UMUM DAN PERUMAHAN RAKYAT-28/PRT/M/2016");
            projectService.update(p);
        }
    }

    /**
     * Deletes rows of itemType 11 and 12 from both the per-user and the dictionary style tables,
     * with no existence check.
     */
    private void update_v29() throws Exception {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        Connection connection = getConnection(sqlSession);
        try {
            Statement statement = connection.createStatement();
            statement.setQueryTimeout(30);
            statement.executeUpdate("delete from StyleSetting where itemType=11 or itemType=12");
            sqlSession.commit();
            statement.executeUpdate("delete from StyleSettingDict where itemType=11 or itemType=12");
            sqlSession.commit();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }

    /**
     * Adds ClientID to ProjectIDRange and CheckOutInfo and fills it, for every existing row, from
     * the owning user's email through TBQUtils.getClientId. All users are loaded by ID before the
     * write session opens.
     */
    private void update_v30() throws Exception {
        UserService userService = new UserService();
        List<User> users = userService.findAll();
        Map<Integer, User> userMap = new HashMap<>();
        for (User u : users) {
            userMap.put(u.getID(), u);
        }
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        Connection connection = getConnection(sqlSession);
        try {
            Statement statement = connection.createStatement();
            statement.setQueryTimeout(30);
            // Only ProjectIDRange is checked, and CheckOutInfo gets its column in the same block,
            // so the two are assumed to change together.
            boolean needUpdate = !hasColumn(statement, "ProjectIDRange", "ClientID", null);
            if (needUpdate) {
                statement.executeUpdate("alter table 'ProjectIDRange' add column 'ClientID' VARCHAR(255)");
                sqlSession.commit();
                statement.executeUpdate("alter table 'CheckOutInfo' add column 'ClientID' VARCHAR(255)");
                sqlSession.commit();

                ResultSet rs_idRange = statement.executeQuery("select * from ProjectIDRange");
                String u = "update ProjectIDRange set ClientID=? where id=?";
                PreparedStatement ps = null;
                ps = connection.prepareStatement(u);
                // Each row's userid is looked up in the user map; a zero-row update throws, ending
                // the step.
                while (rs_idRange.next()) {
                    int userId = rs_idRange.getInt("userid");
                    User user = userMap.get(userId);
                    int id = rs_idRange.getInt("id");
                    String clientId = TBQUtils.getClientId(user.getEmail(), "TBQ");
                    ps.setString(1, clientId);
                    ps.setInt(2, id);
                    int i = ps.executeUpdate();
                    sqlSession.commit();
                    if (i == 0) {
                        throw new Exception("up ProjectIDRange ClientID error");
                    }
                }
                ResultSet rs_checkOutInfo = statement.executeQuery("select * from CheckOutInfo");
                String u1 = "update CheckOutInfo set ClientID=? where id=?";
                PreparedStatement ps1 = null;
                ps1 = connection.prepareStatement(u1);
                while (rs_checkOutInfo.next()) {
                    int userId = rs_checkOutInfo.getInt("userid");
                    User user = userMap.get(userId);
                    int id = rs_checkOutInfo.getInt("id");
                    String clientId = TBQUtils.getClientId(user.getEmail(), "TBQ");
                    ps1.setString(1, clientId);
                    ps1.setInt(2, id);
                    int i = ps1.executeUpdate();
                    sqlSession.commit();
                    if (i == 0) {
                        throw new Exception("up CheckOutInfo ClientID error");
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }

    /**
     * Sets fixed font styles and fill colours in the style dictionary through the mapper's
     * by-item-ID updates, in one commit. There is no guard, so every run writes the same values
     * again.
     */
    private void update_v31() throws Exception {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        try {
            StyleSettingDictMapper styleSettingDictMapper = sqlSession.getMapper(StyleSettingDictMapper.class);
            styleSettingDictMapper.updateFontStyleByItemID(1, 2);
            styleSettingDictMapper.updateFontStyleByItemID(1, 3);

            styleSettingDictMapper.updateFillColorByItemID(0x9FCDEB, 4);
            styleSettingDictMapper.updateFillColorByItemID(0xC1DFF5, 5);
            styleSettingDictMapper.updateFillColorByItemID(0xECF6FF, 6);
            styleSettingDictMapper.updateFillColorByItemID(0xFFFFFF, 7);
            sqlSession.commit();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }

    /**
     * Creates the ExtraWordDict table when it is missing; no rows are seeded.
     */
    private void update_v32() throws Exception {
        boolean needUpdate = false;
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        Connection connection = getConnection(sqlSession);
        try {
            Statement statement = connection.createStatement();
            statement.setQueryTimeout(30);
            needUpdate = !hasTable(statement, "ExtraWordDict");
            if (needUpdate) {
                String newTable = "CREATE TABLE 'ExtraWordDict' ("
                        + "'ID' INTEGER NOT NULL,"
                        + "'Word' VARCHAR(255),"
                        + "'OrderNumber' INTEGER,"
                        + "CONSTRAINT '' PRIMARY KEY ('ID' COLLATE BINARY ASC)"
                        + ");";
                statement.executeUpdate(newTable);
                sqlSession.commit();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }

    /**
     * Adds role types, two new roles, the AddandDelProjects permission (ID 8), a full permission
     * set for the new roles, the RoleGrade table and a RoleGradeID column. Nothing here checks for
     * earlier runs; only the version test in upgrade_2_0_5 keeps it to one pass.
     */
    private void update_v33() throws Exception {

        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        Connection connection = getConnection(sqlSession);
        try {
            Statement statement = connection.createStatement();
            statement.setQueryTimeout(30);

            {
                String roleTypeField = "alter table 'Role' add column 'RoleType' INTEGER DEFAULT -1";
                statement.executeUpdate(roleTypeField);
                sqlSession.commit();

                String sql1 = "insert into Role(Description,RoleType) values('AD/DD', 30)";
                statement.executeUpdate(sql1);
                sqlSession.commit();

                String sql2 = "insert into Role(Description,RoleType) values('QS', 31)";
                statement.executeUpdate(sql2);
                sqlSession.commit();

                String sql3 = "update Role set RoleType= 0 where Description= 'Administrator'";
                statement.executeUpdate(sql3);
                String sql4 = "update Role set RoleType= 100 where Description= 'Users'";
                statement.executeUpdate(sql4);
                sqlSession.commit();

                String sql6 = "insert into RolePermissionDict(ID, Description) values(8, 'AddandDelProjects')";
                statement.executeUpdate(sql6);
                sqlSession.commit();

                // Existing roles keep RoleType -1 from the column default unless renamed above.
                // Permission 8 thus gets value 2 for Administrator (0), Users (100) and AD/DD
                // (30), and 0 for QS (31) and any other role (-1).
                String sql7 = "insert into RolePermissionRelation(RoleID, RolePermissionID, Permission) select ID, 8, 2 from Role Where RoleType not in (-1, 31)";
                statement.executeUpdate(sql7);

                String sql8 = "insert into RolePermissionRelation(RoleID, RolePermissionID, Permission) select ID, 8, 0 from Role Where RoleType in (-1, 31)";
                statement.executeUpdate(sql8);
                sqlSession.commit();

                // The new roles' IDs are read back by RoleType; only the first match is used, and
                // the grants are skipped if none is found.
                String strQuery1 = "select ID From Role Where RoleType = 30";
                ResultSet rs = statement.executeQuery(strQuery1);
                int nADDID = -1;
                if (rs.next()) {
                    nADDID = rs.getInt(1);
                }
                if (nADDID != -1) {
                    String sInsertPerssion = "insert into RolePermissionRelation(RoleID, RolePermissionID, Permission) values(" + nADDID + ", 1, 1)";
                    statement.executeUpdate(sInsertPerssion);

                    sInsertPerssion = "insert into RolePermissionRelation(RoleID, RolePermissionID, Permission) values(" + nADDID + ", 2, 1)";
                    statement.executeUpdate(sInsertPerssion);

                    sInsertPerssion = "insert into RolePermissionRelation(RoleID, RolePermissionID, Permission) values(" + nADDID + ", 3, 0)";
                    statement.executeUpdate(sInsertPerssion);

                    sInsertPerssion = "insert into RolePermissionRelation(RoleID, RolePermissionID, Permission) values(" + nADDID + ", 4, 0)";
                    statement.executeUpdate(sInsertPerssion);

                    sInsertPerssion = "insert into RolePermissionRelation(RoleID, RolePermissionID, Permission) values(" + nADDID + ", 5, 0)";
                    statement.executeUpdate(sInsertPerssion);

                    sInsertPerssion = "insert into RolePermissionRelation(RoleID, RolePermissionID, Permission) values(" + nADDID + ", 6, 2)";
                    statement.executeUpdate(sInsertPerssion);

                    sInsertPerssion = "insert into RolePermissionRelation(RoleID, RolePermissionID, Permission) values(" + nADDID + ", 7, 2)";
                    statement.executeUpdate(sInsertPerssion);

                    sqlSession.commit();
                }

                String strQuery2 = "select ID From Role Where RoleType = 31";
                ResultSet rs2 = statement.executeQuery(strQuery2);
                int nQSID = -1;
                if (rs2.next()) {
                    nQSID = rs2.getInt(1);
                }
                if (nQSID != -1) {
                    String sInsertPerssion = "insert into RolePermissionRelation(RoleID, RolePermissionID, Permission) values(" + nQSID + ", 1, 0)";
                    statement.executeUpdate(sInsertPerssion);

                    sInsertPerssion = "insert into RolePermissionRelation(RoleID, RolePermissionID, Permission) values(" + nQSID + ", 2, 0)";
                    statement.executeUpdate(sInsertPerssion);

                    sInsertPerssion = "insert into RolePermissionRelation(RoleID, RolePermissionID, Permission) values(" + nQSID + ", 3, 0)";
                    statement.executeUpdate(sInsertPerssion);

                    sInsertPerssion = "insert into RolePermissionRelation(RoleID, RolePermissionID, Permission) values(" + nQSID + ", 4, 0)";
                    statement.executeUpdate(sInsertPerssion);

                    sInsertPerssion = "insert into RolePermissionRelation(RoleID, RolePermissionID, Permission) values(" + nQSID + ", 5, 0)";
                    statement.executeUpdate(sInsertPerssion);

                    sInsertPerssion = "insert into RolePermissionRelation(RoleID, RolePermissionID, Permission) values(" + nQSID + ", 6, 1)";
                    statement.executeUpdate(sInsertPerssion);

                    sInsertPerssion = "insert into RolePermissionRelation(RoleID, RolePermissionID, Permission) values(" + nQSID + ", 7, 1)";
                    statement.executeUpdate(sInsertPerssion);

                    sqlSession.commit();
                }

                // RoleGrade is seeded with IDs 1 (SQS) and 2 (QS). upgrade_2_0_7 later gives grade
                // 1 a cost permission.
                String sql9 = "CREATE TABLE [RoleGrade] (" +
                        "[ID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [Description] VARCHAR NOT NULL" +
                        ")";
                statement.executeUpdate(sql9);
                sqlSession.commit();

                String sql10 = "insert into RoleGrade(ID, Description) values(1, 'SQS')";
                String sql11 = "insert into RoleGrade(ID, Description) values(2, 'QS')";
                statement.executeUpdate(sql10);
                sqlSession.commit();

                statement.executeUpdate(sql11);
                sqlSession.commit();

                // RoleGradeID is set to null on project-user rows when the referenced grade is
                // deleted or its ID changes.
                String sql12 = "alter table 'ProjectUserRelation' add column 'RoleGradeID' INTEGER REFERENCES [RoleGrade] ON DELETE SET NULL ON UPDATE SET NULL";
                statement.executeUpdate(sql12);
                sqlSession.commit();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }

    /**
     * Moves every user whose RoleID is 2 onto the QS role created in update_v33; does nothing if
     * no role has RoleType 31.
     */
    private void update_v33_attachs() throws Exception {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        Connection connection = getConnection(sqlSession);
        try {
            Statement statement = connection.createStatement();
            statement.setQueryTimeout(30);

            String strQuery1 = "select ID From Role Where RoleType = 31";
            ResultSet rs = statement.executeQuery(strQuery1);
            int nQS = -1;
            if (rs.next()) {
                nQS = rs.getInt(1);
            }
            if (nQS != -1) {
                String strQuery2 = "update User set RoleID =  " + nQS + " Where RoleID = 2";
                statement.executeUpdate(strQuery2);
                sqlSession.commit();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }

    // Each step runs only when the stored version matches and then bumps it to the next one
    private void upgrade() throws Exception {
        DBInfoService dbInfoService = new DBInfoService();
        DBInfo dbInfo = dbInfoService.get();
        String version = dbInfo.getVersion();
        // Only the third dotted part of the version is compared. For example, "1.0.0" gives 0, so
        // upgrade_2_0_0 runs and the version becomes "2.0.1"; "2.0.5" gives 5, which skips it.
        int v = Integer.valueOf(version.split("[.]")[2]);

        if (v < 1) {
            upgrade_2_0_0();
            dbInfo.setVersion("2.0.1");
            dbInfoService.update(dbInfo);
        }
        // The calls must stay in ascending order: each step reads the version fresh, and the
        // version the previous step wrote lets the next one run. A database at "2.0.1" therefore
        // reaches "2.0.9" in one call, and a version no step matches is left unchanged.
        upgrade_2_0_1(dbInfoService);
        upgrade_2_0_2(dbInfoService);
        upgrade_2_0_3(dbInfoService);
        upgrade_2_0_4(dbInfoService);
        upgrade_2_0_5(dbInfoService);
        upgrade_2_0_6(dbInfoService);
        upgrade_2_0_7(dbInfoService);
        upgrade_2_0_8(dbInfoService);
    }

    /**
     * At "2.0.2", creates ProjectGroup and ProjectGroupRelation if missing. Relation rows are
     * deleted or re-keyed along with their project or group through the cascading references. The
     * version moves to "2.0.3" even when the tables already existed.
     */
    private void upgrade_2_0_2(DBInfoService dbInfoService) throws Exception {
        DBInfo dbInfo = dbInfoService.get();
        String version = dbInfo.getVersion();
        if (version.equals("2.0.2")) {
            SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
            Connection connection = getConnection(sqlSession);
            try {
                Statement statement = connection.createStatement();
                statement.setQueryTimeout(30);
                boolean needUpdate = !hasTable(statement, "ProjectGroup");
                if (needUpdate) {
                    String ProjectGroup = "CREATE TABLE 'ProjectGroup' ("
                            + "'ID' INTEGER NOT NULL,"
                            + "'Name' VARCHAR(255) NOT NULL,"
                            + "'Type' VARCHAR(255), "
                            + "'CreatorName' VARCHAR(255), "
                            + "'CreatorEmail' VARCHAR(255), "
                            + "'CreateDate' VARCHAR(255), "
                            + "'LastModifyDate' VARCHAR(255),"
                            + "'LastEditorEmail' VARCHAR(255),"
                            + "'LastEditorName' VARCHAR(255), "
                            + "CONSTRAINT '' PRIMARY KEY ('ID' COLLATE BINARY ASC)"
                            + ");";
                    statement.executeUpdate(ProjectGroup);
                    sqlSession.commit();
                    String ProjectGroupRelation = "CREATE TABLE 'ProjectGroupRelation' ("
                            + "'ID' INTEGER NOT NULL,"
                            + "'ProjectID' INTEGER NOT NULL REFERENCES [Project]([ID]) ON DELETE CASCADE ON UPDATE CASCADE, "
                            + " 'GroupID' INTEGER NOT NULL REFERENCES [ProjectGroup]([ID]) ON DELETE CASCADE ON UPDATE CASCADE,"
                            + "CONSTRAINT '' PRIMARY KEY ('ID' COLLATE BINARY ASC)"
                            + ");";
                    statement.executeUpdate(ProjectGroupRelation);
                    sqlSession.commit();
                }
            } finally {
                TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
            }
            dbInfo.setVersion("2.0.3");
            dbInfoService.update(dbInfo);
        }
    }

    /**
     * At "2.0.3", adds a ProjectInfo text column to Project if missing and moves the version to
     * "2.0.4".
     */
    private void upgrade_2_0_3(DBInfoService dbInfoService) throws Exception {
        DBInfo dbInfo = dbInfoService.get();
        String version = dbInfo.getVersion();
        if (version.equals("2.0.3")) {
            SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
            Connection connection = getConnection(sqlSession);
            try {
                Statement statement = connection.createStatement();
                statement.setQueryTimeout(30);
                boolean needUpdate = !hasColumn(statement, "Project", "ProjectInfo", null);
                if (needUpdate) {
                    statement.executeUpdate("alter table 'Project' add column 'ProjectInfo' TEXT");
                    sqlSession.commit();
                }
            } finally {
                TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
            }
            dbInfo.setVersion("2.0.4");
            dbInfoService.update(dbInfo);
        }
    }

    /**
     * At "2.0.4", inserts a default type-1 report template with a fixed ID and checksum when none
     * of type 1 exists, then moves to "2.0.5".
     */
    private void upgrade_2_0_4(DBInfoService dbInfoService) throws Exception {
        DBInfo dbInfo = dbInfoService.get();
        String version = dbInfo.getVersion();
        if (version.equals("2.0.4")) {
            List<ReportTemplate> reportTemplates = ReportTemplateService.findByType(1);
            if (reportTemplates == null || (reportTemplates != null && reportTemplates.size() == 0)) {
                ReportTemplate reportTemplate = new ReportTemplate();
                reportTemplate.ID = "5f911e45d25f634cd36d1e5b";
                reportTemplate.name = "Default template for BQ reports(Hong Kong)";
                reportTemplate.authorEmail = "";
                reportTemplate.md5 = "773cedc72e09b684aa266f9d6a7e9b9a";
                reportTemplate.createDate = "2020-10-25 13:53:09";
                reportTemplate.projectVersion = "2.0.0.113";
                reportTemplate.templatePath = "Default template for BQ reports(Hong Kong).rpt";
                reportTemplate.lastModifyDate = "2020-10-25 13:53:09";
                reportTemplate.author = "TBQ";
                reportTemplate.type = 1;

                ReportTemplateService.insert(reportTemplate);
            }

            System.out.println("update version to 2.0.5");
            dbInfo.setVersion("2.0.5");
            dbInfoService.update(dbInfo);
        }
    }

    /**
     * At "2.0.5", applies the role changes of update_v33. Users are moved to the QS role only when
     * the server configuration reports a net-lock account. The version then moves to "2.0.6".
     */
    private void upgrade_2_0_5(DBInfoService dbInfoService) throws Exception {
        DBInfo dbInfo = dbInfoService.get();
        String version = dbInfo.getVersion();
        if (version.equals("2.0.5")) {
            update_v33();

            boolean isLockLicense = ServerConfiguration.getInstance().isNetLockAccount();
            if (isLockLicense) {
                update_v33_attachs();
            }

            System.out.println("update version to 2.0.6");
            dbInfo.setVersion("2.0.6");
            dbInfoService.update(dbInfo);
        }
    }

    /**
     * Refreshes every template with the given default name to a fixed checksum, project version
     * and modify time. Templates whose md5 already matches are skipped, so a second call makes no
     * writes.
     */
    private void updateReportTemplate() {
        List<ReportTemplate> reportTemplates = ReportTemplateService.findByName("Default template for BQ reports(Hong Kong)");
        if (reportTemplates != null && reportTemplates.size() > 0) {
            reportTemplates.stream().forEach((reportTemplate) -> {
                if (!Objects.equal(reportTemplate.md5, "ac96f7951cae5c70d379ea9e0537567b")) {
                    reportTemplate.ID = "5f911e45d25f634cd36d1e5b";
                    reportTemplate.name = "Default template for BQ reports(Hong Kong)";
                    reportTemplate.authorEmail = "";
                    reportTemplate.md5 = "ac96f7951cae5c70d379ea9e0537567b";
                    reportTemplate.createDate = "2020-10-25 13:53:09";
                    reportTemplate.projectVersion = "2.0.0.130";
                    reportTemplate.templatePath = "Default template for BQ reports(Hong Kong).rpt";
                    reportTemplate.lastModifyDate = "2021-01-21 14:47:29";
                    reportTemplate.author = "TBQ";
                    reportTemplate.type = 1;
                    ReportTemplateService.update(reportTemplate);
                }
            });
        }
    }

    /**
     * At "2.0.6", makes no schema change and only moves the version to "2.0.7".
     */
    private void upgrade_2_0_6(DBInfoService dbInfoService) throws Exception {
        DBInfo dbInfo = dbInfoService.get();
        String version = dbInfo.getVersion();
        if (version.equals("2.0.6")) {

            dbInfo.setVersion("2.0.7");
            dbInfoService.update(dbInfo);
        }
    }

    /**
     * At "2.0.7", refreshes the default template, then adds CostPermission (default 0) to
     * RoleGrade and sets it to 1 for grade ID 1. The RoleGrade table comes from update_v33 in
     * upgrade_2_0_5. Errors in the column step are printed, and the version still becomes "2.0.8".
     */
    private void upgrade_2_0_7(DBInfoService dbInfoService) throws Exception {
        DBInfo dbInfo = dbInfoService.get();
        String version = dbInfo.getVersion();
        if (version.equals("2.0.7")) {
            updateReportTemplate();
            SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
            try {
                Connection connection = getConnection(sqlSession);
                Statement statement = connection.createStatement();
                statement.setQueryTimeout(30);
                boolean needUpdate = !hasColumn(statement, "RoleGrade", "CostPermission", null);
                if (needUpdate) {
                    statement.executeUpdate("alter table 'RoleGrade' add column 'CostPermission' INTEGER DEFAULT 0");
                    sqlSession.commit();
                    statement.executeUpdate("update RoleGrade set CostPermission = 1 where ID = 1");
                    sqlSession.commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
            }
            dbInfo.setVersion("2.0.8");
            dbInfoService.update(dbInfo);
        }
    }

    /**
     * At "2.0.8", creates BenchMarkTemplate with one seeded default template when missing, then
     * moves to "2.0.9", the last version this chain writes.
     */
    private void upgrade_2_0_8(DBInfoService dbInfoService) throws Exception {
        DBInfo dbInfo = dbInfoService.get();
        String version = dbInfo.getVersion();
        if (version.equals("2.0.8")) {
            SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
            Connection connection = getConnection(sqlSession);
            try {
                Statement statement = connection.createStatement();
                statement.setQueryTimeout(30);
                boolean needUpdate = !hasTable(statement, "BenchMarkTemplate");
                if (needUpdate) {
                    String BenchmarkTemplates = "CREATE TABLE 'BenchMarkTemplate' ("
                            + "'ID' VARCHAR(255) NOT NULL,"
                            + "'name' VARCHAR(255),"
                            + "'authorEmail' VARCHAR(255), "
                            + "'md5' VARCHAR(255), "
                            + "'createDate' VARCHAR(255), "
                            + "'projectVersion' VARCHAR(255),"
                            + "'templatePath' VARCHAR(255),"
                            + "'author' VARCHAR(255),"
                            + "'lastModifyDate' VARCHAR(255),"
                            + "'type' INTEGER, "
                            + "CONSTRAINT '' PRIMARY KEY ('ID' COLLATE BINARY ASC)"
                            + ");";
                    statement.executeUpdate(BenchmarkTemplates);
                    sqlSession.commit();

                    statement.executeUpdate("insert into BenchMarkTemplate(ID,name,author,authorEmail,projectVersion,templatePath,md5,createDate,lastModifyDate,type) values('63e9e9dc25ccfd4b648db220','Default template','TBQ',null,'2.0.0.147','Default template.bpt','ac44960a8fc0eb9734a80299f486aff7','2023-02-13 15:42:21','2023-02-13 15:42:21',0);");
                    sqlSession.commit();
                }

            } finally {
                TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
            }

            dbInfo.setVersion("2.0.9");
            dbInfoService.update(dbInfo);
        }
    }

    /**
     * At "2.0.1", when TradeDict lacks ItemType, adds ordering, type and SN columns to TradeDict
     * and Trade, then renumbers the dictionary and adds one new entry. The version moves to
     * "2.0.2" whether or not the columns were missing.
     */
    private void upgrade_2_0_1(DBInfoService dbInfoService) throws Exception {
        DBInfo dbInfo = dbInfoService.get();
        String version = dbInfo.getVersion();
        if (version.equals("2.0.1")) {
            SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
            Connection connection = getConnection(sqlSession);
            boolean isClosed = false;
            Statement statement = connection.createStatement();
            statement.setQueryTimeout(30);
            boolean needUpdate = !hasColumn(statement, "TradeDict", "ItemType", null);
            if (needUpdate) {
                statement.executeUpdate("alter table 'TradeDict' add column 'OrderNumber' INTEGER");
                sqlSession.commit();
                statement.executeUpdate("alter table 'TradeDict' add column 'ItemType' INTEGER DEFAULT 0");
                sqlSession.commit();
                statement.executeUpdate("alter table 'TradeDict' add column 'SN' VARCHAR(255)");
                sqlSession.commit();
                statement.executeUpdate("alter table 'Trade' add column 'ItemType' INTEGER DEFAULT 0");
                sqlSession.commit();
                statement.executeUpdate("alter table 'Trade' add column 'SN' VARCHAR(255)");
                sqlSession.commit();

                // The write session is closed before TradeDictService is used, and isClosed keeps
                // the code after the block from closing it a second time.
                isClosed = true;
                TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
                int orderNumber = 0;
                TradeDictService tradeDictService = new TradeDictService();
                List<TradeDict> records = tradeDictService.findAll();
                for (TradeDict d : records) {
                    ++orderNumber;
                    d.setOrderNumber(orderNumber);
                    tradeDictService.update(d);
                }
                // Existing entries were renumbered from 1 in findAll order, so this new entry,
                // with OrderNumber 0, comes before all of them.
                TradeDict d = new TradeDict();
                d.setItemType(1);
                d.setSN("A");
                d.setOrderNumber(0);
                tradeDictService.insert(d);
            }
            if (!isClosed) {
                TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
            }
            dbInfo.setVersion("2.0.2");
            dbInfoService.update(dbInfo);
        }
    }

    /**
     * Runs the early migrations for a database whose version ends in 0. The first group shares one
     * session and statement, so an SQLException from any of them skips the rest of that group; the
     * later ones each open their own session or use services.
     */
    private void upgrade_2_0_0() throws Exception {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        Connection connection = getConnection(sqlSession);
        try {
            Statement statement = connection.createStatement();
            statement.setQueryTimeout(30);
            update_v1(connection, statement, sqlSession);
            update_v2(connection, statement, sqlSession);
            update_v3(connection, statement, sqlSession);
            update_v4(connection, statement, sqlSession);
            update_v5(connection, statement, sqlSession);

            // update_v6 can clear RolePermissionRelation and adds the Permission column that
            // update_v14's inserts write, so update_v14 comes after it.
            update_v6(connection, statement, sqlSession);
            update_v14(connection, statement, sqlSession);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }

        // These steps open their own sessions. Steps that depend on one another stay in order:
        // update_v10 before update_v15 and update_v16, update_v7 and update_v8 before update_v9,
        // update_v12 before update_v13, update_v20 before update_v22, and update_v25 before
        // update_v28.
        update_v10();
        update_v15();
        update_v16();
        update_v17();
        update_v18();
        update_v19();
        update_v7();
        update_v8();
        update_v9();
        update_v11();
        update_v12();
        update_v13();
        update_v20();
        update_v23();
        update_v21();
        update_v22();
        update_v24();
        update_v25();
        update_v26();
        update_v27();
        update_v28();
        update_v29();
        update_v30();
        update_v31();
        update_v32();
    }

    /**
     * A new server folder has no database file, or an empty one left by an earlier failed start.
     * The base ("version 0") tables and seed rows are then created from the resource, in one
     * transaction, and the upgrade takes the database on from there.
     */
    private void createBaseDB() throws Exception {
        // File.length() is 0 both for a missing file and for an empty one, so either case leads on
        // to building the base schema.
        if (new File(db).length() > 0) {
            return;
        }
        LOG.info("create base db " + db);
        String sqls;
        try (InputStream in = TBQSqliteUpgrade.class.getResourceAsStream("/db/TBQServerDB-base.sql")) {
            sqls = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Loading the driver class registers it, also where the web app's jars are not scanned.
        Class.forName("org.sqlite.JDBC");
        try (Connection connection = DriverManager.getConnection(url);
             Statement statement = connection.createStatement()) {
            // With auto-commit off, the commit below is reached only if every statement in the
            // script ran without an exception.
            connection.setAutoCommit(false);
            // The script is split on every semicolon, so a statement in it must not contain a
            // semicolon of its own, such as inside a string literal or a trigger body; blank
            // pieces are skipped.
            for (String sql : sqls.split(";")) {
                if (!sql.trim().isEmpty()) {
                    statement.executeUpdate(sql);
                }
            }
            connection.commit();
        }
    }

    /**
     * The base database must exist before upgrade(), which begins by reading the DBInfo row. Any
     * failure is passed to the caller.
     */
    public static void update() throws Exception {
        LOG.info(" new TBQSqliteUpgrade start");
        TBQSqliteUpgrade updater = new TBQSqliteUpgrade();
        LOG.info(" new TBQSqliteUpgrade end");
        updater.createBaseDB();
        updater.upgrade();
        LOG.info(" updater.upgrade start");
    }

    /**
     * Runs update() and prints any exception instead of passing it on.
     */
    public static void tmain(String[] args) {
        try {
            update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
