/*
 * Pulls the WISPr 1.0 gateway XML out of a page's HTML and turns it into a
 * WISPAccesssGatewayParam. parseHtml cuts out the root element and walks it with Android's pull
 * parser. It takes the name of the second-level element as the message kind and the trimmed text
 * of each third-level element as a field. toParam then builds the bean for that kind, with fill
 * and toInteger setting the shared and numeric fields. A missing root, any parse or number error,
 * or an unknown kind gives null.
 */
package jp.ne.wi2.i2.auth.wispr.util;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import jp.ne.wi2.i2.auth.wispr.bean.AbortLoginReplyType;
import jp.ne.wi2.i2.auth.wispr.bean.AuthenticationPollReplyType;
import jp.ne.wi2.i2.auth.wispr.bean.AuthenticationReplyType;
import jp.ne.wi2.i2.auth.wispr.bean.BaseMessageType;
import jp.ne.wi2.i2.auth.wispr.bean.LogoffReplyType;
import jp.ne.wi2.i2.auth.wispr.bean.ProxyType;
import jp.ne.wi2.i2.auth.wispr.bean.RedirectType;
import jp.ne.wi2.i2.auth.wispr.bean.WISPAccesssGatewayParam;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * WISPr 1.0のユーティリティ.
 */
public final class WISPrUtil {

	/** ゲートウェイがHTMLのコメントに埋め込むXMLのルート要素 */
	private static final String ROOT = "WISPAccessGatewayParam";

	private WISPrUtil() {
	}

	/**
	 * ページに埋め込まれたWISPAccessGatewayParamを解析します。
	 *
	 * @param html レスポンスの本文
	 * @return メッセージ。XMLがないか解析できない場合はnull
	 */
	public static WISPAccesssGatewayParam parseHtml(String html) {
		if (html == null) {
			return null;
		}
		// The search for the closing tag starts at the opening tag; when the root is missing,
		// start is -1 and the check below returns null.
		int start = html.indexOf("<" + ROOT);
		int end = html.indexOf("</" + ROOT + ">", start);
		if (start < 0 || end < 0) {
			return null;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			// The closing tag is ROOT plus three characters ("</" and ">"), 25 in all, so a
			// closing tag found at index 100 gives a cut ending before index 125. HTML around the
			// root, such as comment markers, is left out.
			parser.setInput(new StringReader(html.substring(start, end + ROOT.length() + 3)));
			String message = null;
			Map<String, String> fields = new HashMap<String, String>();
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// Depth 1 is the root, 2 the message element and 3 its fields; a field holding
				// child elements makes nextText throw, and the whole parse returns null.
				if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
					message = parser.getName();
				} else if (event == XmlPullParser.START_TAG && parser.getDepth() == 3) {
					// The fields of every message share one map keyed by tag name, so a repeated
					// tag keeps its last value.
					fields.put(parser.getName(), parser.nextText().trim());
				}
			}
			// toParam runs inside the try, so a NumberFormatException from a non-numeric
			// MessageType, ResponseCode or Delay also gives null.
			return message == null ? null : toParam(message, fields);
		} catch (XmlPullParserException | IOException | NumberFormatException e) {
			return null;
		}
	}

	private static WISPAccesssGatewayParam toParam(String message, Map<String, String> fields) {
		WISPAccesssGatewayParam param = new WISPAccesssGatewayParam();
		switch (message) {
			case "Redirect":
				RedirectType redirect = fill(new RedirectType(), fields);
				redirect.setAccessProcedure(fields.get("AccessProcedure"));
				redirect.setAccessLocation(fields.get("AccessLocation"));
				redirect.setLocationName(fields.get("LocationName"));
				redirect.setLoginUrl(fields.get("LoginURL"));
				redirect.setAbortLoginUrl(fields.get("AbortLoginURL"));
				param.setRedirectType(redirect);
				break;
			case "Proxy":
				ProxyType proxy = fill(new ProxyType(), fields);
				proxy.setNextUrl(fields.get("NextURL"));
				proxy.setDelay(toInteger(fields.get("Delay")));
				param.setProxyType(proxy);
				break;
			case "AuthenticationReply":
				AuthenticationReplyType reply = fill(new AuthenticationReplyType(), fields);
				reply.setLoginResultsUrl(fields.get("LoginResultsURL"));
				reply.setLogoffUrl(fields.get("LogoffURL"));
				param.setAuthenticationReplyType(reply);
				break;
			case "AuthenticationPollReply":
				AuthenticationPollReplyType poll = fill(new AuthenticationPollReplyType(), fields);
				poll.setLogoffUrl(fields.get("LogoffURL"));
				poll.setDelay(toInteger(fields.get("Delay")));
				param.setAuthenticationPollReplyType(poll);
				break;
			case "LogoffReply":
				param.setLogoffReplyType(fill(new LogoffReplyType(), fields));
				break;
			case "AbortLoginReply":
				param.setAbortLoginReplyType(fill(new AbortLoginReplyType(), fields));
				break;
			// An unknown message kind gives null rather than an empty param.
			default:
				return null;
		}
		return param;
	}

	private static <T extends BaseMessageType> T fill(T type, Map<String, String> fields) {
		type.setMessageType(toInteger(fields.get("MessageType")));
		type.setResponseCode(toInteger(fields.get("ResponseCode")));
		return type;
	}

	private static Integer toInteger(String value) {
		// Text is already trimmed, so a blank value gives null; non-numeric text such as "10s"
		// throws NumberFormatException.
		return value == null || value.isEmpty() ? null : Integer.valueOf(value);
	}
}
