/*
 * Shows a URL in a WebView the size of the display. show() checks connectivity, creates the
 * WebView, puts up a non-cancelable progress dialog and starts loading.
 * AdWebViewClient.onPageFinished then dismisses the dialog and attaches the view to the layout.
 * When the page closes its window, AdWebChromeClient calls closeBanner, which stops, detaches and
 * destroys the view. show() must run before closeBanner, since only show() creates the WebView.
 */
package com.am.adlib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

public class FullScreenBannerPreview extends Activity{
	
	private ProgressDialog mDialog;

	private static final String TAG = FullScreenBannerPreview.class.getName();
    private Context context;

    private WebView webview;
    private String url;
    private int width;
    private int height;
    private RelativeLayout.LayoutParams layoutParams;
    private RelativeLayout layout;
    
    public FullScreenBannerPreview(String inUrl, RelativeLayout inLayout, Context inContext, Display display, int rotation){
    	this.url = inUrl;
    	this.context = inContext;
    	this.layout = inLayout;
    	
    	// Display.getWidth and getHeight give the size in the current orientation, so the view
    	// fills the screen as it was when this object was constructed.
    	this.width = display.getWidth();
    	this.height = display.getHeight();
    	this.layoutParams = new RelativeLayout.LayoutParams(this.width, this.height);
    }
    
    private final boolean networkCheck()
    {
        ConnectivityManager cm =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);


        boolean Internet = false;

        for (int i = 0; i < 2; i++)
        {
            NetworkInfo info = cm.getNetworkInfo(i);
            if (info != null && ((info.getState() == NetworkInfo.State.CONNECTED) || (info.getState() == NetworkInfo.State.CONNECTING)))
            {
                Internet = true;
                break;
            }
        }
        return Internet;

    }
    
    /**
     * Without a network nothing is created and no dialog appears.
     */
    public void show(){
    	if(networkCheck()){
            //show loadingUrl
            this.webview = new WebView(context);
            this.mDialog = new ProgressDialog(context);
            this.mDialog.setTitle("Processing...");
            this.mDialog.setMessage("Please wait.");
            this.mDialog.setCancelable(false);
            this.mDialog.setIndeterminate(true);
            // The dialog is shown before loading starts and stays up until onPageFinished
            // dismisses it.
            this.mDialog.show();

            this.webview.loadUrl(this.url);
            this.webview.setBackgroundColor(Color.TRANSPARENT);
            WebSettings settings = this.webview.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            
            this.webview.setWebViewClient(new AdWebViewClient());
            this.webview.setWebChromeClient(new AdWebChromeClient());
        }
    }
    
    //When user click the close window button
    class AdWebChromeClient extends WebChromeClient {
        /**
         * Called when script in the page closes its window, for example with window.close();
         * closeBanner then tears the view down.
         */
        @Override
        public void onCloseWindow(WebView window) {
        	
            super.onCloseWindow(window);
            closeBanner();   
        }
    }
    
    /**
     * After destroy the WebView cannot be reused; a new show() creates a fresh one. Any exception
     * on the way is logged.
     */
    public void closeBanner(){
    	try {
			webview.stopLoading();
	    	ViewGroup parent = ((ViewGroup)webview.getParent());
	    	if (parent!=null){
	    		parent.removeView(webview);
	    	}
	    	webview.destroy();
	    } 
	    catch (Exception ex) {
	        Log.e(TAG, "clear webView fail");
	        ex.printStackTrace();
	    }
    }
    
    class AdWebViewClient extends WebViewClient {
        /**
         * Runs for each finished page load; removing the view before adding it keeps it attached
         * only once if this runs again. The dialog is dismissed only while it is indeterminate,
         * which is how show() sets it up.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
        	
        	super.onPageFinished(view, url);

            // page is loaded: drop the progress dialog and show the webview
            if (mDialog.isIndeterminate()) {
                mDialog.dismiss(); 
            }
            
            ViewGroup parent = ((ViewGroup)webview.getParent());
        	if (parent!=null){
        		parent.removeView(webview);
            }
        	layout.addView(webview, layoutParams);
            
        }
    }
}
