/*
 * Fetches a banner page off the UI thread, pulls three placement characters out of its text and
 * turns them into RelativeLayout rules on the passed BannerPreview's layoutParams. doInBackground
 * stores the parsed string in HTMLParams and applies the rules unless its last character is '0'.
 * onPostExecute then runs on the UI thread, points the WebView at the same URL and attaches it
 * through BannerPreview.getInstance(). parseHTML relies on read joining the response into one
 * line, because its offsets count over that joined text.
 */
package com.am.adlib;

import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class BannerInfoProvider extends AsyncTask<BannerPreview, Void, BannerPreview>{
	
	@Override
	protected void onPreExecute() {
	}

	/**
	 * Only BP[0] is used. If the download fails or returns nothing, HTMLParams becomes "" and the
	 * length check skips the rules, so layoutParams gets no alignment rule.
	 */
	@Override
	protected BannerPreview doInBackground(BannerPreview... BP) {
		System.out.println("Connecting to the server to get layout placement parameters");
		
		// On success the result is three characters: vertical, horizontal, rule flag. For example,
		// "bl1" adds ALIGN_PARENT_BOTTOM and ALIGN_PARENT_LEFT.
		BP[0].HTMLParams = parseHTML(BP[0].url);
		
		// the last character is the rule flag; '0' means keep the default placement
		if(BP[0].HTMLParams.length() > 0 && BP[0].HTMLParams.charAt(BP[0].HTMLParams.length()-1) != '0'){
			applyLayoutParams(BP[0].HTMLParams.charAt(0), BP[0].HTMLParams.charAt(1), BP[0].layoutParams);
		}

        return BP[0];
	}

	/**
	 * Runs on the UI thread after doInBackground, and not at all if the task was cancelled, which
	 * is how BannerPreview.hideAd stops a pending load. The view is attached through the
	 * getInstance() singleton, not through the BP argument.
	 */
	@Override
	protected void onPostExecute(BannerPreview BP) {
        BP.webview.loadUrl(BP.url);
        BP.webview.setBackgroundColor(Color.TRANSPARENT);
        WebSettings settings = BP.webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        
        BannerPreview.getInstance().layoutAddView();
	}
	
	/**
	 * Letters are compared case-insensitively: t, b or c for the vertical axis and l, r or c for
	 * the horizontal axis. Any other character adds no rule for that axis.
	 */
	private void applyLayoutParams(char vertical, char horizontal, RelativeLayout.LayoutParams layoutParams){

		if(Character.toLowerCase(vertical) == 't'){
			//align top
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			System.out.println("Placing Ad on top");
		}
		if(Character.toLowerCase(vertical) == 'b'){
			//align bottom
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			System.out.println("Placing Ad bottom");
		}
		if(Character.toLowerCase(vertical) == 'c'){
			//align center
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			System.out.println("Placing Ad center vertical");
		}
		if(Character.toLowerCase(horizontal) == 'l'){
			//align left
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			System.out.println("Placing Ad on the left");
		}
		if(Character.toLowerCase(horizontal) == 'r'){
			//align right
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			System.out.println("Placing Ad on thr right");
		}
		if(Character.toLowerCase(horizontal) == 'c'){
			//align center
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			System.out.println("Placing Ad center horizontal");
		}
	}
	
	/**
	 * Returns "" when the response is empty. Otherwise it returns exactly three characters, one
	 * per key, with the defaults 't', 'c' and '1' when a key is missing or too close to the end of
	 * the text.
	 */
	private String parseHTML(String bannerURL) {
		URLConnection urlConnection = null;
		URL banner = null;
		String resultStr = "";
		String result = "";						//output of the parser
		
		try {
			banner = new URL(bannerURL);
		} catch (MalformedURLException e1) {
			Log.e("MalformedURLException", e1.getMessage(), e1);
		}
		try {
			urlConnection = banner.openConnection();
		} catch (IOException e) {
			Log.e("IOException while trying to open Connection", e.getMessage(), e);
		}
		
		try {
			resultStr = read(urlConnection.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(!resultStr.equals("")){
			// Only the first match counts. For example, if "layouty" starts at index 40, the
			// character at index 56 is taken; the >= length guard makes sure that index exists.
			int index_layouty = resultStr.indexOf("layouty");
			if(index_layouty==-1 || index_layouty+16 >= resultStr.length()){
				result += "t";
			}
			else{
				index_layouty = index_layouty + 16;
				result += resultStr.substring(index_layouty, index_layouty + 1);
			}
			
			int index_layoutx = resultStr.indexOf("layoutx");
			if(index_layoutx==-1 || index_layoutx+16 >= resultStr.length()){
				result += "c";
			}
			else{
				index_layoutx = index_layoutx + 16;
				result += resultStr.substring(index_layoutx, index_layoutx + 1);
			}
			
			// The rule character sits 13 characters past the match instead of 16. A '0' here later
			// stops applyLayoutParams from running.
			int index_rule = resultStr.indexOf("rule");
			if(index_rule==-1 || index_rule+13 >= resultStr.length()){
				result += "1";
			}
			else{
				index_rule = index_rule+13;
				result += resultStr.substring(index_rule, index_rule + 1);
			}
		}
		
		return result;
	}
	
	/**
	 * Lines are joined without separators, so the indexes in parseHTML count over the joined text.
	 * The stream is closed even if reading throws, and 1000 is the reader's buffer size in chars.
	 */
	private static String read(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader r = new BufferedReader(new InputStreamReader(in), 1000);
		try {
			for (String line = r.readLine(); line != null; line = r.readLine()) {
				sb.append(line);
			}
		} finally {
			in.close();
		}
		return sb.toString();
	}

}
