/*
 * Appends the method name to AppConstant.SERVICE_URL to form the endpoint and sends the one
 * parameter in a UTF-8 form body. It reads the whole reply, checks for status 200, then walks the
 * XML with a pull parser until it finds an element named string. Session cookies come from the
 * caller's client, so the caller decides which calls share a session.
 */
package com.cyneria.wimart.util;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Calls one web method by form POST with a single parameter and returns the text of the reply's
 * string element, "" on any failure. The caller's client is used, so its cookies carry the
 * session from one call to the next.
 */
public class HttpClientUtil {

	public static String init(String value, DefaultHttpClient client,
			String paramName, String methodName) {
		try {
			HttpPost post = new HttpPost(AppConstant.SERVICE_URL + "/" + methodName);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(paramName, value));
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(post);
			// The body is read before the status check, so the entity is consumed on every path,
			// including a non-200 reply.
			String reply = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return "";
			}
			// 返回格式：<string xmlns="http://tempuri.org/">内容</string>
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(reply));
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				// Only the first element named string counts, and nextText gives its text. For
				// example, a reply of <string xmlns="...">abc</string> returns abc.
				if (type == XmlPullParser.START_TAG && "string".equals(parser.getName())) {
					return parser.nextText();
				}
				type = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after an exception, or when the document ends without a string element.
		return "";
	}

}
