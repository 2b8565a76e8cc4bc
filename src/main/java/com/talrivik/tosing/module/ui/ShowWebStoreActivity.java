/*
 * Shows a web page in a ProgressWebView: the launching intent supplies the URL under "url" and an
 * optional title. JavaScript and zoom are switched on, and an object is bound as "android" so page
 * script can close the screen.
 */
package com.talrivik.tosing.module.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.view.ProgressWebView;
import com.talrivik.tosing.module.ui.base.BaseActivity;

public class ShowWebStoreActivity extends BaseActivity{
	private ImageView rl_back;

	private ProgressWebView	webView;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_web_activity);   
       
        rl_back = (ImageView) findViewById(R.id.back_last);
        
        webView = (ProgressWebView) findViewById(R.id.wv_show);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// With wide viewport and overview mode, the page is scaled to fit the screen width on
		// first load.
		webView.getSettings().setUseWideViewPort(true);
		
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setLoadWithOverviewMode(true);   
		webView.getSettings().setDefaultTextEncodingName("utf-8");   
        
        
        
        rl_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
        init();
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// closeWebViewDialog checks webView for null before closing its progress dialog.
    	closeWebViewDialog();
    }
    
    public void closeWebViewDialog() {
		if(webView!=null){
			webView.closeProgressDialog();
		}
	}
    
    private void init() {
    	Intent intent = getIntent();
    	// The intent must carry an extras bundle holding "url", since getExtras() is dereferenced
    	// directly.
    	final String url = intent.getExtras().getString("url");
    	// Bound before loadUrl so the first page can already reach the "android" object.
    	webView.addJavascriptInterface(getHtmlObject(), "android");
    	
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets this WebView load every clicked link itself.
				return false;
			}
		});
		
		TextView v_title = (TextView) this.findViewById(R.id.center_text);
		String title = intent.getStringExtra("title");
		// Visibility changes only for a non-empty title; otherwise the view keeps its layout
		// state.
		if (!TextUtils.isEmpty(title)) {
			v_title.setVisibility(View.VISIBLE);
			v_title.setText(title);
		}
    }

	@Override
	public void handMsg(Message msg) {
		
	}
	
	public void jsFunction(String string) {
		System.out.println("js调用了这个方法:" + string);
	}
	
	@JavascriptInterface
	private Object getHtmlObject(){
		// On Android 4.2 and later, script can call only methods marked @JavascriptInterface, here
		// finishStore.
		return new Object() {
			
			@JavascriptInterface
		    public String finishStore() {
				// Calls finishActivity, then logs and returns a fixed string to the calling
				// script.
				finishActivity();
		        LogUtils.sysout("Html call Java");
		        return "Html call Java";
		    }
			
			  
		    public String HtmlcallJava2(final String param) {
		        return "Html call Java : " + param;
		    }
			
		    public void JavacallHtml() {
		        runOnUiThread(new Runnable() {
		            
		            @Override
		            public void run() {
		            }
		        });
		    }
		    
		    
		    public void JavacallHtml2() {
		        runOnUiThread(new Runnable() {

		            @Override
		            public void run() {
		                
		            }
		        });
		    }
		};
	}
}
