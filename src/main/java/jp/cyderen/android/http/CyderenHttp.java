/*
 * Sends a string body by HTTP POST to a given URL and returns the reply body as one string, or
 * null when the URL, connection, write or read fails.
 */
package jp.cyderen.android.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import jp.cyderen.android.define.CyderenDefine;
import jp.cyderen.android.log.CyderenLog;

/**
 * HTTP関係の処理を担うクラス.
 */
public class CyderenHttp {

	/**
	 * 渡したURIに対して渡したリクエストデータで通信を行う.
	 * 
	 * @param reqUrl
	 *            URI
	 * @param reqBody
	 *            送信する データ
	 * @return JSONのString
	 */
	public static String httpRequest(String reqUrl, String reqBody) {
		HttpURLConnection httpcon = null;
		InputStream in = null;
		String result = null;
		try {
			// HTTP通信ここから
			CyderenLog.d(reqBody);
			URL url = new URL(reqUrl);
			httpcon = (HttpURLConnection) url.openConnection();
			httpcon.setConnectTimeout(CyderenDefine.HTTP_CONNECTION_TIMEOUT);
			httpcon.setReadTimeout(CyderenDefine.HTTP_SOCKET_TIMEOUT);
			httpcon.setRequestMethod("POST");
			httpcon.setDoOutput(true);

			// The body is written and its stream closed before the reply is read, since
			// getInputStream is what sends the request and waits for the answer.
			PrintStream ps = new PrintStream(httpcon.getOutputStream());
			ps.print(reqBody);
			ps.close();

			in = httpcon.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(in));

			StringBuffer sb = new StringBuffer();
			String st = "";
			// readLine drops line breaks, so a reply of two lines {"a":1} and {"b":2} comes back
			// as {"a":1}{"b":2}.
			while ((st = br.readLine()) != null) {
				sb.append(st);
			}

			result = sb.toString();
		}
		catch (IOException e) {
			// An error status such as 404 also lands here, because getInputStream throws for it,
			// so the method returns null.
			CyderenLog.e(e);
		}
		finally {
			try {
				if (httpcon != null)
					httpcon.disconnect();
				if (in != null)
					in.close();
			}
			catch (MalformedURLException e) {
				CyderenLog.e(e);
			}
			catch (IOException e) {
				CyderenLog.e(e);
			}
		}
		return result;
	}
}
