/*
 * Holds one parsed DOM and a cursor over the last XPath result: load resets and parses,
 * SelectNodeToList replaces the list and rewinds, QueryNode moves m_curNode, and GetValueByName
 * reads it, so calls depend on that order and one instance must not be shared between threads.
 * GetSendTextXML and escape are static and use none of that state.
 */
package whisper.util;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * XML 读取工具
 * 用法：loadXML/loadIS 加载文档，SelectNodeToList(xpath) 选出节点列表，
 * QueryNode(false) 依次取出下一个节点（取完返回 null），GetValueByName(name) 读当前节点的子节点值。
 * 相对路径（如 "item"）以根节点为上下文，绝对路径（如 "//Log"）在整个文档中查找。
 */
public class MyXml {
	private static final String TAG = "MyXml";

	private Document m_doc = null;
	private NodeList m_nodeList = null;
	private int m_nPos = 0;
	private Node m_curNode = null;

	/**
	 * 从输入流加载，按 charset 解码（流读完后关闭）
	 */
	public boolean loadIS(InputStream is, String charset) {
		try {
			// readAll closes the stream even when reading fails.
			return load(new String(GetJson.readAll(is), charset));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 按系统默认编码解码后加载
	 */
	public boolean loadXML(byte[] buffer) {
		try {
			return load(new String(buffer));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 按 charset 解码后加载
	 */
	public boolean loadXML(byte[] buffer, String charset) {
		try {
			return load(new String(buffer, charset));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 文本已解码，声明中的 encoding 不再起作用；协议包末尾补的 0 字节截掉
	 */
	private boolean load(String sXml) {
		// State is cleared before parsing, so a failed load leaves no document and no stale node
		// list from an earlier load.
		m_doc = null;
		m_nodeList = null;
		m_nPos = 0;
		m_curNode = null;
		// Text is cut at the first NUL, e.g. "<a/>" followed by zero bytes becomes "<a/>"; trim
		// then removes leading whitespace the parser rejects before a declaration.
		int nEnd = sXml.indexOf('\0');
		if (nEnd >= 0) {
			sXml = sXml.substring(0, nEnd);
		}
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			m_doc = builder.parse(new InputSource(new StringReader(sXml.trim())));
			return true;
		} catch (Exception e) {
			DebugLog.e(TAG, "load xml failed: " + e.toString());
			m_doc = null;
			return false;
		}
	}

	/**
	 * 选出节点列表，游标回到列表开头；列表非空返回 true
	 */
	public boolean SelectNodeToList(String xpath) {
		m_nodeList = GetNodeList(xpath);
		m_nPos = 0;
		m_curNode = null;
		// An XPath error and an empty match both return false; after an error m_nodeList is null,
		// so QueryNode returns null.
		return m_nodeList != null && m_nodeList.getLength() > 0;
	}

	/**
	 * bReset 为 true：游标回到列表开头，返回第一个节点（不移动，下一次 QueryNode(false) 仍返回它）；
	 * bReset 为 false：返回下一个节点并后移，没有了返回 null
	 */
	public Node QueryNode(boolean bReset) {
		if (m_nodeList == null) {
			m_curNode = null;
			return null;
		}
		if (bReset) {
			m_nPos = 0;
			// On an empty list item(0) is null, so the reset call returns null.
			m_curNode = m_nodeList.item(0);
			return m_curNode;
		}
		if (m_nPos < m_nodeList.getLength()) {
			// Post-increment returns item m_nPos and then advances: on a 3-node list successive
			// calls give items 0, 1, 2, then null.
			m_curNode = m_nodeList.item(m_nPos++);
		} else {
			m_curNode = null;
		}
		return m_curNode;
	}

	/**
	 * 当前节点名为 name 的第一个子元素的文本；"." 为当前节点自身的文本；没有该子元素时返回 null
	 */
	public String GetValueByName(String name) {
		if (m_curNode == null) {
			return null;
		}
		if (name.equals(".")) {
			return m_curNode.getTextContent();
		}
		NodeList children = m_curNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// Only direct element children are searched and the first match wins; getTextContent
			// joins all text beneath it.
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name)) {
				return child.getTextContent();
			}
		}
		return null;
	}

	/**
	 * 按 xpath 取节点列表（相对路径以根节点为上下文），失败返回 null
	 */
	public NodeList GetNodeList(String xpath) {
		if (m_doc == null) {
			return null;
		}
		try {
			XPath path = XPathFactory.newInstance().newXPath();
			// A result that is not a node set makes evaluate throw, which ends in null here.
			return (NodeList) path.evaluate(xpath, m_doc.getDocumentElement(), XPathConstants.NODESET);
		} catch (Exception e) {
			DebugLog.e(TAG, "xpath failed: " + xpath + " " + e.toString());
			return null;
		}
	}

	/**
	 * 生成聊天消息 XML：&lt;Log&gt;&lt;names[i]&gt;values[i]&lt;/names[i]&gt;...&lt;/Log&gt;，取前 n 项
	 */
	public static String GetSendTextXML(String[] names, String[] values, int n) {
		StringBuilder sb = new StringBuilder();
		// The declaration names GB2312, so the sender must encode this string as GB2312 bytes for
		// it to hold.
		sb.append("<?xml version=\"1.0\" encoding=\"GB2312\"?><Log>");
		// n must not exceed either array's length; names go in as is, so they must be valid
		// element names.
		for (int i = 0; i < n; i++) {
			sb.append('<').append(names[i]).append('>');
			// A null value gives an empty element, e.g. names {a} and values {null} produce
			// <a></a>.
			if (values[i] != null) {
				sb.append(escape(values[i]));
			}
			sb.append("</").append(names[i]).append('>');
		}
		sb.append("</Log>");
		return sb.toString();
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Replaces the five predefined XML entities, e.g. a<b&c becomes a&lt;b&amp;c.
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
				break;
			}
		}
		return sb.toString();
	}
}
