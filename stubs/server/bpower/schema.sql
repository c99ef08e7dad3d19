-- Stand-in BPower application server: tables that the app's SQL, login and queries name.
CREATE TABLE 组织 (
  组织编号 VARCHAR(20) PRIMARY KEY,
  组织名称 VARCHAR(100) NOT NULL,
  上级组织编号 VARCHAR(20)
);
CREATE TABLE 普天语音用户 (
  普天语音用户电脑编号 INT PRIMARY KEY,
  呼叫号码 VARCHAR(20),
  用户密码 VARCHAR(50),
  服务器地址 VARCHAR(100)
);
CREATE TABLE 用户 (
  用户编号 VARCHAR(20) PRIMARY KEY,
  登录名 VARCHAR(50) NOT NULL UNIQUE,
  登录密码 VARCHAR(50) NOT NULL,
  用户名称 VARCHAR(50) NOT NULL,
  组织编号 VARCHAR(20) REFERENCES 组织(组织编号),
  用户类型 VARCHAR(20),
  用户角色 VARCHAR(50),
  手机号码 VARCHAR(20),
  IMSI VARCHAR(20),
  普天语音用户电脑编号 INT REFERENCES 普天语音用户(普天语音用户电脑编号),
  状态 INT DEFAULT 0 NOT NULL
);
-- One row per module the app offers; 安卓模块名 is the intent action of the module's screen.
CREATE TABLE 功能模块 (
  序号 VARCHAR(20) PRIMARY KEY,
  名称 VARCHAR(50) NOT NULL,
  类型 VARCHAR(20),
  安卓模块名 VARCHAR(200),
  参数 VARCHAR(200),
  文件夹 VARCHAR(50),
  运行时间 VARCHAR(50),
  状态 VARCHAR(20),
  所有者 VARCHAR(50),
  安卓图标 VARCHAR(50),
  徽标 VARCHAR(50),
  标志 INT DEFAULT 0,
  级别 INT DEFAULT 0
);
-- 参数类型 全局参数/单位参数/个人参数/服务器参数; 所有者 is the 用户编号 or 组织编号, NULL for the default.
CREATE TABLE 参数 (
  参数类型 VARCHAR(20) NOT NULL,
  参数名称 VARCHAR(50) NOT NULL,
  参数值 VARCHAR(500),
  所有者 VARCHAR(20)
);
-- 移动数据提供者.数据查询: statements per QryID, with :name placeholders bound from sParam.
CREATE TABLE 移动查询 (
  QryID INT PRIMARY KEY,
  标题 VARCHAR(100),
  客户端参数 VARCHAR(200),
  查询语句 VARCHAR(4000) NOT NULL,
  查询语句2 VARCHAR(4000)
);
CREATE TABLE 签到点 (
  签到点电脑编号 INT PRIMARY KEY,
  计划编号 VARCHAR(20) NOT NULL,
  签到点名称 VARCHAR(100),
  签到点经度 DOUBLE,
  签到点纬度 DOUBLE,
  签到点状态 INT DEFAULT 0 NOT NULL
);
-- exec 更手机人员状态 '<phone>',<state>
CREATE ALIAS 更手机人员状态 FOR 'bpower.server.Functions.updatePhoneUserState';
