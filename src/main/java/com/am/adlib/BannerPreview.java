/*
 * Holds one shared small-banner state: the singleton from getInstance() keeps the target layout, a
 * WebView and its layout params across calls. setBannerSettings must run first; until then
 * smallAdPreview and layoutAddView only print a message. The first smallAdPreview sizes the banner
 * with BannerSize, checks connectivity and starts a BannerInfoProvider task, which fills
 * HTMLParams and the placement rules and then calls layoutAddView. Once HTMLParams is set, later
 * calls load and attach directly. hideAd either tears the view down for reuse or cancels the
 * pending task.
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
import android.view.Surface;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class BannerPreview extends Activity{

    private final String TAG = BannerPreview.class.getName();
    private Context context;
    private static BannerPreview instance;
    private ProgressDialog mDialog;
    private boolean settingsAreSet = false;
    
    private BannerInfoProvider bannerInfo = null;
    private BannerSize adSizes;
    
    public String url;
    public String HTMLParams = null;
    public RelativeLayout layout = null;
    public RelativeLayout.LayoutParams layoutParams;
    public WebView webview = null;
    
    /**
     * Builds the ad request URL from appId and records the screen size in its current orientation.
     * Any earlier WebView is detached from its parent before a new one replaces it, so the old
     * view does not stay in another activity's layout.
     */
    public void setBannerSettings(int appId, RelativeLayout inLayout, Context inContext, Display inDisplay, int inRotation){
    	
    	this.url = "http://adserver.example/apps/" + appId +"/get";
    	this.layout = inLayout;

    	this.context = inContext;
    	
    	System.out.println("rotation: "+inRotation);
    	adSizes = new BannerSize(inDisplay.getWidth(), inDisplay.getHeight(), inRotation);
    	
    	if(this.webview != null){
    		ViewGroup parent = ((ViewGroup)this.webview.getParent());
    		if (parent!=null){
    			System.out.println("Removing webview from another activity");
    			parent.removeView(webview);
    		}
    	}
    	this.webview = new WebView(context);
    	settingsAreSet = true;
    	System.out.println("The settings is set up");
    }
    public void setURL (String inURL){
    	this.url = inURL;
    }
    /**
     * Lazily creates the shared instance; synchronized so that two threads cannot each create one.
     */
    public static synchronized BannerPreview getInstance() {
        if (instance == null) {
			instance = new BannerPreview();
		}
        return instance;
    }
    /**
     * Checks network types 0 and 1 (ConnectivityManager.TYPE_MOBILE and TYPE_WIFI), and a
     * connecting state counts as available. It needs the context stored by setBannerSettings.
     */
    private final boolean networkCheck()
    {
        ConnectivityManager connec =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);


        boolean Internet = false;

        for (int i = 0; i < 2; i++)
        {
            NetworkInfo info = connec.getNetworkInfo(i);
            if (info != null && ((info.getState() == NetworkInfo.State.CONNECTED) || (info.getState() == NetworkInfo.State.CONNECTING)))
            {
                Internet = true;
                break;
            }
        }
        return Internet;

    }
    public void smallAdPreview(){
    	
    	if(settingsAreSet){
    		
    		// HTMLParams is non-null only after a BannerInfoProvider run, so this branch reuses
    		// the placement rules already in layoutParams.
    		if(this.HTMLParams != null){
    			this.webview.loadUrl(this.url);
    	        this.webview.setBackgroundColor(Color.TRANSPARENT);
    	        WebSettings settings = this.webview.getSettings();
    	        settings.setJavaScriptEnabled(true);
    	        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    	        
    	        layoutAddView();
    		}
    		else{
    			adSizes.smallAd();
    	    	System.out.println("Width: "+adSizes.width+" Height: "+adSizes.height);
    	    	
    	    	// layoutParams is created here, before the task starts, because the task adds its
    	    	// alignment rules to this object. Without a network nothing more happens and
    	    	// HTMLParams stays null.
    	    	this.layoutParams = new RelativeLayout.LayoutParams(adSizes.width, adSizes.height);
    			
    	    	if(networkCheck()){
    	    		bannerInfo = new BannerInfoProvider();
    	    		bannerInfo.execute(this);
    	    	}
    		}
    	}
    	else{
    		System.out.println("Please set settings first: setBannerSettings(appId, relativeLayout, Context, Display, Rotation)");
    	}
    }
    public void hideAd(){
    	// After a load, the view is removed, destroyed and replaced by a fresh WebView, so the
    	// next smallAdPreview has a view to load into. Any failure is logged.
    	if(this.HTMLParams != null){
    		try {
	    		ViewGroup parent = ((ViewGroup)webview.getParent());
	    			parent.removeView(webview);
	    			webview.destroy();
	    			webview = new WebView(context);
    		} catch (Exception e) {
    			Log.e(TAG, "Fail on remove webview");
                e.printStackTrace();
    		}
    	}
    	else if(bannerInfo != null)
    		bannerInfo.cancel(false);
    }
    
    public void layoutAddView() {
    	System.out.println("adding view");
    	if(settingsAreSet){
    		// A view can have only one parent, so it is detached before addView; otherwise addView
    		// would throw IllegalStateException.
    		ViewGroup parent = ((ViewGroup)webview.getParent());
        	if (parent!=null){
        		parent.removeView(webview);
            }
        	if(layout != null) {
        		layout.addView(webview, layoutParams);
        	}
    	}
    	else{
    		System.out.println("Cannot add view because settings are not set");
    	}
    }
    
    /**
     * Turns the screen size into banner pixel sizes; width and height stay 0 until FullScreen or
     * smallAd runs.
     */
    public class BannerSize {

    	public int width;
    	public int height;
    	private int screenWidth;
    	private int screenHeight;
    	private int screenRotation;
    	
    	public BannerSize(int width, int height, int rotation) {
    		this.screenWidth = width;
    		this.screenHeight = height;
    		this.screenRotation = rotation;
    		this.width = 0;
    		this.height = 0;
    	}

    	  public void FullScreen() {
    		  //full screen depending on orientation.
	    		if(screenRotation == Surface.ROTATION_0 || screenRotation == Surface.ROTATION_180){
	    			this.width = screenWidth;
	    			this.height = screenHeight;
	    		}
	    		else{
	    			this.width = screenHeight;
	    			this.height = screenWidth;
	    		}
    	} 
    
    	  public void smallAd() {
    		  // banner keeps a 320x50 aspect ratio along the shorter screen side
    		  if(screenHeight <= screenWidth){
	          this.width = this.screenHeight;
	          this.height = this.screenHeight*50/320;
    		  }
    		  else{
 	          	  this.width = this.screenWidth;
 	          	  this.height = this.screenWidth*50/320;
    		  }
  		} 
    }
}
