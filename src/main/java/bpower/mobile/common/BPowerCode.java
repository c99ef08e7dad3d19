/*
 * Defines the integer status codes used across the mobile client and turns them into short Chinese
 * messages for display or logging. There are two separate code spaces: the BPC_ codes, grouped by
 * value range into success, pending, failure and no-op bands, and HRESULT-style E_ and S_ values.
 * getErrorMessage maps a BPC code and getHResultMessage maps an HRESULT value. Both are plain
 * switches with no state, so they can be called in any order, but a caller must pick the one that
 * matches the code's space, because only 0 and 1 mean the same thing in both.
 */
package bpower.mobile.common;

public final class BPowerCode {

	/**
	 * Success band: BPC_NOERROR and BPC_OK are both 0, and the next three are offsets from it, so
	 * BPC_FALSE is 1, BPC_PROCESSED is 2 and BPC_ABORT is 3.
	 */
	public static final int BPC_NOERROR				= 0x000000;
	public static final int BPC_OK					= 0x000000;
	public static final int BPC_FALSE				= BPC_NOERROR + 0x000001;
	public static final int BPC_PROCESSED			= BPC_NOERROR + 0x000002;
	public static final int BPC_ABORT				= BPC_NOERROR + 0x000003;

	/**
	 * Pending and informational band, built as offsets from 0xC001, so BPC_RUNNING is 0xC002 and
	 * BPC_EMPTY, at offset 0x0E, is 0xC00F; a code added at the end continues the sequence and
	 * also needs its own case in getErrorMessage.
	 */
	public static final int BPC_PENDING				= 0x00C001;
	public static final int BPC_RUNNING				= BPC_PENDING + 0x000001;
	public static final int BPC_UNLOAD				= BPC_PENDING + 0x000002;
	public static final int BPC_NOMORE				= BPC_PENDING + 0x000003;
	public static final int BPC_CONTINUE			= BPC_PENDING + 0x000004;
	public static final int BPC_NEEDMORE			= BPC_PENDING + 0x000005;
	public static final int BPC_RETRY				= BPC_PENDING + 0x000006;
	public static final int BPC_NOTFOUND			= BPC_PENDING + 0x000007;
	public static final int BPC_TIMEOUT				= BPC_PENDING + 0x000008;
	public static final int BPC_REDIRECT			= BPC_PENDING + 0x000009;
	public static final int BPC_IGNORED				= BPC_PENDING + 0x00000A;
	public static final int BPC_HIDDEN				= BPC_PENDING + 0x00000B;
	public static final int BPC_READONLY			= BPC_PENDING + 0x00000C;
	public static final int BPC_UNAWARE				= BPC_PENDING + 0x00000D;
	public static final int BPC_EMPTY				= BPC_PENDING + 0x00000E;

	/**
	 * Failure band: every code from 0xE001 up is an error, split by the digit after E into general
	 * faults (0xE0xx), state problems (0xE1xx), access problems (0xE2xx) and low-level or
	 * operation failures (0xE8xx).
	 */
	public static final int BPC_FAIL				= 0x00E001;
	public static final int BPC_EXCEPTION			= 0x00E002;
	public static final int BPC_OS					= 0x00E003;
	public static final int BPC_NETWORK				= 0x00E004;
	public static final int BPC_POWER				= 0x00E005;
	public static final int BPC_HARDWARE			= 0x00E006;
	public static final int BPC_SERVER				= 0x00E007;
	public static final int BPC_CLIENT				= 0x00E008;
	public static final int BPC_UNEXPECTED			= 0x00E009;
	public static final int BPC_INVALID				= 0x00E00A;
	public static final int BPC_NOTALLOWED			= 0x00E00B;
	public static final int BPC_UNKNOWN				= 0x00E00C;
	/**
	 * State sub-band, 0xE101 to 0xE110, naming conditions of a target such as offline, busy,
	 * closed or not logged in.
	 */
	public static final int BPC_STATUS				= 0x00E101;
	public static final int BPC_OFFLINE				= 0x00E102;
	public static final int BPC_BUSY				= 0x00E103;
	public static final int BPC_NOTREADY			= 0x00E104;
	public static final int BPC_STOP				= 0x00E105;
	public static final int BPC_DOWN				= 0x00E106;
	public static final int BPC_LOCK				= 0x00E107;
	public static final int BPC_SHARE				= 0x00E108;
	public static final int BPC_QUITED				= 0x00E109;
	public static final int BPC_FREED				= 0x00E10A;
	public static final int BPC_CLOSED				= 0x00E10B;
	public static final int BPC_DISCONNECTED		= 0x00E10C;
	public static final int BPC_NOTCONNECT			= 0x00E10D;
	public static final int BPC_NOTLOGIN			= 0x00E10E;
	public static final int BPC_DISABLED			= 0x00E10F;
	public static final int BPC_NOSIGNAL			= 0x00E110;
	/**
	 * Access sub-band, 0xE201 to 0xE205, for denied access and for password, authorization, key
	 * and trust problems.
	 */
	public static final int BPC_ACCESSDENIED		= 0x00E201;
	public static final int BPC_PASSWORD			= 0x00E202;
	public static final int BPC_AUTH				= 0x00E203;
	public static final int BPC_KEY					= 0x00E204;
	public static final int BPC_UNTRUSTED			= 0x00E205;

	/**
	 * Low-level sub-band from 0xE801. The trailing comments give an HRESULT for each code, and
	 * these equal E_POINTER, E_HANDLE, E_NOTIMPL, E_NOINTERFACE and E_OUTOFMEMORY below, although
	 * no method here converts between the two spaces.
	 */
	public static final int BPC_POINTER				= 0x00E801;	// 0x80004003
	public static final int BPC_HANDLE				= 0x00E802;	// 0x80070006
	public static final int BPC_NOTIMPL				= 0x00E803;	// 0x80004001
	public static final int BPC_NOINTERFACE			= 0x00E804;	// 0x80004002
	public static final int BPC_NOTSUPPORT			= 0x00E805;
	public static final int BPC_OUTOFMEMORY			= 0x00E806;	// 0x8007000E
	public static final int BPC_OUTOFRESOURCE		= 0x00E807;
	public static final int BPC_INVALIDFUNC			= 0x00E808;
	public static final int BPC_INVALIDARG			= 0x00E809;
	public static final int BPC_INVALIDCMD			= 0x00E80A;
	public static final int BPC_INVALIDFMT			= 0x00E80B;
	public static final int BPC_INVALIDPROP			= 0x00E80C;
	public static final int BPC_INVALIDADDR			= 0x00E80D;
	public static final int BPC_INVALIDOP			= 0x00E80E;
	public static final int BPC_INVALIDLIB			= 0x00E80F;
	public static final int BPC_DUPLICATED			= 0x00E810;
	/**
	 * Gaps separate the groups that follow: 0xE820 for configuration and data-shape errors, 0xE830
	 * for I/O and network operation failures, and 0xE840 for module and RPC errors. Unassigned
	 * values such as 0xE811 fall to the default text in getErrorMessage.
	 */
	public static final int BPC_CONFIG				= 0x00E820;
	public static final int BPC_TYPE				= 0x00E821;
	public static final int BPC_SIZE				= 0x00E822;
	public static final int BPC_RANGE				= 0x00E823;
	public static final int BPC_BUFSIZE				= 0x00E824;
	public static final int BPC_OVERFLOW			= 0x00E825;
	public static final int BPC_UNDERFLOW			= 0x00E826;
	public static final int BPC_CHECKSUM			= 0x00E827;
	public static final int BPC_CORRUPTED			= 0x00E828;
	public static final int BPC_SCHEMA				= 0x00E829;
	public static final int BPC_READ				= 0x00E830;
	public static final int BPC_WRITE				= 0x00E831;
	public static final int BPC_SEEK				= 0x00E832;
	public static final int BPC_OPEN				= 0x00E833;
	public static final int BPC_CLOSE				= 0x00E834;
	public static final int BPC_EXEC				= 0x00E835;
	public static final int BPC_CREATE				= 0x00E836;
	public static final int BPC_DELETE				= 0x00E837;
	public static final int BPC_CLEAR				= 0x00E838;
	public static final int BPC_CONVERT				= 0x00E839;
	public static final int BPC_CONNECT				= 0x00E83A;
	public static final int BPC_SEND				= 0x00E83B;
	public static final int BPC_RECEIVE				= 0x00E83C;
	public static final int BPC_NETCHECK			= 0x00E83D;
	public static final int BPC_DISCONNECT			= 0x00E83E;
	public static final int BPC_MODNOTFOUND			= 0x00E840;
	public static final int BPC_RPCERROR			= 0x00E841;
	public static final int BPC_ARPCERROR			= 0x00E842;
	public static final int BPC_RESULTERROR			= 0x00E843;
	
	/**
	 * No-op band based at 0x0C0010 (786448), far above the 16-bit bands, so BPC_DELAY is 0x0C0011
	 * and BPC_MSG is 0x0C0014; do not confuse it with the pending base 0xC001 (49153).
	 */
	public static final int BPC_NOP					= 0x0C0010;
	public static final int BPC_DELAY				= BPC_NOP + 0x000001;
	public static final int BPC_NAK					= BPC_NOP + 0x000002;
	public static final int BPC_CANCEL				= BPC_NOP + 0x000003;
	public static final int BPC_MSG					= BPC_NOP + 0x000004;
	/**
	 * BPC_UNDEF is 0xFFFF (65535), which lies outside every other band, so it cannot collide with
	 * a listed code.
	 */
	public static final int BPC_UNDEF				= 0xffff;
	
	
	/// HRESULT
	public static final int E_FAIL					= 0x80004005;	//失败
	/**
	 * Values with the top bit set do not fit a positive int, so Java stores them as negatives;
	 * 0x8000000A is -2147483638. Comparisons and switch cases still match because both sides use
	 * the same literal.
	 */
	public static final int E_PENDING				= 0x8000000A;	//挂起/排队中
	public static final int E_NOTIMPL				= 0x80004001;	//未实现
	public static final int E_NOINTERFACE			= 0x80004002;	//无接口
	public static final int E_POINTER				= 0x80004003;	//指针错误
	public static final int E_ABORT					= 0x80004004;	//已中止
	public static final int E_HANDLE				= 0x80070006;	//句柄错误
	public static final int S_OK					= 0x00000000;	//正确/成功
	public static final int S_FALSE					= 0x00000001;	//否/假
	public static final int E_ACCESSDENIED			= 0x80070005;	//拒绝存取
	public static final int E_OUTOFMEMORY			= 0x8007000E;	//内存耗尽
	public static final int E_INVALIDARG			= 0x80070057;	//非法参数
	public static final int E_UNEXPECTED			= 0x8000FFFF;	//意外的
	/**
	 * NO_HRESULT keeps the top bit clear, so unlike the E_ values it is positive (268435455) and
	 * cannot be mistaken for S_OK or S_FALSE.
	 */
	public static final int NO_HRESULT				= 0x0FFFFFFF;	//没有返回值


	/**
	 * Returns the fixed Chinese text for each E_ and S_ constant and NO_HRESULT, and each of them
	 * has a case. Any other value, including every BPC code except 0 and 1, gets the generic
	 * unknown-error text, so the result is never null.
	 */
	public static final String getHResultMessage(int nHRESULT) {
		String strMsg;
		switch(nHRESULT) {
			case S_OK:
				strMsg = "正确/成功";
				break;
			case S_FALSE:
				strMsg = "否/假";
				break;
			case E_FAIL:
				strMsg = "失败";
				break;
			case E_PENDING:
				strMsg = "挂起/排队中";
				break;
			case E_NOTIMPL:
				strMsg = "未实现";
				break;
			case E_NOINTERFACE:
				strMsg = "无接口";
				break;
			case E_POINTER:
				strMsg = "指针错误";
				break;
			case E_ABORT:
				strMsg = "已中止";
				break;
			case E_HANDLE:
				strMsg = "句柄错误";
				break;
			case E_ACCESSDENIED:
				strMsg = "拒绝存取";
				break;
			case E_OUTOFMEMORY:
				strMsg = "内存耗尽";
				break;
			case E_INVALIDARG:
				strMsg = "非法参数";
				break;
			case E_UNEXPECTED:
				strMsg = "意外的";
				break;
			case NO_HRESULT:
				strMsg = "没有返回值";
				break;
			default:
				// %x prints lowercase hex with no padding and shows a negative int in its unsigned
				// 32-bit form, so 0x8000ABCD yields 未知错误0x8000abcd and 5 yields 未知错误0x5.
				strMsg = String.format("未知错误0x%x", nHRESULT);
				break;
		}
		return strMsg;
	}
	
	/**
	 * Maps a BPC code to its Chinese text, and each BPC constant has a case. Case labels must be
	 * distinct constants, so a new code equal to an existing one stops this switch from compiling,
	 * and a new code with no case silently gets the unknown text.
	 */
	public static final String getErrorMessage(int nErrorCode) {
		String strMsg;

		switch(nErrorCode) {
			// This case also covers BPC_NOERROR, which has the same value 0; listing both would be
			// a duplicate case label.
			case BPC_OK:
				strMsg = "正确/成功";
				break;
			case BPC_FALSE:
				strMsg = "否/假";
				break;
			case BPC_PROCESSED:
				strMsg = "已处理";
				break;
			case BPC_ABORT:
				strMsg = "已中止";
				break;
			case BPC_PENDING:
				strMsg = "挂起/排队中";
				break;
			case BPC_RUNNING:
				strMsg = "运行中";
				break;
			case BPC_UNLOAD:
				strMsg = "已卸载";
				break;
			case BPC_NOMORE:
				strMsg = "没有更多";
				break;
			case BPC_CONTINUE:
				strMsg = "继续";
				break;
			case BPC_NEEDMORE:
				strMsg = "需要更多";
				break;
			case BPC_RETRY:
				strMsg = "重试";
				break;
			case BPC_NOTFOUND:
				strMsg = "未找到";
				break;
			case BPC_TIMEOUT:
				strMsg = "超时";
				break;
			case BPC_REDIRECT:
				strMsg = "重定向";
				break;
			case BPC_IGNORED:
				strMsg = "已忽略";
				break;
			case BPC_HIDDEN:
				strMsg = "隐藏";
				break;
			case BPC_READONLY:
				strMsg = "只读";
				break;
			case BPC_UNAWARE:
				strMsg = "不认识的";
				break;
			case BPC_EMPTY:
				strMsg = "为空";
				break;
			case BPC_DUPLICATED:
				strMsg = "重复的";
				break;
			case BPC_CLIENT:
				strMsg = "客户端错误";
				break;
			case BPC_OS:
				strMsg = "操作系统错误";
				break;
			case BPC_NETWORK:
				strMsg = "网络故障";
				break;
			case BPC_POWER:
				strMsg = "电源故障";
				break;
			case BPC_HARDWARE:
				strMsg = "硬件故障";
				break;
			case BPC_SERVER:
				strMsg = "服务器错误";
				break;
			case BPC_UNEXPECTED:
				strMsg = "意外的错误";
				break;
			case BPC_INVALID:
				strMsg = "非法错误";
				break;
			case BPC_NOTALLOWED:
				strMsg = "不允许操作";
				break;
			case BPC_UNKNOWN:
				strMsg = "未知错误";
				break;
			case BPC_STATUS:
				strMsg = "状态";
				break;
			case BPC_OFFLINE:
				strMsg = "离线的";
				break;
			case BPC_BUSY:
				strMsg = "忙碌";
				break;
			case BPC_NOTREADY:
				strMsg = "未就绪";
				break;
			case BPC_STOP:
				strMsg = "已停止";
				break;
			case BPC_DOWN:
				strMsg = "已停机";
				break;
			case BPC_LOCK:
				strMsg = "锁定问题";
				break;
			case BPC_SHARE:
				strMsg = "共享问题";
				break;
			case BPC_QUITED:
				strMsg = "已退出";
				break;
			case BPC_FREED:
				strMsg = "已释放";
				break;
			case BPC_CLOSED:
				strMsg = "已关闭";
				break;
			case BPC_DISCONNECTED:
				strMsg = "已断开";
				break;
			case BPC_NOTCONNECT:
				strMsg = "未连接";
				break;
			case BPC_NOTLOGIN:
				strMsg = "未登录";
				break;
			case BPC_DISABLED:
				strMsg = "不可使用";
				break;
			case BPC_NOSIGNAL:
				strMsg = "无信号";
				break;
			case BPC_ACCESSDENIED:
				strMsg = "拒绝存取";
				break;
			case BPC_PASSWORD:
				strMsg = "密码问题";
				break;
			case BPC_AUTH:
				strMsg = "授权问题";
				break;
			case BPC_KEY:
				strMsg = "密钥";
				break;
			case BPC_UNTRUSTED:
				strMsg = "不被信任";
				break;
			case BPC_POINTER:
				strMsg = "指针错误";
				break;
			case BPC_HANDLE:
				strMsg = "句柄错误";
				break;
			case BPC_NOTIMPL:
				strMsg = "未实现";
				break;
			case BPC_NOINTERFACE:
				strMsg = "无接口";
				break;
			case BPC_NOTSUPPORT:
				strMsg = "不被支持";
				break;
			case BPC_OUTOFMEMORY:
				strMsg = "内存耗尽";
				break;
			case BPC_OUTOFRESOURCE:
				strMsg = "资源耗尽";
				break;
			case BPC_INVALIDFUNC:
				strMsg = "非法函数";
				break;
			case BPC_INVALIDARG:
				strMsg = "非法参数";
				break;
			case BPC_INVALIDCMD:
				strMsg = "非法命令";
				break;
			case BPC_INVALIDFMT:
				strMsg = "非法格式";
				break;
			case BPC_INVALIDPROP:
				strMsg = "非法属性";
				break;
			case BPC_INVALIDADDR:
				strMsg = "非法地址";
				break;
			case BPC_INVALIDOP:
				strMsg = "非法操作";
				break;
			case BPC_INVALIDLIB:
				strMsg = "非法库";
				break;
			case BPC_CONFIG:
				strMsg = "配置错误";
				break;
			case BPC_TYPE:
				strMsg = "类型错误";
				break;
			case BPC_SIZE:
				strMsg = "大小错误";
				break;
			case BPC_RANGE:
				strMsg = "范围错误";
				break;
			case BPC_BUFSIZE:
				strMsg = "缓冲大小错误";
				break;
			case BPC_OVERFLOW:
				strMsg = "上溢错误";
				break;
			case BPC_UNDERFLOW:
				strMsg = "下溢错误";
				break;
			case BPC_CHECKSUM:
				strMsg = "校验和错误";
				break;
			case BPC_CORRUPTED:
				strMsg = "不可靠的";
				break;
			case BPC_SCHEMA:
				strMsg = "结构定义错误";
				break;
			case BPC_READ:
				strMsg = "读失败";
				break;
			case BPC_WRITE:
				strMsg = "写失败";
				break;
			case BPC_SEEK:
				strMsg = "移动失败";
				break;
			case BPC_OPEN:
				strMsg = "打开失败";
				break;
			case BPC_CLOSE:
				strMsg = "关闭失败";
				break;
			case BPC_EXEC:
				strMsg = "运行失败";
				break;
			case BPC_CREATE:
				strMsg = "创建失败";
				break;
			case BPC_DELETE:
				strMsg = "删除失败";
				break;
			case BPC_CLEAR:
				strMsg = "清除失败";
				break;
			case BPC_CONVERT:
				strMsg = "转换失败";
				break;
			case BPC_CONNECT:
				strMsg = "连接失败";
				break;
			case BPC_SEND:
				strMsg = "发送失败";
				break;
			case BPC_RECEIVE:
				strMsg = "接收失败";
				break;
			case BPC_NETCHECK:
				strMsg = "网络检查失败";
				break;
			case BPC_DISCONNECT:
				strMsg = "断开失败";
				break;
			case BPC_MODNOTFOUND:
				strMsg = "找不到模块";
				break;
			case BPC_RPCERROR:
				strMsg = "RPC错误";
				break;
			case BPC_ARPCERROR:
				strMsg = "ARPC错误";
				break;
			case BPC_RESULTERROR:
				strMsg = "返回结果错误";
				break;
			case BPC_FAIL:
				strMsg = "失败";
				break;
			case BPC_EXCEPTION:
				strMsg = "发生异常";
				break;
			case BPC_NOP:
				strMsg = "无操作";
				break;
			case BPC_DELAY:
				strMsg = "延时";
				break;
			case BPC_NAK:
				strMsg = "否定的";
				break;
			case BPC_CANCEL:
				strMsg = "取消";
				break;
			case BPC_MSG:
				strMsg = "信息";
				break;
			case BPC_UNDEF:
				strMsg = "未定义错误";
				break;
			default:
				// Unlisted values such as 0xE811 give 未知错误0xe811. BPC_UNDEF has its own case
				// above, so it never reaches this branch.
				strMsg = String.format("未知错误0x%x", nErrorCode);
				break;
		}
		return strMsg;
	}
}
