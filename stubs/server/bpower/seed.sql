-- Stand-in BPower application server: a small seed.
INSERT INTO 组织 VALUES ('01', '市综合管理中心', NULL), ('0101', '第一网格站', '01');
INSERT INTO 普天语音用户 VALUES (1, '8001', 'uct8001', '127.0.0.1'), (2, '8002', 'uct8002', '127.0.0.1');
INSERT INTO 用户 (用户编号, 登录名, 登录密码, 用户名称, 组织编号, 用户类型, 用户角色, 手机号码, IMSI, 普天语音用户电脑编号) VALUES
  ('U001', 'zhangsan', '123456', '张三', '0101', '网格员', '巡查员', '13800000001', '460001234567890', 1),
  ('U002', 'lisi', '654321', '李四', '01', '管理员', '调度员', '13800000002', '460001234567891', 2);
INSERT INTO 功能模块 (序号, 名称, 类型, 安卓模块名, 参数, 文件夹, 安卓图标, 级别) VALUES
  ('w020001', '调度指令', '安卓模块', 'welnonor.com.gktapp.w020001_diaoduguanli.C021_DiaoDuGuanLiMainActivity', '', '', 'icon_w020001', 1),
  ('w020117', '消息', '安卓模块', 'welnonor.com.gktapp.order.MessageListActivity', '', '', 'icon_w020117', 1),
  ('w020300', '语音呼叫', '安卓模块', 'welnonor.com.gktapp.w020300_voicecall.VoiceCallMainActivity', '', '', 'icon_w020300', 1),
  ('w020400', '楼栋信息', '安卓模块', 'welnonor.com.gktapp.w020400_firemanage.LouDongXinXiActivity', '', '', 'icon_w020400', 1);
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
  ('个人参数', '是否发送GPS信号', '否', 'U002');
INSERT INTO 签到点 VALUES (1, 'P001', '东门', 113.95, 22.54, 0), (2, 'P001', '西门', 113.94, 22.54, 1),
  (3, 'P002', '北门', 113.95, 22.55, 0);
-- The main screen's queries: pending patrol points (名称, 数量) and the user's grid.
INSERT INTO 移动查询 (QryID, 标题, 查询语句) VALUES
  (10105, '待办业务', 'select ''定点巡查'' as 名称, count(*) as 数量 from 签到点 where 签到点状态<>1'),
  (10011, '网格信息', 'select b.组织编号 as 网格编码, c.组织名称 as 街道, b.组织名称 as 社区, '''' as 组,'
    || ' case when a.用户类型=''网格员'' then ''是'' else ''否'' end as 是否网格员, '''' as 所属中队, '''' as 所属大队'
    || ' from 用户 a join 组织 b on a.组织编号=b.组织编号 left join 组织 c on b.上级组织编号=c.组织编号'
    || ' where a.用户编号=:sParam');
