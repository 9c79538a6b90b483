-- Base ("version 0") TBQ server database. TBQSqliteUpgrade.update() creates a new database from
-- this file and then upgrades it to the last version. Column names are quoted as 'Col' because
-- TBQSqliteUpgrade.hasColumn looks for them that way. Columns and tables the upgrade adds are left
-- out. Statements are split on the semicolon, so none may appear inside a statement or a comment.

CREATE TABLE 'DBInfo' (
'ID' INTEGER NOT NULL,
'Version' VARCHAR(255),
CONSTRAINT '' PRIMARY KEY ('ID' COLLATE BINARY ASC)
);

CREATE TABLE 'User' (
'ID' INTEGER NOT NULL,
'Name' VARCHAR(255),
'Email' VARCHAR(255),
'Password' VARCHAR(255),
'Picture' BLOB,
'RoleID' INTEGER,
'Login' INTEGER,
'LoginTime' REAL,
CONSTRAINT '' PRIMARY KEY ('ID' COLLATE BINARY ASC)
);

CREATE TABLE 'Role' (
'ID' INTEGER NOT NULL,
'Description' VARCHAR(255),
CONSTRAINT '' PRIMARY KEY ('ID' COLLATE BINARY ASC)
);

CREATE TABLE 'RolePermissionDict' (
'ID' INTEGER NOT NULL,
'Description' VARCHAR(255),
CONSTRAINT '' PRIMARY KEY ('ID' COLLATE BINARY ASC)
);

CREATE TABLE 'RolePermissionRelation' (
'ID' INTEGER NOT NULL,
'RoleID' INTEGER,
'RolePermissionID' INTEGER,
CONSTRAINT '' PRIMARY KEY ('ID' COLLATE BINARY ASC)
);

CREATE TABLE 'Project' (
'ID' INTEGER NOT NULL,
'Description' VARCHAR(255) NOT NULL,
'Type' VARCHAR(255),
'CreatorName' VARCHAR(255),
'CreatorEmail' VARCHAR(255),
'CreateDate' VARCHAR(255),
'LastModifyDate' VARCHAR(255),
'ProjectFile' VARCHAR(255) NOT NULL,
'LastEditorName' VARCHAR(255),
'LastEditorEmail' VARCHAR(255),
'ProjectGUID' VARCHAR(255) NOT NULL,
'Amount' VARCHAR(255),
'LogVersion' INTEGER NOT NULL,
'Version' INTEGER NOT NULL,
CONSTRAINT '' PRIMARY KEY ('ID' COLLATE BINARY ASC)
);

CREATE TABLE 'ProjectPermissionDict' (
'ID' INTEGER NOT NULL,
'Description' VARCHAR(255),
CONSTRAINT '' PRIMARY KEY ('ID' COLLATE BINARY ASC)
);

CREATE TABLE 'ProjectPermissionRelation' (
'ID' INTEGER NOT NULL,
'ProjectUserID' INTEGER,
'ProjectPermissionID' INTEGER,
'Permission' INTEGER,
CONSTRAINT '' PRIMARY KEY ('ID' COLLATE BINARY ASC)
);

CREATE TABLE 'ProjectUserRelation' (
'ID' INTEGER NOT NULL,
'ProjectID' INTEGER,
'UserID' INTEGER,
CONSTRAINT '' PRIMARY KEY ('ID' COLLATE BINARY ASC)
);

CREATE TABLE 'ProjectIDRange' (
'ID' INTEGER NOT NULL,
'ProjectID' INTEGER,
'UserID' INTEGER,
'MinID' INTEGER,
'MaxID' INTEGER,
CONSTRAINT '' PRIMARY KEY ('ID' COLLATE BINARY ASC)
);

CREATE TABLE 'CheckOutInfo' (
'ID' INTEGER NOT NULL,
'ProjectID' INTEGER,
'UserID' INTEGER,
'ModuleType' INTEGER,
'ItemID' INTEGER,
'CheckOutDate' VARCHAR(255),
'Description' VARCHAR(255),
'State' INTEGER,
CONSTRAINT '' PRIMARY KEY ('ID' COLLATE BINARY ASC)
);

CREATE TABLE 'ProjectLog' (
'ID' INTEGER NOT NULL,
'ProjectID' INTEGER,
'UserID' INTEGER,
'Version' INTEGER,
'Log' TEXT,
CONSTRAINT '' PRIMARY KEY ('ID' COLLATE BINARY ASC)
);

CREATE TABLE 'TradeDict' (
'ID' INTEGER NOT NULL,
'Trade' VARCHAR(255),
'Description' VARCHAR(255),
CONSTRAINT '' PRIMARY KEY ('ID' COLLATE BINARY ASC)
);

CREATE TABLE 'Trade' (
'ID' INTEGER NOT NULL,
'UserID' INTEGER,
'OrderNumber' INTEGER,
'Trade' VARCHAR(255),
'TradeDescription' VARCHAR(255),
CONSTRAINT '' PRIMARY KEY ('ID' COLLATE BINARY ASC)
);

CREATE TABLE 'UnitDict' (
'ID' INTEGER NOT NULL,
'Unit' VARCHAR(255),
'Description' VARCHAR(255),
CONSTRAINT '' PRIMARY KEY ('ID' COLLATE BINARY ASC)
);

CREATE TABLE 'Unit' (
'ID' INTEGER NOT NULL,
'UserID' INTEGER,
'OrderNumber' INTEGER,
'Unit' VARCHAR(255),
'UnitDescription' VARCHAR(255),
CONSTRAINT '' PRIMARY KEY ('ID' COLLATE BINARY ASC)
);

-- StyleSetting and StyleSettingDict in the layout TBQSqliteUpgrade.update_v10 creates
CREATE TABLE 'StyleSetting' (
'id' INTEGER NOT NULL,
'itemID' INTEGER,
'itemPID' INTEGER,
'userID' INTEGER,
'itemType' INTEGER,
'fontName' VARCHAR(255),
'fontSize' INTEGER,
'fontStyle' INTEGER,
'fontColor' INTEGER,
'fillColor' INTEGER,
CONSTRAINT '' PRIMARY KEY ('id' COLLATE BINARY ASC)
);
CREATE UNIQUE INDEX uk_StyleSetting_id ON StyleSetting (id);
CREATE INDEX idx_StyleSetting_UserID ON StyleSetting (userID);

CREATE TABLE 'StyleSettingDict' (
'id' INTEGER NOT NULL,
'itemID' INTEGER,
'itemPID' INTEGER,
'userID' INTEGER,
'itemType' INTEGER,
'fontName' VARCHAR(255),
'fontSize' INTEGER,
'fontStyle' INTEGER,
'fontColor' INTEGER,
'fillColor' INTEGER,
CONSTRAINT '' PRIMARY KEY ('id' COLLATE BINARY ASC)
);
CREATE UNIQUE INDEX uk_StyleSettingDict_id ON StyleSettingDict (id);
CREATE INDEX idx_StyleSettingDict_UserID ON StyleSettingDict (userID);

-- Seed rows. The third part of the version is 0, so the whole upgrade runs.
INSERT INTO DBInfo (ID, Version) VALUES (1, '1.0.0');

INSERT INTO Role (ID, Description) VALUES (1, 'Administrator');
INSERT INTO Role (ID, Description) VALUES (2, 'Users');

-- IDs 6 to 8 are added by the upgrade. ID 5 is the all-projects permission (TBQAbstractService).
INSERT INTO RolePermissionDict (ID, Description) VALUES (1, 'ExportProject');
INSERT INTO RolePermissionDict (ID, Description) VALUES (2, 'ExportUnitRate');
INSERT INTO RolePermissionDict (ID, Description) VALUES (3, 'UploadReportSetting');
INSERT INTO RolePermissionDict (ID, Description) VALUES (4, 'AllProjectReview');
INSERT INTO RolePermissionDict (ID, Description) VALUES (5, 'AllProjectReadWrite');

-- The upgrade adds Addendum (3) and Report (4).
INSERT INTO ProjectPermissionDict (ID, Description) VALUES (1, 'ProjectRW');
INSERT INTO ProjectPermissionDict (ID, Description) VALUES (2, 'Money');

INSERT INTO TradeDict (ID, Trade, Description) VALUES (1, 'Preliminaries', 'Preliminaries');
INSERT INTO TradeDict (ID, Trade, Description) VALUES (2, 'Concrete', 'Concrete work');
INSERT INTO TradeDict (ID, Trade, Description) VALUES (3, 'Masonry', 'Masonry');
INSERT INTO TradeDict (ID, Trade, Description) VALUES (4, 'Metalwork', 'Metalwork');
INSERT INTO TradeDict (ID, Trade, Description) VALUES (5, 'Finishes', 'Finishes');

INSERT INTO UnitDict (ID, Unit, Description) VALUES (1, 'm', 'Metre');
INSERT INTO UnitDict (ID, Unit, Description) VALUES (2, 'm2', 'Square metre');
INSERT INTO UnitDict (ID, Unit, Description) VALUES (3, 'm3', 'Cubic metre');
INSERT INTO UnitDict (ID, Unit, Description) VALUES (4, 'kg', 'Kilogram');
INSERT INTO UnitDict (ID, Unit, Description) VALUES (5, 'nr', 'Number');
INSERT INTO UnitDict (ID, Unit, Description) VALUES (6, 'item', 'Item');

-- The 13 rows update_v10 would insert, colours in decimal
INSERT INTO StyleSettingDict (id, itemID, itemPID, userID, itemType, fontName, fontSize, fontStyle, fontColor, fillColor) VALUES (1, 1, -1, -1, 0, 'Arial', 12, 1, 3355443, 16774886);
INSERT INTO StyleSettingDict (id, itemID, itemPID, userID, itemType, fontName, fontSize, fontStyle, fontColor, fillColor) VALUES (2, 2, 1, -1, 1, 'Arial', 12, 0, 3092014, 16774886);
INSERT INTO StyleSettingDict (id, itemID, itemPID, userID, itemType, fontName, fontSize, fontStyle, fontColor, fillColor) VALUES (3, 3, 2, -1, 2, 'Arial', 12, 0, 3355443, 16774886);
INSERT INTO StyleSettingDict (id, itemID, itemPID, userID, itemType, fontName, fontSize, fontStyle, fontColor, fillColor) VALUES (4, 4, -1, -1, 3, 'Arial', 12, 5, 3355443, 15529727);
INSERT INTO StyleSettingDict (id, itemID, itemPID, userID, itemType, fontName, fontSize, fontStyle, fontColor, fillColor) VALUES (5, 5, 4, -1, 4, 'Arial', 12, 5, 3355443, 15529727);
INSERT INTO StyleSettingDict (id, itemID, itemPID, userID, itemType, fontName, fontSize, fontStyle, fontColor, fillColor) VALUES (6, 6, 5, -1, 5, 'Arial', 12, 5, 3355443, 15529727);
INSERT INTO StyleSettingDict (id, itemID, itemPID, userID, itemType, fontName, fontSize, fontStyle, fontColor, fillColor) VALUES (7, 7, 6, -1, 6, 'Arial', 12, 5, 3355443, 15529727);
INSERT INTO StyleSettingDict (id, itemID, itemPID, userID, itemType, fontName, fontSize, fontStyle, fontColor, fillColor) VALUES (8, 8, 7, -1, 7, 'Arial', 12, 0, 3355443, 16777215);
INSERT INTO StyleSettingDict (id, itemID, itemPID, userID, itemType, fontName, fontSize, fontStyle, fontColor, fillColor) VALUES (9, 9, 8, -1, 8, 'Arial', 12, 0, 6710886, 16777215);
INSERT INTO StyleSettingDict (id, itemID, itemPID, userID, itemType, fontName, fontSize, fontStyle, fontColor, fillColor) VALUES (10, 10, 9, -1, 9, 'Arial', 12, 2, 6710886, 16777215);
INSERT INTO StyleSettingDict (id, itemID, itemPID, userID, itemType, fontName, fontSize, fontStyle, fontColor, fillColor) VALUES (11, 11, 9, -1, 10, 'Arial', 12, 2, 1147858, 16777215);
INSERT INTO StyleSettingDict (id, itemID, itemPID, userID, itemType, fontName, fontSize, fontStyle, fontColor, fillColor) VALUES (12, 12, -1, -1, 11, 'Arial', 12, 0, 3355443, 16777215);
INSERT INTO StyleSettingDict (id, itemID, itemPID, userID, itemType, fontName, fontSize, fontStyle, fontColor, fillColor) VALUES (13, 13, 12, -1, 12, 'Arial', 12, 0, 3355443, 16777215);
