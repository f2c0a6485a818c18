/*
 * Reads one attribute value from the Config node of an XML document through MyXml. The source is
 * either app-private files or a given stream. For the files, baseconfig.xml is tried first and
 * baseconfigbackup.xml only if it fails to load. Null means the node or value was not found, or an
 * error occurred.
 */
package whisper.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 基础配置文件读取 可扩展为任何.config文件的读取
 */
public class BaseConfig {
	private static final String TAG = "BaseConfig";

	/**
	 * 读取基本配置文件 通过config.sTag返回属性值
	 */
	public static String GetConfig(Context context, String sTag) {
		boolean bLoad = false;
		MyXml ItemXml = new MyXml();
		try {
			// 先在程序安装目录找配置文件，按优先级：baseconfig.xml、baseconfigbackup.xml
			try {
				// bLoad makes the backup file a fallback used only when the first load failed.
				if (!bLoad) {
					FileInputStream is = context.openFileInput("baseconfig.xml");
					bLoad = ItemXml.loadIS(is, "UTF-8");
				}
			} catch (Exception e) {// 没有找到，向下走
				DebugLog.i(TAG, "没有找到文件BaseConfig.xml文件");
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			// 第二个
			try {
				if (!bLoad) {
					FileInputStream is = context.openFileInput("baseconfigbackup.xml");
					bLoad = ItemXml.loadIS(is, "UTF-8");
				}
			} catch (Exception e) {// 没有找到，向下走
				DebugLog.i(TAG, "没有找到文件baseconfigbackup.xml文件");
			}

			// 都没找到
			if (!bLoad) {
				DebugLog.i(TAG, "LoadXml 失败");
			}
			if (!ItemXml.SelectNodeToList("//Config")) // 找不到节点
			{
				DebugLog.i(TAG, "SelectNodeToList 失败");
				return null;
			}
			ItemXml.QueryNode(true); // 注意 一开始必须移动一下

			if (ItemXml.QueryNode(false) != null) // 移动到下一个
			{
				DebugLog.i(TAG, ItemXml.GetValueByName(sTag));
				// The value is looked up twice, once for the log and once to return.
				return ItemXml.GetValueByName(sTag); // 最后才读取
			} else {
				DebugLog.i(TAG, "QueryNode 失败");
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		DebugLog.i(TAG, "没有找到配置文件，或出现其他异常时");
		return null;
	}

	/**
	 * 获取指定配置文件类容
	 */
	public static String GetConfig(InputStream is, String sTag) {
		MyXml ConfigXml = new MyXml();
		// Unlike the file variant, the load result is not checked, "Config" is selected without
		// the // prefix and no initial QueryNode(true) is made.
		ConfigXml.loadIS(is, "UTF-8");
		// 选择Config节点列表
		ConfigXml.SelectNodeToList("Config");
		String sValue = null;
		// 读取第一个节点的sTag属性
		if ((ConfigXml.QueryNode(false) != null)) {
			sValue = ConfigXml.GetValueByName(sTag); // 查找节点
		}
		return sValue;
	}
}
