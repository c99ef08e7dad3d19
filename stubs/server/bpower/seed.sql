-- Stand-in BPower application server: a small seed.
INSERT INTO 组织 VALUES ('01', '市综合管理中心', NULL), ('0101', '第一网格站', '01');
INSERT INTO 普天语音用户 (普天语音用户电脑编号, 呼叫号码, 用户密码, 服务器地址) VALUES (1, '8001', 'uct8001', '127.0.0.1'), (2, '8002', 'uct8002', '127.0.0.1');
INSERT INTO 用户 (用户编号, 登录名, 登录密码, 用户名称, 组织编号, 用户类型, 用户角色, 手机号码, IMSI, 普天语音用户电脑编号) VALUES
  ('1003', 'zhangsan', '123456', '张三', '0101', '网格员', '巡查员', '13800000001', '460001234567890', 1),
  ('1004', 'lisi', '654321', '李四', '01', '管理员', '调度员', '13800000002', '460001234567891', 2);
INSERT INTO 功能模块 (序号, 名称, 类型, 安卓模块名, 参数, 文件夹, 安卓图标, 级别) VALUES
  ('w020001', '调度指令', '安卓模块', 'welnonor.com.gktapp.w020001_diaoduguanli.C021_DiaoDuGuanLiMainActivity', 'calltype://w020001:1', '', 'icon_w020001', 1),
  ('w020117', '消息', '安卓模块', 'welnonor.com.gktapp.order.MessageListActivity', '', '', 'icon_w020117', 1),
  ('w020300', '语音呼叫', '安卓模块', 'welnonor.com.gktapp.w020300_voicecall.VoiceUsersActivity', 'calltype://w020300', '', 'icon_w020300', 1),
  ('w020400', '楼栋信息', '安卓模块', 'welnonor.com.gktapp.w020400_firemanage.LouDongXinXiCaiJiActivityActivity', 'calltype://w020400', '', 'icon_w020400', 1),
  ('w020201', '事件上报', '安卓模块', 'welnonor.com.gktapp.caiji.C031_caiji_Main', 'calltype://事件上报.xml/城市管理?action=上报', '', 'icon_w020201', 1),
  ('w020100', '巡查', '安卓模块', 'welnonor.com.gktapp.xuncha.C020_XunChaActivity', 'calltype://w020100', '', 'icon_w020100', 1),
  ('w006050', '定点巡查', '安卓模块', 'welnonor.com.gktapp.pointxuncha.CaiJi_XunCha_Search', '', '', 'icon_w006050', 1);
INSERT INTO 参数 VALUES
  ('全局参数', '登录时间差', '15', NULL),
  ('全局参数', '安卓版客户端版本', '1.0', NULL),
  ('全局参数', 'GPS数据发送间隔', '60', NULL),
  ('全局参数', '待处理业务轮询周期', '300', NULL),
  ('全局参数', '数据查询超时时间', '60', NULL),
  ('全局参数', '通讯轮询间隔时间', '30', NULL),
  ('全局参数', '安卓预装载服务清单', '', NULL),
  ('服务器参数', '服务器名称', '本机替身服务器', NULL),
  ('个人参数', '是否发送GPS信号', '是', NULL),
  ('个人参数', '使用TTS', '0', NULL),
  ('个人参数', '是否发送GPS信号', '否', '1004');
INSERT INTO 签到点 VALUES (1, 'P001', '东门', 113.95, 22.54, 0), (2, 'P001', '西门', 113.94, 22.54, 1),
  (3, 'P002', '北门', 113.95, 22.55, 0);
-- The main screen's queries: the user's fixed-point tasks in a state (名称, 数量), the events that wait in the
-- user's street for verification (10166, the count of what 10171 lists) and the user's grid.
INSERT INTO 移动查询 (QryID, 标题, 查询语句) VALUES
  (10105, '待办业务', 'select ''定点巡查'' as 名称, count(*) as 数量 from 定点巡查任务 where XunChaYuanBianHao=:userid'
    || ' and coalesce(WanChengZhuangTai, ''未完成'')=:wanchengzhuangtai'),
  (10166, '待核实事件数', 'select ''事件核实列表'' as 名称, count(*) as 数量 from 事件 e join 组织 a on a.组织编号=e.组织编号'
    || ' join 用户 u on u.用户编号=:sParam join 组织 o on o.组织编号=u.组织编号 where e.环节=''上报'' and a.上级组织编号=o.上级组织编号'),
  (10011, '网格信息', 'select b.组织编号 as 网格编码, c.组织名称 as 街道, b.组织名称 as 社区, '''' as 组,'
    || ' case when a.用户类型=''网格员'' then ''是'' else ''否'' end as 是否网格员, b.组织名称 as 所属中队, coalesce(c.组织名称, b.组织名称) as 所属大队'
    || ' from 用户 a join 组织 b on a.组织编号=b.组织编号 left join 组织 c on b.上级组织编号=c.组织编号'
    || ' where a.用户编号=:sParam');
-- [the start] The main screen's badge query for users without 定点巡查 in their menu:
-- pending patrol points of the user's organisation (名称, 数量), params orgid and zu.
INSERT INTO 移动查询 (QryID, 标题, 查询语句) VALUES
  (10014, '定点巡查待办', 'select ''定点巡查'' as 名称, count(*) as 数量 from 签到点 where 签到点状态<>1');
-- ===== order (chat and messages) =====
-- Two crew members of one brigade (numeric 用户编号, as the local message store needs) and one
-- message that waits for 1001. Queries: 10177 crew of a brigade (suoshudadui), 10181 messages to
-- userid after messageid, 10183 messages from userid after messageid, 10182 the 20 messages between
-- userid and otherid before messageid.
INSERT INTO 普天语音用户 (普天语音用户电脑编号, 呼叫号码, 用户密码, 服务器地址) VALUES (11, '8011', 'uct8011', '127.0.0.1'), (12, '8012', 'uct8012', '127.0.0.1');
INSERT INTO 用户 (用户编号, 登录名, 登录密码, 用户名称, 组织编号, 用户类型, 用户角色, 手机号码, IMSI, 普天语音用户电脑编号) VALUES
  ('1001', 'wangwu', '123456', '王五', '0101', '队员', '队员', '13800000011', '460001234567811', 11),
  ('1002', 'zhaoliu', '123456', '赵六', '0101', '队员', '大队长', '13800000012', '460001234567812', 12);
INSERT INTO 消息台帐 (标题, 内容, 内容类别, 类型, 发送人ID, 发送人, 发送人单位编号, 发送时间, 文件名) VALUES
  ('', '明早八点集合', '1', '3', '1002', '赵六', '0101', '2026-12-01 08:00:00', NULL);
INSERT INTO 消息接收情况 (消息流水号, 会话编号, 接收人ID, 接收人) VALUES (1, '1001_1002', '1001', '王五');
INSERT INTO 移动查询 (QryID, 标题, 查询语句) VALUES
  (10177, '大队人员', 'select a.用户编号 as _id, a.用户名称 as 姓名, c.呼叫号码, b.组织名称 as 所属中队, a.用户角色 as 职务,'
    || ' '''' as 网格 from 用户 a join 组织 b on a.组织编号=b.组织编号 left join 组织 d on b.上级组织编号=d.组织编号'
    || ' left join 普天语音用户 c on a.普天语音用户电脑编号=c.普天语音用户电脑编号'
    || ' where coalesce(d.组织名称, b.组织名称)=:suoshudadui order by b.组织名称, a.用户编号'),
  (10181, '新消息', 'select r.流水号 as _id, a.标题, a.内容, a.内容类别, r.会话编号, a.类型 as 消息类型, r.接收人ID as 接收人编号,'
    || ' r.接收人, r.查看时间, a.发送人ID as 发送人编号, a.发送人, a.发送人单位编号, a.发送时间, r.状态, a.文件名'
    || ' from 消息接收情况 r join 消息台帐 a on r.消息流水号=a.流水号'
    || ' where r.接收人ID=:userid and r.流水号>cast(:messageid as int) order by r.流水号'),
  (10183, '已发消息', 'select r.流水号 as _id, a.标题, a.内容, a.内容类别, r.会话编号, a.类型 as 消息类型, r.接收人ID as 接收人编号,'
    || ' r.接收人, r.查看时间, a.发送人ID as 发送人编号, a.发送人, a.发送人单位编号, a.发送时间, r.状态, a.文件名'
    || ' from 消息接收情况 r join 消息台帐 a on r.消息流水号=a.流水号'
    || ' where a.发送人ID=:userid and r.流水号>cast(:messageid as int) order by r.流水号'),
  (10182, '历史消息', 'select * from (select top 20 r.流水号 as _id, a.标题, a.内容, a.内容类别, r.会话编号, a.类型 as 消息类型,'
    || ' r.接收人ID as 接收人编号, r.接收人, r.查看时间, a.发送人ID as 发送人编号, a.发送人, a.发送人单位编号, a.发送时间, r.状态, a.文件名'
    || ' from 消息接收情况 r join 消息台帐 a on r.消息流水号=a.流水号'
    || ' where ((a.发送人ID=:userid and r.接收人ID=:otherid) or (a.发送人ID=:otherid and r.接收人ID=:userid))'
    || ' and r.流水号<cast(:messageid as int) order by r.流水号 desc) h order by _id');
-- A message from 李四 that waits for 张三 (the seeded phone).
INSERT INTO 消息台帐 (标题, 内容, 内容类别, 类型, 发送人ID, 发送人, 发送人单位编号, 发送时间, 文件名) VALUES
  ('', '西门消防通道请再查一次', '1', '3', '1004', '李四', '01', '2026-12-01 09:00:00', NULL);
INSERT INTO 消息接收情况 (消息流水号, 会话编号, 接收人ID, 接收人)
  SELECT 流水号, '1003_1004', '1003', '张三' FROM 消息台帐 WHERE 发送人ID='1004' AND 发送时间='2026-12-01 09:00:00';
-- Two system messages (类型 6: the dispatch screen's list calltype://w020006:6) that wait for 张三; no
-- conversation, so the chat's conversation list leaves them out. Query 20006 marks userid's receipts
-- of the messages of type leixing read (查看人ID userid, 查看时间 shijian) and answers them.
INSERT INTO 消息台帐 (标题, 内容, 内容类别, 类型, 发送人ID, 发送人, 发送人单位编号, 发送时间, 文件名) VALUES
  ('', '今晚十点系统停机维护', '1', '6', '0', '系统', '01', '2026-12-02 08:00:00', NULL),
  ('', '请于周五前更新客户端', '1', '6', '0', '系统', '01', '2026-12-02 09:00:00', NULL);
INSERT INTO 消息接收情况 (消息流水号, 接收人ID, 接收人) SELECT 流水号, '1003', '张三' FROM 消息台帐 WHERE 类型='6';
INSERT INTO 移动查询 (QryID, 标题, 查询语句) VALUES
  (20006, '系统消息标为已读', 'select 流水号 as _id from final table (update 消息接收情况 set 状态=''1'', 查看人ID=:userid,'
    || ' 查看时间=:shijian where 接收人ID=:userid and 状态=''0'''
    || ' and 消息流水号 in (select 流水号 from 消息台帐 where 类型=:leixing))');
-- ===== end order =====

-- ==== collection forms and event lists (caiji) ====
INSERT INTO 网格 VALUES ('第一网格', '市综合管理中心', '第一网格站', 113.90, 114.00, 22.50, 22.60);
INSERT INTO 事项 VALUES ('SX001', '城市管理', '市容环境', '乱堆物料', '占道堆放物料', 'A'),
  ('SX002', '城市管理', '市容环境', '暴露垃圾', '垃圾未入桶', 'C'), ('SX003', '消防安全', '消防设施', '通道堵塞', '消防通道被占用', 'B'),
  ('SX004', '查违', '违法建设', '违章搭建', '未经批准搭建建筑物', 'B'), ('SX005', '环保水务', '水务环境', '污水直排', '污水直排河道', 'A'),
  ('SX006', '文体旅游', '文化市场', '无证经营', '无证经营娱乐场所', 'C'), ('SX007', '规土', '土地管理', '非法占地', '未经批准占用土地', 'B'),
  ('SX008', '卫监', '公共卫生', '无证行医', '无证开展诊疗活动', 'A'), ('SX009', '市监', '市场监管', '无照经营', '无营业执照经营', 'C'),
  ('SX010', '公安', '治安管理', '治安隐患', '出租屋存在治安隐患', 'B'), ('SX011', '其他', '其他事项', '其他问题', '其他需要上报的问题', 'C'),
  ('SX012', '人力资源与社会保障', '劳动保障', '拖欠工资', '拖欠劳动者工资', 'A');
-- ABC类型 and 业务类型 take the values of the event lists' filters (arrays eventtype_list, service_list)
INSERT INTO 事件 (案件编号, uuid, 业务类型, ABC类型, 事项编号, 地点, 描述, 上报人, 上报人编号, 组织编号, 网格, 计划编号, 上报时间, 经度, 纬度, 环节, 状态) VALUES
  ('SJ20261201001', 'seed-1', '城市管理', 'A', 'SX001', '东门广场', '广场东侧堆放建材', '张三', '1003', '0101', '第一网格站', 'P001', '2026-12-01 09:30:00', 113.95, 22.54, '上报', '待处理'),
  ('SJ20261202001', 'seed-2', '消防安全', 'B', 'SX003', '西门商铺', '消防通道被占用', '张三', '1003', '0101', '第一网格站', 'P001', '2026-12-02 14:10:00', 113.94, 22.54, '确认', '处理中'),
  ('SJ20261203001', 'seed-3', '城市管理', 'C', 'SX002', '南门路口', '路口垃圾未入桶', '李四', '1004', '0101', '第一网格站', NULL, '2026-12-03 10:00:00', 113.96, 22.55, '办结', '已办结');
INSERT INTO 事件流转 (instid, 环节, 处理人, 处理人编号, 时间, 内容) VALUES
  (1, '上报', '张三', '1003', '2026-12-01 09:30:00', ''), (2, '上报', '张三', '1003', '2026-12-02 14:10:00', ''),
  (2, '确认', '李四', '1004', '2026-12-02 15:00:00', ''), (3, '上报', '李四', '1004', '2026-12-03 10:00:00', ''),
  (3, '办结', '李四', '1004', '2026-12-03 16:00:00', '');
-- event lists (EvenQueryListActivity 10048/10110/10111, AllEventListActivity 10008/10152, Case_QueryList_Activity 10023,
-- Event_QueryOwnAllActivity 10012/10015) and the form's look-ups (C031_caiji_Main, HeShiFragment);
-- the client names the first column _id
INSERT INTO 移动查询 (QryID, 标题, 查询语句) VALUES
  (10048, '计划事件', 'select instid as _id, 案件编号, 业务类型, 地点, 状态, 上报时间, 经度, 纬度 from 事件 where 计划编号=:planid order by instid desc'),
  (10110, '附近事件', 'select instid as _id, 案件编号, 业务类型, ABC类型, 地点, 上报时间, 经度, 纬度 from 事件 where 状态<>''已办结'' order by instid desc'),
  -- 10111: the positional queryText org, 'type', lng-, lng+, lat-, lat+ as :p1 … :p6 (the open events of that type in the box)
  (10111, '附近同类事件', 'select instid as _id, 案件编号, 业务类型, ABC类型, 地点, 上报时间, 经度, 纬度 from 事件 where 状态<>''已办结'' and 业务类型=:p2'
    || ' and cast(经度 as double) between cast(:p3 as double) and cast(:p4 as double) and cast(纬度 as double) between cast(:p5 as double) and cast(:p6 as double)'
    || ' order by instid desc'),
  (10008, '全部事件', 'select instid as _id, 案件编号, 业务类型, ABC类型, 地点, 上报时间, 状态, 经度, 纬度 from 事件'
    || ' where (coalesce(:service,'''')='''' or 业务类型=:service) and (coalesce(:eventnum,'''')='''' or 案件编号=:eventnum)'
    || ' and (coalesce(:abctype,'''')='''' or ABC类型=:abctype) and 地点 like ''%''||coalesce(:place,'''')||''%'''
    || ' and (coalesce(:shequ,'''')='''' or 组织编号 in (select 组织编号 from 组织 where 组织名称=:shequ)) order by instid desc'),
  (10152, '街道社区', 'select b.组织名称 as _id, b.组织名称 as SheQu from 组织 a join 组织 b on b.上级组织编号=a.组织编号 where a.组织名称=:sParam'),
  -- 10012/10015: linkname is a 状态 name of the status box (its 未处理 is 待处理 here), starttime/endtime the range
  -- of the screen (endtime unpadded, as 2026-3-5; a cast pads it), loudongbianma a building code that the content of an
  -- event carries as loudongbianhao, page/pagesize the page the list loads
  (10012, '我上报的事件', 'select instid as _id, 案件编号, 业务类型, 地点, 状态, 上报时间 from 事件 where 上报人编号=:userid'
    || ' and (coalesce(:linkname,'''')='''' or replace(状态,''待处理'',''未处理'')=:linkname)'
    || ' and 上报时间 between cast(cast(:starttime as timestamp) as varchar(19))'
    || ' and cast(cast(:endtime as timestamp) as varchar(19))'
    || ' and (coalesce(:loudongbianma,'''')='''' or 内容 like ''%"loudongbianhao":"''||:loudongbianma||''"%'')'
    || ' order by instid desc offset (cast(:page as int)-1)*cast(:pagesize as int) rows fetch next cast(:pagesize as int) rows only'),
  (10015, '我办理的事件', 'select e.instid as _id, e.案件编号, e.业务类型, e.地点, e.状态, e.上报时间 from 事件 e'
    || ' where e.instid in (select f.instid from 事件流转 f where f.处理人编号=:userid and f.环节<>''上报'')'
    || ' and (coalesce(:linkname,'''')='''' or replace(e.状态,''待处理'',''未处理'')=:linkname)'
    || ' and e.上报时间 between cast(cast(:starttime as timestamp) as varchar(19))'
    || ' and cast(cast(:endtime as timestamp) as varchar(19))'
    || ' and (coalesce(:loudongbianma,'''')='''' or e.内容 like ''%"loudongbianhao":"''||:loudongbianma||''"%'')'
    || ' order by e.instid desc offset (cast(:page as int)-1)*cast(:pagesize as int) rows fetch next cast(:pagesize as int) rows only'),
  (10003, '业务事项', 'select 事项编号 as _id, 事项编号, 大类, 小类, 说明 from 事项 where 业务类型=:sParam order by 大类, 事项编号'),
  (10169, '全部事项', 'select 事项编号 as _id, 业务类型, 事项编号, 大类, 小类, 说明 as 描述 from 事项 order by 业务类型, 大类'),
  (10032, '二级区域', 'select a.组织名称 as _id, b.组织名称 as 二级区域 from 组织 a join 组织 b on b.上级组织编号=a.组织编号 order by a.组织名称'),
  (10060, '事件环节', 'select 流转编号 as _id, 环节 as link, 处理人编号 as recuid from 事件流转 where instid=:sParam order by 流转编号 desc'),
  (10061, '上报结果', 'select instid as _id, 案件编号 as anjianbianhao from 事件 where uuid=:sParam'),
  (10129, '用户网格', 'select b.组织编号 as _id, b.组织名称 as 网格 from 用户 a join 组织 b on a.组织编号=b.组织编号 where a.用户编号=:sParam'),
  (10070, '街道', 'select 组织名称 as _id from 组织 where 上级组织编号=''01'''),
  (10071, '街道社区', 'select b.组织名称 as _id from 组织 a join 组织 b on b.上级组织编号=a.组织编号 where a.组织名称=:sParam'),
  (10072, '业务类型', 'select distinct 业务类型 as _id from 事项'),
  (10073, '事件大类', 'select distinct 大类 as _id from 事项 where 业务类型=:sParam'),
  (10023, '当日案件', 'select instid as _id, 案件编号, 业务类型, 地点, 状态, 上报时间 from 事件 where 上报人编号=:userid'
    || ' and 上报时间>=:starttime and 上报时间<:endtime order by instid desc'),
  (10074, '事件小类', 'select distinct 小类 as _id from 事项 where 大类=:sParam'),
  -- 10171: the events at 上报 in the street (the parent of an event's organisation, its 社区)
  (10171, '待核实事件', 'select e.instid as _id, e.案件编号, e.业务类型, e.地点, e.上报时间, e.经度, e.纬度 from 事件 e'
    || ' join 组织 a on a.组织编号=e.组织编号 join 组织 b on b.组织编号=a.上级组织编号 where e.环节=''上报'' and b.组织名称=:street order by e.instid desc');
-- the menu's modules of the collection screens (the event form's own module is above)
INSERT INTO 功能模块 (序号, 名称, 类型, 安卓模块名, 参数, 文件夹, 安卓图标, 级别) VALUES
  ('w006201', '消防安全上报', '安卓模块', 'welnonor.com.gktapp.caiji.activity.HJAQ_Report_Activity', '', '', 'icon_w006201', 1),
  ('w006203', '本人上报事件查询', '安卓模块', 'welnonor.com.gktapp.caiji.activity.Event_QueryOwnAllActivity', 'calltype://w006203/上报', '', 'icon_w006203', 1),
  ('w006204', '本人办理事件查询', '安卓模块', 'welnonor.com.gktapp.caiji.activity.Event_QueryOwnAllActivity', 'calltype://w006204/办理', '', 'icon_w006204', 1),
  ('w006205', '事件核实列表', '安卓模块', 'welnonor.com.gktapp.common.activity.CommonQueryDetailsActivity', 'calltype://w006205', '', 'icon_w006205', 1),
  ('w006206', '事件总表', '安卓模块', 'welnonor.com.gktapp.runningstate.Activity_SearchEvent_Senior', '', '', 'icon_w006206', 1),
  ('w006207', '巡查记录查询', '安卓模块', 'welnonor.com.gktapp.xuncha.QueryPlanActivity', '', '', 'icon_w006207', 1);
-- ===== end caiji =====

-- ===== patrol (fixed-point and substitute patrol) =====
INSERT INTO 管理对象 VALUES (1, '东门加油站', '重点单位', '东门路1号', NULL);
INSERT INTO 定点巡查任务 (LaiYuanID, RenWuLaiYuan, LeiBie, XunChaYuanBianHao, XunChaYuan, JieDao, SheQu, GongZuoWangGeHao,
  XunChaRenWuDiZhi, MuBiaoJingDu, MuBiaoWeiDu, JiHuaKaiShiShiJian, JiHuaJieShuShiJian) VALUES
  ('1', '管理对象', '重点单位', '1003', '张三', '市综合管理中心', '第一网格站', '第一网格站', '东门路1号', 113.95, 22.54, '2026-12-01 00:00:00', '2026-12-31 23:59:59'),
  ('1', 'A类事件', '', '1003', '张三', '市综合管理中心', '第一网格站', '第一网格站', '东门广场', 113.95, 22.54, '2026-12-01 00:00:00', '2026-12-31 23:59:59'),
  ('', '领导下达', '日常巡查', '1001', '王五', '市综合管理中心', '第一网格站', '第一网格站', '西门商铺', 113.94, 22.54, '2027-01-05 00:00:00', '2027-01-05 23:59:59');
-- 10185 tasks (where-clause from the app), 10158/10159 an A-class event and its files' addresses (instid=),
-- 10160/10164 a managed object and its example photo (LiuShuiHao=), 10161 the members of a squad,
-- 10162 requests to approve (suoshuzhongdui, street), 10163 approved requests for the substitute,
-- 10174/10175/10176 request searches (where-clause from the app).
INSERT INTO 移动查询 (QryID, 标题, 查询语句) VALUES
  (10185, '定点巡查任务', 'select LaiYuanID as _id, LiuShuiHao as 流水号, RenWuLaiYuan as 任务来源, LeiBie as 巡查对象类型, XunChaYuan as 巡查员,'
    || ' XunChaRenWuDiZhi as 巡查任务地址, MuBiaoJingDu as 目标经度, MuBiaoWeiDu as 目标纬度, JieDao as 街道, SheQu as 社区, GongZuoWangGeHao as 网格,'
    || ' JiHuaKaiShiShiJian as 计划开始时间, JiHuaJieShuShiJian as 计划结束时间, coalesce(WanChengZhuangTai, ''未完成'') as 完成状态'
    || ' from 定点巡查任务 where {querytext} order by LiuShuiHao'),
  (10158, '事件详情', 'select 案件编号, 业务类型, 地点, 描述, 状态, ABC类型 as 属性 from 事件 where instid=cast(:instid as int)'),
  (10159, '事件附件', 'select a.附件编号 as _id, a.存放位置 as 文件名, a.显示名 from 事件附件 e join 附件 a on a.附件编号=e.附件编号 where e.事件编号=cast(:instid as int)'),
  (10160, '管理对象', 'select 名称, 地址, 属性 from 管理对象 where LiuShuiHao=cast(:liushuihao as int)'),
  (10164, '管理对象照片', 'select 照片 as 文件名, 名称 as 显示名 from 管理对象 where LiuShuiHao=cast(:liushuihao as int) and 照片 is not null'),
  (10161, '中队成员', 'select a.用户编号, a.用户名称 from 用户 a join 组织 b on a.组织编号=b.组织编号 where b.组织名称=:sParam order by a.用户编号'),
  (10162, '代巡审批', 'select DaiXunShenQingHao as _id, ShenQingRen as 申请人, DaiXunRen as 代巡人, DaiXunKaiShiShiJian as 开始时间,'
    || ' DaiXunJieShuShiJian as 结束时间, ShenQingLiYou as 申请理由 from 定点代巡申请 where ShenPiJieGuo is null and SuoShuZhongDui=:suoshuzhongdui'
    || ' order by DaiXunShenQingHao'),
  (10163, '代巡确认', 'select DaiXunShenQingHao as _id, ShenQingRen as 申请人, DaiXunRen as 代巡人, DaiXunKaiShiShiJian as 开始时间,'
    || ' DaiXunJieShuShiJian as 结束时间, ShenQingLiYou as 申请理由, ShenPiYiJian as 审批意见 from 定点代巡申请'
    || ' where ShenPiJieGuo=''通过'' and QueRenJieGuo is null and DaiXunRenDaiMa=:sParam order by DaiXunShenQingHao');
INSERT INTO 移动查询 (QryID, 标题, 查询语句)
  SELECT QryID, 标题, 'select DaiXunShenQingHao as _id, ShenQingRen as 申请人, DaiXunRen as 代巡人, DaiXunKaiShiShiJian as 开始时间,'
    || ' DaiXunJieShuShiJian as 结束时间, ShenQingLiYou as 申请理由, case when ShenPiJieGuo is null then ''未审批'' when ShenPiJieGuo<>''通过'''
    || ' then ''审批驳回'' when QueRenJieGuo is null then ''未确认'' when QueRenJieGuo=''同意'' then ''确认代巡'' else ''拒绝代巡'' end as 状态'
    || ' from 定点代巡申请 where {querytext} order by DaiXunShenQingHao'
  FROM (VALUES (10174, '我提交的代巡'), (10175, '申请给我的代巡'), (10176, '我审批的代巡')) v(QryID, 标题);
-- a done substitute request of 张三, approved by himself and confirmed by 王五 (the request searches)
INSERT INTO 定点代巡申请 (ShenQingRen, ShenQingRenDaiMa, DaiXunRen, DaiXunRenDaiMa, ShenQingLiYou, DaiXunKaiShiShiJian, DaiXunJieShuShiJian,
  SuoShuZhongDui, ShenPiRen, ShenPiRenDaiMa, ShenPiJieGuo, QueRenJieGuo) VALUES
  ('张三', '1003', '王五', '1001', '外出培训', '2026-12-10 00:00:00', '2026-12-10 23:59:59', '第一网格站', '张三', '1003', '通过', '同意');
-- the menu's substitute-patrol modules
INSERT INTO 功能模块 (序号, 名称, 类型, 安卓模块名, 参数, 文件夹, 安卓图标, 级别) VALUES
  ('w006064', '代巡申请', '安卓模块', 'welnonor.com.gktapp.pointxuncha.replaceprowl.ReplaceProwlActivity', '', '', 'icon_w006064', 1),
  ('w006060', '代巡审批列表', '安卓模块', 'welnonor.com.gktapp.common.activity.CommonQueryDetailsActivity', 'calltype://w006060', '', 'icon_w006060', 1),
  ('w006061', '代巡申请列表', '安卓模块', 'welnonor.com.gktapp.common.activity.CommonQueryDetailsActivity', 'calltype://w006061', '', 'icon_w006061', 1),
  ('w006062', '代巡查询', '安卓模块', 'welnonor.com.gktapp.pointxuncha.replaceprowl.ReplaceProwl_SearchActivity', '', '', 'icon_w006062', 1),
  ('w006063', '代巡审批查询', '安卓模块', 'welnonor.com.gktapp.pointxuncha.replaceprowl.ReplaceProwl_VeryfiSearch', '', '', 'icon_w006063', 1);
-- ===== end patrol =====

-- ===== uct (push-to-talk contacts) =====
-- The contact card's columns of the seeded users, and two unit groups (group numbers 9001, 9101).
UPDATE 用户 SET 移动电话=手机号码, 职务=用户角色, 单位=(SELECT o.组织名称 FROM 组织 o WHERE o.组织编号=用户.组织编号);
UPDATE 用户 SET 街道='市综合管理中心', 社区='第一网格站', 工作网格='第一网格站' WHERE 组织编号='0101';
INSERT INTO 普天语音组织台帐 (用户组编号, 用户组名称, 所属单位组号码) VALUES ('G01', '市综合管理中心', '9001'), ('G0101', '第一网格站', '9101');
INSERT INTO 普天用户组角色台帐 (用户编号, 用户组编号) VALUES ('1004', 'G01'), ('1003', 'G0101'), ('1001', 'G0101'), ('1002', 'G0101');
-- ===== end uct =====
-- ===== firemanage (fire-safety building records) =====
-- A community with one grid under the street 第一网格站, its management station and group, one
-- building (code FS00000000001) with its owner, a two-item checklist and one inspection task.
INSERT INTO 组织 VALUES ('010101', '东门社区', '0101'), ('01010101', '东门一网格', '010101');
INSERT INTO 综管站 VALUES (1, '东门综管站', '第一网格站');
INSERT INTO 综管组 VALUES (1, '东门一组', '东门综管站', '第一网格站');
INSERT INTO 楼栋信息 (建筑物编码, 建筑物名称, 街道, 社区, 网格名, 网格ID, 地址信息, 建筑状态, 维保单位, 楼栋经度, 楼栋纬度) VALUES
  ('FS00000000001', '东门公寓', '第一网格站', '东门社区', '东门一网格', '01010101', '东门路2号', '在用', '东门物业', '113.975', '22.585');
INSERT INTO 消防纳管人员 (姓名, 性别, 证件类别, 证件号码, 联系电话, 联系地址) VALUES
  ('陈一', '男', '身份证', '440301198001010011', '13800000021', '东门路2号');
INSERT INTO 楼栋相关人员 VALUES (1, 1, '业主', '', ''), (1, 1, '房东', '', '');
INSERT INTO 消防纳管人员审核 (人员流水号, 楼栋流水号, 类别, 姓名, 性别, 证件类别, 证件号码, 联系电话, 手机号码, 联系地址) VALUES
  (1, 1, '业主', '陈一', '男', '身份证', '440301198001010011', '13800000022', '13800000022', '东门路3号');
INSERT INTO 消防纳管检查项目 VALUES (1, 0, '1', '疏散通道'), (2, 1, '1.1', '楼梯间无杂物堆放'),
  (3, 0, '2', '消防设施'), (4, 3, '2.1', '灭火器在有效期内');
INSERT INTO 消防纳管任务明细 (任务编号, 建筑物编码, 网格ID, 任务描述, 任务状态, 当前环节, 下一环节, 处理期限, 开始时间) VALUES
  ('RW20261201001', 'FS00000000001', '01010101', '出租屋消防检查', '1', '1', '2', '2026-12-31 00:00:00', '2026-12-01 09:00:00');
-- 10157 grids of a community (street=,shequ=; name, community, number), 20401-20406 a building's
-- pages and people by its code, 20400 the blank checklist, 20409/20410 the checklist with the answers
-- of a stage (JianChaHuanJie=,RenWuMingXiLiuShuiHao=, the task's 流水号 from the inspection screen or
-- its 任务编号 from the task-search detail), 20415 that stage's check, 20408 the open tasks
-- of a grid and the grids under it, 20411 the tasks in review (stages 3-8), 20412 all open tasks, 20413 the user's checks
-- (where-clause from the app over a = task, b = check), 20407 person changes to review, 10189 failed
-- checks from the second rectification on that wait for enforcement.
INSERT INTO 移动查询 (QryID, 标题, 查询语句) VALUES
  (10157, '网格', 'select g.组织名称 as 网格名, s.组织名称 as 社区, g.组织编号 as 网格ID from 组织 g join 组织 s on g.上级组织编号=s.组织编号'
    || ' join 组织 j on s.上级组织编号=j.组织编号 where j.组织名称=:street and s.组织名称=:shequ order by g.组织编号'),
  (20401, '楼栋基本信息', 'select 流水号 as _id, 建筑物编码, 建筑物名称, 街道, 社区, 网格名, 地址信息, 其它地址, 建筑状态, 建筑物性质, 建筑物类型,'
    || ' 结构, 设计用途, 使用情况, 使用用途, 地面层数, 地下层数, 总建筑面积 from 楼栋信息 where 建筑物编码=:sParam'),
  (20402, '楼栋扩展信息', 'select 流水号 as _id, 所, 站, 组, 产权证类型, 产权证地址, 物业管理单位, 联系人, 联系电话, 车位数, 电梯数, 楼梯类型,'
    || ' 视频监控, 门禁数, 备注, 登记人 from 楼栋信息 where 建筑物编码=:sParam'),
  (20403, '楼栋消防信息', 'select 流水号 as _id, 消防控制室, 位置, 消防车道, 消防车道类型, 消防车道最小宽度, 防火间距, 消防水源, 水池大小,'
    || ' 建筑消防设施, 消防电梯数, 电动车充电设施数, 安全通道阻塞 from 楼栋信息 where 建筑物编码=:sParam'),
  (20400, '检查项目', 'select 检查项流水号 as _id, 检查项流水号, 父流水号, 检查项编号, 检查项内容, '''' as 检查表流水号, '''' as 建筑物编码, '''' as 任务明细流水号'
    || ' from 消防纳管检查项目 order by 检查项流水号'),
  (20409, '检查结果', 'select p.检查项流水号 as _id, p.检查项流水号, p.父流水号, p.检查项编号, p.检查项内容, r.是否合格, r.照片1, r.照片2, r.照片3,'
    || ' c.描述 as 检查表描述, t.下一环节, cast(c.流水号 as varchar) as 检查表流水号, t.建筑物编码, t.流水号 as 任务明细流水号'
    || ' from 消防纳管检查项目 p cross join 消防纳管任务明细 t left join 消防纳管任务检查表 c on c.任务明细流水号=t.流水号 and c.检查环节=:jianchahuanjie'
    || ' left join 消防纳管任务检查表项目 r on r.检查记录流水号=c.流水号 and r.检查项流水号=cast(p.检查项流水号 as varchar)'
    || ' where (cast(t.流水号 as varchar)=:renwumingxiliushuihao or t.任务编号=:renwumingxiliushuihao) order by p.检查项流水号'),
  (20415, '检查记录', 'select 流水号 as _id, 是否合格, 描述, 检查人, 检查时间, 签名, 检查环节 from 消防纳管任务检查表'
    || ' where 任务明细流水号 in (select 流水号 from 消防纳管任务明细 where cast(流水号 as varchar)=:renwumingxiliushuihao'
    || ' or 任务编号=:renwumingxiliushuihao) and 检查环节=:jianchahuanjie order by 流水号 desc'),
  (20407, '人员审核', 'select a.流水号 as _id, a.人员流水号, a.类别, a.房东类型, a.人员类型, a.姓名, a.性别, a.手机号码, a.证件类别, a.证件号码,'
    || ' a.证件地址, a.联系电话, a.联系地址, a.照片, a.证件照片, a.证件照片2, b.建筑物编码 as 楼栋编码, b.地址信息 as 楼栋地址'
    || ' from 消防纳管人员审核 a left join 楼栋信息 b on b.流水号=a.楼栋流水号 where a.审核结果 is null order by a.流水号'),
  (10189, '待办理', 'select c.流水号 as _id, t.任务编号, t.任务描述, t.任务状态, c.描述 as 上一环节描述, t.处理期限, t.建筑物编码 as 楼栋编码,'
    || ' b.地址信息 as 楼栋地址, c.检查环节 from 消防纳管任务检查表 c join 消防纳管任务明细 t on t.流水号=c.任务明细流水号'
    || ' left join 楼栋信息 b on b.建筑物编码=t.建筑物编码 where c.是否合格=''0'' and c.是否处置 is null and c.检查环节>=''6'' order by c.流水号'),
  (20413, '我的检查', 'select b.流水号 as _id, a.任务编号, a.任务描述, a.任务状态, a.当前环节, a.处理期限, a.楼栋编码, a.楼栋地址, b.是否合格, b.描述, b.检查时间,'
    || ' a.流水号 as 任务明细流水号 from (select t.*, t.开始时间 as KaiShiShiJian, t.建筑物编码 as JianZhuWuBianMa, t.建筑物编码 as 楼栋编码,'
    || ' l.地址信息 as 楼栋地址 from 消防纳管任务明细 t left join 楼栋信息 l on l.建筑物编码=t.建筑物编码) a'
    || ' join (select c.*, c.检查人ID as JianChaRenID from 消防纳管任务检查表 c) b on b.任务明细流水号=a.流水号 where {querytext} order by b.流水号 desc');
INSERT INTO 移动查询 (QryID, 标题, 查询语句)
  SELECT QryID, 标题, 'select r.人员流水号 as _id, r.类别, r.房东类型, r.人员类型, p.姓名, p.性别, p.照片, p.证件类别, p.证件号码, p.证件地址,'
    || ' p.证件照片, p.证件照片2, p.联系电话, p.联系地址 from 楼栋相关人员 r join 消防纳管人员 p on p.流水号=r.人员流水号'
    || ' join 楼栋信息 b on b.流水号=r.楼栋流水号 where b.建筑物编码=:sParam and r.类别 like ''%' || 类别 || '%'' order by p.流水号'
  FROM (VALUES (20404, '楼栋业主信息', '业主'), (20405, '楼栋房东信息', '房东'), (20406, '楼栋管理人员信息', '消防安全管理人')) v(QryID, 标题, 类别);
INSERT INTO 移动查询 (QryID, 标题, 查询语句) SELECT 20410, '检查结果', 查询语句 FROM 移动查询 WHERE QryID=20409;
INSERT INTO 移动查询 (QryID, 标题, 查询语句)
  SELECT QryID, '消防纳管任务', 'select t.流水号 as _id, t.流水号 as 任务明细流水号, t.任务编号, t.任务描述, t.任务状态, t.当前环节, t.下一环节, t.处理期限,'
    || ' t.建筑物编码, t.建筑物编码 as 楼栋编码, coalesce(b.地址信息, b.其它地址) as 楼栋地址, t.当前环节 as 检查环节'
    || ' from 消防纳管任务明细 t left join 楼栋信息 b on b.建筑物编码=t.建筑物编码 where t.下一环节<>''9'' and ' || 条件 || ' order by t.流水号'
  FROM (VALUES (20408, 't.网格ID like :sParam || ''%'''), (20411, 't.下一环节 between ''3'' and ''8'''), (20412, '1=1')) v(QryID, 条件);
-- a second building in another grid, for the building list and its search
INSERT INTO 楼栋信息 (建筑物编码, 建筑物名称, 街道, 社区, 网格名, 网格ID, 地址信息, 建筑状态, 维保单位, 楼栋经度, 楼栋纬度) VALUES
  ('FS00000000010', '南门大厦', '第一网格站', '东门社区', '东门一网格', '01010101', '南门路1号', '在用', '南门物业', '113.925', '22.515');
-- The menu's fire-safety tiles (the screens read no parameter), and a second task of the
-- building started today whose check by 张三 (1003) failed at stage 6 and waits for enforcement.
INSERT INTO 功能模块 (序号, 名称, 类型, 安卓模块名, 参数, 文件夹, 安卓图标, 级别) VALUES
  ('w020413', '消防安全任务查询', '安卓模块', 'welnonor.com.gktapp.w020400_firemanage.RenWu_SearchActivity', '', '', 'icon_w020413', 1),
  ('w020408', '消防安全任务列表', '安卓模块', 'welnonor.com.gktapp.w020400_firemanage.BanLiListActivity', '', '', 'icon_w020408', 1),
  ('w020407', '信息审核列表', '安卓模块', 'welnonor.com.gktapp.w020400_firemanage.XinxiShengheActivity', '', '', 'icon_w020407', 1);
INSERT INTO 消防纳管任务明细 (任务编号, 建筑物编码, 网格ID, 任务描述, 任务状态, 当前环节, 下一环节, 处理期限, 开始时间) VALUES
  ('RW20261205001', 'FS00000000001', '01010101', '出租屋消防复查', '1', '6', '7', '2099-12-31 00:00:00', cast(CURRENT_DATE as varchar) || ' 08:00:00');
-- A task of the second building started today, which 张三 checked and passed (its check comes
-- first, so the search lists it after the failed one)
INSERT INTO 消防纳管任务明细 (任务编号, 建筑物编码, 网格ID, 任务描述, 任务状态, 当前环节, 下一环节, 处理期限, 开始时间) VALUES
  ('RW20261205002', 'FS00000000010', '01010101', '出租屋消防检查', '2', '2', '9', '2099-12-31 00:00:00', cast(CURRENT_DATE as varchar) || ' 08:30:00');
INSERT INTO 消防纳管任务检查表 (任务明细流水号, 建筑物编码, 检查人ID, 检查人, 检查时间, 描述, 是否合格, 检查环节) VALUES
  (3, 'FS00000000010', '1003', '张三', cast(CURRENT_DATE as varchar) || ' 08:40:00', '通道畅通', '1', '2');
INSERT INTO 消防纳管任务检查表 (任务明细流水号, 建筑物编码, 检查人ID, 检查人, 检查时间, 描述, 是否合格, 检查环节) VALUES
  (2, 'FS00000000001', '1003', '张三', cast(CURRENT_DATE as varchar) || ' 09:00:00', '灭火器过期', '0', '6');
-- Tiles for the building query (w020402) and the task lists: the user's grid's (w020405), those in
-- review (w020409) and all open tasks (w020411); the screens read their work item from the data URI.
INSERT INTO 功能模块 (序号, 名称, 类型, 安卓模块名, 参数, 文件夹, 安卓图标, 级别) VALUES
  ('w020402', '楼栋信息查询', '安卓模块', 'welnonor.com.gktapp.w020400_firemanage.LouDongXinXiActivity', 'calltype://w020402', '', 'icon_w020402', 1),
  ('w020405', '网格消防安全任务', '安卓模块', 'welnonor.com.gktapp.w020400_firemanage.LouDongXinXiXiangQingMainActivity', 'calltype://w020405', '', 'icon_w020405', 1),
  ('w020409', '复查消防安全任务', '安卓模块', 'welnonor.com.gktapp.w020400_firemanage.LouDongXinXiXiangQingMainActivity', 'calltype://w020409', '', 'icon_w020409', 1),
  ('w020411', '全部消防安全任务', '安卓模块', 'welnonor.com.gktapp.w020400_firemanage.LouDongXinXiXiangQingMainActivity', 'calltype://w020411', '', 'icon_w020411', 1);
-- ===== end firemanage =====
-- ===== maps (the menu's map tile: the query form) =====
INSERT INTO 功能模块 (序号, 名称, 类型, 安卓模块名, 参数, 文件夹, 安卓图标, 级别) VALUES
  ('w020501', '查询', '安卓模块', 'welnonor.com.gktapp.map.activity.Map_Query_Activity', '', '', 'icon_w020501', 1);
-- What the query form asks (an empty field asks for all): persons by type (the part after
-- 在岗, as the form's title reads it), 社区 (their organisation), 街道 (its parent) and name, with their
-- last position; events by 业务类型, ABC类型, 状态 (its 未处理 is 待处理 here), 街道 (reg1) and 社区 (reg2).
INSERT INTO 移动查询 (QryID, 标题, 查询语句) VALUES
  (10047, '实时人员', 'select u.用户编号 as _id, u.用户名称 as 姓名, u.用户类型 as 人员类型, a.组织名称 as 社区, b.组织名称 as 街道, u.状态,'
    || ' p.经度, p.纬度, p.上报时间 from 用户 u join 组织 a on a.组织编号=u.组织编号 left join 组织 b on b.组织编号=a.上级组织编号'
    || ' left join 用户位置 p on p.流水号=(select max(流水号) from 用户位置 where 用户编号=u.用户编号)'
    || ' where u.用户类型 like ''%'' || substring(:usertype, 3) || ''%'' and (:shequ='''' or a.组织名称=:shequ)'
    || ' and (:street='''' or b.组织名称=:street) and u.用户名称 like ''%'' || :username || ''%'' order by u.用户编号'),
  (10046, '实时事件', 'select e.instid as _id, e.案件编号, e.业务类型, e.ABC类型, e.地点, e.描述, e.上报人, e.上报时间, e.经度, e.纬度, e.状态'
    || ' from 事件 e join 组织 a on a.组织编号=e.组织编号 left join 组织 b on b.组织编号=a.上级组织编号'
    || ' where e.业务类型 like ''%'' || :service || ''%'' and e.ABC类型 like :abctype || ''%'' and replace(e.状态,''待处理'',''未处理'') like ''%'' || :linkname || ''%'''
    || ' and (:reg1='''' or b.组织名称=:reg1) and (:reg2='''' or a.组织名称=:reg2) order by e.instid');
-- ===== end maps =====
-- ===== dispatch (tasks, contacts and temporary groups) =====
-- 王五 (1001) and 赵六 (1002) have each other as contacts and share one temporary group.
INSERT INTO 用户联系人 VALUES ('1001', '1002'), ('1002', '1001');
INSERT INTO 临时组 (组名, 创建人) VALUES ('巡查一组', '1002');
INSERT INTO 用户临时组 (临时组编号, 用户编号) VALUES (1, '1002'), (1, '1001');
-- The menu's dispatch tiles (the port is the 指令类型 the inbox lists: 1 for the tasks, which
-- the send form sends; for w020003-w020005 the types the screen's push handling pairs with them),
-- and for the seeded phone's 张三 (1003) and 李四 (1004): each other as contacts, a temporary group
-- and one task each way.
INSERT INTO 功能模块 (序号, 名称, 类型, 安卓模块名, 参数, 文件夹, 安卓图标, 级别) VALUES
  ('w020106', '发送指令', '安卓模块', 'welnonor.com.gktapp.w020001_diaoduguanli.C021_ShouFaRenWuMainActivity', 'calltype://w020106', '', 'icon_w020106', 1),
  ('w020002', '任务调度指令', '安卓模块', 'welnonor.com.gktapp.w020001_diaoduguanli.C021_DiaoDuGuanLiMainActivity', 'calltype://w020002:1', '', 'icon_w020002', 1),
  ('w020112', '已发任务指令', '安卓模块', 'welnonor.com.gktapp.w020001_diaoduguanli.C021_DiaoDuGuanLiMainActivity', 'calltype://w020112:1', '', 'icon_w020112', 1),
  ('w020011', '已办调度指令', '安卓模块', 'welnonor.com.gktapp.w020001_diaoduguanli.C021_DiaoDuGuanLiMainActivity', 'calltype://w020011:1', '', 'icon_w020011', 1),
  ('w020101', '临时组', '安卓模块', 'welnonor.com.gktapp.w020001_diaoduguanli.C021_DiaoDuGuanLiMainActivity', 'calltype://w020101', '', 'icon_w020101', 1),
  ('w020102', '联系人', '安卓模块', 'welnonor.com.gktapp.w020001_diaoduguanli.C021_DiaoDuGuanLiMainActivity', 'calltype://w020102', '', 'icon_w020102', 1),
  ('w020003', '预警信息', '安卓模块', 'welnonor.com.gktapp.w020001_diaoduguanli.C021_DiaoDuGuanLiMainActivity', 'calltype://w020003:2', '', 'icon_w020003', 1),
  ('w020004', '一般信息', '安卓模块', 'welnonor.com.gktapp.w020001_diaoduguanli.C021_DiaoDuGuanLiMainActivity', 'calltype://w020004:3', '', 'icon_w020004', 1),
  ('w020005', '违章信息', '安卓模块', 'welnonor.com.gktapp.w020001_diaoduguanli.C021_DiaoDuGuanLiMainActivity', 'calltype://w020005:4', '', 'icon_w020005', 1);
INSERT INTO 用户联系人 VALUES ('1003', '1004'), ('1004', '1003');
INSERT INTO 临时组 (组名, 创建人) VALUES ('指挥组', '1004');
INSERT INTO 用户临时组 (临时组编号, 用户编号) VALUES (2, '1004'), (2, '1003');
INSERT INTO 任务指令 (指令内容, 指令类型, 发送人, 接收人类型, 接收组或人, 新增人, 新增时间, 任务有效期) VALUES
  ('清理西门消防通道', 1, '1004', 1, '1003', '1004', '2026-12-01 08:00:00', '2099-12-31 23:59:59'),
  ('东门积水已排净', 1, '1003', 1, '1004', '1003', '2026-12-01 09:00:00', '2099-12-31 23:59:59');
-- an overload warning and a parking violation for 张三 (types 2 and 4), and his message to the group (type 3);
-- the vehicle photos are the update host's placeholder picture (stubs/server/updatehost/files)
INSERT INTO 任务指令 (指令内容, 指令类型, 发送人, 接收人类型, 接收组或人, 新增时间, 预警指令车牌号, 预警实测重量, 预警治超点, 预警车型, 预警车辆照片, 违章车牌号, 违章车辆照片) VALUES
  ('超限车辆驶入东门路', 2, '1004', 1, '1003', '2026-12-02 10:00:00', '粤B12345', '55', '东门治超点', '6', 'http://127.0.0.1:54080/vehicle.png', NULL, NULL),
  ('西门商铺前违章停车', 4, '1004', 1, '1003', '2026-12-02 11:00:00', NULL, NULL, NULL, NULL, NULL, '粤B54321', 'http://127.0.0.1:54080/vehicle.png');
INSERT INTO 任务指令 (指令内容, 指令类型, 发送人, 接收人类型, 接收组或人, 临时组编号, 新增时间) VALUES
  ('集合地点改到西门', 3, '1003', 0, '2', '2', '2026-12-02 12:00:00');
-- ===== end dispatch =====
-- ===== xuncha (GPS patrol) =====
-- Today's plans of 张三 (1003), whose check-in points 签到点 holds; 10006 lists a user's plans by date
-- range and page (QueryPlanActivity).
INSERT INTO 巡查计划 (计划编号, 计划名称, 上报周期, 巡查人员, 巡查日期) VALUES
  ('P001', '东片区日常巡查', 60, 'zhangsan', CURRENT_DATE), ('P002', '北片区巡查', 0, '张三@第一网格站', CURRENT_DATE);
INSERT INTO 参数 VALUES ('全局参数', '计算周期', '5', NULL);
INSERT INTO 移动查询 (QryID, 标题, 查询语句) VALUES
  (10006, '巡查计划', 'select 计划编号 as _id, 计划编号, 计划名称, 开始时间, 结束时间, 计划状态 from 巡查计划'
    || ' where exists (select 1 from 用户 u join 组织 o on o.组织编号=u.组织编号 where u.登录名 || ''@'' || o.组织名称=:xuncharen'
    || ' and 巡查人员 in (u.登录名, u.用户名称 || ''@'' || o.组织名称)) and 巡查日期 between :kaishishijian and :jieshushijian order by 计划编号'
    || ' offset (cast(:page as int)-1)*cast(:pagesize as int) rows fetch next cast(:pagesize as int) rows only');
-- ===== end xuncha =====
